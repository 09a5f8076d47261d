/*
 * A no-network popup with a message, a spinning loading image, a quit button and a countdown label
 * in the top-left corner. The quit button and the countdown reaching zero both switch the game to
 * the menu stage. init builds every actor once and attaches the countdown action. show resets the
 * counter to 30 each time the dialog opens, so each showing starts a fresh count.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.SoundAssets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.velrotra.rustbattle.stages.StageMenu;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;

public class DialogNotNetWorkForGameing extends BaseDialog {

	public DialogNotNetWorkForGameing(Game game) {
		super(game);

	}

	private EffectLabel msg;
	private EffectLabel lab_time;
	/**
	 * Seconds left on the countdown. show sets it to 30 and the timer action lowers it by one per
	 * tick.
	 */
	private int int_time;

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void start() {
	}

	@Override
	public void reStart() {
	}

	@Override
	public void init() {
		setEndAlpha(1f);
		setShowActions(Transition.POPUP);
		setHideActions(Transition.POPUP);
		setBackground(ImagePartAssets.dialogbg, 600, 400, 10);
		ActorBuilder<EffectLabel> p = game.label(StringKeys.notnet);
		p.setColor(Color.WHITE);
		msg = p.addTo(this);
		msg.setAlignment(Align.top);
		msg.setWidth(this.getWidth() - 60);
		msg.setWrap(true);
		// The message is centred three quarters of the way up the dialog, shifted left by half of
		// game.getCenterOffset().
		msg.setPosition(getWidth() / 2 - game.getCenterOffset() * 0.5f, getHeight() * 3 / 4, Align.center);

		ActorBuilder<Image> loading = game.image(ImagePartAssets.loadingc);
		loading.touchOff();
		// Setting the origin to the centre makes the image spin about its middle rather than its
		// bottom-left corner.
		loading.setOrigin(Align.center);

		// rotateBy with no duration completes in a single step, and forever restarts it, so the
		// image turns about 2 degrees clockwise per frame and its speed follows the frame rate.
		loading.addAction(Actions.forever(Actions.rotateBy(-2)));
		loading.setPosition(getWidth() / 2, getHeight() * 0.5f, Align.center);
		loading.build();
		ActorBuilder<Button> btns = game.button(ImagePartAssets.btnbtn);
		btns.setPosition(this.getWidth() * 0.5f, 50, Align.bottom);
		btns.addClickEffect();
		Button btnBack = btns.addTo(this);
		btnBack.add(game.label(StringKeys.quit).getActor());
		btnBack.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.close);
				game.hideAllDialogs();
				game.setStage(StageMenu.class);
			}
		});
		// The starting text matches the value show writes, so the label reads the same before and
		// after the first show.
		ActorBuilder<EffectLabel> timer = game.label("30s");
		timer.touchOff();
		timer.setPosition(10, getHeight() - 8, Align.topLeft);
		lab_time = timer.build();
		// Counts down once a second; at zero the dialog closes and the menu is shown
		lab_time.addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
			@Override
			public void run() {
				int_time--;
				lab_time.setText(int_time + "s");
				// The test fires at zero: starting from 30, the thirtieth tick sets the label to
				// "0s" and then leaves for the menu.
				if (int_time < 1) {
					game.hideDialog();
					game.setStage(StageMenu.class);
				}
			}
		}))));
	}

	@Override
	public void show() {
		int_time = 30;
		lab_time.setText(int_time + "s");

	}

}
