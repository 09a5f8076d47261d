/*
 * Builds and refreshes the main menu screen. init() lays out the background, three mode buttons
 * and the shop button, a player header (avatar, nickname, level bar, coins), a network indicator,
 * a leaderboard panel, a mirrored side panel and three reward bubbles, and wires each click to a
 * sound plus a dialog, a stage switch or a platform call. Coins, level, experience, leaderboard
 * rows and badge counts come from game.prefs, and refushCoin, reStart, resume and refushRed later
 * rewrite the same labels, so they rely on init() having built them first. The ping and the
 * check-in count run on new threads and post their UI changes back through Gdx.app.postRunnable.
 */
package com.velrotra.rustbattle.stages;

import app.assets.AppState;
import app.assets.Assets;
import app.assets.Assets.SoundAssets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.actors.ImageLight;
import com.velrotra.rustbattle.dialogs.DialogAchievement;
import com.velrotra.rustbattle.dialogs.DialogCheckIn;
import com.velrotra.rustbattle.dialogs.DialogEmoji;
import com.velrotra.rustbattle.dialogs.DialogFindRoom;
import com.velrotra.rustbattle.dialogs.DialogSet;

import java.util.Calendar;

import var3d.net.center.ActorBuilder;
import var3d.net.center.Dialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;
import var3d.net.center.font.FontParameters;

public class StageMenu extends Dialog {
	/**
	 * Public, with img_rankbg, img_diannaoduizhan, img_add and btn_share, and used inside init()
	 * as the anchor that the other buttons and both side panels are placed against.
	 */
	public Image img_paiweisai;
	private Image img_wifi;
	private EffectLabel lab_coin;// 金币
	private EffectLabel lab_level;
	private EffectLabel lab_nicName;
	private EffectLabel lab_exp;
	private Image img_coin_bg;
	public Image img_add;
	private Image img_level_bg;
	private Image img_level_top;
	private Image img_set;
	public Button btn_share;
	private Button btn_head;
	private Image img_head;
	private Image img_moreGame_bg;
	private EffectLabel lab_red_achievement;
	private EffectLabel lab_red_checkin;
	private Button btn_red_share;
	private Button btn_red_checkin;
	private Button btn_red_achievement;
	public Image img_rankbg;
	public Image img_diannaoduizhan;
	private EffectLabel lab_share;
	/**
	 * Parallel lists of leaderboard labels filled row by row in init(): index j in players and
	 * index j in scores belong to the same row, and resume() rewrites both by that shared index.
	 */
	private Array<EffectLabel> players = new Array<EffectLabel>();
	private Array<EffectLabel> scores = new Array<EffectLabel>();

	public StageMenu(Game game) {
		super(game);
	}

	/**
	 * Reads "coin" with no default, so a missing key shows 0, then mirrors the value to the
	 * platform under "richs". It dereferences lab_coin, so it must not run before init() has built
	 * that label.
	 */
	private void refushCoin() {
		int prefCoin = game.prefs.getInteger("coin");
		lab_coin.setText(prefCoin + "");
		game.platform.saveValue("richs", prefCoin);
	}

