/*
 * Presses each main-menu control the way a player would and checks the stage, dialog, stored
 * preference or opened page that follows. The class setup swaps Gdx.net for a recording proxy and
 * stores a returning player's profile. Before each test, open dialogs are hidden or the menu is
 * set again, so every test starts from a bare menu. Some tests point Game.timeServer at loopback
 * addresses, or swap Gdx.app, and restore the original in a finally block.
 */
package com.velrotra.rustbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.assets.AppState;
import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.ModelAssets;
import app.assets.Assets.StringKeys;
import app.assets.Assets.TextAssets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.velrotra.rustbattle.dialogs.DialogAbout;
import com.velrotra.rustbattle.dialogs.DialogEmoji;
import com.velrotra.rustbattle.dialogs.DialogFindRoom;
import com.velrotra.rustbattle.dialogs.DialogGetCoin;
import com.velrotra.rustbattle.dialogs.DialogNotNetWork;
import com.velrotra.rustbattle.dialogs.DialogPropsExplanation;
import com.velrotra.rustbattle.dialogs.DialogSet;
import com.velrotra.rustbattle.stages.StageGame;
import com.velrotra.rustbattle.stages.StageHelpMenu;
import com.velrotra.rustbattle.stages.StageMenu;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import var3d.net.center.BaseDialog;
import var3d.net.center.Game;

/** What the main menu's buttons do, each pressed as a player does. */
public class MenuTest extends GameHarness {
	/** The URIs the game asked the browser to open (Gdx.net.openURI is recorded, not run). */
	static final List<String> opened = new Vector<String>();

