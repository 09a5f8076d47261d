/*
 * A confirmation popup showing the StringKeys.ifquit message, with a close icon and an OK button.
 * The close icon plays a sound and hides only this dialog, so the player stays where they were. OK
 * calls game.disconnect, plays the button sound, hides all dialogs and switches to the menu stage.
 * Everything is built in init; the other lifecycle methods are empty.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.SoundAssets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.velrotra.rustbattle.stages.StageMenu;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;

public class DialogQuit extends BaseDialog {

	public DialogQuit(Game game) {
		super(game);
	}

	/**
	 * Assigned once in init and not read anywhere else in this class.
	 */
	private EffectLabel msg;

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void show() {
	}

	@Override
	public void start() {
	}

	@Override
	public void reStart() {
	}

	@Override
	public void init() {

		setBackground(ImagePartAssets.dialogbg, 600, 400, 10);
		setShowActions(Transition.POPUP);
		setHideActions(Transition.POPUP);
		ActorBuilder<Image> g = game.image(ImagePartAssets.xx);
		g.addClickEffect();
		// Anchored by its top-right corner to the dialog's top-right corner.
		g.setPosition(getWidth(), getHeight(), Align.topRight);
		g.build().addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.close);
				game.hideDialog();
			}
		});

		ActorBuilder<EffectLabel> p = game.label(StringKeys.ifquit);
		p.setColor(Color.WHITE);
		msg = p.addTo(this);
		msg.setAlignment(Align.top);
		msg.setWidth(this.getWidth() - 60);
		msg.setWrap(true);
		// The message sits lower than in the no-network dialog, centred at 60% of the height, and
		// is shifted left by half of game.getCenterOffset().
		msg.setPosition(getWidth() / 2 - game.getCenterOffset() * 0.5f, getHeight() * 0.6f, Align.center);

		ActorBuilder<Button> btns = game.button(ImagePartAssets.btnbtn);
		btns.setPosition(this.getWidth() * 0.5f, 50, Align.bottom);
		btns.addClickEffect();
		Button quit = btns.addTo(this);
		quit.add(game.label(StringKeys.ok).getActor());
		quit.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.disconnect();
				game.playSound(SoundAssets.button);
				game.hideAllDialogs();
				game.setStage(StageMenu.class);
			}
		});
	}

}