	@Override
	public void init() {
		// Stores this instance in the static AppState.menuStage so it can be reached through
		// AppState.
		AppState.menuStage = this;
		setBackground(Assets.ImagePartAssets.menubg);
		ActorBuilder<Image> builderTmp = game.image(Assets.ImagePartAssets.pd);
		builderTmp.touchOff();
		// Anchors the bottom-right corner of the image at (getCutAndWidth(), -getCutHeight()),
		// while pd_left below puts its default bottom-left corner at (-getCutWidth(),
		// -getCutHeight()).
		builderTmp.setPosition(getCutAndWidth(), -getCutHeight(), Align.bottomRight);
		builderTmp.build();

		builderTmp = game.image(Assets.ImagePartAssets.pd_left);
		builderTmp.touchOff();
		builderTmp.setPosition(-getCutWidth(), -getCutHeight());
		builderTmp.build();

		// 云的背景
		builderTmp = game.image(Assets.ImagePartAssets.cloud);
		builderTmp.touchOff();
		builderTmp.setAlpha(0.3f);
		builderTmp.setPosition(-getCutWidth(), getCutAndHeight(), Align.topLeft);
		Image image_cloud = builderTmp.build();
		// Loops forever: the cloud slides right to getCutAndWidth() over 20 seconds, then
		// moveToAligned with no duration snaps it at once so its top-right corner sits at
		// (-getCutWidth(), getCutAndHeight()), and the slide starts again.
		image_cloud.addAction(Actions.forever(Actions.sequence(Actions.moveTo(getCutAndWidth(), image_cloud.getY(), 20.0f), Actions.moveToAligned(-getCutWidth(), getCutAndHeight(), Align.topRight))));

		builderTmp = game.image(Assets.ImagePartAssets.cloud2);
		builderTmp.touchOff();
		builderTmp.setAlpha(0.3f);
		builderTmp.setPosition(getWidth() * 0.5f, getCutAndHeight(), Align.topLeft);
		Image image_cloud2 = builderTmp.build();
		// Same loop as the first cloud, but it starts from mid-screen and each pass lasts 15
		// seconds, so the two clouds drift apart over time.
		image_cloud2.addAction(Actions.forever(Actions.sequence(Actions.moveTo(getCutAndWidth(), image_cloud2.getY(), 15.0f), Actions.moveToAligned(-getCutWidth(), getCutAndHeight(), Align.topRight))));
		// 底部描述
		builderTmp = game.image(Assets.ImagePartAssets.bottom);
		builderTmp.touchOff();
		builderTmp.setWidth(getFullWidth());
		builderTmp.setPosition(getWidth() * 0.5f, -getCutHeight(), Align.bottom);
		Image image_bottom = builderTmp.build();
		// 选择画面的背景
		builderTmp = game.image(Assets.ImagePartAssets.menu);
		builderTmp.touchOff();
		builderTmp.setPosition(-getCutWidth(), getCutAndHeight(), Align.topLeft);
		Image img_menu = builderTmp.build();
		// 排位赛
		float x = (getWidth() - 1011.0f) * 0.5f;
		builderTmp = game.image(Assets.ImagePartAssets.paiweisai);
		builderTmp.addClickEffect();
		builderTmp.setPosition(x, getHeight() * 0.5f, Align.left);
		img_paiweisai = builderTmp.build();
		// This one FontParameters object is reused for every caption below. Each block changes its
		// colour or size before building, and a change carries on to later blocks until it is
		// changed again, so the order of these blocks matters.
		FontParameters fontParameters = new FontParameters(50);
		fontParameters.setFontColor(Color.valueOf("9dcafc"));
		fontParameters.setOutlineColor(fontParameters.getFontColor());
		// Each caption is built twice: a black copy offset by +1 x and -1 y, then the coloured
		// copy at the exact spot, built after it so it lies on top and leaves a one-pixel shadow
		// below and to the right.
		builderTmp = game.textImage(Assets.StringKeys.qualifying, fontParameters);
		builderTmp.setPosition(img_paiweisai.getX(Align.center) + 1.0f, img_paiweisai.getY() + 70 - 1.0f, Align.center);
		builderTmp.touchOff();
		builderTmp.setColor(Color.BLACK);
		builderTmp.build();

		builderTmp = game.textImage(Assets.StringKeys.qualifying, fontParameters);
		builderTmp.setPosition(img_paiweisai.getX(Align.center), img_paiweisai.getY() + 70, Align.center);
		builderTmp.touchOff();
		builderTmp.build();
		img_paiweisai.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				// Records the chosen mode in shared AppState (2 for this button, 1 for the
				// computer battle) before the room-finding dialog opens.
				AppState.selectedIndex = 2;
				game.showDialog(DialogFindRoom.class);
			}
		});
		// 单机对战
		builderTmp = game.image(Assets.ImagePartAssets.diannaoduizhan);
		builderTmp.addClickEffect();
		// Sits flush against the right edge of the ranked-match image, with the same vertical
		// centre.
		builderTmp.setPosition(img_paiweisai.getRight(), getHeight() * 0.5f, Align.left);

		img_diannaoduizhan = builderTmp.build();

		fontParameters.setFontColor(Color.valueOf("ffdf98"));
		fontParameters.setOutlineColor(fontParameters.getFontColor());
		builderTmp = game.textImage(Assets.StringKeys.computerbattle, fontParameters);
		builderTmp.setPosition(img_diannaoduizhan.getX(Align.center) + 1.0f, img_diannaoduizhan.getY() + 70 - 1.0f, Align.center);
		builderTmp.setColor(Color.BLACK);
		builderTmp.touchOff();
		builderTmp.build();

		builderTmp = game.textImage(Assets.StringKeys.computerbattle, fontParameters);
		builderTmp.setPosition(img_diannaoduizhan.getX(Align.center), img_diannaoduizhan.getY() + 70, Align.center);
		builderTmp.touchOff();
		builderTmp.build();

		img_diannaoduizhan.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				AppState.selectedIndex = 1;
				game.setStage(StageGame.class);
			}
		});

		// 新手教程
		builderTmp = game.image(Assets.ImagePartAssets.xinshoujiaocheng);
		builderTmp.addClickEffect();
		// The tutorial button's top-left touches the battle button's top-right, and the shop
		// button below puts its bottom-left at the battle button's bottom-right, so the two stack
		// in one column to its right.
		builderTmp.setPosition(img_diannaoduizhan.getRight(), img_diannaoduizhan.getTop(), Align.topLeft);
		Image img_xinshoujiaocheng = builderTmp.build();

		// Size 40 set here also stays in force for the shop caption further down.
		fontParameters.setFontSize(40);
		fontParameters.setFontColor(Color.valueOf("fed2fc"));
		fontParameters.setOutlineColor(fontParameters.getFontColor());
		builderTmp = game.textImage(Assets.StringKeys.beginnertutorial, fontParameters);
		builderTmp.setPosition(img_xinshoujiaocheng.getX(Align.center) + 1.0f, img_xinshoujiaocheng.getY() + 40 - 1.0f, Align.center);
		builderTmp.setColor(Color.BLACK);
		builderTmp.touchOff();
		builderTmp.build();

		builderTmp = game.textImage(Assets.StringKeys.beginnertutorial, fontParameters);
		builderTmp.setPosition(img_xinshoujiaocheng.getX(Align.center), img_xinshoujiaocheng.getY() + 40, Align.center);
		builderTmp.touchOff();
		builderTmp.build();

		img_xinshoujiaocheng.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				// Hands the current avatar drawable to the game through setUserData before the
				// stage switch. The shop listener below does the same.
				game.setUserData(img_head.getDrawable());
				game.setStage(StageHelpMenu.class);
			}
		});

		// 商店
		builderTmp = game.image(Assets.ImagePartAssets.quanqiupaiming);
		builderTmp.addClickEffect();
		builderTmp.setPosition(img_diannaoduizhan.getRight(), img_diannaoduizhan.getY());
		Image img_quanqiupaiming = builderTmp.build();

		fontParameters.setFontColor(Color.valueOf("9dfffa"));
		fontParameters.setOutlineColor(fontParameters.getFontColor());
		builderTmp = game.textImage(Assets.StringKeys.shop, fontParameters);
		builderTmp.setPosition(img_quanqiupaiming.getX(Align.center) + 1.0f, img_quanqiupaiming.getY() + 40 - 1.0f, Align.center);
		builderTmp.touchOff();
		builderTmp.setColor(Color.BLACK);
		builderTmp.build();

		builderTmp = game.textImage(Assets.StringKeys.shop, fontParameters);
		builderTmp.setPosition(img_quanqiupaiming.getX(Align.center), img_quanqiupaiming.getY() + 40, Align.center);
		builderTmp.touchOff();
		builderTmp.build();

		img_quanqiupaiming.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				game.setUserData(img_head.getDrawable());
				game.setStage(StageShop.class);
			}
		});

		// 头像
		ActorBuilder<Button> headBuilder = game.button(Assets.ImagePartAssets.headbg);
		headBuilder.addClickEffect();
		headBuilder.setPosition(-getCutWidth() + 12, getCutAndHeight() - 12, Align.topLeft);
		btn_head = headBuilder.build();

		// The avatar is stored as text under "avatar", with an emoji as the default, and drawn as
		// a text image of size 40. The actor is taken with getActor() and added as a child of
		// btn_head, so it is laid out inside the button.
		ActorBuilder<Image> headBuilderTmp = game.textImage(game.prefs.getString("avatar", "😺"), new FontParameters(40));
		headBuilderTmp.touchOff();
		img_head = headBuilderTmp.getActor();
		btn_head.add(img_head);

		btn_head.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				game.showDialog(DialogEmoji.class);
			}
		});

		// 昵称
		ActorBuilder<EffectLabel> labTmp = game.label(game.prefs.getString("nicname", "You"));
		labTmp.touchOff();
		labTmp.setFontScale(0.6f);
		labTmp.setPosition(btn_head.getRight() + 10.0f, btn_head.getTop(), Align.topLeft);
		lab_nicName = labTmp.build();
		// Long nicknames are cut off at a width of 150 and end in "...".
		lab_nicName.setEllipsis("...");
		lab_nicName.setWidth(150.0F);
		// 等级
		int level = game.prefs.getInteger("level");
		game.platform.saveValue("level", level);
		labTmp = game.label("Lv:" + level);
		labTmp.setFontScale(0.4f);
		labTmp.touchOff();
		labTmp.setPosition(lab_nicName.getX(), lab_nicName.getY() - 5.0F, Align.topLeft);
		lab_level = labTmp.build();
		// 等级图片
		builderTmp = game.image(Assets.ImagePartAssets.level01);
		builderTmp.touchOff();
		// The level bar is two 107 x 14 images in the same place. The top one is shrunk
		// horizontally below to show progress.
		builderTmp.setSize(107, 14);
		builderTmp.setPosition(lab_nicName.getX(), lab_level.getY(), Align.topLeft);
		img_level_bg = builderTmp.build();
		builderTmp = game.image(Assets.ImagePartAssets.level02);
		builderTmp.touchOff();
		builderTmp.setSize(107, 14);
		builderTmp.setPosition(img_level_bg);
		img_level_top = builderTmp.build();
		// 经验
		int exp = game.prefs.getInteger("exp");
		int maxExp = AppState.experienceForLevel(level);
		// The float cast keeps the ratio fractional, because integer division would give 0 for
		// every exp below maxExp. With exp 30 and maxExp 120 the scale is 0.25, so about 27 of the
		// 107 units are shown, growing from the image's default origin at the left.
		img_level_top.setScaleX((float) exp / maxExp);
		labTmp = game.label(exp + "/" + maxExp);
		labTmp.setFontScale(0.4f);
		labTmp.touchOff();
		labTmp.setPosition(img_level_bg.getRight(), lab_level.getY(), Align.bottomRight);
		labTmp.setColor(Color.GREEN);
		labTmp.setAlignment(Align.bottomRight);
		lab_exp = labTmp.build();
		// 金币背景
		builderTmp = game.image(Assets.ImagePartAssets.coinbg);
		builderTmp.touchOff();
		// Placed 80 units right of the level bar and 55 above the bottom of the menu background
		// image.
		builderTmp.setPosition(img_level_bg.getRight() + 80, img_menu.getY() + 55, Align.left);
		img_coin_bg = builderTmp.build();
		// 金币Icon
		builderTmp = game.image(Assets.ImagePartAssets.iconcoin);
		builderTmp.touchOff();
		builderTmp.setSize(40, 40);
		// The 40 x 40 coin icon is centred on the left edge of the coin background, and the add
		// button below is centred on its right edge.
		builderTmp.setPosition(img_coin_bg.getX(), img_coin_bg.getY(Align.center), Align.center);
		Image img_coin = builderTmp.build();

		// 添加按钮
		builderTmp = game.image(Assets.ImagePartAssets.add);
		builderTmp.addClickEffect();
		builderTmp.setPosition(img_coin_bg.getRight(), img_coin_bg.getY(Align.center), Align.center);
		img_add = builderTmp.build();
		img_add.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				// Passes two callbacks to game.platform.log under the key "rewardedVideo". The
				// first adds 50 coins, updates the label and prefs, and shows the getcoin toast.
				// The second only shows the adnoloading toast.
				game.platform.log("rewardedVideo", new Runnable() {
					@Override
					public void run() {
						int lastCoin = game.prefs.getInteger("coin") + 50;
						lab_coin.setText(lastCoin + "");
						// Flushes at once so the added coins are written to storage and not only
						// held in memory.
						game.prefs.putInteger("coin", lastCoin);
						game.prefs.flush();
						game.showToast(game.format(Assets.StringKeys.getcoin, 50));
					}
				}, new Runnable() {
					@Override
					public void run() {
						game.showToast(Assets.StringKeys.adnoloading);
					}
				});
			}
		});

		// Starts at "0". The refushCoin() call near the end of init() replaces it with the stored
		// amount.
		labTmp = game.label("0");
		labTmp.setPosition(img_coin_bg.getX(Align.center), img_coin_bg.getY(Align.center) - 3, Align.center);
		labTmp.touchOff();
		labTmp.setAlignment(Align.center);
		lab_coin = labTmp.build();

		ActorBuilder<ImageLight> lightBuilder = game.wrap(new ImageLight(game.getTextureRegion(Assets.ImagePartAssets.starlingt)));
		lightBuilder.touchOff();
		lightBuilder.setOrigin(Align.center);
		lightBuilder.setPosition(img_coin.getRight() - 10, img_coin.getTop() - 5, Align.center);
		ImageLight imageLight = lightBuilder.build();
		// Rotates 50 degrees every 0.5 seconds, a steady 100 degrees per second around its centre,
		// forever.
		imageLight.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(50.0f, 0.5f))));

		// 网络信号
		builderTmp = game.image(Assets.ImagePartAssets.wifi);
		builderTmp.touchOff();
		builderTmp.setPosition(img_menu.getRight() - 50, img_coin_bg.getY(Align.center), Align.right);
		// Orange is the starting colour until the first ping result is posted.
		builderTmp.setColor(Color.ORANGE);
		img_wifi = builderTmp.build();
		// Each run starts a new thread, so the latency measurement never runs on the render
		// thread. The colour change is posted back with postRunnable.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A result of -1 is treated as a failed ping and turns the icon red. Any
						// other value is sorted on the render thread.
						final int ping = game.ping(2000);
						if (ping == -1) {
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									img_wifi.setColor(Color.RED);
								}
							});
						} else {
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									// Up to 100 turns green, above 460 turns red, and 101 to 460
									// stays orange, so a ping of 250 shows orange.
									if (ping < 101) {
										img_wifi.setColor(Color.GREEN);
									} else if (ping > 460) {
										img_wifi.setColor(Color.RED);
									} else {
										img_wifi.setColor(Color.ORANGE);
									}
								}
							});
						}
					}
				}).start();
			}
		};
		// Runs once right away so the icon reflects the network without the first 5-second wait.
		// After that the forever action repeats it every 5 seconds, starting a new thread each
		// time.
		runnable.run();
		img_wifi.addAction(Actions.forever(Actions.delay(5, Actions.run(runnable))));

		// 设置图标
		builderTmp = game.image(Assets.ImagePartAssets.set);
		builderTmp.addClickEffect();
		// Placed 30 units left of the wifi icon and centred on the same height as the add button.
		builderTmp.setPosition(img_wifi.getX() - 30.0f, img_add.getY(Align.center), Align.right);
		img_set = builderTmp.build();
		img_set.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				// Sends the "allin" event to the platform before the settings dialog is shown.
				game.platform.logEvent("allin");
				game.showDialog(DialogSet.class);
			}
		});

		builderTmp = game.image(Assets.ImagePartAssets.rankbg);
		// The leaderboard panel hangs from the left edge, with its top 2 units below the
		// ranked-match image.
		builderTmp.setPosition(getLeft(), img_paiweisai.getTop() - 2.0f, Align.topLeft);
		img_rankbg = builderTmp.build();
		img_rankbg.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				game.platform.onPause2();
				// Tapping the panel also sets "achieve1" to 1 and flushes it at once.
				game.prefs.putInteger("achieve1", 1);
				game.prefs.flush();
			}
		});
		float ofsetXRank = 0.0f;
		// 安全区域
		float iconSafeWidthRank = img_rankbg.getX(Align.center);
		// With a left safe inset, an extension image is attached to the panel's left side, its
		// bottom-right at the panel's bottom-left, and the title moves left by half the
		// extension's width. A 60-wide extension moves the title 30 to the left. Without an inset,
		// the title moves left by 8.
		if (getSafeLeft() > 0) {
			builderTmp = game.image(Assets.ImagePartAssets.rankbg_ext);
			builderTmp.touchOff();
			builderTmp.setPosition(img_rankbg.getX(), img_rankbg.getY(), Align.bottomRight);
			Image img_rankbg_ext = builderTmp.build();
			ofsetXRank = img_rankbg_ext.getWidth() * 0.5f;
		} else {
			ofsetXRank = 8.0f;
		}
		iconSafeWidthRank -= ofsetXRank;
		// 排名
		fontParameters.setFontSize(20);
		fontParameters.setFontColor(Color.valueOf("ddfffc"));
		fontParameters.setBorderWidth(1);
		fontParameters.setOutlineColor(fontParameters.getFontColor());
		// The "rank" title is only built when the app is not running on Android.
		if (Gdx.app.getType() != Application.ApplicationType.Android) {
			builderTmp = game.textImage(Assets.StringKeys.rank, fontParameters);
			builderTmp.setPosition(iconSafeWidthRank + 1.0f, img_rankbg.getTop() - 15.0f - 1.0f, Align.top);
			builderTmp.touchOff();
			builderTmp.setColor(Color.BLACK);
			builderTmp.build();
			builderTmp = game.textImage(Assets.StringKeys.rank, fontParameters);
			builderTmp.setPosition(iconSafeWidthRank, img_rankbg.getTop() - 15.0f, Align.top);
			builderTmp.touchOff();
			builderTmp.build();
		}
		// The list is newline-separated "name,score" lines. An empty string builds no rows and
		// leaves players empty, which resume() checks. On desktop a fixed sample list is used in
		// place of the stored one.
		String playersTmp = game.prefs.getString("players", "");
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			playersTmp = "Nova,9559\nr a ven,8480\nEmberEmber test test why so long Ember,7464\nMochi。。,6916\nPebble,5730\nSample Studio,4219\nWillow,3174\nquartzen,2930\n..Luna225..,1885\n*Iris*,815";
		}
		if (!playersTmp.equals("")) {
			String[] whole = playersTmp.split("\n");
			FontParameters fontParametersTmp = new FontParameters(20);
			// Shows at most the first eight lines of the list. Each line is split into the name
			// (msg[0]) and the score (msg[1], empty when the line has no comma).
			for (int i = 0; i < 8 && i < whole.length; i++) {
				String[] msg = whole[i].split(",");
				Image rankImage;
				// The first three rows show the images imagepart/jinpai0.png to jinpai2.png. Rows
				// four to eight show the row number as text instead. Rows are 50 units apart, so i
				// = 5 shows "6" with its top 60 + 250 = 310 below the panel top.
				if (i < 3) {
					builderTmp = game.image("imagepart/jinpai" + i + ".png");
					builderTmp.touchOff();
					builderTmp.setPosition(img_rankbg.getX() + 6.0f, img_rankbg.getTop() - 65.0f - i * 50, Align.top);
					rankImage = builderTmp.build();
				} else {
					builderTmp = game.textImage((i + 1) + "", fontParametersTmp);
					builderTmp.setPosition(img_rankbg.getX() + 6.0f, img_rankbg.getTop() - 60.0f - i * 50, Align.top);
					rankImage = builderTmp.build();
				}
				labTmp = game.label(msg[0]);
				labTmp.setFontScale(0.6f);
				// The name sits 5 above the rank icon's centre and the score 15 below it, both 20
				// units in from the panel's left edge.
				labTmp.setPosition(img_rankbg.getX() + 20.0f, rankImage.getY(Align.center) + 5, Align.left);
				labTmp.touchOff();
				EffectLabel lab_nicname = labTmp.build();

				lab_nicname.setEllipsis("...");
				lab_nicname.setWidth(110.0f);

				labTmp = game.label(msg.length > 1 ? msg[1] : "");
				labTmp.setFontScale(0.7f);
				labTmp.setPosition(img_rankbg.getX() + 20.0f, rankImage.getY(Align.center) - 15.0f, Align.left);
				labTmp.setColor(Color.CYAN);
				labTmp.touchOff();
				EffectLabel lab_mark = labTmp.build();
				players.add(lab_nicname);
				scores.add(lab_mark);
				// Only the first row's name is tinted yellow.
				if (i == 0) {
					lab_nicname.setColor(Color.YELLOW);
				}
				// Without a left safe inset, the rows sit further right (icon by 10, labels by
				// 16), and names are narrowed to 100 so they still fit the panel.
				if (getSafeLeft() == 0) {
					rankImage.moveBy(10.0f, 0);
					lab_nicname.moveBy(16.0f, 0);
					lab_mark.moveBy(16.0f, 0);
					lab_nicname.setWidth(100.0f);
				}
			}
		}

		builderTmp = game.image(Assets.ImagePartAssets.rankbg);
		builderTmp.setOrigin(Align.center);
		// With the origin at the centre, a scaleX of -1 mirrors the panel in place, making it the
		// right-hand twin of the leaderboard panel.
		builderTmp.setScaleX(-1.0f);
		builderTmp.setPosition(getRight(), img_paiweisai.getTop() - 2.0f, Align.topRight);
		img_moreGame_bg = builderTmp.build();
		img_moreGame_bg.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				game.platform.openUrl("");
			}
		});

		// The right panel's counterpart of iconSafeWidthRank, except that the offset is added, so
		// its title and ads move toward the right edge.
		float iconSafeWidthTmp = img_moreGame_bg.getX(Align.center);
		float ofsetX = 0.0f;
		if (getSafeLeft() > 0) {
			builderTmp = game.image(Assets.ImagePartAssets.rankbg_ext);
			builderTmp.setOrigin(Align.center);
			builderTmp.setScaleX(-1.0f);
			builderTmp.touchOff();
			// The mirrored extension puts its bottom-left at the panel's right edge and uses the
			// left panel's y, so both extensions sit at the same height.
			builderTmp.setPosition(img_moreGame_bg.getRight(), img_rankbg.getY());
			Image img_rankbg_ext2 = builderTmp.build();
			ofsetX = img_rankbg_ext2.getWidth() * 0.5f;
		} else {
			ofsetX = 8.0f;
		}

		iconSafeWidthTmp += ofsetX;
		// 更多游戏上的文字描述
		if (Gdx.app.getType() != Application.ApplicationType.Android) {
			builderTmp = game.textImage(Assets.StringKeys.moregame, fontParameters);
			builderTmp.setPosition(iconSafeWidthTmp + 1.0f, img_rankbg.getTop() - 15.0f - 1.0f, Align.top);
			builderTmp.touchOff();
			builderTmp.setColor(Color.BLACK);
			builderTmp.build();
			builderTmp = game.textImage(Assets.StringKeys.moregame, fontParameters);
			builderTmp.setPosition(iconSafeWidthTmp, img_rankbg.getTop() - 15.0f, Align.top);
			builderTmp.touchOff();
			builderTmp.build();
		}

		// 非Android平台显示游戏推荐列表
		FileHandle gamesAd = Gdx.files.internal(AppState.isAndroid ? Assets.AdAssets.games_android : Assets.AdAssets.games_ios);
		String[] ads = gamesAd.readString().split("\n");
		if (!AppState.isAndroid) {
			for (int i = 0; i < ads.length; i++) {
				final String[] msg = ads[i].split(";");
				builderTmp = game.image("ad/" + msg[2]);
				builderTmp.addClickEffect();
				// The entries go down the panel, each one lower than the last by
				// self().getHeight() plus 40.
				builderTmp.setPosition(iconSafeWidthTmp, img_moreGame_bg.getTop() - 70.0f - (self().getHeight() + 40.0f) * i, Align.top);
				Image img_adbox = builderTmp.build();
				// The caption comes from field 0 when StringKeys.ischina is "zh", and from field 1
				// otherwise.
				labTmp = game.label(Assets.StringKeys.ischina.equals("zh") ? msg[0] : msg[1]);
				labTmp.setFontScale(0.5f);
				labTmp.setPosition(img_adbox.getX(Align.center), img_adbox.getY() - 10.0f, Align.top);
				labTmp.touchOff();
				labTmp.setColor(Color.valueOf("a3ceea"));
				labTmp.setStroke(Color.valueOf("1b4154"), 1f);
				EffectLabel lab_adLabel = labTmp.build();

				img_adbox.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						Gdx.net.openURI("https://itunes.apple.com/cn/app/" + msg[3]);
					}
				});
			}
		}
		// 分享有奖
		ActorBuilder<Button> btnBuilder = game.button(Assets.ImagePartAssets.bubble);
		// The share bubble hangs 50 in from the right and 5 down from the top, with its top-right
		// corner as the anchor.
		btnBuilder.setPosition(getCutAndWidth() - 50, getCutAndHeight() - 5, Align.topRight);
		btnBuilder.addClickEffect();
		btn_share = btnBuilder.build();
		builderTmp = game.image(Assets.ImagePartAssets.share);
		builderTmp.setPosition(btn_share.getX(Align.center), btn_share.getY(Align.center), Align.center);
		builderTmp.touchOff();
		builderTmp.build();
		// Moves the button back above the share icon just built over it.
		btn_share.toFront();
		// From here on, the three bubble captions use yellow text with an orange outline, and the
		// size stays at the 20 set for the leaderboard title.
		fontParameters.setFontColor(Color.valueOf("fff037"));
		fontParameters.setOutlineColor(Color.valueOf("fa8a05"));
		float shareX = btn_share.getX(Align.center);
		builderTmp = game.textImage(Assets.StringKeys.share, fontParameters);
		builderTmp.setPosition(shareX + 1.0f, btn_share.getY() - 1.0f, Align.center);
		builderTmp.touchOff();
		builderTmp.setColor(Color.BLACK);
		builderTmp.build();
		builderTmp = game.textImage(Assets.StringKeys.share, fontParameters);
		builderTmp.setPosition(shareX, btn_share.getY(), Align.center);
		builderTmp.touchOff();
		builderTmp.build();
		// 分享有奖的红色角标
		ActorBuilder<Button> redShareBuilder = game.wrap(new Button(new TextureRegionDrawable(new TextureRegion(game.createTexture(15, Color.RED)))));
		redShareBuilder.setPosition(btn_share.getRight(), btn_share.getTop(), Align.topRight);
		btn_red_share = redShareBuilder.build();
		lab_red_checkin = game.label("1").getActor();
		btn_red_share.add(lab_red_checkin);
		btn_red_share.setVisible(!isSharedeToday());
		// 给朋友
		btn_share.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				// Passes the platform a title, a message formatted with the stored best score, a
				// link, a null argument, and success and failure callbacks.
				game.platform.upload(Assets.StringKeys.app_name, //
						game.format("sharegame", Assets.StringKeys.app_name, game.prefs.getInteger("bestScore")), //
						"https://www.studio.example/share.html?id=0", null, //
						new Runnable() {
							@Override
							public void run() {
								// A second share on the same day only shows a toast. The first one
								// adds 1 to "achieve3", stores today's year*1000+day key, adds 10
								// coins and flushes all of it in one write before the toast and
								// the coin animation.
								if (isSharedeToday()) {
									game.showToast(Assets.StringKeys.sharesuccesbut);
								} else {
									game.prefs.putInteger("achieve3", game.prefs.getInteger("achieve3") + 1);
									game.prefs.putInteger("prefDay_share", Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
									int lastCoin = game.prefs.getInteger("coin") + 10;
									game.prefs.putInteger("coin", lastCoin);
									game.prefs.flush();
									game.showToast(Assets.StringKeys.sharesucces);
									// Sends 10 coins flying from the screen centre to the coin
									// label. The label is reset from prefs when the animation
									// ends.
									playGetCoins(10, getWidth() * 0.5f, getHeight() * 0.5f);
									game.playSound(SoundAssets.usecoin);
								}
							}
						}, new Runnable() {
							@Override
							public void run() {
								game.showToast(Assets.StringKeys.sharefail);
							}
						});
			}
		});
		// 每日签到
		btnBuilder = game.button(Assets.ImagePartAssets.bubble);
		// The check-in bubble's bottom-right sits 40 left of the share bubble's left edge, on the
		// same baseline. The achievement bubble below is placed 40 left of this one the same way.
		btnBuilder.setPosition(btn_share.getX() - 40.0f, btn_share.getY(), Align.bottomRight);
		btnBuilder.addClickEffect();
		Button btn_checkin = btnBuilder.build();
		builderTmp = game.image(Assets.ImagePartAssets.gift);
		builderTmp.setPosition(btn_checkin.getX(Align.center), btn_checkin.getY(Align.center), Align.center);
		builderTmp.touchOff();
		builderTmp.build();
		btn_checkin.toFront();

		float checkinX = btn_checkin.getX(Align.center);
		builderTmp = game.textImage(Assets.StringKeys.gift, fontParameters);
		builderTmp.setPosition(checkinX + 1.0f, btn_share.getY() - 1.0f, Align.center);
		builderTmp.touchOff();
		builderTmp.setColor(Color.BLACK);
		builderTmp.build();
		builderTmp = game.textImage(Assets.StringKeys.gift, fontParameters);
		builderTmp.setPosition(checkinX, btn_share.getY(), Align.center);
		builderTmp.touchOff();
		builderTmp.build();

		// 每日签到的红色角标
		// The count needs the network time, so refushRed() reads it off the render thread at the end
		// of init.
		int rewardsNumber = 0;
		ActorBuilder<Button> redBuilderTmp = game.wrap(new Button(new TextureRegionDrawable(new TextureRegion(game.createTexture(15, Color.RED)))));
		redBuilderTmp.setPosition(btn_checkin.getRight(), btn_checkin.getTop(), Align.topRight);
		btn_red_checkin = redBuilderTmp.build();
		lab_red_checkin = game.label("" + rewardsNumber).getActor();
		btn_red_checkin.add(lab_red_checkin);
		btn_red_checkin.setVisible(rewardsNumber > 0);
		btn_checkin.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				game.showDialog(DialogCheckIn.class);
			}
		});
		// 成就
		btnBuilder = game.button(Assets.ImagePartAssets.bubble);
		btnBuilder.setPosition(btn_checkin.getX() - 40.0f, btn_share.getY(), Align.bottomRight);
		btnBuilder.addClickEffect();
		Button btn_achievement = btnBuilder.build();
		builderTmp = game.image(Assets.ImagePartAssets.btn_achievement);
		builderTmp.setPosition(btn_achievement.getX(Align.center), btn_achievement.getY(Align.center), Align.center);
		builderTmp.touchOff();
		builderTmp.build();
		btn_achievement.toFront();
		// 成就文字
		float achievementX = btn_achievement.getX(Align.center);
		builderTmp = game.textImage(Assets.StringKeys.achievement, fontParameters);
		builderTmp.setPosition(achievementX + 1.0f, btn_achievement.getY() - 1.0f, Align.center);
		builderTmp.touchOff();
		builderTmp.setColor(Color.BLACK);
		builderTmp.build();
		builderTmp = game.textImage(Assets.StringKeys.achievement, fontParameters);
		builderTmp.setPosition(achievementX, btn_achievement.getY(), Align.center);
		builderTmp.touchOff();
		builderTmp.build();

		// 成就的红色角标
		int achievementNumber = DialogAchievement.getNumberRed();
		ActorBuilder<Button> redAchievementBuilder = game.wrap(new Button(new TextureRegionDrawable(new TextureRegion(game.createTexture(15, Color.RED)))));
		redAchievementBuilder.setPosition(btn_achievement.getRight(), btn_achievement.getTop(), Align.topRight);
		btn_red_achievement = redAchievementBuilder.build();
		lab_red_achievement = game.label("" + achievementNumber).getActor();
		btn_red_achievement.add(lab_red_achievement);
		btn_red_achievement.setVisible(achievementNumber > 0);
		btn_achievement.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				game.showDialog(DialogAchievement.class);
			}
		});

		// Both refreshes run only after every label and badge they write has been built.
		refushCoin();
		refushRed();
		ActorBuilder<EffectLabel> lab_privacyPolicyBuilder = game.label(Assets.StringKeys.privacypolicy);
		lab_privacyPolicyBuilder.addClickEffect();
		// The privacy-policy link is centred at the bottom edge of the screen.
		lab_privacyPolicyBuilder.setPosition(getWidth() * 0.5f, getBottom(), Align.bottom);
		lab_privacyPolicyBuilder.build().addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				Gdx.net.openURI("https://www.studio.example/privacy-policy.html");
			}
		});
	}

	/**
	 * The year and day of year are stored and compared. The default of -1 means no share has been
	 * recorded yet.
	 */
	public boolean isSharedeToday() {
		// The key is year * 1000 + day of year, so day 45 of year Y gives Y*1000 + 45. Because a
		// day number never reaches 1000, keys from different years can't match. The result is true
		// only when the stored key equals today's.
		int day = Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		int day_home = game.prefs.getInteger("prefDay_share", -1);
		if (day_home != -1) {
			if (day_home == day) {
				return true;
			}
		}
		return false;
	}

	// 分享有奖的金币飞行动画
	public void playGetCoins(int value, final float x, final float y) {
		// Caps the number of coins at 20 and spaces them 1/value seconds apart, so they all leave
		// in about one second: 10 coins go out every 0.1 s, and a request for 50 sends 20 coins
		// every 0.05 s. Each coin flies for 1 s with pow3 easing to the coin label's centre and is
		// then removed.
		game.playSound(SoundAssets.usecoin);
		SequenceAction sequenceAction = Actions.sequence();
		if (value > 20) {
			value = 20;
		}
		float dur = 1f / value;
		for (int i = 0; i < value; i++) {
			sequenceAction.addAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					ActorBuilder<Image> imgBuilder = game.image(Assets.ImagePartAssets.iconcoin);
					imgBuilder.touchOff();
					imgBuilder.setPosition(x, y, Align.center);
					Image imgTmp = imgBuilder.addTo(game.getCurrentStage());
					imgTmp.addAction(Actions.sequence(//
							Actions.moveToAligned(lab_coin.getX(Align.center), lab_coin.getY(Align.center), Align.center, 1, Interpolation.pow3), //
							Actions.removeActor() //
					));
				}
			}));
			sequenceAction.addAction(Actions.delay(dur));
		}
		// The last coin takes 1 s to arrive, so this extra second lets refushCoin() update the
		// label as it lands.
		sequenceAction.addAction(Actions.delay(1f));
		sequenceAction.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				refushCoin();
			}
		}));
		// Runs on the game's current stage, so it still plays if this menu is not the active one.
		game.getCurrentStage().addAction(sequenceAction);
	}

	@Override
	public void back() {
	}

	@Override
	public void start() {

	}

	@Override
	public void reStart() {
		// Restarts the menu music and redoes the header calculations from init() with fresh prefs:
		// coins, level text, the exp/maxExp label and the bar scale. Then it refreshes the badges.
		game.playMusic(SoundAssets.headmusic);
		refushCoin();
		int level = game.prefs.getInteger("level");
		int exp = game.prefs.getInteger("exp");
		int maxExp = AppState.experienceForLevel(level);
		lab_exp.setText(exp + "/" + maxExp);
		lab_level.setText("Lv:" + level);
		img_level_top.setScaleX((float) exp / maxExp);
		refushRed();
	}

	public void refushAvatar(Drawable drawable) {
		// Changes only the drawable shown inside the head button and writes nothing to prefs.
		img_head.setDrawable(drawable);
	}

	@Override
	public void resume() {
		// Uses the same source as init(): the stored "players" string, or a fixed sample list on
		// desktop.
		String playersTmp = game.prefs.getString("players", "");
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			playersTmp = "Nova,9559\nr a ven,8480\nEmber,7464\nMochi。。,6916\nPebble,5730\nSample Studio,4219\nWillow Lee,3174\nquartzen,2930\n..Luna225..,1885\n*Iris*,815";
		}
		// Rewrites the leaderboard only if init() created the row labels. Rows are not added here,
		// so the list keeps the rows built at start.
		if (!playersTmp.equals("") && players.size > 0) {
			String[] whole = playersTmp.split("\n");
			// Stops at whichever is shorter, the labels or the lines. If the new list is shorter,
			// the later rows keep their old text.
			for (int j = 0; j < players.size && j < whole.length; j++) {
				String[] msg = whole[j].split(",");
				players.get(j).setText(msg[0]);
				scores.get(j).setText(msg.length > 1 ? msg[1] : "");
			}
		}
		refushRed();
	}

	/**
	 * The check-in count reads the network time, so it is read on a worker thread. The badges
	 * are then set on the render thread.
	 */
	private void refushRed() {
		// Each call starts its own thread. If calls overlap, each one posts its own update, and
		// the update that runs last sets the badges.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 红色角标检测
				final int rewardsNumber = DialogCheckIn.getNumberRed();
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// All three badges are updated in this one posted runnable, so they change
						// together on the render thread. The share badge is checked again against
						// today's key.
						lab_red_checkin.setText("" + rewardsNumber);
						btn_red_checkin.setVisible(rewardsNumber > 0);
						int achievementNumber = DialogAchievement.getNumberRed();
						lab_red_achievement.setText("" + achievementNumber);
						btn_red_achievement.setVisible(achievementNumber > 0);
						btn_red_share.setVisible(!isSharedeToday());
					}
				});
			}
		}).start();
	}

	@Override
	public void pause() {

	}

	@Override
	public void changing(float percent, float delta) {
	}
}
