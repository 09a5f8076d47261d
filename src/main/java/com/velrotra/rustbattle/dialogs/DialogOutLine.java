/*
 * A popup with a pink StringKeys.yououtline message and a single OK button. Clicking OK calls
 * game.disconnect, plays a sound, hides all dialogs and switches to the menu stage. The class
 * keeps no fields, and every lifecycle method except init is empty.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.SoundAssets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.velrotra.rustbattle.stages.StageMenu;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;

public class DialogOutLine extends BaseDialog {

	public DialogOutLine(Game game) {
		super(game);
	}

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
		ActorBuilder<EffectLabel> p = game.label(StringKeys.yououtline);
		p.setColor(Color.PINK);
		EffectLabel msg = p.addTo(this);
		msg.setAlignment(Align.top);
		msg.setWidth(this.getWidth() - 60);
		msg.setWrap(true);
		// The message is centred at 70% of the dialog height and shifted left by half of
		// game.getCenterOffset().
		msg.setPosition(getWidth() / 2 - game.getCenterOffset() * 0.5f, getHeight() * 0.7f, Align.center);

		ActorBuilder<Button> btns = game.button(ImagePartAssets.btnbtn);
		// The button's bottom edge sits 70 px above the dialog's bottom, centred horizontally.
		btns.setPosition(this.getWidth() * 0.5f, 70, Align.bottom);
		btns.addClickEffect();
		Button btnBack = btns.addTo(this);
		ActorBuilder<EffectLabel> l = game.label(StringKeys.ok);
		l.setColor(Color.YELLOW);
		btnBack.add(l.getActor());
		btnBack.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// disconnect runs before the dialogs close and the stage changes, so the
				// connection is dropped before the menu appears.
				game.disconnect();
				game.playSound(SoundAssets.button);
				game.hideAllDialogs();
				game.setStage(StageMenu.class);
			}
		});
	}

}
