/*
 * A rank popup with a shadowed title, a close icon and an empty table inside a full-width scroll
 * pane. init builds these actors once. show removes every child of the table each time the dialog
 * opens, so rows left from an earlier showing do not carry over.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.SoundAssets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.Game;
import var3d.net.center.font.FontParameters;

public class DialogRank extends BaseDialog {

	/**
	 * Created in init; show dereferences it, so init must run before the first show.
	 */
	private Table table;

	public DialogRank(Game game) {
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
		// clearChildren removes the table's cells and actors, leaving an empty table for the pane
		// to display.
		table.clearChildren();
	}

	@Override
	public void start() {
	}

	@Override
	public void reStart() {

	}

	@Override
	public void init() {
		setBackground(ImagePartAssets.dialogbg);
		setShowActions(Transition.POPUP);
		setHideActions(Transition.POPUP);

		ActorBuilder<Image> close = game.image(ImagePartAssets.xx);
		close.addClickEffect();
		close.setPosition(getWidth(), getHeight(), Align.topRight);
		close.build().addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.close);
				game.hideDialog();
			}
		});
		// Same title styling as the props help dialog: size 40, outline in the fill colour, border
		// width 2.
		FontParameters params = new FontParameters(40);
		params.setFontColor(Color.valueOf("9dcafc"));
		params.setOutlineColor(params.getFontColor());
		params.setBorderWidth(2);
		// Title drawn twice: a black copy offset by one pixel as a shadow, then the title itself
		ActorBuilder<Image> img_t = game.textImage(StringKeys.rank, params);
		img_t.setPosition(this.getWidth() * 0.5f + 1, getHeight() - 5 - 1, Align.top);
		img_t.touchOff();
		img_t.setColor(Color.BLACK);
		img_t.build();

		img_t = game.textImage(StringKeys.rank, params);
		img_t.setPosition(this.getWidth() * 0.5f, getHeight() - 5, Align.top);
		img_t.touchOff();
		img_t.build();

		table = new Table();
		ActorBuilder<ScrollPane> scroll = game.scrollPane(table, Color.CLEAR);

		// Unlike the props dialog, this pane spans the full dialog width with no side margin; the
		// 80 px taken from its height keeps it below the title.
		scroll.setBounds(0, 10, this.getWidth(), this.getHeight() - 80);
		scroll.build();
	}

}
