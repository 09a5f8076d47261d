/*
 * A scrollable help page with one row for each of ten props. Each row shows an icon on a button,
 * then name, category and effect labels. Four parallel arrays feed the rows, and row i takes entry
 * i from each, so all four must keep the same length and order; the loop length comes from icons
 * alone. Everything is built once in init and show adds nothing, so the page content never
 * changes. A close icon in the top-right corner hides only this dialog.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets.ImageAssets;
import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.SoundAssets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;
import var3d.net.center.font.FontParameters;

public class DialogPropsExplanation extends BaseDialog {

	public DialogPropsExplanation(Game game) {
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

	/**
	 * Holds the prop rows and is the content of the scroll pane.
	 */
	private Table table;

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

		// Title font size 40, with an outline in the fill colour and a border width of 2.
		FontParameters params = new FontParameters(40);
		params.setFontColor(Color.valueOf("9dcafc"));
		params.setOutlineColor(params.getFontColor());
		params.setBorderWidth(2);
		// Title drawn twice: a black copy offset by one pixel as a shadow, then the title itself
		ActorBuilder<Image> img_t = game.textImage(StringKeys.graphictutorial, params);
		img_t.setPosition(this.getWidth() * 0.5f + 1, getHeight() - 5 - 1, Align.top);
		img_t.touchOff();
		img_t.setColor(Color.BLACK);
		img_t.build();

		img_t = game.textImage(StringKeys.graphictutorial, params);
		img_t.setPosition(this.getWidth() * 0.5f, getHeight() - 5, Align.top);
		img_t.touchOff();
		img_t.build();

		table = new Table();
		ActorBuilder<ScrollPane> scroll = game.scrollPane(table, Color.CLEAR);
		// The pane leaves 30 px on each side and 10 px at the bottom. Its height is 80 px less
		// than the dialog's, which keeps the title area above it clear.
		scroll.setBounds(30, 10, this.getWidth() - 60, this.getHeight() - 80);
		scroll.build();

		// Entries 0–5 come from ImageAssets and entries 6–9 from ImagePartAssets.
		String[] icons = new String[10];
		icons[0] = ImageAssets.icon_banana;
		icons[1] = ImageAssets.icon_bomb;
		icons[2] = ImageAssets.icon_missile;
		icons[3] = ImageAssets.icon_nitrogen;
		icons[4] = ImageAssets.icon_shield;
		icons[5] = ImageAssets.icon_smokebomb;
		icons[6] = ImagePartAssets.icon_heart;
		icons[7] = ImagePartAssets.icon_red;
		icons[8] = ImagePartAssets.icon_timemier;
		icons[9] = ImagePartAssets.icon_flyer;

		String[] names = new String[10];
		names[0] = StringKeys.bananapeel;
		names[1] = StringKeys.timedbomb;
		names[2] = StringKeys.missiled;
		names[3] = StringKeys.nitrogenbottle;
		names[4] = StringKeys.shield;
		names[5] = StringKeys.smokebomb;
		names[6] = StringKeys.heart;
		names[7] = StringKeys.infrared;
		names[8] = StringKeys.timemachine;
		names[9] = StringKeys.drone;

		// Indexes 0, 1, 4 and 5 use the initiativeprops key; the other six use passiveprops.
		String[] types = new String[10];
		types[0] = StringKeys.initiativeprops;
		types[1] = StringKeys.initiativeprops;
		types[2] = StringKeys.passiveprops;
		types[3] = StringKeys.passiveprops;
		types[4] = StringKeys.initiativeprops;
		types[5] = StringKeys.initiativeprops;
		types[6] = StringKeys.passiveprops;
		types[7] = StringKeys.passiveprops;
		types[8] = StringKeys.passiveprops;
		types[9] = StringKeys.passiveprops;

		String[] helps = new String[10];
		helps[0] = StringKeys.prophelp0;
		helps[1] = StringKeys.prophelp1;
		helps[2] = StringKeys.prophelp2;
		helps[3] = StringKeys.prophelp3;
		helps[4] = StringKeys.prophelp4;
		helps[5] = StringKeys.prophelp5;
		helps[6] = StringKeys.prophelp6;
		helps[7] = StringKeys.prophelp7;
		helps[8] = StringKeys.prophelp8;
		helps[9] = StringKeys.prophelp9;

		for (int i = 0; i < icons.length; i++) {
			ActorBuilder<Group> gpb;
			// Each row is 150 px tall and 62 px narrower than the dialog, which makes it 2 px
			// narrower than the 60-px-inset scroll pane.
			gpb = game.group(getWidth() - 62, 150);

			gpb.touchOff();
			Group g = gpb.getActor();
			ActorBuilder<Button> bb = game.button(ImageAssets.btnprop);
			bb.setSize(90, 90);
			// A 90-px button placed at y 30 has its top at 120, leaving 30 px clear at the top of
			// the 150-px row.
			bb.setY(30);
			// The button only frames the icon and does not react to touch.
			bb.touchOff();
			Button b = bb.addTo(g);
			ActorBuilder<Image> img = game.image(icons[i]);
			img.touchOff();
			b.add(img.getActor());
			ActorBuilder<EffectLabel> elb;
			// Each label's text joins a bracketed prefix, a StringKeys label value and the prop's
			// own value.
			elb = game.label("[金]" + StringKeys.name + names[i]);
			elb.setFontScale(0.7f);
			elb.touchOff();
			// The name label starts 10 px right of the button, with its top level with the
			// button's top.
			elb.setPosition(b.getRight() + 10, b.getTop(), Align.topLeft);
			EffectLabel name = elb.addTo(g);

			elb = game.label("[青]" + StringKeys.category + types[i]);
			elb.setFontScale(0.7f);
			elb.touchOff();
			// After a top-left placement, getY is the label's bottom edge, so each later label
			// starts 5 px below the one above it.
			elb.setPosition(name.getX(), name.getY() - 5, Align.topLeft);
			EffectLabel type = elb.addTo(g);

			elb = game.label("[紫罗兰]" + StringKeys.effect + helps[i]);
			elb.setFontScale(0.7f);
			elb.touchOff();
			elb.setPosition(type.getX(), type.getY() - 5, Align.topLeft);
			EffectLabel eff = elb.addTo(g);
			eff.setWrap(true);
			// Width is what remains of the row after the label's left edge, so wrapped effect text
			// stays inside the row.
			eff.setWidth(g.getWidth() - eff.getX());
			eff.setAlignment(Align.topLeft);

			// Calling row after each add gives every prop its own line in the table.
			table.add(g);
			table.row();
		}
	}
}
