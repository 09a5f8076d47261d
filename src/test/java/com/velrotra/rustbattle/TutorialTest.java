package com.velrotra.rustbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.assets.Assets.ImageAssets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.velrotra.rustbattle.dialogs.DialogHelp;
import com.velrotra.rustbattle.stages.StageGame;
import com.velrotra.rustbattle.stages.StageMenu;

import java.util.Random;

import org.junit.Test;

/** The tutorial battle walked through as a player does it. */
public class TutorialTest extends GameHarness {

	@Test
	public void tutorialShowsThirteenStepsEachWaitingForThePlayerAndStoresAchieve0() throws Exception {
		// Shadows off (a player's setting) only to keep the frame rate up on the software renderer.
		run(() -> game.prefs.putBoolean("isshadow", false));
		press(image(StringKeys.playbtn));
		waitFor(() -> game.getCurrentStage() instanceof StageGame && ((StageGame) game.getCurrentStage()).tank != null);
		StageGame s = (StageGame) game.getCurrentStage();
		// The help map: one tank (the player's) on the flat band, no trees.
		assertEquals(1, (int) call(() -> s.arr_tanks.size));
		assertEquals(0, (int) call(() -> s.trees.size));
		assertEquals(call(() -> s.mapSizeMax) * 0.5f, call(() -> s.tank.position.x), 1);
		Actor pad = find(a -> a instanceof Touchpad);

		// 0 and 1 wait for a tap, 2 for the joystick.
		stays(0);
		tap();
		stays(1);
		tap();
		stays(2);
		touch(pad, 0, 0);
		touch(pad, 40, 1);
		shows(3);
		// 3 waits until a prop gives reserve ammo (the box it puts at z 200); 4 waits for a tap.
		shows(4);
		touch(pad, 40, 2);
		stays(4);
		tap();
		// 5 comes when the reload that the pickup started ends, then waits for a shot; 6 waits for
		// a long press on speed-up; 7 for a tap.
		stays(5);
		press(image(ImageAssets.shoot));
		stays(6);
		touch(s.img_speedUp, 0, 0);
		idle(2500);
		touch(s.img_speedUp, 0, 2);
		stays(7);
		tap();
		// 8 puts nitrogen at z 800; 9 waits until nitro rises, then puts a time bomb at z 1000;
		// 10 waits until a prop is held, then for a tap.
		shows(8);
		touch(pad, 0, 0);
		touch(pad, 40, 1);
		shows(9);
		shows(10);
		touch(pad, 40, 2);
		stays(10);
		tap();
		// 11 waits for the prop button (once its icon has landed); 12 stores achieve0 and waits
		// for the tap that ends the tutorial.
		stays(11);
		waitFor(() -> s.icon_prop0.isVisible());
		assertEquals(0, game.prefs.getInteger("achieve0"));
		pressWhenFree(find(a -> a instanceof Button && ((Button) a).findActor("propicon0") != null));
		stays(12);
		assertEquals(1, game.prefs.getInteger("achieve0"));
		// With music off since the launch no music was ever loaded; the tap still leaves for the
		// menu, whichever way a coin tossed on the way there falls.
		run(() -> {
			game.setMusic(false);
			game.music.dispose();
			game.music = null;
			Random random = MathUtils.random;
			MathUtils.random = new RandomXS128() {
				@Override
				public boolean nextBoolean() {
					return true;
				}
			};
			try {
				tapNow();
			} finally {
				MathUtils.random = random;
			}
		});
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
	}

	/** Waits until the bubble shows tutorial step n (each literal part of help{n} is in it). */
	private static void shows(int n) throws Exception {
		String[] parts = ((String) StringKeys.class.getField("help" + n).get(null)).split("\\{\\d\\}");
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			String text = call(() -> dialogText(DialogHelp.class));
			boolean all = text != null;
			for (String part : parts)
				all &= text != null && text.contains(part);
			if (all)
				return;
			assertTrue("step " + n + " not shown, bubble: " + text, System.currentTimeMillis() < end);
			idle(200);
		}
	}

	/** Step n is shown and still shown a moment later. */
	private static void stays(int n) throws Exception {
		shows(n);
		idle(500);
		shows(n);
	}

	/** A tap in the middle of the screen. */
	private static void tap() {
		run(TutorialTest::tapNow);
	}

	/** The tap, on the render thread. */
	private static void tapNow() {
		InputProcessor input = Gdx.input.getInputProcessor();
		input.touchDown(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, 0, 0);
		input.touchUp(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, 0, 0);
	}

	/** Presses the actor once nothing lies over it (a pickup's light covers a button for a moment). */
	private static void pressWhenFree(Actor actor) {
		waitFor(() -> {
			Vector2 c = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			Actor hit = actor.getStage().hit(c.x, c.y, true);
			return hit != null && hit.isDescendantOf(actor);
		});
		press(actor);
	}

	/** kind 0 down, 1 drag, 2 up, at the actor's centre moved up by dy. */
	private static void touch(Actor actor, float dy, int kind) {
		run(() -> {
			Vector2 c = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2 + dy));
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
}
