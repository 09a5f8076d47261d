/*
 * Drives the shop through the running game. It checks that the cards match the price table, covers
 * selecting, buying and the level and coin rules, and tests the price-file parser on its own. Each
 * test reaches the shop through openShop and reads the stage with under, which flattens the actor
 * tree. Cards and images are matched by comparing texture regions with ==. That relies on
 * getTextureRegion returning the same object for a path on every call.
 */
package com.velrotra.rustbattle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.assets.AppState;
import app.assets.Assets;
import app.assets.Assets.StringKeys;
import app.assets.GameApp;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.dialogs.DialogBuy;
import com.velrotra.rustbattle.dialogs.DialogNotEnoughGold;
import com.velrotra.rustbattle.dialogs.DialogNotEnoughLevel;
import com.velrotra.rustbattle.dialogs.DialogShopExplanation;
import com.velrotra.rustbattle.stages.StageGame;
import com.velrotra.rustbattle.stages.StageHead;
import com.velrotra.rustbattle.stages.StageMenu;
import com.velrotra.rustbattle.stages.StageShop;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import var3d.net.center.BaseDialog;

/** The shop's cards, selecting and buying, driven through the running game. */
public class ShopTest extends GameHarness {

	@Test
	public void shopShowsCardsAndPlayerHeader() {
		// These puts are not flushed; they are read back from the same in-memory preferences.
		run(() -> {
			game.prefs.putInteger("level", 3);
			game.prefs.putInteger("exp", 30);
			game.prefs.putInteger("coin", 777);
		});
		openShop();
		label("You");
		label("Lv:3");
		// The exp label shows the stored exp over the amount that level 3 needs.
		label("30/" + AppState.experienceForLevel(3));
		assertTrue(call(() -> coinShows("777")));
		Button head = (Button) image(Assets.ImagePartAssets.headbg);
		assertTrue(call(() -> head.getChildren().first() instanceof Image));
		Array<Button> cards = cards();
		assertEquals(8, cards.size);
		run(() -> {
			for (int id = 0; id < 8; id++) {
				int[] row = game.priceTable[id];
				Array<Actor> parts = under(cards.get(id));
				boolean owned = row[0] == 0 || game.prefs.getBoolean("isHave" + id);
				// A price of 0 or a stored isHave flag makes a card read "owned"; otherwise it
				// shows the price followed by two spaces.
				assertTrue(hasLabel(parts, owned ? StringKeys.owned : row[0] + "  "));
				assertTrue(hasLabel(parts, game.format("level", row[4])));
				// count adds one for each actor whose region matches any of the five icons, so
				// this is their total across the card.
				assertEquals(5, count(parts, Assets.ImagePartAssets.icon_box, Assets.ImagePartAssets.icon_speed,
						Assets.ImagePartAssets.icon_att, Assets.ImagePartAssets.icon_safe, Assets.ImagePartAssets.icon_star));
				// magazine, speed, attack and defence bars, as the price table gives them
				float[] bars = {row[5] / 12f, row[1] / 6f, row[2] / 6f, row[3] / 6f};
				int b = 0;
				for (Actor a : parts)
					if (regionOf(a) == region(Assets.ImagePartAssets.level03))
						assertEquals(bars[b++], a.getScaleX(), 1e-4f);
				// Exactly four bars must be found, in drawing order: magazine, speed, attack,
				// defence.
				assertEquals(4, b);
			}
		});
	}

	@Test
	public void selectingOwnedOrFreeTankStoresItAndMovesFlag() {
		run(() -> game.prefs.putBoolean("isHave3", true)); // the day-7 check-in gift
		openShop();
		Array<Button> cards = cards();
		press(cards.get(3));
		assertEquals(3, (int) call(() -> game.prefs.getInteger("selectsnake")));
		// The flag is reparented onto the selected card, so its parent shows which card is
		// selected.
		assertSame(cards.get(3), flag().getParent());
		press(cards.get(0)); // free
		assertEquals(0, (int) call(() -> game.prefs.getInteger("selectsnake")));
		assertSame(cards.get(0), flag().getParent());
	}

	@Test
	public void buyingConfirmedStoresTankTakesPriceAndSelectsIt() {
		run(() -> {
			game.prefs.putInteger("level", 2);
			game.prefs.putInteger("coin", 1000);
		});
		openShop();
		Button card = cards().get(1); // Ranger, 300 coins, level 2
		press(card);
		BaseDialog buy = dialog(DialogBuy.class);
		// The buy dialog names the tank and its price.
		assertTrue(call(() -> hasLabel(under(buy), "300") && hasLabel(under(buy), "Ranger")));
		press(imageIn(buy, Assets.ImagePartAssets.xx)); // closing does not buy
		// closed waits only until that dialog instance has no parent, which means it was removed.
		closed(buy);
		assertFalse(call(() -> game.prefs.getBoolean("isHave1")));

		press(card);
		press(imageIn(dialog(DialogBuy.class), Assets.ImagePartAssets.btnbtn));
		closed(buy);
		assertTrue(call(() -> game.prefs.getBoolean("isHave1")));
		// The 300 paid leaves 1000 - 300 = 700.
		assertEquals(700, (int) call(() -> game.prefs.getInteger("coin")));
		assertEquals(1, (int) call(() -> game.prefs.getInteger("selectsnake")));
		assertSame(card, flag().getParent());
		assertTrue(call(() -> hasLabel(under(card), StringKeys.owned)));
		assertTrue(call(() -> coinShows("700")));
		// The success message appears as a label in the top layer, which may take a few frames.
		waitFor(() -> hasLabel(under(game.topLayer()), StringKeys.buysuccses));
	}

