/*
 * Tests that drive the daily check-in from the menu while the launcher's local time server answers
 * with a chosen date. enterMenu must come first: it clears preferences, stores the first day and
 * claimed days, sets the server date and opens the menu. It also puts "?" into the badge label as
 * a marker, so badge() can wait until the menu has written its own value. openCheckIn and
 * closeCheckIn wait for the dialog's animations to finish, and slot and status find a day's
 * CheckBox through its title label.
 */
package com.velrotra.rustbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velrotra.rustbattle.dialogs.DialogCheckIn;
import com.velrotra.rustbattle.dialogs.DialogLoading;
import com.velrotra.rustbattle.stages.StageMenu;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.function.Predicate;

import org.junit.Test;

import var3d.net.center.Game;

/** The daily check-in against the local time server set to chosen dates. */
public class CheckInTest extends GameHarness {
	/**
	 * Other dates are offsets from this day: plusDays(2) is day 3, plusDays(6) is day 7,
	 * plusDays(14) is day 15, and plusDays(15) is day 16, one day past the cycle.
	 */
	private static final LocalDate FIRST = LocalDate.of(2024, 3, 10);

	@Test
	public void firstDayClaimPaysCoinsWithAnimationAndClearsBadge() {
		// With no firstDay stored, opening the dialog records the server's date as the first day,
		// which the next assertions check.
		enterMenu(noon(FIRST), null);
		assertEquals("1", badge());
		openCheckIn();
		assertEquals(FIRST.toString(), game.prefs.getString("firstDay"));
		assertEquals(StringKeys.pending, status(2));
		// coins fly on the menu: wait for earlier flights to land, then count the coin images
		waitFor(() -> game.getCurrentStage().getRoot().getActions().size == 0);
		// The count is taken before the press, so a larger count afterwards shows the claim added
		// flying coin images.
		int coinsShown = call(() -> count(ImagePartAssets.iconcoin));
		press(slot(1));
		// Preferences start cleared, so the coin total is exactly what the first day paid.
		assertEquals(8, game.prefs.getInteger("coin"));
		assertTrue(game.prefs.getBoolean("checkin1"));
		assertEquals(1, game.prefs.getInteger("achieve6"));
		assertEquals(StringKeys.received, status(1));
		waitFor(() -> count(ImagePartAssets.iconcoin) > coinsShown);
		closeCheckIn();
		assertEquals("", badge());
	}

	@Test
	public void missedDayIsMadeUpThroughTheVideo() {
		// The server date is day 3 with only day 1 claimed, so day 2 can only be made up and day 3
		// can be claimed now.
		enterMenu(noon(FIRST.plusDays(2)), FIRST, 1);
		assertEquals("2", badge());
		openCheckIn();
		assertEquals(StringKeys.received, status(1));
		assertEquals(StringKeys.supplement, status(2));
		assertEquals(StringKeys.receive, status(3));
		assertEquals(StringKeys.pending, status(4));
		press(slot(2));
		// The made-up claim is waited for rather than asserted at once, because it lands only
		// after the video step.
		waitFor(() -> game.prefs.getBoolean("checkin2"));
		assertEquals(16, game.prefs.getInteger("coin"));
		assertEquals(StringKeys.received, status(2));
		closeCheckIn();
	}

	@Test
	public void days7And15GiveTanksInsteadOfCoins() {
		// Days 1 to 6 are already claimed and the server date is day 7.
		enterMenu(noon(FIRST.plusDays(6)), FIRST, 1, 2, 3, 4, 5, 6);
		openCheckIn();
		press(slot(7));
		assertTrue(game.prefs.getBoolean("isHave3"));
		await(a -> a instanceof Label && ((Label) a).getText().toString().equals(StringKeys.earnedrewards));
		closeCheckIn();

		// Only the server date moves to day 15; the preferences kept from the day-7 claim stay.
		launcher.timeServer.date = noon(FIRST.plusDays(14));
		run(() -> {
			// The loop stops below 15, so days 7 to 14 are marked claimed and day 15 stays open.
			for (int d = 7; d < 15; d++)
				game.prefs.putBoolean("checkin" + d, true);
		});
		openCheckIn();
		press(slot(15));
		assertTrue(game.prefs.getBoolean("isHave7"));
		assertEquals(0, game.prefs.getInteger("coin"));
		closeCheckIn();
	}

