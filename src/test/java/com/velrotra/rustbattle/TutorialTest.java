package com.velrotra.rustbattle;

import app.assets.Assets.StringKeys;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velrotra.rustbattle.dialogs.DialogHelp;
import com.velrotra.rustbattle.stages.StageGame;
import com.velrotra.rustbattle.stages.StageMenu;

import java.lang.reflect.Field;

import org.junit.Test;

public class TutorialTest extends GameHarness {

	@Test
	public void explore() throws Exception {
		run(() -> { game.prefs.putBoolean("isshadow", false); game.prefs.flush(); });
		press(image(StringKeys.playbtn));
		waitFor(() -> game.getCurrentStage() instanceof StageGame && ((StageGame) game.getCurrentStage()).tank != null);
		StageGame s = (StageGame) game.getCurrentStage();
		log(s, "start");
		idle(1500);
		log(s, "1.5s");
		shot("t0");
		tap();
		idle(500);
		log(s, "tap1");
		tap();
		idle(500);
		log(s, "tap2");
		Actor pad = field(s, "touchpad");
		touch(pad, 0, 0, 0);
		touch(pad, 0, 40, 1);
		for (int i = 0; i < 12; i++) {
			idle(500);
			log(s, "drive" + i);
		}
		touch(pad, 0, 40, 2);
		shot("t1");
	}

	private static void log(StageGame s, String what) {
		System.out.println(what + ": " + call(() -> bubble() + " | z=" + s.tank.position.z + " x=" + s.tank.position.x
				+ " ammo=" + s.tank.reserveAmmo + "/" + s.tank.magazineAmmo + " nitro=" + s.tank.nitro + " props=" + s.props.size
				+ " walls=" + s.walls.size + " trees=" + s.trees.size + " tanks=" + s.arr_tanks.size + " max=" + s.mapSizeMax + " fps=" + Gdx.graphics.getFramesPerSecond() + " speed=" + s.tank.speed));
	}

	private static String bubble() {
		for (Actor a : game.getRootGroup().getChildren())
			if (a instanceof DialogHelp)
				for (Actor c : ((Group) a).getChildren())
					if (c instanceof Label)
						return ((Label) c).getText().toString() + (a.hasParent() ? "" : " (hidden)");
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static void tap() {
		run(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown(600, 300, 0, 0);
			input.touchUp(600, 300, 0, 0);
		});
	}

	/** kind 0 down, 1 drag, 2 up at the actor's centre moved by (dx, dy) stage units. */
	private static void touch(Actor actor, float dx, float dy, int kind) {
		run(() -> {
			Vector2 c = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2 + dx, actor.getHeight() / 2 + dy));
			actor.getStage().stageToScreenCoordinates(c);
			InputProcessor input = Gdx.input.getInputProcessor();
			if (kind == 0)
				input.touchDown((int) c.x, (int) c.y, 0, 0);
			else if (kind == 1)
				input.touchDragged((int) c.x, (int) c.y, 0);
			else
				input.touchUp((int) c.x, (int) c.y, 0, 0);
		});
	}

	static void shot(String name) {
		run(() -> {
			Pixmap p = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
			Pixmap f = new Pixmap(p.getWidth(), p.getHeight(), p.getFormat());
			for (int y = 0; y < p.getHeight(); y++)
				f.drawPixmap(p, 0, y, 0, p.getHeight() - 1 - y, p.getWidth(), 1);
			PixmapIO.writePNG(Gdx.files.absolute("/tmp/flow-" + name + ".png"), f);
		});
	}
}
