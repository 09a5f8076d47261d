/*
 * Builds the title screen with music, background, corner art, a logo, three spinning star lights,
 * a play button and a version label, all created in init. The lights are placed from the logo's
 * centre, so the logo must be built before them. Clicking play persists a first-login flag in
 * game.prefs. On the first click it starts StageGame with AppState.selectedIndex set to 0, and on
 * later clicks it opens StageMenu. The remaining lifecycle hooks are empty.
 */
package com.velrotra.rustbattle.stages;

import app.assets.AppState;
import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.SoundAssets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.velrotra.rustbattle.actors.ImageLight;

import var3d.net.center.ActorBuilder;
import var3d.net.center.Dialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;

public class StageHead extends Dialog{

	public StageHead(Game game) {
		super(game);
		// Sound and texture assets are registered here only when running on Android; on other
		// platforms this constructor registers nothing.
		if(Gdx.app.getType()==Application.ApplicationType.Android){
			game.registerAssets(Sound.class, SoundAssets.class, new String[]{SoundAssets.headmusic});
			game.registerAssets(Texture.class, new Class[]{ImagePartAssets.class});
		}
	}


	@Override
	public void init() {
		game.playMusic(SoundAssets.headmusic);
		setBackground(ImagePartAssets.head);
		
		ActorBuilder<Image> lb = game.image(ImagePartAssets.head_left);
		// Offsetting by the negative cut width and height places the left image's bottom-left
		// corner outside the stage origin; the right image mirrors it using Align.bottomRight at
		// getCutAndWidth().
		lb.setPosition(-getCutWidth(), -getCutHeight());
		lb.build();
		
		ActorBuilder<Image> rb = game.image(ImagePartAssets.head_right);
		rb.setPosition(getCutAndWidth(), -getCutHeight(), Align.bottomRight);
		rb.build();
		
		ActorBuilder<Image> b = game.image(StringKeys.logo);
		// setAnchor returns the built Image, whose centre Y is read below to line up the three
		// lights.
		Image logo = b.setAnchor(0.5f, 0.7f, Align.center);
		
		ActorBuilder<ImageLight> light = game.createActor(ImageLight.class, new Object[]{game, ImagePartAssets.starlingt});
		light.touchOff();
		// The three lights sit at 35%, 70% and 55% of the width, with Y offsets of 0, -40 and +10
		// from the logo centre. They spin -50, 40 and 65 degrees per 1-second rotateBy, repeated
		// forever.
		light.setPosition(getWidth()*0.35f, logo.getY(Align.center),Align.center);
		light.setZIndex(1);
		light.addAction(Actions.forever(Actions.rotateBy(-50, 1)));
		light.build();
		
		light = game.createActor(ImageLight.class, new Object[]{game, ImagePartAssets.starlingt});
		light.touchOff();
		light.setPosition(getWidth()*0.7f, logo.getY(Align.center)-40,Align.center);
		light.setZIndex(1);
		light.addAction(Actions.forever(Actions.rotateBy(40, 1)));
		light.build();
		
		light = game.createActor(ImageLight.class, new Object[]{game, ImagePartAssets.starlingt});
		light.touchOff();
		light.setPosition(getWidth()*0.55f, logo.getY(Align.center)+10,Align.center);
		light.setZIndex(1);
		light.addAction(Actions.forever(Actions.rotateBy(65, 1)));
		light.build();
		
		ActorBuilder<Image> playb = game.image(StringKeys.playbtn);
		// Scales the button to 1.5 times the width and height reported by self() before it is
		// anchored at 20% of the height.
		playb.setSize(self().getWidth()*1.5f, self().getHeight()*1.5f);
		playb.addClickEffect();
		Image play = playb.setAnchor(0.5f, 0.2f, Align.center);
		play.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playSound(SoundAssets.button);
				// the first login starts straight into the tutorial game
				if(!game.prefs.getBoolean("notFirstLogin")){
					game.prefs.putBoolean("notFirstLogin", true);
					game.prefs.flush();
					AppState.selectedIndex = 0;
					game.setStage(StageGame.class);
				}else{
					game.setStage(StageMenu.class);
				}
			}
		});
		
		ActorBuilder<EffectLabel> tb = game.label(StringKeys.version+ "："+game.getVersion());
		// The version label's bottom edge sits 10 units above the play button's top, centred on
		// the button horizontally.
		tb.setPosition(play.getX(Align.center), play.getTop()+10, Align.bottom);
		tb.setColor(Color.DARK_GRAY);
		tb.build();
	}

	/**
	 * None of these lifecycle hooks does any work for the title screen.
	 */
	@Override
	public void reStart() {
		
	}

	@Override
	public void changing(float percent, float delta) {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void back() {
		
	}

	@Override
	public void start() {
		
	}
}
