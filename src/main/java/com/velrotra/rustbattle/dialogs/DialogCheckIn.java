/*
 * Runs a 15-day daily check-in reward dialog based on network time. getTime reads the server's
 * HTTP Date header. The stored "firstDay" date and the checkin1..checkin15 prefs then sort each
 * day into one of four states: 0 not yet reached, 1 claimed, 2 missed but claimable after a
 * rewarded video, and 3 today and claimable. getNumberRed repeats that sorting on the calling
 * thread and counts the claimable days. show does the same work on a worker thread and then builds
 * the clickable grid on the render thread. init sets styles, start creates the fixed actors, and
 * reStart re-adds them.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.velrotra.rustbattle.stages.StageMenu;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;
import var3d.net.center.font.FontParameters;

public class DialogCheckIn extends BaseDialog
{
	/**
	 * Close button, built in start and re-added by reStart after clearChildren empties the dialog.
	 */
	private Image close;
	/**
	 * Black copy of the title, drawn one pixel right and down as a shadow under title1.
	 */
	private Image title0;
	private Image title1;
	/**
	 * Font settings shared by both title images; created in init and read in start.
	 */
	private FontParameters paint;
	/**
	 * Background image that setBackground adds as the first child, kept so reStart can put it
	 * back.
	 */
	private Image bg;

	public DialogCheckIn(Game game)
	{
		super(game);
	}

	/**
	* 获取红点数量
	*/
	public static int getNumberRed()
	{
		// 获取网络时间
		Game game = Game.instance;
		// getTime blocks on the network; with no connection the count is simply 0 and no prefs are
		// touched.
		Date now = DialogCheckIn.getTime();
		if (now == null)
		{
			return 0;
		}
		// Each day starts as 1 if its checkinN pref is set, else 0; the steps below may upgrade a
		// 0 to 2 (past day) or 3 (today).
		int[] checkins = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		for (int i = 0; i < 15; i++)
		{
			checkins[i] = game.prefs.getBoolean("checkin" + (i + 1)) ? 1: 0;
		}	

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// firstDay anchors the 15-day cycle; the first call ever stores today's date, so interval
		// starts at 0.
		String firstday = game.prefs.getString("firstDay", "");
		if (firstday.equals(""))
		{
			firstday = sdf.format(now);
			game.prefs.putString("firstDay", firstday);
			game.prefs.flush();
		}
		Date first = null;
		try
		{
			first = sdf.parse(firstday);
		}
		catch (ParseException e)
		{}
		long timefirst = first.getTime();
		long timenow = now.getTime();
		long elapsed = timenow - timefirst;
		// Whole days from local midnight of firstDay to now, truncated at each division; e.g.
		// 200,000,000 ms gives 200000 s, 3333 min, 55 h and 2 days, so the day index changes at
		// local midnight.
		int interval = (int) ((elapsed / 1000) / 60 / 60 / 24);
		// Inside the cycle, unclaimed past days become 2 and today's day becomes 3 if unclaimed;
		// e.g. interval 2 with nothing claimed gives 2,2,3,0,… A negative interval leaves every
		// entry as loaded.
		if (interval >= 0 && interval < 15)
		{
			for (int i = 0; i < interval; i++)
			{
				if (checkins[i] == 0)
				{
					checkins[i] = 2;
				}
			}
			if (checkins[interval] == 0)
			{
				checkins[interval] = 3;
			}
		}
		else if (interval >= 15)
		{
			// After 15 or more days the cycle restarts: all claims are cleared in prefs, today
			// becomes day 1 in state 3, and firstDay moves to today.
			for (int i = 0; i < 15; i++)
			{
				game.prefs.putBoolean("checkin" + (i + 1), false);
				checkins[i] = 0;
			}
			checkins[0] = 3;
			game.prefs.putString("firstDay", sdf.format(now));
			game.prefs.flush();
		}
		int count = 0;
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 5; j++)
			{
				// The index reduces to i*5+j, so the nested loops simply visit all 15 entries;
				// only states 2 and 3 count toward the red dot.
				int type = checkins[i * 5 + j + 1 - 1];
				if (type == 2 || type == 3)
				{
					count++;
				}
			}
		return count;
	}

	/**
	* 获取网络时间
	*/
	static public Date getTime()
	{
		URL url = null;
		try
		{
			// The time comes from the Date header of a connection to Game.timeServer; any
			// IOException yields null, which both callers treat as offline.
			url = new URL(Game.timeServer);
			URLConnection uc = url.openConnection();
			uc.connect();
			long ld = uc.getDate();
			((HttpURLConnection) uc).disconnect();
			return new Date(ld);
		}
		catch (IOException e)
		{
			return null;
		}
	}
	@Override
	public void init()
	{
		setShowActions(Transition.POPUP);
		setHideActions(Transition.POPUP);
		setBackground(Assets.ImagePartAssets.dialogbg);
		// setBackground leaves the background as the first child; keeping it in bg lets reStart
		// restore it after the close handler's clearChildren.
		bg = (Image) getChildren().first();
		paint = new FontParameters(40);
		paint.setFontColor(Color.valueOf("9dcafc"));
		// Outline uses the fill colour with border width 2, giving thicker title text.
		paint.setOutlineColor(paint.getFontColor());
		paint.setBorderWidth(2);

	}
	@Override
	public void start()
	{
		ActorBuilder<Image> close_builder= game.image(Assets.ImagePartAssets.xx);
		close_builder.addClickEffect();
		close_builder.setPosition(getWidth(), getHeight(), Align.topRight);
		close = close_builder.build();
		close.addListener(new ClickListener()	{
				@Override
				public void clicked(InputEvent event, float x, float y){
					game.playSound(Assets.SoundAssets.close);
					game.hideDialog();
					// Removing every child also discards the check-in grid built by show, so each
					// opening rebuilds the grid and reStart re-adds the fixed actors.
					clearChildren();
				}
			});
		ActorBuilder<Image> title0_builder= game.textImage(Assets.StringKeys.gift, paint);
		// Offset by +1 x and -1 y and tinted black so it reads as a drop shadow for title1.
		title0_builder.setPosition(getWidth() * 0.5f + 1, getHeight() -5 - 1, Align.top);
		title0_builder.touchOff();
		title0_builder.setColor(Color.BLACK);
		title0 =title0_builder.build();

		ActorBuilder<Image> title1_builder= game.textImage(Assets.StringKeys.gift, paint);
		title1_builder.setPosition(getWidth() * 0.5f, getHeight() - 5, Align.top);
		title1_builder.touchOff();
		title1 = title1_builder.build();

	}
	@Override
	public void reStart()
	{
		// Order sets drawing order: background first, then the shadow title below the main title.
		addActor(bg);
		addActor(close);
		addActor(title0);
		addActor(title1);
	}

	@Override
	public void show()
	{
		// A loading dialog covers the blocking network call, which runs on a separate thread so
		// rendering continues.
		game.setData("loadingText",Assets.StringKeys.loadtxt);
		final BaseDialog dia_loading = game.showDialog(DialogLoading.class);
		new Thread(new Runnable(){

				@Override
				public void run()
				{
					// 获取网络时间
					final Date now = DialogCheckIn.getTime();
					if (now == null)
					{
						// Without network time no grid is built; the user gets a toast and the
						// loading dialog closes.
						game.showToast(Assets.StringKeys.nologin);
						game.hideDialog(dia_loading);
						return;
					}
					// Same state sorting and cycle reset as getNumberRed, including its pref
					// writes.
					final int[] checkins = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
					for (int i = 0; i < 15; i++)
					{
						checkins[i] = game.prefs.getBoolean("checkin" + (i + 1)) ?
							1: 0;
					}	

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String firstday = game.prefs.getString("firstDay", "");
					if (firstday.equals(""))
					{
						firstday = sdf.format(now);
						game.prefs.putString("firstDay", firstday);
						game.prefs.flush();
					}
					Date first = null;
					try
					{
						first = sdf.parse(firstday);
					}
					catch (ParseException e)
					{}
					long timefirst = first.getTime();
					long timenow = now.getTime();
					long elapsed = timenow - timefirst;
					int interval = (int) ((elapsed / 1000) / 60 / 60 / 24);
					if (interval >= 0 && interval < 15)
					{
						for (int i = 0; i < interval; i++)
						{
							if (checkins[i] == 0)
							{
								checkins[i] = 2;
							}
						}
						if (checkins[interval] == 0)
						{
							checkins[interval] = 3;
						}
					}
					else if (interval >= 15)
					{
						for (int i = 0; i < 15; i++)
						{
							game.prefs.putBoolean("checkin" + (i + 1), false);
							checkins[i] = 0;
						}
						checkins[0] = 3;
						game.prefs.putString("firstDay", sdf.format(now));
						game.prefs.flush();
					}
					game.hideDialog(dia_loading);
					
					// Actor creation is posted back to the libGDX render thread, since scene2d
					// actors must not be changed from the worker thread.
					Gdx.app.postRunnable(new Runnable(){

							@Override
							public void run()
							{
								for (int i = 0; i < 3; i++)
									for (int j = 0; j < 5; j++)
									{
										final int type = checkins[i * 5 + j + 1 - 1];
										final int day = i * 5 + j + 1;
										// Day runs 1..15 row by row and coin rewards grow by 8 a
										// day; e.g. day 4 pays 32.
										final int coins = day * 8;
										ActorBuilder<CheckBox> checkbox_builder = game.createCheckBox(Assets.ImagePartAssets.checkboxgay, Assets.ImagePartAssets.checkbox);
										// Three rows of five: x = 30 + 165 per column, y = 345 −
										// 165 per row, so row 0 sits at y 345 and row 2 at y 15.
										checkbox_builder.setPosition(j * 165 + 30, 345 - i	* 165);

										// Input starts off; only states 2 and 3 turn it back on
										// below.
										checkbox_builder.touchOff();
										final CheckBox checkbox = checkbox_builder.addTo(DialogCheckIn.this);
										final Image img_coins;
										// Days 7 and 15 show a tank image instead of coins and get
										// no coin count label.
										if (day == 7)
										{
											ActorBuilder<Image> image_builder= game.image(Assets.ShopAssets.tank3);
											image_builder.setOrigin(self().getWidth() * 0.5f, self().getHeight() * 0.5f);
											image_builder.touchOff();
											image_builder.setPosition(checkbox.getWidth() * 0.5f, 80, Align.center);
											img_coins = image_builder.addTo(checkbox);
										}
										else if (day == 15)
										{
											ActorBuilder<Image> image_builder= game.image(Assets.ShopAssets.tank7);
											image_builder.setOrigin(self().getWidth() * 0.5f, self().getHeight() * 0.5f);
											image_builder.touchOff();
											image_builder.setPosition(checkbox.getWidth() * 0.5f, 80, Align.center);
											img_coins = image_builder.addTo(checkbox);
										}
										else
										{
											ActorBuilder<Image> image_builder= game.image(Assets.ImagePartAssets.coins);
											image_builder.touchOff();
											image_builder.setPosition(checkbox.getWidth() * 0.5f, 85, Align.center);
											img_coins = image_builder.addTo(checkbox);
											ActorBuilder<EffectLabel> label_builder= game.label("X" + coins);
											label_builder.setFontScale(0.7f);
											label_builder.setColor(Color.CYAN);
											label_builder.touchOff();
											// The coin count is centred on the bottom-right corner
											// of the coin image.
											label_builder.setPosition(img_coins.getRight(), img_coins.getY(), Align.center);
											label_builder.addTo(checkbox);
										}
										ActorBuilder<EffectLabel> label_builder= game.label(game.format(Assets.StringKeys.howday, new Object[]{day}));
										label_builder.setFontScale(0.6f);
										label_builder.setColor(Color.YELLOW);
										label_builder.touchOff();
										label_builder.setPosition(checkbox.getWidth() * 0.5f, checkbox.getHeight() -10, Align.top);
										label_builder.addTo(checkbox);
										ActorBuilder<EffectLabel> label_builder1= game.label(Assets.StringKeys.received);
										label_builder1.setFontScale(0.7f);
										label_builder1.setColor(Color.valueOf("206e2a"));
										label_builder1.touchOff();
										label_builder1.setPosition(checkbox.getWidth() * 0.5f, 5, Align.bottom);
										label_builder1.setAlignment(Align.center);
										final EffectLabel lab_check = label_builder1.addTo(checkbox);
										final Image img_boxlight;
										ActorBuilder<Image> imgl_builder= game.image(Assets.ImagePartAssets.boxlight);
										imgl_builder.touchOff();
										// The glow is only created here; states 2 and 3 insert it
										// behind the checkbox, and claiming removes it.
										img_boxlight = imgl_builder.getActor();

										// State 0 is greyed as pending, 1 gets a tick mark, and 2
										// and 3 are checked, glowing, touchable and marked with a
										// red dot.
										switch (type)
										{
											case 0:
												{
													//未赚得
													checkbox.setChecked(false);
													lab_check.setColor(Color.valueOf("a47720"));
													img_coins.setColor(Color.GRAY);
													lab_check.setText(Assets.StringKeys.pending);
													break;
												}
											case 1:
												{
													//已赚得
													checkbox.setChecked(false);
													ActorBuilder<Image> image_builder= game.image(Assets.ImagePartAssets.nike);
													image_builder.touchOff();
													image_builder.setPosition(checkbox.getWidth() * 0.5f, 60, Align.bottom);
													image_builder.addTo(checkbox);
													img_coins.setColor(Color.GRAY);
													lab_check.setColor(Color.valueOf("206e2a"));
													lab_check.setText(Assets.StringKeys.received);
													break;
												}
											case 2:
												{
													//可补签
													checkbox.setChecked(true);
													lab_check.setColor(Color.valueOf("6e2420"));
													lab_check.setText(Assets.StringKeys.supplement);
													img_boxlight.setPosition(checkbox.getX(Align.center), checkbox.getY(Align.center), Align.center);
													addActorBefore(checkbox, img_boxlight);
													checkbox.setTouchable(Touchable.enabled);
													ActorBuilder<Image> bulb_builder= game.wrap(new Image(new TextureRegionDrawable(new TextureRegion(game.createTexture(12, Color.RED)))));
													bulb_builder.setPosition(checkbox.getWidth(), checkbox.getHeight(), Align.topRight);
													bulb_builder.addTo(checkbox);
													break;
												}
											case 3:
												{
													//可赚得
													checkbox.setChecked(true);
													lab_check.setColor(Color.valueOf("2096a4"));
													lab_check.setText(Assets.StringKeys.receive);
													img_boxlight.setPosition(checkbox.getX(Align.center), checkbox.getY(Align.center), Align.center);
													addActorBefore(checkbox, img_boxlight);
													checkbox.setTouchable(Touchable.enabled);
													ActorBuilder<Image> bulb_builder= game.wrap(new Image(new TextureRegionDrawable(new TextureRegion(game.createTexture(10, Color.RED)))));
													bulb_builder.setPosition(checkbox.getWidth(), checkbox.getHeight(), Align.topRight);
													bulb_builder.addTo(checkbox);
													break;
												}
										}
										checkbox.addListener(new ClickListener(){
												@Override
												public void clicked(InputEvent event, float x, float y){
													// type is fixed when the grid is built; a repeat
													// claim is blocked because the success callback
													// disables touch.
													if (type == 3 || type == 2)
													{
														// The success path marks the day as received, then
														// grants the reward: days 7 and 15 set a tank flag,
														// and other days add to the "coin" pref and play the
														// coin animation from the checkbox centre in stage
														// coordinates.
														Runnable callback = new Runnable()	{
															@Override
															public void run()
															{//已赚得
																
																checkbox.setTouchable(Touchable.disabled);
																img_coins.setColor(Color.GRAY);
																lab_check.setColor(Color.valueOf("206e2a"));
																lab_check.setText(Assets.StringKeys.received);
																ActorBuilder<Image> image_builder= game.image(Assets.ImagePartAssets.nike);
																image_builder.touchOff();
																image_builder.setPosition(checkbox.getWidth() * 0.5f, 60, Align.bottom);
																image_builder.addTo(checkbox);
																img_boxlight.remove();
																if (day == 7)
																{
																	game.prefs.putBoolean("isHave3", true);
																	game.showToast(Assets.StringKeys.earnedrewards);
																}
																else if (day == 15)
																{
																	game.prefs.putBoolean("isHave7", true);
																	game.showToast(Assets.StringKeys.earnedrewards);
																}
																else
																{
																	StageMenu menu = game.getStage(StageMenu.class);
																	int num = game.prefs.getInteger("coin") + coins;
																	game.prefs.putInteger("coin", num);
																	menu.playGetCoins(coins, getX() + checkbox.getX(Align.center), getY() + checkbox.getY(Align.center));
																}
																// Persisting checkinN makes this day load as state 1
																// next time; achieve6 counts every claim, and flush
																// writes it all.
																game.prefs.putBoolean("checkin" + (day), true);
																game.prefs.putInteger("achieve6", game.prefs.getInteger("achieve6") + 1);
																game.prefs.flush();
															}
														};
														// Today's day pays out at once; a missed day passes
														// the success and failure callbacks to
														// game.platform.log under "rewardedVideo".
														if (type == 3)
														{
															callback.run();
														}
														else
														{
															Runnable callbackFail = new Runnable(){

																@Override
																public void run()
																{
																	// A click toggles the checkbox, so this restores the
																	// checked look of a day that is still claimable.
																	checkbox.setChecked(true);
																	game.showToast(Assets.StringKeys.adnoloading);
																}
															};
															game.platform.log("rewardedVideo", callback, callbackFail);
														}

													}

												}
											});
									}
							}
						});
				}
			}).start();

	}
	

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
	}

	
}