	@Test
	public void buyRuleChecksLevelBeforeCoinsAndFreeCoinsPayFifty() {
		run(() -> {
			game.prefs.putInteger("level", 0);
			game.prefs.putInteger("coin", 0);
		});
		openShop();
		Button card = cards().get(2); // 800 coins, level 4
		press(card);
		// At level 0 with 0 coins both checks fail, yet the level dialog is the one shown, so the
		// level is checked first.
		BaseDialog level = dialog(DialogNotEnoughLevel.class);
		assertTrue(call(() -> hasLabel(under(level), StringKeys.nolevel)));
		press(imageIn(level, Assets.ImagePartAssets.btnbtn));
		closed(level);

		// Level 4 equals the card's requirement, which moves the failure to the coin check.
		run(() -> game.prefs.putInteger("level", 4)); // the requirement itself is enough
		press(card);
		BaseDialog gold = dialog(DialogNotEnoughGold.class);
		press(imageIn(gold, Assets.ImagePartAssets.btnbtn)); // free coins: a watched video
		closed(gold);
		// The watched video adds 50 to the 0 stored coins.
		waitFor(() -> game.prefs.getInteger("coin") == 50);
		assertTrue(call(() -> coinShows("50")));
		// Free coins do not buy the tank: 50 is still short of 800.
		assertFalse(call(() -> game.prefs.getBoolean("isHave2")));
	}

	@Test
	public void helpIconOpensShopExplanation() {
		openShop();
		press(image(Assets.ImagePartAssets.icon_helpyou));
		BaseDialog help = dialog(DialogShopExplanation.class);
		for (String name : new String[]{StringKeys.clipcapacity, StringKeys.speedmax, StringKeys.attrack,
				StringKeys.defense, StringKeys.levelrequirement})
			assertTrue(name, call(() -> hasLabel(under(help), name)));
		press(imageIn(help, Assets.ImagePartAssets.xx));
		closed(help);
	}

	@Test
	public void plusRunsRewardedVideoForFiftyCoins() {
		run(() -> game.prefs.putInteger("coin", 10));
		openShop();
		press(image(Assets.ImagePartAssets.add));
		// The video adds 50 to the 10 stored coins, giving 60.
		waitFor(() -> game.prefs.getInteger("coin") == 60);
		assertTrue(call(() -> coinShows("60")));
		waitFor(() -> hasLabel(under(game.topLayer()), game.format(StringKeys.getcoin, 50)));
	}

	@Test
	public void backToMenuThenBattleUsesSelectedTankStats() {
		run(() -> game.prefs.putBoolean("isHave3", true));
		openShop();
		press(cards().get(3));
		press(image(Assets.ImagePartAssets.backhome));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
		press(image(Assets.ImagePartAssets.diannaoduizhan));
		waitFor(() -> game.getCurrentStage() instanceof StageGame && ((StageGame) game.getCurrentStage()).tank != null);
		int[] row = game.priceTable[3];
		run(() -> {
			StageGame battle = (StageGame) game.getCurrentStage();
			// The battle tank's top speed is the table's speed value plus 98; armor and magazine
			// come straight from the row.
			assertEquals(row[1] + 98, battle.tank.maxSpeed, 0);
			assertEquals(row[3], battle.tank.armor);
			assertEquals(row[5], battle.tank.magazineSize);
		});
	}

	@Test
	public void priceTableTakesCrlfAndRejectsMalformedLines() throws Exception {
		// A space before a number fails the integer parse, and a line with four fields fails on a
		// missing index.
		assertEquals(NumberFormatException.class, loadPrices("0,3,2,2,0,6\n300, 3,3,2,2,6\n"));
		assertEquals(ArrayIndexOutOfBoundsException.class, loadPrices("0,3,2,2,0,6\n300,3,3,2\n"));
		// CRLF line ends are accepted, and a seventh field is dropped, leaving the six-column rows
		// checked in loadPrices.
		assertEquals(null, loadPrices("0,3,2,2,0,6,9\r\n300,3,3,2,2,6\r\n"));
	}

