package com.velrotra.rustbattle;

import app.assets.AppState;
import app.assets.Assets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ScreenUtils;
import com.velrotra.rustbattle.stages.StageGame;
import com.velrotra.rustbattle.stages.StageMenu;

import org.junit.Test;

public class BattleScratchTest extends GameHarness {
	static void shot(String name) {
		run(() -> {
			Pixmap p = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
			PixmapIO.writePNG(Gdx.files.absolute("/tmp/battle-" + name + ".png"), flip(p));
		});
	}
	static Pixmap flip(Pixmap p) {
		Pixmap f = new Pixmap(p.getWidth(), p.getHeight(), p.getFormat());
		for (int y = 0; y < p.getHeight(); y++) f.drawPixmap(p, 0, y, 0, p.getHeight() - 1 - y, p.getWidth(), 1);
		return f;
	}

	@Test
	public void mode1() throws Exception {
		run(() -> { game.prefs.putBoolean("notFirstLogin", true); game.prefs.flush(); });
		press(image(StringKeys.playbtn));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
		press(image(Assets.ImagePartAssets.diannaoduizhan));
		waitFor(() -> game.getCurrentStage() instanceof StageGame && ((StageGame) game.getCurrentStage()).tank != null);
		idle(3000);
		shot("m1a");
		StageGame s = (StageGame) game.getCurrentStage();
		System.out.println("tanks " + call(() -> s.arr_tanks.size) + " props " + call(() -> s.props.size) + " trees " + call(() -> s.trees.size));
		for (int k = 0; k < 10; k++) {
			idle(2000);
			System.out.println(call(() -> {
				StringBuilder b = new StringBuilder("t=" + " missiles=" + s.missiles.size + " dead=" + s.dead_tanks.size + " props=" + s.props.size + "\n");
				for (app.effects.Tank t : s.arr_tanks) b.append("  " + t.playerName + " ai=" + t.isAi + " pos=" + t.position + " hp=" + t.health + " st=" + (t.stateMachine == null ? null : t.stateMachine.getCurrentState()) + " wp=" + t.waypoints.size + " pts=" + t.points + " mag=" + t.magazineAmmo + "/" + t.reserveAmmo + "\n");
				return b.toString();
			}));
		}
		shot("m1b");
		System.out.println("failure " + launcher.failure);
	}
}
