package com.velrotra.rustbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.assets.AppState;
import app.assets.Assets.StringKeys;

import com.velrotra.rustbattle.stages.StageGame;
import com.velrotra.rustbattle.stages.StageHead;
import com.velrotra.rustbattle.stages.StageMenu;

import org.junit.Test;

public class StartTest extends GameHarness {

	@Test
	public void titleScreenPlayStartsTutorialFirstAndMenuLater() {
		label(StringKeys.version);
		AppState.selectedIndex = 1;
		press(image(StringKeys.playbtn));
		waitFor(() -> game.getCurrentStage() instanceof StageGame);
		assertTrue(game.prefs.getBoolean("notFirstLogin"));
		assertEquals(0, AppState.selectedIndex);

		press(label(StringKeys.quithelp));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
		// a later launch: the title screen again, with notFirstLogin stored
		run(() -> game.setStage(StageHead.class));
		press(image(StringKeys.playbtn));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
	}
}