	@Test
	public void after15DaysTheCycleStartsAgain() {
		// All 15 days are claimed and the date is day 16, so opening the dialog restarts the cycle
		// from that date with nothing claimed.
		enterMenu(noon(FIRST.plusDays(15)), FIRST, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
		assertEquals("1", badge());
		openCheckIn();
		assertEquals(FIRST.plusDays(15).toString(), game.prefs.getString("firstDay"));
		assertFalse(game.prefs.getBoolean("checkin15"));
		assertEquals(StringKeys.receive, status(1));
		assertEquals(StringKeys.pending, status(15));
		closeCheckIn();
	}

	@Test
	public void timeServerFailuresLeaveNothingToClaim() {
		// The address is static and shared, so it is saved here and restored in finally for the
		// later tests.
		String server = Game.timeServer;
		try {
			// Requests to this address fail, so the dialog shows the nologin text and no slots.
			Game.timeServer = "http://127.0.0.1:1";
			enterMenu(noon(FIRST), null);
			assertEquals("", badge());
			press(image(ImagePartAssets.gift));
			await(a -> a instanceof Label && ((Label) a).getText().toString().equals(StringKeys.nologin));
			awaitGone(a -> a instanceof DialogLoading);
			assertNull(find(a -> a instanceof CheckBox));
			closeCheckIn();
		} finally {
			Game.timeServer = server;
		}
		// A server date before firstDay (getDate() is 0 when the answer has no Date header).
		enterMenu(new Date(0), FIRST, 1);
		// A server date earlier than firstDay hides the badge, although day 2 is still pending.
		assertEquals("", badge());
		openCheckIn();
		assertEquals(StringKeys.received, status(1));
		assertEquals(StringKeys.pending, status(2));
		closeCheckIn();
	}

	private static Date noon(LocalDate day) {
		return Date.from(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
	}

	/** Fresh preferences with the claimed days and the server date, then the menu. */
	private static void enterMenu(Date serverDate, LocalDate firstDay, int... claimed) {
		// The date is set before the menu opens, because the menu refreshes its badge when it is
		// shown.
		launcher.timeServer.date = serverDate;
		run(() -> {
			game.prefs.clear();
			if (firstDay != null)
				game.prefs.putString("firstDay", firstDay.toString());
			for (int d : claimed)
				game.prefs.putBoolean("checkin" + d, true);
			game.prefs.flush();
			game.setStage(StageMenu.class);
			((Label) menuField("lab_red_checkin")).setText("?");
		});
	}

	/** The menu's check-in badge once the menu has refreshed it ("" when hidden). */
	private static String badge() {
		// Waits until the menu has replaced the "?" marker set when entering the menu or closing
		// the dialog.
		waitFor(() -> !((Label) menuField("lab_red_checkin")).getText().toString().equals("?"));
		return call(() -> ((Button) menuField("btn_red_checkin")).isVisible()
				? ((Label) menuField("lab_red_checkin")).getText().toString() : "");
	}

	private static void openCheckIn() {
		press(image(ImagePartAssets.gift));
		// inDialog rejects a dialog that still has actions, so this waits for the opening
		// animation to finish.
		await(a -> a instanceof CheckBox && inDialog(a));
		awaitGone(a -> a instanceof DialogLoading);
	}

	/** Presses the dialog's close button; the menu then refreshes its badge. */
	private static void closeCheckIn() {
		TextureRegion xx = call(() -> game.getTextureRegion(ImagePartAssets.xx));
		// The close button is the dialog image whose region is the same object as the xx texture
		// region.
		Actor close = await(a -> inDialog(a) && regionOf(a) == xx);
		// The marker is reset before the press so that the next badge() waits for the refresh that
		// follows closing.
		run(() -> ((Label) menuField("lab_red_checkin")).setText("?"));
		press(close);
		awaitGone(a -> a instanceof DialogCheckIn);
	}

	private static boolean inDialog(Actor a) {
		for (Actor p = a; p != null; p = p.getParent())
			if (p instanceof DialogCheckIn && !p.hasActions())
				return true;
		return false;
	}

	/** The grid slot of that day. */
	private static CheckBox slot(int day) {
		String title = call(() -> game.format(StringKeys.howday, day));
		Actor a = find(c -> c instanceof Label && ((Label) c).getText().toString().equals(title)
				&& c.getParent() instanceof CheckBox);
		if (a == null)
			fail("no slot for day " + day);
		return (CheckBox) a.getParent();
	}

	/** The status line of that day's slot (pending, received, supplement or receive). */
	private static String status(int day) {
		CheckBox slot = slot(day);
		// Only these four texts count as a status; other labels in the slot are skipped, and null
		// is returned when none match.
		Predicate<String> state = t -> t.equals(StringKeys.pending) || t.equals(StringKeys.received)
				|| t.equals(StringKeys.supplement) || t.equals(StringKeys.receive);
		return call(() -> {
			for (Actor c : slot.getChildren())
				if (c instanceof Label && state.test(((Label) c).getText().toString()))
					return ((Label) c).getText().toString();
			return null;
		});
	}

	/** How many images on the menu show that image (runs on the render thread). */
	private static int count(String path) {
		// Looks up the texture region, so it must run on the render thread, as its callers do
		// through call or waitFor.
		TextureRegion r = game.getTextureRegion(path);
		return count(game.getCurrentStage().getRoot(), r);
	}

	private static int count(Group group, TextureRegion r) {
		int n = 0;
		for (Actor c : group.getChildren())
			n += (regionOf(c) == r ? 1 : 0) + (c instanceof Group ? count((Group) c, r) : 0);
		return n;
	}
}