	/**
	 * Runs GameApp's price parser on that text; returns what it threw (null if nothing), and
	 * checks a good file's rows. The game's own table is put back afterwards.
	 */
	private static Class<?> loadPrices(String text) throws Exception {
		File file = File.createTempFile("price", "");
		// The text is written as UTF-8 to a temp file, and the asset path points to that file
		// while the parser runs.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		String path = Assets.ShopAssets.price;
		int[][] table = game.priceTable;
		try {
			// The parser runs on the render thread through reflection; a throw comes back wrapped,
			// so its cause's class is returned instead.
			return call(() -> {
				Assets.ShopAssets.price = file.getAbsolutePath();
				Method load = GameApp.class.getDeclaredMethod("loadPriceTable");
				load.setAccessible(true);
				try {
					load.invoke(game);
				} catch (InvocationTargetException e) {
					return e.getCause().getClass();
				}
				assertArrayEquals(new int[][]{{0, 3, 2, 2, 0, 6}, {300, 3, 3, 2, 2, 6}}, game.priceTable);
				return null;
			});
		} finally {
			// The path and the table are put back even when the step failed, so later tests read
			// the game's own prices.
			Assets.ShopAssets.price = path;
			game.priceTable = table;
		}
	}

	/** The shop as a player reaches it: title Play (not the first launch) or the menu, then the shop panel. */
	private static void openShop() {
		run(() -> {
			game.prefs.putBoolean("notFirstLogin", true);
			game.prefs.flush();
		});
		// From the title, Play leads to the menu because notFirstLogin was just stored; from any
		// other stage, the menu is set directly.
		if (call(game::getCurrentStage) instanceof StageHead)
			press(image(StringKeys.playbtn));
		else
			run(() -> game.setStage(StageMenu.class));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
		// The quanqiupaiming image on the menu opens the shop stage.
		press(image(Assets.ImagePartAssets.quanqiupaiming));
		waitFor(() -> game.getCurrentStage() instanceof StageShop);
	}

	/** The eight tank cards, in id order. */
	private static Array<Button> cards() {
		return call(() -> {
			Array<Button> cards = new Array<Button>();
			// under lists actors in drawing order, so cards framed with skin_item_frame come out
			// in id order.
			for (Actor a : under(game.getCurrentStage().getRoot()))
				if (regionOf(a) == region(Assets.ImagePartAssets.skin_item_frame))
					cards.add((Button) a);
			return cards;
		});
	}

	/** The "combat" flag on the selected card. */
	private static Actor flag() {
		return image(Assets.ImagePartAssets.skin_item_flag);
	}

	/** Waits until the dialog is open and still, and returns it. */
	private static BaseDialog dialog(Class<? extends BaseDialog> type) {
		// Waits until the dialog is touchable and has no actions, the same test shown uses, so
		// presses land on a dialog that has stopped moving.
		waitFor(() -> {
			for (Actor a : game.getRootGroup().getChildren())
				if (type.isInstance(a) && a.isTouchable() && !a.hasActions())
					return true;
			return false;
		});
		return call(() -> {
			for (Actor a : game.getRootGroup().getChildren())
				if (type.isInstance(a))
					return (BaseDialog) a;
			return null;
		});
	}

	private static void closed(BaseDialog dialog) {
		waitFor(() -> dialog.getParent() == null);
	}

	private static Actor imageIn(Group group, String path) {
		Actor found = call(() -> {
			// Returns the first actor under the group that draws that region; the assert names the
			// path when none does.
			for (Actor a : under(group))
				if (regionOf(a) == region(path))
					return a;
			return null;
		});
		assertNotNull(path, found);
		return found;
	}

	/** Every actor under the group, depth first in drawing order. */
	private static Array<Actor> under(Group group) {
		Array<Actor> all = new Array<Actor>();
		// Pre-order walk: each actor is added before its children, so parents come ahead of what
		// they contain.
		for (int i = 0; i < group.getChildren().size; i++) {
			Actor a = group.getChildren().get(i);
			all.add(a);
			if (a instanceof Group)
				all.addAll(under((Group) a));
		}
		return all;
	}

	/** Whether the shop's coin label shows exactly that number. */
	private static boolean coinShows(String coins) {
		// An exact match avoids hitting labels that only contain the number, such as a price or
		// the exp text.
		for (Actor a : under(game.getCurrentStage().getRoot()))
			if (a instanceof Label && ((Label) a).getText().toString().equals(coins))
				return true;
		return false;
	}

	private static boolean hasLabel(Array<Actor> actors, String text) {
		// Matches on "contains", so a label holding a name with a prefix still counts.
		for (Actor a : actors)
			if (a instanceof Label && ((Label) a).getText().toString().contains(text))
				return true;
		return false;
	}

	private static int count(Array<Actor> actors, String... paths) {
		int n = 0;
		for (Actor a : actors)
			for (String path : paths)
				if (regionOf(a) == region(path))
					n++;
		return n;
	}

	private static TextureRegion region(String path) {
		return game.getTextureRegion(path);
	}
}
