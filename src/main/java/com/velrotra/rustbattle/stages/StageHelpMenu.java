/*
 * Builds the help menu in init. It adds a full-width bottom bar, a top-left panel with an avatar
 * button, a shadowed title, a back-home button to StageMenu, and three option buttons in a row.
 * The centre button opens DialogAbout, the left one starts StageGame with AppState.selectedIndex 0
 * (the same entry as the title screen's first login), and the right one opens
 * DialogPropsExplanation. img_head is created in init and later swapped by reStart, so reStart
 * depends on init having run. The other lifecycle hooks are empty.
 */
package com.velrotra.rustbattle.stages;

import app.assets.AppState;
import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.SoundAssets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velrotra.rustbattle.dialogs.DialogAbout;
import com.velrotra.rustbattle.dialogs.DialogPropsExplanation;

import var3d.net.center.ActorBuilder;
import var3d.net.center.Dialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;
import var3d.net.center.font.FontParameters;

public class StageHelpMenu extends Dialog{

	public StageHelpMenu(Game game) {
		super(game);
	}

	

	@Override
	public void init() {
		setBackground(ImagePartAssets.menubg);
		ActorBuilder<Image> b = game.image(ImagePartAssets.bottom);
		b.touchOff();
		// The bar spans getFullWidth() and is centred at half the width, with its bottom at
		// -getCutHeight().
		b.setWidth(getFullWidth());
		b.setPosition(getWidth()*0.5f, -getCutHeight(), Align.bottom);
		Image bottom = b.build();
		

		b = game.image(ImagePartAssets.menu);
		b.touchOff();
		b.setPosition(-getCutWidth(), getCutAndHeight(), Align.topLeft);
		Image menu = b.build();
		
		ActorBuilder<Button> bb = game.button(ImagePartAssets.headbg);
		bb.touchOff();
		bb.setPosition(-getCutWidth()+12, getCutAndHeight()-12, Align.topLeft);
		btn_head = bb.build();
		
		// The avatar text comes from the "avatar" preference and falls back to the emoji default.
		// It is taken with getActor() instead of build() and then added as a child of btn_head.
		b = game.textImage(game.prefs.getString("avatar", "😺"), new FontParameters(40));
		b.touchOff();
		img_head = b.getActor();
		
		btn_head.add(img_head);
		
		// This close image stays invisible and untouchable; its vertical centre is only used to
		// place the title text below.
		b = game.image(ImagePartAssets.xx);
		b.setPosition(-getCutWidth()+13, getCutAndHeight()-12, Align.topLeft);
		b.touchOff();
		b.setVisible(false);
		b.addClickEffect();
		Image close = b.build();
		
		
		FontParameters fp = new FontParameters(35);
		fp.setFontColor(Color.valueOf("9dcafc"));
		// Setting the outline to the fill colour keeps the outline from showing as a separate
		// colour.
		fp.setOutlineColor(fp.getFontColor());
		
		// black copy offset by one pixel as a drop shadow
		ActorBuilder<Image> tb = game.textImage(StringKeys.beginnertutorial, fp);
		// This black copy is shifted +1 in x and -1 in y from the coloured copy and built first,
		// so it renders underneath as a shadow. For example, with menu right R and close centre c,
		// the text is at (R-100, c+5) and the shadow at (R-99, c+4).
		tb.setPosition(menu.getRight()-100+1, close.getY(Align.center)-1+5, Align.right);
		tb.touchOff();
		tb.setColor(Color.BLACK);
		tb.build();
		
		tb = game.textImage(StringKeys.beginnertutorial, fp);
		tb.setPosition(menu.getRight()-100, close.getY(Align.center)+5, Align.right);
		tb.touchOff();
		tb.build();
		
		b = game.image(ImagePartAssets.backhome);
		b.setPosition(getRight(), getCutAndHeight()-12, Align.topRight);
		b.addClickEffect();
		b.build().addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.close);
				game.setStage(StageMenu.class);
			}});
		
		
		bb = game.button(ImagePartAssets.helpmenu0);
		bb.addClickEffect();
		// The centre button sits at the stage centre; the side buttons are placed 80 units beyond
		// its left and right edges using Align.right and Align.left.
		bb.setPosition(getWidth()*0.5f, getHeight()*0.5f, Align.center);
		
		Button help = bb.build();
		
		ActorBuilder<EffectLabel> tl = game.label(StringKeys.aboutwe);
		tl.setColor(Color.valueOf("f6d684"));
		tl.setFontScale(0.7f);
		// Coordinates are relative to the button the label is added to, with the top 65 units
		// below the button's top.
		tl.setPosition(help.getWidth()*0.5f, help.getHeight()-65, Align.top);
		Label aboutLabel = tl.addTo(help);
		help.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				game.showDialog(DialogAbout.class);
			}});
		
		
		bb = game.button(ImagePartAssets.helpmenu1);
		bb.addClickEffect();
		bb.setPosition(help.getX()-80, getHeight()*0.5f, Align.right);
		
		button_menu_left = bb.build();
		
		tl = game.label(StringKeys.basicteaching);
		// Each label copies the previous one's font scale, so the 0.7 set on the about label
		// controls all three.
		tl.setFontScale(aboutLabel.getFontScaleX());
		tl.setColor(Color.valueOf("84c7f6"));
		// Both side labels are positioned using the centre button's width and height, not their
		// own button's size.
		tl.setPosition(help.getWidth()*0.5f, help.getHeight()-65, Align.top);
		Label teachingLabel = tl.addTo(button_menu_left);
		
		button_menu_left.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				AppState.selectedIndex = 0;
				game.setStage(StageGame.class);
			}});
		
		bb = game.button(ImagePartAssets.helpmenu2);
		bb.addClickEffect();
		bb.setPosition(help.getRight()+80, getHeight()*0.5f, Align.left);
		
		Button button_menu_right = bb.build();
		
		tl = game.label(StringKeys.graphictutorial);
		tl.setColor(Color.valueOf("84f6ba"));
		tl.setFontScale(teachingLabel.getFontScaleX());
		tl.setPosition(help.getWidth()*0.5f, help.getHeight()-65, Align.top);
		tl.addTo(button_menu_right);
		
		button_menu_right.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				game.showDialog(DialogPropsExplanation.class);
			}});
	}

	/**
	 * This is the avatar image inside btn_head; reStart replaces its drawable.
	 */
	private Image img_head;
	@Override
	public void reStart() {
		// The null check runs before indexing slot 0. Only a Drawable in that slot replaces the
		// avatar, and anything else leaves it unchanged.
		if(game.getUserData()!=null){
			if(game.getUserData(0) instanceof Drawable)
				img_head.setDrawable((Drawable) game.getUserData(0));
		}
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void back() {
		
	}

	@Override
	public void changing(float percent, float delta) {
		
	}

	@Override
	public void start() {
		
	}
	/**
	 * This field is public, unlike the other button fields, and is assigned in init.
	 */
	public Button button_menu_left;
	private Button btn_head;

	@Override
	public void pause() {
		
	}

}
