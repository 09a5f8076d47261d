/*
 * Builds the achievements dialog: a scrollable list where each row shows an achievement's progress
 * toward its target, its coin and point rewards, and a button that either claims a finished reward
 * or leads the player to where the achievement can be advanced. init creates the fixed frame once,
 * and show rebuilds every row from preferences each time the dialog opens. Progress lives in
 * preference keys "achieve<i>" and claims in "isGetAchievement<i>", and both are indexed in step
 * with the lines of the achievement text file and the four parallel arrays. getNumberRed repeats
 * the same progress test statically to count rewards waiting to be claimed.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.velrotra.rustbattle.stages.StageHelpMenu;
import com.velrotra.rustbattle.stages.StageMenu;
import com.velrotra.rustbattle.stages.StageShop;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;
import var3d.net.center.font.FontParameters;

public class DialogAchievement extends BaseDialog
{

	private Table table;
	private String[] str_achieves;
	/**
	 * Target count per achievement, indexed like the text file lines; static so getNumberRed can
	 * read it without a dialog instance.
	 */
	private static int[] int_numbers = new int[] {1, 1, 1, 2, 9, 200, 15, 8, 100, 500
			, 1000, 2000, 3000, 5000, 99};
	/**
	 * Coin reward paid on claiming achievement i, shown on the row and passed to playGetCoins.
	 */
	private int[] int_coins = new int[] {5, 8, 20, 22, 60, 200, 500, 2000, 210, 200
			, 220, 240, 260, 5000, 9000};
	/**
	 * Achievement points added to the "achievement" total on claiming achievement i.
	 */
	private int[] int_points = new int[] {5, 5, 5, 5, 12, 30, 35, 36, 41, 45
			, 48, 53, 56, 58, 65};
	/**
	 * Destination code used by the unfinished row's button; 1 to 8 select a case in the switch of
	 * the click handler, and most rows share 5.
	 */
	private int[] int_links = new int[] {1, 2, 3, 4, 5, 5, 6, 7, 5, 5
			, 5, 5, 5, 8, 5};

	/**
	 * Running total of achievement points, set in init and refreshed in show and after every
	 * claim.
	 */
	private EffectLabel lab_achievement;

	public DialogAchievement(Game game)
	{
		super(game);
	}

	@Override
	public void init()
	{
		setBackground(Assets.ImagePartAssets.dialogbg);
		setShowActions(Transition.POPUP);
		setHideActions(Transition.POPUP);

		ActorBuilder<Image> ib = game.image(Assets.ImagePartAssets.xx);
		ib.addClickEffect();
		ib.setPosition(getWidth(), getHeight(), Align.topRight);
		ib.build().addListener(new ClickListener()
		{
			public void clicked(InputEvent e, float x, float y)
			{
				game.playSound(Assets.SoundAssets.close);
				game.hideDialog();
			}
		});

		FontParameters fp = new FontParameters(40);
		fp.setFontColor(Color.valueOf("9dcafc"));
		fp.setOutlineColor(fp.getFontColor());
		fp.setBorderWidth(2);

		// The title is drawn twice: this black copy sits 1 pixel right and 1 down and is built
		// first, so it shows as a shadow under the coloured copy below.
		ActorBuilder<Image> lb = game.textImage(Assets.StringKeys.achievement, fp);
		lb.setPosition(getWidth() * 0.5f + 1, getHeight() - 5 - 1, Align.top);
		lb.touchOff();
		lb.setColor(Color.BLACK);
		lb.build();

		lb = game.textImage(Assets.StringKeys.achievement, fp);
		lb.setPosition(getWidth() * 0.5f, getHeight() - 5, Align.top);
		lb.touchOff();
		lb.build();

		ActorBuilder<EffectLabel> glb = game.label(Assets.StringKeys.achievementpoint + ":" + game.prefs.getInteger("achievement"));
		glb.setFontScale(0.6f);
		glb.setPosition(20, getHeight() - 30, Align.topLeft);
		glb.touchOff();
		lab_achievement = glb.build();

		table = new Table();
		ActorBuilder<ScrollPane> spb = game.scrollPane(table, Color.CLEAR);
		spb.setBounds(0, 10, getWidth(), getHeight() - 80);
		spb.build();

		// Each line of the text file is one achievement, as "title,description", and its position
		// must match the index into the arrays above.
		str_achieves = Gdx.files.internal(Assets.StringKeys.achievementtxt).readString().split("\n");
	}

	@Override
	public void show()
	{
		// Derives the owned-item counter: it starts at 1 and adds one for each true "isHave1" to
		// "isHave7", so it ranges 1 to 8; with all seven owned it reaches 8, which equals
		// int_numbers[7] and completes that achievement.
		int result = 1;
		for (int i = 1; i < 8; i++)
		{
			if (game.prefs.getBoolean("isHave" + i))
				result++;
		}
		game.prefs.putInteger("achieve7", result);
		// Achievements 13 and 14 mirror the current coin balance and level, so they are compared
		// against 5000 and 99 directly.
		game.prefs.putInteger("achieve13", game.prefs.getInteger("coin"));
		game.prefs.putInteger("achieve14", game.prefs.getInteger("level"));
		game.prefs.flush();

		int value = game.prefs.getInteger("achievement");
		lab_achievement.setText(Assets.StringKeys.achievementpoint + ":" + value);
		// Passes the point total to the platform layer each time the dialog opens.
		game.platform.saveValue("achievement", value);

		// Rows are rebuilt from scratch on every show, so claims and new progress always show up
		// without tracking row state.
		table.clearChildren();
		for (int i = 0; i < str_achieves.length; i++)
		{
			int current = game.prefs.getInteger("achieve" + i);
			// Clamps progress to the target so the bar and the count never overshoot; for example,
			// achieve5 at 350 against 200 reads 200/200, progress 1 and finished, while achieve4
			// at 3 against 9 gives progress 0.333.
			if (current > int_numbers[i])
				current = int_numbers[i];
			float progress = current / (float) int_numbers[i];
			boolean isFinish = progress == 1;

			String[] str_these = str_achieves[i].split(",");

			Group group = game.group(getWidth(), 100).getActor();

			ActorBuilder<Image> ib = game.image(Assets.ImagePartAssets.box_achievement);
			ib.setWidth(getWidth() - 10);
			ib.setHeight(6);
			ib.touchOff();
			Image img_bottombox = ib.addTo(group);

			ib = game.image(Assets.ImagePartAssets.rectbottom);
			ib.touchOff();
			ib.setSize(160, 12);
			Image img_bottom = ib.addTo(group);

			ib = game.image(Assets.ImagePartAssets.recttop);
			ib.touchOff();
			ib.setPosition(img_bottom.getX(Align.center), img_bottom.getY(Align.center), Align.center);
			// The filled bar is scaled horizontally by the progress fraction over the full-size
			// background bar.
			ib.setScaleX(progress);
			Image img_top = ib.addTo(group);

			ActorBuilder<EffectLabel> lb = game.label(current + "/" + int_numbers[i]);
			lb.setFontScale(0.5f);
			lb.touchOff();
			lb.setPosition(img_bottom.getX(Align.center), img_bottom.getY(Align.center), Align.center);
			EffectLabel label = lb.addTo(group);

			ActorBuilder<Button> bb = game.button(Assets.ImagePartAssets.btn_go);
			bb.setPosition(getWidth() - 20, group.getHeight() * 0.5f, Align.right);
			bb.addClickEffect();
			Button btn_go = bb.addTo(group);

			ActorBuilder<EffectLabel> labelBuilder = game.label(Assets.StringKeys.go);
			labelBuilder.setFontScale(0.7f);
			labelBuilder.touchOff();
			// The label is taken unplaced and added into the button's own layout, so it moves and
			// is removed together with the button.
			EffectLabel lab_go = labelBuilder.getActor();
			btn_go.add(lab_go);
			
			if (isFinish)
			{
				ib = game.image(Assets.ImagePartAssets.finish);
				ib.touchOff();
				ib.setPosition(600, group.getHeight() * 0.6f, Align.left);
				Image img_finish = ib.addTo(group);

				ActorBuilder<EffectLabel> rb = game.label(Assets.StringKeys.reach);
				rb.setFontScale(0.8f);
				rb.setColor(Color.DARK_GRAY);
				rb.touchOff();
				rb.setPosition(img_finish.getX(Align.center), img_finish.getY() - 1, Align.top);
				rb.addTo(group);
				
				// A finished row relabels the button and gets a red dot in its top-right corner to
				// mark a reward ready to claim.
				lab_go.setText(Assets.StringKeys.get);
				
				// red dot marking a reward ready to claim
				ActorBuilder<Image> dotBuilder = game.wrap(new Image(new TextureRegionDrawable(new TextureRegion(game.createTexture(10, Color.RED)))));
				dotBuilder.setPosition(btn_go.getWidth(), btn_go.getHeight(), Align.topRight);
				dotBuilder.addTo(btn_go);
			}
			
			final int index = i;
			btn_go.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					game.playSound(Assets.SoundAssets.button);

					// Captures this row's finished state as it was when the row was built; the row
					// is only re-evaluated on the next show.
					if (isFinish)
					{
						StageMenu stageMenu = game.getStage(StageMenu.class);
						int coins = int_coins[index];
						// Claiming adds the coins and points, sets the claimed flag and flushes at
						// once, so a claim survives even if the dialog closes straight away.
						game.prefs.putInteger("coin", game.prefs.getInteger("coin") + coins);
						game.prefs.putInteger("achievement", game.prefs.getInteger("achievement") + int_points[index]);
						game.prefs.putBoolean("isGetAchievement" + index, true);
						game.prefs.flush();
						lab_achievement.setText(Assets.StringKeys.achievementpoint + ":" + game.prefs.getInteger("achievement"));

						// Swaps the button for the dimmed overlay and the nike image, the same
						// look that show gives to rows already claimed.
						btn_go.remove();

						ActorBuilder<Image> ab = game.image(Assets.ImagePartAssets.box_achievement);
						ab.setColor(0, 0, 0, 0.5f);
						ab.setWidth(getWidth() - 10);
						ab.setHeight(6);
						ab.touchOff();
						Image img_bottombox = ab.addTo(group);

						ab = game.image(Assets.ImagePartAssets.nike);
						ab.setPosition(getWidth() - 20, group.getHeight() * 0.5f, Align.right);
						ab.touchOff();
						Image img_nike = ab.addTo(group);

						stageMenu.playGetCoins(coins, event.getStageX(), event.getStageY());

					} else
					{
						// The dialog closes first, so the hand is drawn on the stage underneath or
						// on the stage switched to.
						game.hideDialog();
						// leads the player to where the achievement can be progressed
						switch (int_links[index])
						{
						case 1:
							game.setStage(StageHelpMenu.class);
							// Deferred with postRunnable so the help stage lookup and the hand run
							// on a later pass of the render loop, after setStage has been called.
							Gdx.app.postRunnable(new Runnable()
							{
								public void run()
								{
									StageHelpMenu stageHelpMenu = game.getStage(StageHelpMenu.class);
									createHand(stageHelpMenu.button_menu_left);
								}
							});
							break;
						case 2:
							StageMenu stageMenu = game.getStage(StageMenu.class);
							createHand(stageMenu.img_rankbg);
							break;
						case 3:
							stageMenu = game.getStage(StageMenu.class);
							createHand(stageMenu.img_diannaoduizhan);
							break;
						case 4:
							stageMenu = game.getStage(StageMenu.class);
							createHand(stageMenu.btn_share);
							break;
						case 5:
							stageMenu = game.getStage(StageMenu.class);
							createHand(stageMenu.img_paiweisai);
							break;
						case 6:
							game.showDialog(DialogCheckIn.class);
							break;
						case 7:
							game.setStage(StageShop.class);
							break;
						case 8:
							stageMenu = game.getStage(StageMenu.class);
							createHand(stageMenu.img_add);
							break;
						}
					}
				}
			});

			ActorBuilder<Image> coinBuilder = game.image(Assets.ImagePartAssets.coins);
			coinBuilder.setOrigin(self().getWidth() * 0.55f, self().getHeight() * 0.55f);
			coinBuilder.touchOff();
			coinBuilder.setPosition(btn_go.getX() - 20, group.getHeight() * 0.5f + 10, Align.right);
			Image img_coin = coinBuilder.addTo(group);
			
			labelBuilder = game.label("[橙]" + int_coins[i]);
			labelBuilder.setFontScale(0.7f);
			labelBuilder.touchOff();
			labelBuilder.setPosition(img_coin.getX(Align.center), img_coin.getY() - 5, Align.top);
			EffectLabel lab_coin = labelBuilder.addTo(group);
			
			ib = game.image(Assets.ImagePartAssets.toptop);
			ib.touchOff();
			ib.setPosition(50, img_coin.getTop(), Align.topLeft);
			Image img_point = ib.addTo(group);
			
			labelBuilder = game.label("[橙]" + int_points[i]);
			labelBuilder.setFontScale(0.7f);
			labelBuilder.touchOff();
			labelBuilder.setPosition(img_point.getX(Align.center), img_point.getY() - 5, Align.top);
			EffectLabel lab_point = labelBuilder.addTo(group);
			
			labelBuilder = game.label("[金]" + str_these[0]);
			labelBuilder.setFontScale(0.7f);
			labelBuilder.touchOff();
			labelBuilder.setPosition(160, 75, Align.left);
			EffectLabel lb_title = labelBuilder.addTo(group);
			
			// The description from the text file is formatted with this row's target number.
			labelBuilder = game.label("[紫罗兰]" + game.format(str_these[1], int_numbers[i]));
			labelBuilder.setFontScale(0.6f);
			labelBuilder.touchOff();
			labelBuilder.setPosition(160, lb_title.getY() - 5, Align.topLeft);
			EffectLabel lab_desc = labelBuilder.addTo(group);

			// A reward already claimed replaces the button with a dimmed overlay and the nike
			// image, so it cannot be claimed twice.
			if (game.prefs.getBoolean("isGetAchievement" + index))
			{
				btn_go.remove();

				ActorBuilder<Image> ab = game.image(Assets.ImagePartAssets.box_achievement);
				ab.setColor(0, 0, 0, 0.5f);
				ab.setWidth(getWidth() - 10);
				ab.setHeight(6);
				ab.touchOff();
				Image img_cover = ab.addTo(group);

				ab = game.image(Assets.ImagePartAssets.nike);
				ab.setPosition(getWidth() - 20, group.getHeight() * 0.5f, Align.right);
				ab.touchOff();
				Image img_nike = ab.addTo(group);
			}

			table.add(group);
			table.row();
		}

	}
	
	// Shows a pulsing hand over the given actor that fades out after a second.
	public void createHand(Actor actor)
	{
		// The hand's top-left corner is placed at the centre of the target actor, and it is added
		// to whichever stage is current.
		ActorBuilder<Image> ib = game.image(Assets.ImagePartAssets.hand);
		ib.touchOff();
		ib.setPosition(actor.getX(Align.center), actor.getY(Align.center), Align.topLeft);
		final Image img_hand = ib.addTo(game.getCurrentStage());
		img_hand.clearActions();
		// Two endless loops run together, pulsing scale 1 to 0.8 and back and tint white to light
		// gray and back, each cycle 0.35 seconds long.
		img_hand.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1f, 1f), Actions.scaleTo(0.8f, 0.8f, 0.15f), Actions.delay(0.05f), Actions.scaleTo(1f, 1f, 0.15f))));
		img_hand.addAction(Actions.forever(Actions.sequence(Actions.color(Color.WHITE), Actions.color(Color.LIGHT_GRAY, 0.15f), Actions.delay(0.05f), Actions.color(Color.WHITE, 0.15f))));
		// After one second all actions are cleared, which stops both pulses, then the hand fades
		// out over 0.5 seconds and removes itself.
		img_hand.addAction(Actions.delay(1f, Actions.run(new Runnable()
		{
			public void run()
			{
				img_hand.clearActions();
				img_hand.addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable()
				{
					public void run()
					{
						img_hand.remove();
					}
				})));
			}
		})));
	}

	public void go()
	{

	}

	/**
	 * Overrides left empty; this dialog does all its work in init and show.
	 */
	@Override
	public void reStart()
	{

	}

	@Override
	public void start()
	{

	}

	@Override
	public void pause()
	{

	}

	@Override
	public void resume()
	{

	}
	
	// Counts achievements that are completed but not yet claimed.
	public static int getNumberRed()
	{
		// Works on Game.instance, so it needs no open dialog, but it writes the same derived
		// counters as show before testing progress.
		Game game = Game.instance;
		int result = 1;
		for (int i = 1; i < 8; i++)
		{
			if (game.prefs.getBoolean("isHave" + i))
				result++;
		}
		game.prefs.putInteger("achieve7", result);
		game.prefs.putInteger("achieve13", game.prefs.getInteger("coin"));
		game.prefs.putInteger("achieve14", game.prefs.getInteger("level"));
		game.prefs.flush();
		
		int count = 0;
		// Reads the text file again on every call, only to learn how many achievements there are.
		String[] str_achieves = Gdx.files.internal(Assets.StringKeys.achievementtxt).readString().split("\n");
		for (int i = 0; i < str_achieves.length; i++)
		{
			int current = game.prefs.getInteger("achieve" + i);
			if (current > int_numbers[i])
				current = int_numbers[i];
			
			float progress = current / (float) int_numbers[i];
			boolean isFinish = progress == 1;
			
			// Counts a row only when it is finished and not yet claimed; for example, achieve0 at
			// 1 with no claim flag adds one.
			if (!game.prefs.getBoolean("isGetAchievement" + i) && isFinish)
				count++;
		}
		
		return count;
	}

}
