package com.velrotra.rustbattle;

import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ScreenUtils;
import com.velrotra.rustbattle.stages.StageMenu;

import org.junit.Test;

public class MenuShotScratch extends GameHarness {
	static void shot(String name) {
		run(() -> {
			game.render();
			Pixmap p = ScreenUtils.getFrameBufferPixmap(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
			PixmapIO.writePNG(Gdx.files.absolute("/tmp/menu-" + name + ".png"), p, 0, true);
			p.dispose();
		});
	}

	@Test
	public void shots() throws Exception {
		run(() -> { game.prefs.putBoolean("notFirstLogin", true); game.prefs.putString("nicname", "Tester"); game.prefs.putInteger("coin", 123); game.prefs.putInteger("level", 3); game.prefs.putInteger("exp", 30); });
		press(image(StringKeys.playbtn));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
		idle(3000);
		System.out.println("audio " + Gdx.audio.getClass() + " music " + game.music + " playing " + (game.music != null && game.music.isPlaying()));
		shot("menu");
		press(image(ImagePartAssets.headbg));
		idle(1500);
		shot("emoji");
		run(() -> game.hideDialog());
		idle(800);
		press(image(ImagePartAssets.set));
		idle(1500);
		shot("set");
		run(() -> game.hideDialog());
		idle(800);
		press(image(ImagePartAssets.xinshoujiaocheng));
		idle(1500);
		shot("help");
		press(image(ImagePartAssets.helpmenu0));
		idle(1500);
		shot("about");
		System.out.println("prog label " + label(StringKeys.programmer));
		run(() -> game.hideDialog());
		idle(800);
		press(image(ImagePartAssets.helpmenu2));
		idle(1500);
		shot("props");
	}
}
