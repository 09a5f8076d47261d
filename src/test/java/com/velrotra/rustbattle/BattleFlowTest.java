package com.velrotra.rustbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.assets.Assets.ImageAssets;
import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.StringKeys;
import app.effects.Tank;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.velrotra.rustbattle.dialogs.DialogLoading;
import com.velrotra.rustbattle.dialogs.DialogNotNetWorkForGameing;
import com.velrotra.rustbattle.dialogs.DialogOutLine;
import com.velrotra.rustbattle.dialogs.DialogQuit;
import com.velrotra.rustbattle.dialogs.DialogSet;
import com.velrotra.rustbattle.stages.StageGame;
import com.velrotra.rustbattle.stages.StageMenu;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

import var3d.net.center.BaseDialog;
import var3d.net.center.Game;

/** A battle's app pause and resume, lost network, leaving a battle, the loading overlay. */
public class BattleFlowTest extends GameHarness {

	@Test
	public void rankedPauseShowsLoadingAndResumeFastForwardsOrAfter30sGoesOffline() throws Exception {
		StageGame s = battle(true);
		run(() -> game.pause());
		assertTrue(call(() -> open(DialogLoading.class)));
		assertEquals(StringKeys.loadingreturn, caption());
		long paused = game.prefs.getLong("pauseTime");
		assertEquals(System.currentTimeMillis(), paused, 5000);

		// Back after 10 s: the missed time is replayed at 20 times the speed, then the overlay goes.
		run(() -> {
			game.prefs.putLong("pauseTime", paused - 10000);
			game.resume();
		});
		assertTrue(call(() -> frontDesk(s)));
		waitFor(() -> !open(DialogLoading.class) && !frontDesk(s));
		assertFalse(s.isStop);

		// Back after 30 s: the battle stops and DialogOutLine's OK leads to the menu.
		run(() -> game.pause());
		run(() -> {
			game.prefs.putLong("pauseTime", game.prefs.getLong("pauseTime") - 30000);
			game.resume();
		});
		assertTrue(s.isStop);
		waitFor(() -> open(DialogOutLine.class) && !open(DialogLoading.class));
		label(StringKeys.yououtline);
		press(label(StringKeys.ok));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu && !game.getRootGroup().hasChildren());
	}

	@Test
	public void lostNetworkInRankedCountsDown30sToMenuAndItsQuitLeavesAtOnce() throws Exception {
		String server = Game.timeServer;
		try {
			battle(true);
			Game.timeServer = "http://127.0.0.1:1";
			waitFor(() -> open(DialogNotNetWorkForGameing.class));
			label(StringKeys.notnet);
			press(label(StringKeys.quit));
			waitFor(() -> game.getCurrentStage() instanceof StageMenu);

			Game.timeServer = server;
			battle(true);
			Game.timeServer = "http://127.0.0.1:1";
			waitFor(() -> open(DialogNotNetWorkForGameing.class));
			long shown = System.currentTimeMillis();
			label("30s");
			// The probe keeps failing every 5 s meanwhile; the countdown still runs out.
			idle(25000);
			assertTrue(call(() -> game.getCurrentStage() instanceof StageGame));
			waitFor(() -> game.getCurrentStage() instanceof StageMenu);
			assertEquals(30000, System.currentTimeMillis() - shown, 3000);
		} finally {
			Game.timeServer = server;
		}
	}

	@Test
	public void settingsQuitAsksInRankedAndLeavesAtOnceElsewhere() throws Exception {
		StageGame s = battle(true);
		press(image(ImageAssets.setting));
		waitFor(() -> shown(DialogSet.class));
		press(label(StringKeys.quit));
		waitFor(() -> shown(DialogQuit.class));
		label(StringKeys.ifquit);
		// OK just as a computer tank (loaded) begins a burst of shots: the burst ends with the battle.
		Actor ok = label(StringKeys.ok);
		waitFor(() -> {
			for (Tank t : s.arr_tanks)
				if (t.isAi && !t.isDead && !t.reloading && !t.isFiring && t.magazineAmmo > 0) {
					t.hitRepeatedly(s.tank, 1);
					Vector2 c = ok.localToStageCoordinates(new Vector2(ok.getWidth() / 2, ok.getHeight() / 2));
					ok.getStage().stageToScreenCoordinates(c);
					Gdx.input.getInputProcessor().touchDown((int) c.x, (int) c.y, 0, 0);
					Gdx.input.getInputProcessor().touchUp((int) c.x, (int) c.y, 0, 0);
					return true;
				}
			return false;
		});
		waitFor(() -> game.getCurrentStage() instanceof StageMenu && !game.getRootGroup().hasChildren());

		battle(false);
		press(image(ImageAssets.setting));
		waitFor(() -> shown(DialogSet.class));
		press(label(StringKeys.quit));
		assertTrue(call(() -> game.getCurrentStage() instanceof StageMenu && !open(DialogQuit.class)));
		// each battle's ping scheduler ends with the battle
		waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(
				thread -> !thread.getKey().isDaemon() && Arrays.toString(thread.getValue()).contains("ScheduledThreadPoolExecutor")));
	}

	@Test
	public void computerBattleShowsCreatingCaptionAndIgnoresAppPause() throws Exception {
		toMenu();
		press(image(ImagePartAssets.diannaoduizhan));
		// The overlay shows the caption StageGame gives it while the battlefield is built.
		assertEquals(StringKeys.creategame, caption());
		waitFor(() -> ((StageGame) game.getCurrentStage()).tank != null && !game.getRootGroup().hasChildren());
		StageGame s = (StageGame) game.getCurrentStage();
		run(() -> game.pause());
		assertFalse(call(() -> game.getRootGroup().hasChildren()));
		// Outside ranked battles even a pause stored as long ago changes nothing on resume.
		run(() -> {
			game.prefs.putLong("pauseTime", 0);
			game.resume();
		});
		assertFalse(s.isStop);
		assertFalse(call(() -> game.getRootGroup().hasChildren()));
	}

	/** To the menu: from the title screen as a player, from a battle a test left directly. */
	private static void toMenu() {
		if (call(() -> game.getCurrentStage() instanceof StageGame))
			run(() -> game.setStage(StageMenu.class));
		if (call(() -> game.getCurrentStage() instanceof StageMenu))
			return;
		run(() -> game.prefs.putBoolean("notFirstLogin", true));
		press(image(StringKeys.playbtn));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
	}

	/** From the menu into a ranked (room search first) or a computer battle, until it runs. */
	private static StageGame battle(boolean ranked) {
		toMenu();
		press(image(ranked ? ImagePartAssets.paiweisai : ImagePartAssets.diannaoduizhan));
		waitFor(() -> game.getCurrentStage() instanceof StageGame && ((StageGame) game.getCurrentStage()).tank != null
				&& !game.getRootGroup().hasChildren());
		return (StageGame) game.getCurrentStage();
	}

	/** Whether a dialog of that type is open (a closing one no longer takes touches). */
	private static boolean open(Class<? extends BaseDialog> type) {
		for (Actor a : game.getRootGroup().getChildren())
			if (type.isInstance(a) && a.isTouchable())
				return true;
		return false;
	}

	/** The caption of the loading overlay. */
	private static String caption() {
		return call(() -> dialogText(DialogLoading.class));
	}

	private static boolean frontDesk(StageGame s) {
		try {
			Field f = StageGame.class.getDeclaredField("isFrontDesk");
			f.setAccessible(true);
			return f.getBoolean(s);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
