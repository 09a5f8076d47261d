/*
 * Drives the menu's achievement dialog through the harness calls, and checks its rows, a one-time
 * claim and the "go" hints. Each test starts from enterMenu, which clears preferences, sets the
 * tutorial counter to 1 and the level to 3, shows StageMenu and writes "?" into the badge label.
 * badge() waits until the menu has replaced that marker, and close() writes it again before
 * closing, so each badge read sees a fresh value. Rows are found by their title label inside a
 * settled DialogAchievement, and progress and button read that row's children.
 */
package com.velrotra.rustbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velrotra.rustbattle.dialogs.DialogAchievement;
import com.velrotra.rustbattle.stages.StageHelpMenu;
import com.velrotra.rustbattle.stages.StageMenu;

import org.junit.Test;

/** The achievement list, its claim (once) and its "go" hints. */
public class AchievementTest extends GameHarness {

	@Test
	public void rowsShowProgressAndAFinishedOneIsClaimedOnce() {
		enterMenu();
		assertEquals("1", badge());
		press(image(ImagePartAssets.btn_achievement));
		Table table = (Table) await(a -> a instanceof Table && inDialog(a));
		assertEquals(15, (int) call(() -> table.getChildren().size));
		Group rookie = row("Rookie");
		// Row "Rookie" reads "1/1" from achieve0 = 1, and "Master" reads "3/99" from level 3, both
		// set by enterMenu.
		assertEquals("1/1", progress(rookie));
		label("Finish the tutorial 1 time");
		assertEquals("3/99", progress(row("Master")));
		label("Reach level 99");

		// Preferences start cleared, so claiming moves coin and achievement points from 0 to 5
		// each, stores the row's flag and removes its button.
		press(button(rookie));
		assertEquals(5, game.prefs.getInteger("coin"));
		assertEquals(5, game.prefs.getInteger("achievement"));
		assertTrue(game.prefs.getBoolean("isGetAchievement0"));
		label(StringKeys.achievementpoint + ":5");
		assertNull(button(rookie));
		close();
		// The badge showed "1" before the claim. Afterwards its button is hidden, which badge()
		// reports as "".
		assertEquals("", badge());

		// Opened again, the claimed row has no button, so the reward is not paid twice.
		press(image(ImagePartAssets.btn_achievement));
		await(a -> a instanceof Table && inDialog(a));
		assertNull(button(row("Rookie")));
		assertEquals(5, game.prefs.getInteger("coin"));
		close();
	}

	@Test
	public void goClosesTheDialogAndPointsTheHand() {
		enterMenu();
		press(image(ImagePartAssets.btn_achievement));
		// "Curious" is unfinished, so its button is a "go" that closes the dialog and places the
		// hand on the rank panel.
		press(button(row("Curious")));
		awaitGone(a -> a instanceof DialogAchievement);
		Actor hand = image(ImagePartAssets.hand);
		Actor rank = call(() -> game.getStage(StageMenu.class).img_rankbg);
		// Within 1 unit, the hand's left edge sits at the panel's centre x and its top at the
		// panel's centre y.
		assertEquals(call(() -> rank.getX(Align.center)), call(() -> hand.getX(Align.left)), 1);
		assertEquals(call(() -> rank.getY(Align.center)), call(() -> hand.getY(Align.top)), 1);
		assertTrue("hand drawn under the panel", call(() -> hand.getZIndex() > rank.getZIndex()));

		// The tutorial row leads to the help menu's tutorial button.
		run(() -> game.prefs.putInteger("achieve0", 0));
		press(image(ImagePartAssets.btn_achievement));
		press(button(row("Rookie")));
		waitFor(() -> game.getCurrentStage() instanceof StageHelpMenu);
		TextureRegion handImage = call(() -> game.getTextureRegion(ImagePartAssets.hand));
		// The hand on StageHelpMenu is matched by its texture region, not by a field.
		Actor help = await(a -> regionOf(a) == handImage);
		Actor tutorial = call(() -> game.getStage(StageHelpMenu.class).button_menu_left);
		assertEquals(call(() -> tutorial.getX(Align.center)), call(() -> help.getX(Align.left)), 1);
		assertTrue(call(() -> help.getZIndex() > tutorial.getZIndex()));
	}

	/** Preferences: tutorial done (row 0 finished), level 3; then the menu. */
	private static void enterMenu() {
		run(() -> {
			game.prefs.clear();
			game.prefs.putInteger("achieve0", 1);
			game.prefs.putInteger("level", 3);
			game.prefs.flush();
			game.setStage(StageMenu.class);
			((Label) menuField("lab_red_achievement")).setText("?");
		});
	}

	/** The menu's achievement badge once the menu has refreshed it ("" when hidden). */
	private static String badge() {
		waitFor(() -> !((Label) menuField("lab_red_achievement")).getText().toString().equals("?"));
		return call(() -> ((Button) menuField("btn_red_achievement")).isVisible()
				? ((Label) menuField("lab_red_achievement")).getText().toString() : "");
	}

	private static void close() {
		run(() -> ((Label) menuField("lab_red_achievement")).setText("?"));
		TextureRegion xx = call(() -> game.getTextureRegion(ImagePartAssets.xx));
		// The close control is the dialog's image that uses the xx region.
		press(await(a -> inDialog(a) && regionOf(a) == xx));
		awaitGone(a -> a instanceof DialogAchievement);
	}

	private static boolean inDialog(Actor a) {
		for (Actor p = a; p != null; p = p.getParent())
			if (p instanceof DialogAchievement && !p.hasActions())
				return true;
		return false;
	}

	/** The row whose title shows that text. */
	private static Group row(String title) {
		// Title text is matched after a closing bracket, so "]Rookie" matches and "Rookie" alone
		// does not. The label's parent is the row.
		return (Group) await(a -> a instanceof Label && inDialog(a) && ((Label) a).getText().toString().endsWith("]" + title))
				.getParent();
	}

	/** The row's "n/target" label. */
	private static String progress(Group row) {
		return call(() -> {
			for (Actor c : row.getChildren())
				if (c instanceof Label && ((Label) c).getText().toString().matches("\\d+/\\d+"))
					return ((Label) c).getText().toString();
			return null;
		});
	}

	/** The row's claim / go button, or null once claimed. */
	private static Button button(Group row) {
		return call(() -> {
			for (Actor c : row.getChildren())
				if (c instanceof Button)
					return (Button) c;
			return null;
		});
	}
}