	@BeforeClass
	public static void openMenu() {
		run(() -> {
			Net net = Gdx.net;
			// Only openURI is intercepted: the URI is added to opened, and add's true stands in
			// for openURI's boolean result. Every other call goes on to the real Net.
			Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class},
					(p, m, a) -> m.getName().equals("openURI") ? opened.add((String) a[0]) : m.invoke(net, a));
			// a later launch with a stored nickname, level, exp and coins
			game.prefs.putBoolean("notFirstLogin", true).putString("nicname", "Tester").putInteger("level", 3)
					.putInteger("exp", 30).putInteger("coin", 100).flush();
		});
		press(image(StringKeys.playbtn));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
	}

	@Before
	public void backToMenu() {
		run(() -> {
			if (game.getCurrentStage() instanceof StageMenu)
				game.hideAllDialogs();
			else
				game.setStage(StageMenu.class);
		});
		// Hiding dialogs may animate them out, so the wait lasts until the root group, which holds
		// the dialogs, has no children at all.
		waitFor(() -> !game.getRootGroup().hasChildren());
	}

	@Test
	public void rankedSearchStartsRankedBattle() {
		press(call(() -> ((StageMenu) game.getCurrentStage()).img_paiweisai));
		// The find-room dialog must appear, and be still, before the battle stage replaces the
		// menu.
		waitFor(() -> shown(DialogFindRoom.class));
		label(StringKeys.findroom);
		waitFor(() -> game.getCurrentStage() instanceof StageGame);
		// Index 2 marks the ranked mode, as set by the search path.
		assertEquals(2, AppState.selectedIndex);
		// mode 2 shows the latency of the game's own probe
		await(a -> a instanceof Label && ((Label) a).getText().toString().matches("\\d+ms"));
	}

	@Test
	public void rankedSearchWithoutNetworkOffersNoNetworkDialog() {
		String server = Game.timeServer;
		// Points the time server at loopback port 1, where this test expects the search to fail
		// and open the no-network dialog.
		Game.timeServer = "http://127.0.0.1:1";
		try {
			press(call(() -> ((StageMenu) game.getCurrentStage()).img_paiweisai));
			// The search dialog must be gone by the time the no-network dialog is still, so the
			// two dialogs never both stay open.
			waitFor(() -> shown(DialogNotNetWork.class) && !shown(DialogFindRoom.class));
		} finally {
			Game.timeServer = server;
		}
		label(game.format("notnetwork", StringKeys.computerbattle));
		press(label(StringKeys.setnetwork));
		// The set-network button leaves the dialog open; only the close image below dismisses it.
		assertTrue(call(() -> shown(DialogNotNetWork.class)));
		press(image(ImagePartAssets.xx));
		waitFor(() -> !game.getRootGroup().hasChildren());
		assertTrue(call(() -> game.getCurrentStage() instanceof StageMenu));
	}

	@Test
	public void closingTheRoomSearchCancelsIt() throws Exception {
		String server = Game.timeServer;
		// a server that takes the connection but never answers: the search fails after 2 s
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Game.timeServer = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			press(call(() -> ((StageMenu) game.getCurrentStage()).img_paiweisai));
			waitFor(() -> shown(DialogFindRoom.class));
			press(image(ImagePartAssets.xx));
			// Three seconds outlasts the 2 s failure, so a late failure after closing would have
			// shown a dialog, and the checks below would catch it.
			idle(3000);
		} finally {
			Game.timeServer = server;
		}
		assertFalse(call(() -> game.getRootGroup().hasChildren()));
		assertTrue(call(() -> game.getCurrentStage() instanceof StageMenu));
	}

	@Test
	public void computerBattleStartsModeOne() {
		press(image(ImagePartAssets.diannaoduizhan));
		waitFor(() -> game.getCurrentStage() instanceof StageGame);
		assertEquals(1, AppState.selectedIndex);
		// In mode 1 the opponent label reads the cpu text followed by 1.
		await(a -> a instanceof Label && ((Label) a).getText().toString().equals(StringKeys.cpu + "1"));
	}

	@Test
	public void tutorialMenuGuidesAboutRewardAndBack() {
		press(image(ImagePartAssets.xinshoujiaocheng));
		waitFor(() -> game.getCurrentStage() instanceof StageHelpMenu);

		press(image(ImagePartAssets.helpmenu2));
		waitFor(() -> shown(DialogPropsExplanation.class));
		label(StringKeys.name + StringKeys.bananapeel);
		label(StringKeys.name + StringKeys.drone);
		press(image(ImagePartAssets.xx));
		waitFor(() -> !game.getRootGroup().hasChildren());

		int coin = call(() -> game.prefs.getInteger("coin"));
		press(image(ImagePartAssets.helpmenu0));
		waitFor(() -> shown(DialogAbout.class));
		// The version line joins the text key and the game's version with a full-width colon.
		label(StringKeys.version + "：" + call(() -> game.getVersion()));
		// the player scrolls to the programmer credit and taps it ten times
		Label programmer = label(StringKeys.programmer);
		// The press touches the label's centre, so the credit is first scrolled into view;
		// updateVisualScroll jumps there at once.
		run(() -> {
			ScrollPane pane = (ScrollPane) programmer.getParent().getParent();
			pane.scrollTo(programmer.getX(), programmer.getY(), programmer.getWidth(), programmer.getHeight(), false, true);
			pane.updateVisualScroll();
		});
		for (int i = 0; i < 10; i++)
			press(programmer);
		waitFor(() -> shown(DialogGetCoin.class));
		label("200");
		assertEquals(coin + 200, (int) call(() -> game.prefs.getInteger("coin")));
		assertTrue(call(() -> game.prefs.getBoolean("receivedrewards")));
		run(() -> game.hideAllDialogs());
		waitFor(() -> !game.getRootGroup().hasChildren());

		press(image(ImagePartAssets.backhome));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
	}

	@Test
	public void basicTeachingStartsTutorialBattle() {
		press(image(ImagePartAssets.xinshoujiaocheng));
		waitFor(() -> game.getCurrentStage() instanceof StageHelpMenu);
		// Setting index 1 first proves that the basic-teaching entry itself sets index 0.
		AppState.selectedIndex = 1;
		press(image(ImagePartAssets.helpmenu1));
		waitFor(() -> game.getCurrentStage() instanceof StageGame);
		assertEquals(0, AppState.selectedIndex);
		// its skip button leaves for the menu and takes the tutorial's top-layer actors with it
		press(label(StringKeys.quithelp));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu && !game.topLayer().hasChildren());
	}

	@Test
	public void battleLeftBeforeItsFirstFrameReturnsToMenu() throws Exception {
		// left as the skip button leaves, before any ray is cast or the grass is planted (0.1 s)
		run(() -> {
			// Both stage changes run in one render-thread step, so no frame of the battle is drawn
			// before it is left.
			AppState.selectedIndex = 1;
			game.setStage(StageGame.class);
			game.setStage(StageMenu.class);
		});
		// 300 ms is longer than the 0.1 s delay after which the battle would cast rays or plant
		// grass; a render-thread crash in that time would fail the next call.
		idle(300);
		assertTrue(call(() -> game.getCurrentStage() instanceof StageMenu));
	}

	@Test
	public void plusGivesFiftyCoinsForVideo() {
		// The desktop stand-in always reports a watched video, so the adnoloading path is not reachable.
		int coin = call(() -> game.prefs.getInteger("coin"));
		press(image(ImagePartAssets.add));
		waitFor(() -> game.prefs.getInteger("coin") == coin + 50);
		label(game.format(StringKeys.getcoin, 50));
		// The coin label shows only the number, so an exact match is needed; "contains" would also
		// match other labels.
		labelIs("" + (coin + 50));
	}

	@Test
	public void chosenEmojiIsStoredAndShownInMenu() {
		press(image(ImagePartAssets.headbg));
		waitFor(() -> shown(DialogEmoji.class));
		// the preview and the 11x5 grid
		assertEquals(1 + 55, (int) call(() -> {
			int n = 0;
			for (Actor a : dialog(DialogEmoji.class).getChildren())
				if (a instanceof Button)
					n++;
			return n;
		}));
		// the last button of the 11x5 grid shows line 55 of the emoji list
		Button last = (Button) image(ImagePartAssets.headbg);
		Drawable chosen = call(() -> ((Image) last.getChildren().peek()).getDrawable());
		press(last);
		assertEquals(Gdx.files.internal(TextAssets.emojis).readString().split("\n")[54], call(() -> game.prefs.getString("avatar")));
		press(image(ImagePartAssets.xx));
		waitFor(() -> !game.getRootGroup().hasChildren());
		Button head = (Button) image(ImagePartAssets.headbg);
		// After the dialog closes, the menu's head button must show the very same drawable.
		assertSame(chosen, call(() -> ((Image) head.getChildren().peek()).getDrawable()));
	}

	@Test
	public void headerShowsStoredLevelExpCoinsAndNickname() {
		run(() -> game.prefs.putInteger("level", 4).putInteger("exp", 60).putInteger("coin", 321).flush());
		// the header is read again when the menu comes back
		press(image(ImagePartAssets.xinshoujiaocheng));
		waitFor(() -> game.getCurrentStage() instanceof StageHelpMenu);
		press(image(ImagePartAssets.backhome));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
		label("Tester");
		label("Lv:4");
		label("60/260");
		labelIs("321");
		// The bar is scaled by exp over the needed amount: 60 / 260 ≈ 0.2308.
		assertEquals(60f / 260, image(ImagePartAssets.level02).getScaleX(), 1e-6);
	}

	@Test
	public void settingsStoreEveryBoxAndShowItAgain() {
		String[] keys = {"isshadow", "issound", "ismusic", "ishabitleft", "istrackmark", "isautokill", "ishd"};
		String[] texts = {StringKeys.shadow, StringKeys.sound, StringKeys.music, StringKeys.habit, StringKeys.trackmark,
				StringKeys.autokill, StringKeys.highdefinition};
		press(image(ImagePartAssets.set));
		waitFor(() -> shown(DialogSet.class));
		for (int i = 0; i < keys.length; i++) {
			CheckBox box = (CheckBox) label(texts[i]).getParent();
			assertTrue(keys[i], box.isChecked());
			press(box);
			String key = keys[i];
			// Reading with a default of true means a box that stored nothing still fails; only a
			// stored false passes.
			assertFalse(key, call(() -> game.prefs.getBoolean(key, true)));
		}
		assertFalse(call(() -> game.isSoundOn() || game.isMusicOn()));
		// With high definition off, the model's diffuse texture must be the mini model's texture.
		assertSame(call(() -> game.getTextureRegion(ModelAssets.model_mini).getTexture()), diffuse());
		press(image(ImagePartAssets.xx));
		waitFor(() -> !game.getRootGroup().hasChildren());

		press(image(ImagePartAssets.set));
		waitFor(() -> shown(DialogSet.class));
		for (String text : texts)
			assertFalse(text, ((CheckBox) label(text).getParent()).isChecked());
		press(label(StringKeys.highdefinition).getParent());
		assertTrue(call(() -> game.prefs.getBoolean("ishd")));
		// Checking the box again stores true and swaps the model back to the full texture.
		assertSame(call(() -> game.getTextureRegion(ModelAssets.model_png).getTexture()), diffuse());
	}

	@Test
	public void rankPanelShowsSampleAndRecordsAchievement() {
		// With no stored list, the desktop sample leaderboard is shown, which includes these two
		// entries.
		label("Nova");
		label("9559");
		press(call(() -> ((StageMenu) game.getCurrentStage()).img_rankbg));
		// A press on the rank panel records achievement 1 as 1.
		assertEquals(1, (int) call(() -> game.prefs.getInteger("achieve1")));
	}

	@Test
	public void resumeShowsAStoredLeaderboardOfFewerThanEightLines() {
		StageMenu menu = call(() -> (StageMenu) game.getCurrentStage());
		run(() -> {
			// The stored list is read where the desktop sample does not replace it.
			Application app = Gdx.app;
			// Reporting Android from getType takes the path that reads the stored list; every
			// other Application call goes to the real one.
			Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
					(p, m, a) -> m.getName().equals("getType") ? Application.ApplicationType.Android : m.invoke(app, a));
			try {
				// Two lines, the second without a score, check both a short list and a line
				// missing its number.
				game.prefs.putString("players", "Rex,700\nZed").flush();
				menu.resume();
			} finally {
				// Both are restored inside the same render-thread step, right after resume has
				// read the list.
				Gdx.app = app;
				game.prefs.remove("players");
			}
		});
		label("Rex");
		label("700");
		label("Zed");
		// A second resume, now with the real app type and no stored list, puts the menu back to
		// its usual leaderboard.
		run(menu::resume);
	}

	@Test
	public void moreGamesOpensTheirPages() {
		opened.clear();
		// the title area of the mirrored panel, then the first game tile
		tap(find(a -> a.getScaleX() < 0), 0.5f, 0.95f);
		press(image("ad/game0.png"));
		// The panel's title and the first tile each open one page, in this order.
		assertEquals(List.of("https://www.novaworks.example", "https://itunes.apple.com/cn/app/id000000001"), opened);
	}

	@Test
	public void shareRewardsFirstShareOfTheDayOnly() {
		int coin = call(() -> game.prefs.getInteger("coin"));
		// achieve3 counts shares that paid a reward.
		int achieve3 = call(() -> game.prefs.getInteger("achieve3"));
		Calendar now = Calendar.getInstance();
		press(call(() -> ((StageMenu) game.getCurrentStage()).btn_share));
		label(StringKeys.sharesucces);
		assertEquals(coin + 10, (int) call(() -> game.prefs.getInteger("coin")));
		assertEquals(achieve3 + 1, (int) call(() -> game.prefs.getInteger("achieve3")));
		// The stored day uses the same year * 1000 + day-of-year encoding that the rules test
		// writes.
		assertEquals(now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR), (int) call(() -> game.prefs.getInteger("prefDay_share")));

		press(call(() -> ((StageMenu) game.getCurrentStage()).btn_share));
		// A second share on the same day shows a different message and leaves coins and the
		// achievement unchanged.
		label(StringKeys.sharesuccesbut);
		assertEquals(coin + 10, (int) call(() -> game.prefs.getInteger("coin")));
		assertEquals(achieve3 + 1, (int) call(() -> game.prefs.getInteger("achieve3")));
	}

	@Test
	public void privacyPolicyOpensItsPage() {
		opened.clear();
		press(label(StringKeys.privacypolicy));
		assertEquals(List.of("https://www.studio.example/privacy-policy.html"), opened);
	}

	@Test
	public void signalIconColoursFollowTheProbe() {
		Actor wifi = image(ImagePartAssets.wifi);
		// waitLong is used because the menu's probe runs only every 5 s; green needs a working
		// time server.
		waitLong(() -> wifi.getColor().equals(Color.GREEN));
		String server = Game.timeServer;
		Game.timeServer = "http://127.0.0.1:1";
		try {
			// With the time server at a dead loopback port, the next probe turns the icon red.
			waitLong(() -> wifi.getColor().equals(Color.RED));
		} finally {
			Game.timeServer = server;
		}
	}

	/**
	 * Returns the first dialog of that type in the root group, or null; it must run on the render
	 * thread.
	 */
	private static BaseDialog dialog(Class<? extends BaseDialog> type) {
		for (Actor a : game.getRootGroup().getChildren())
			if (type.isInstance(a))
				return (BaseDialog) a;
		return null;
	}

	/** The label showing exactly that text (the coin label shows the number alone). */
	private static void labelIs(String text) {
		if (find(a -> a instanceof Label && ((Label) a).getText().toString().equals(text)) == null)
			fail("no label shows exactly " + text);
	}

	private static Object diffuse() {
		// Returns the texture behind the diffuse attribute of the model's first material, which
		// the settings test compares by identity.
		return call(() -> ((TextureAttribute) game.getModel(ModelAssets.model).materials.first().get(TextureAttribute.Diffuse)).textureDescription.texture);
	}

	/** Touches the actor down and up at a point given as fractions of its size. */
	private static void tap(Actor actor, float fx, float fy) {
		// Works like GameHarness.press, but touches a chosen point instead of the centre: local
		// point to stage, then to screen, then down and up through the game's input.
		run(() -> {
			Vector2 c = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fx, actor.getHeight() * fy));
			actor.getStage().stageToScreenCoordinates(c);
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown((int) c.x, (int) c.y, 0, 0);
			input.touchUp((int) c.x, (int) c.y, 0, 0);
		});
	}
}
