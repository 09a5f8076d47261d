package com.velrotra.rustbattle;

import app.assets.Assets;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

class ShopTestAccess extends GameHarness {
	static Actor card(int id) {
		return call(() -> {
			Array<Actor> out = new Array<>();
			walk(game.getCurrentStage().getRoot(), out);
			return out.get(id);
		});
	}
	static void walk(Group g, Array<Actor> out) {
		for (int i = 0; i < g.getChildren().size; i++) {
			Actor a = g.getChildren().get(i);
			if (a instanceof Button && ((Button) a).getStyle().up instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable) ((Button) a).getStyle().up).getRegion() == game.getTextureRegion(Assets.ImagePartAssets.skin_item_frame)) out.add(a);
			if (a instanceof Group) walk((Group) a, out);
		}
	}
}
