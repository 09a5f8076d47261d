package com.velrotra.rustbattle;

import static org.junit.Assert.fail;

import app.assets.GameApp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.desktop.DesktopLauncher;
import com.velrotra.rustbattle.stages.StageHead;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts GameApp on the desktop stand-in (one game per test class, fresh preferences), runs steps on
 * the render thread and presses actors through the game's input, as a player would.
 */
public abstract class GameHarness {
	protected static DesktopLauncher launcher;
	protected static GameApp game;

	@BeforeClass
	public static void startGame() throws Exception {
		launcher = DesktopLauncher.start(Files.createTempDirectory("prefs").toString());
		game = launcher.game;
		waitFor(() -> game.getCurrentStage() instanceof StageHead);
	}

	@AfterClass
	public static void stopGame() throws Exception {
		launcher.stop();
	}

	/** Runs the step on the render thread and returns its result. */
	public static <T> T call(Callable<T> step) {
		FutureTask<T> task = new FutureTask<T>(step);
		Gdx.app.postRunnable(task);
		try {
			return task.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			// a render thread that ended holds its cause
			throw new AssertionError("step failed", launcher.failure != null ? launcher.failure : e);
		}
	}

	public static void run(Runnable step) {
		call(() -> {
			step.run();
			return null;
		});
	}

	/** Lets the game run frames until the condition (checked on the render thread) holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!call(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the game run the given time. */
	public static void idle(long millis) throws InterruptedException {
		Thread.sleep(millis);
	}

	/** Touches the actor's centre down and up through the game's input processor. */
	public static void press(Actor actor) {
		run(() -> {
			Vector2 c = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			actor.getStage().stageToScreenCoordinates(c);
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown((int) c.x, (int) c.y, 0, 0);
			input.touchUp((int) c.x, (int) c.y, 0, 0);
		});
	}

	/** The first visible actor on screen (stage, dialogs, top layer) that matches, or null. */
	public static Actor find(Predicate<Actor> match) {
		return call(() -> {
			for (Group root : new Group[]{game.topLayer(), game.getRootGroup(), game.getCurrentStage().getRoot()}) {
				Actor a = find(root, match);
				if (a != null)
					return a;
			}
			return null;
		});
	}

	private static Actor find(Group group, Predicate<Actor> match) {
		Array<Actor> children = group.getChildren();
		for (int i = children.size - 1; i >= 0; i--) {
			Actor child = children.get(i);
			if (!child.isVisible())
				continue;
			if (match.test(child))
				return child;
			if (child instanceof Group) {
				Actor a = find((Group) child, match);
				if (a != null)
					return a;
			}
		}
		return null;
	}

	/** The image or button drawn with the image at that path. */
	public static Actor image(String path) {
		TextureRegion region = call(() -> game.getTextureRegion(path));
		Actor a = find(actor -> region == regionOf(actor));
		if (a == null)
			fail("no actor shows " + path);
		return a;
	}

	private static TextureRegion regionOf(Actor actor) {
		Object d = actor instanceof Image ? ((Image) actor).getDrawable()
				: actor instanceof Button ? ((Button) actor).getStyle().up : null;
		return d instanceof TextureRegionDrawable ? ((TextureRegionDrawable) d).getRegion() : null;
	}

	/** The label whose text contains the given text. */
	public static Label label(String text) {
		Actor a = find(actor -> actor instanceof Label && ((Label) actor).getText().toString().contains(text));
		if (a == null)
			fail("no label shows " + text);
		return (Label) a;
	}
}
