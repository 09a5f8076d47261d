package com.velrotra.rustbattle;

import app.assets.Assets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.velrotra.rustbattle.stages.StageMenu;
import com.velrotra.rustbattle.stages.StageShop;

import org.junit.Test;

public class ShopShotScratchTest extends GameHarness {
	static void shot(String name) throws Exception {
		idle(800);
		run(() -> {
			Pixmap p = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
			Pixmap f = new Pixmap(p.getWidth(), p.getHeight(), p.getFormat());
			for (int y = 0; y < p.getHeight(); y++) f.drawPixmap(p, 0, y, 0, p.getHeight() - 1 - y, p.getWidth(), 1);
			PixmapIO.writePNG(Gdx.files.absolute("/tmp/shop-" + name + ".png"), f);
		});
	}

	@Test
	public void shots() throws Exception {
		run(() -> { game.prefs.putBoolean("notFirstLogin", true); game.prefs.putInteger("level", 3); game.prefs.putInteger("exp", 30); game.prefs.putInteger("coin", 1000); game.prefs.putBoolean("isHave3", true); game.prefs.flush(); });
		press(image(StringKeys.playbtn));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
		press(image(Assets.ImagePartAssets.quanqiupaiming));
		waitFor(() -> game.getCurrentStage() instanceof StageShop);
		shot("main");
		press(image(Assets.ImagePartAssets.icon_helpyou));
		shot("help");
		run(() -> game.hideDialog());
		idle(500);
		run(() -> game.prefs.putInteger("level", 2));
		press(ShopTestAccess.card(1));
		shot("buy");
		run(() -> game.hideDialog());
		idle(500);
		press(ShopTestAccess.card(2));
		shot("level");
		run(() -> game.hideDialog());
		idle(500);
		run(() -> game.prefs.putInteger("level", 9));
		run(() -> { com.badlogic.gdx.InputProcessor in = Gdx.input.getInputProcessor(); in.touchDown(667, 600, 0, 0); for (int y = 600; y >= 150; y -= 30) in.touchDragged(667, y, 0); });
		idle(100);
		run(() -> { Gdx.input.getInputProcessor().touchUp(667, 150, 0, 0); });
		idle(1500);
		shot("scrolled");
		press(ShopTestAccess.card(5));
		shot("gold");
	}
}
