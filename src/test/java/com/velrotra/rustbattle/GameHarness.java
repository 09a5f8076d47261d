package com.velrotra.rustbattle;

import static org.junit.Assert.fail;

import app.assets.GameApp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.desktop.DesktopLauncher;
import com.velrotra.rustbattle.stages.StageGame;
import com.velrotra.rustbattle.stages.StageHead;
import com.velrotra.rustbattle.stages.StageMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import var3d.net.center.BaseDialog;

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

	/**
	 * Runs the step on the render thread and returns its result. Posted to the window, it runs
	 * where a real touch is handled: before the frame, after the runnables the last frame queued.
	 */
	public static <T> T call(Callable<T> step) {
		FutureTask<T> task = new FutureTask<T>(step);
		((Lwjgl3Graphics) Gdx.graphics).getWindow().postRunnable(task);
		try {
			return task.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			// a render thread that ended holds its cause; a step that threw, its own
			Throwable cause = launcher.failure != null ? launcher.failure
					: e instanceof ExecutionException ? e.getCause() : e;
			throw new AssertionError("step failed: " + cause + " at " + top(cause.getStackTrace()) + renderThreadAt(), cause);
		}
	}

	/** Where the game's thread stands, when it is alive. */
	private static String renderThreadAt() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey().getName().equals("DesktopLauncher"))
				return " (render thread at " + top(t.getValue()) + ")";
		return "";
	}

	private static String top(StackTraceElement[] stack) {
		return Arrays.toString(Arrays.copyOf(stack, Math.min(10, stack.length)));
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
			sleep(50);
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

	/** The region an image or (its up state) a button shows, or null. */
	protected static TextureRegion regionOf(Actor actor) {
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

	/** Whether a dialog of that type is open and done moving in (a player touches it once it is on screen); on the render thread. */
	protected static boolean shown(Class<? extends BaseDialog> type) {
		for (Actor a : game.getRootGroup().getChildren())
			if (type.isInstance(a) && a.isTouchable() && !a.hasActions())
				return true;
		return false;
	}

	/** The text of the first label in the open dialog of that type, or null; on the render thread. */
	protected static String dialogText(Class<? extends BaseDialog> type) {
		for (Actor a : game.getRootGroup().getChildren())
			if (type.isInstance(a))
				for (Actor c : ((Group) a).getChildren())
					if (c instanceof Label)
						return ((Label) c).getText().toString();
		return null;
	}

	/** Waits until an actor matches and returns it. */
	public static Actor await(Predicate<Actor> match) {
		long end = System.currentTimeMillis() + 30000;
		Actor a;
		while ((a = find(match)) == null) {
			if (System.currentTimeMillis() > end)
				fail("actor not shown in time");
			sleep(50);
		}
		return a;
	}

	public static void awaitGone(Predicate<Actor> match) {
		long end = System.currentTimeMillis() + 30000;
		while (find(match) != null) {
			if (System.currentTimeMillis() > end)
				fail("actor still shown");
			sleep(50);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * waitFor with room for a loaded machine: the room search waits 1-5 s of game time, the menu's
	 * probe runs every 5 s of stage time, and the frames that build or leave a battle can take long.
	 */
	public static void waitLong(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 120000;
		while (!met(condition)) {
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			sleep(100);
		}
	}

	/** The condition on the render thread; false while a frame is still busy (building or leaving a battle). */
	private static boolean met(BooleanSupplier condition) {
		try {
			return call(condition::getAsBoolean);
		} catch (AssertionError e) {
			if (e.getCause() instanceof TimeoutException)
				return false;
			throw e;
		}
	}

	/** Puts a prop of that kind at the point, as the battle's own placement does. */
	public static void createOneProp(StageGame s, int kind, Vector3 at) {
		try {
			Method m = StageGame.class.getDeclaredMethod("createOneProp", int.class, Vector3.class);
			m.setAccessible(true);
			m.invoke(s, kind, at);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A private field of the menu stage. */
	public static Object menuField(String name) {
		try {
			Field f = StageMenu.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(game.getStage(StageMenu.class));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
