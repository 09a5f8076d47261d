/*
 * Checks two menu reward rules on a running game. A share stored under last month's date still
 * pays today, and the hidden reward pays 200 coins only for ten quick taps on the programmer
 * credit. Both tests share one game, so each test sets its coin count before it acts.
 */
package com.velrotra.rustbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.velrotra.rustbattle.stages.StageHelpMenu;
import com.velrotra.rustbattle.stages.StageMenu;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/** Menu rules: the once-a-day share reward and the ten taps of the hidden reward. */
public class MenuRulesTest extends GameHarness {

	@BeforeClass
	public static void openMenu() {
		// A stored notFirstLogin makes the title's Play button lead to the menu, which is the
		// stage the wait below expects.
		run(() -> game.prefs.putBoolean("notFirstLogin", true).flush());
		press(image(StringKeys.playbtn));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
	}

	@Test
	public void shareOnTheSameDayOfAnEarlierMonthDoesNotBlockTodaysReward() {
		Calendar monthAgo = Calendar.getInstance();
		monthAgo.add(Calendar.MONTH, -1);
		// The stored day is year times 1000 plus day of year. A date one month back gives a
		// different number even on the same day of the month, so this share must count as today's
		// first.
		run(() -> game.prefs.putInteger("prefDay_share", monthAgo.get(Calendar.YEAR) * 1000 + monthAgo.get(Calendar.DAY_OF_YEAR))
				.putInteger("coin", 5).flush());
		press(call(() -> ((StageMenu) game.getCurrentStage()).btn_share));
		label(StringKeys.sharesucces);
		// The 5 stored coins plus a share reward of 10 give 15.
		assertEquals(15, (int) call(() -> game.prefs.getInteger("coin")));
	}

	@Test
	public void hiddenRewardNeedsTenTapsWithinThreeSeconds() throws InterruptedException {
		run(() -> game.prefs.putInteger("coin", 0).flush());
		press(image(ImagePartAssets.xinshoujiaocheng));
		waitFor(() -> game.getCurrentStage() instanceof StageHelpMenu);
		press(image(ImagePartAssets.helpmenu0));
		Label programmer = label(StringKeys.programmer);
		// The press touches the label's centre, so the label is scrolled into view first;
		// updateVisualScroll moves it there at once instead of easing over later frames.
		run(() -> {
			ScrollPane pane = (ScrollPane) programmer.getParent().getParent();
			pane.scrollTo(programmer.getX(), programmer.getY(), programmer.getWidth(), programmer.getHeight(), false, true);
			pane.updateVisualScroll();
		});
		// Nine taps, one short of the ten the reward needs.
		for (int i = 0; i < 9; i++)
			press(programmer);
		// Four seconds lets the three-second tap window run out, so the nine taps should have paid
		// nothing.
		idle(4000);
		assertFalse(call(() -> game.prefs.getBoolean("receivedrewards")));
		assertEquals(0, (int) call(() -> game.prefs.getInteger("coin")));
		// the window has closed and counts again from the next tap
		for (int i = 0; i < 10; i++)
			press(programmer);
		waitFor(() -> game.prefs.getInteger("coin") == 200 && game.prefs.getBoolean("receivedrewards"));
	}
}
