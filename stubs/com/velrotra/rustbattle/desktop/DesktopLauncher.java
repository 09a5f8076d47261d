package com.velrotra.rustbattle.desktop;

import android.content.res.Resources;

import app.assets.GameApp;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import var3d.net.center.Dialog;
import var3d.net.center.DialogType;
import var3d.net.center.Game;
import var3d.net.center.Platform;
import var3d.net.center.font.FontParameters;

/**
 * Desktop stand-in for the phone (screen, GPU, touch): opens GameApp in a 1334x750 LWJGL3 window
 * and implements Platform for the desktop as BaseLauncher does for Android. Strings come from
 * src/main/res/values/strings.xml, text pixmaps are drawn with AWT, a rewarded video is reported as
 * watched and a share as done; what BaseLauncher leaves empty is empty here. It starts TimeServer
 * and points Game.timeServer at it. Run from the project root.
 */
public class DesktopLauncher implements Platform {
	private static final String STRINGS = "src/main/res/values/strings.xml";
	private static final String MANIFEST = "src/main/AndroidManifest.xml";

	public final TimeServer timeServer = new TimeServer();

	public GameApp game;

	/**
	 * What ended the game's thread started by start(), if it failed.
	 */
	public volatile Throwable failure;

	private final CountDownLatch started = new CountDownLatch(1);

	private Thread thread;

	private final Map<String, String> strings = readStrings();

	private final Rectangle safeArea = new Rectangle();

	public static void main(String[] args) throws Exception {
		new DesktopLauncher().run(new Lwjgl3ApplicationConfiguration());
	}

	/**
	 * Starts the game in this process on a thread of its own (Lwjgl3Application's constructor runs
	 * the render loop until the app exits) and returns after the game's create() and first frame.
	 * Preferences are kept in the absolute directory given.
	 */
	public static DesktopLauncher start(String preferencesDirectory) throws InterruptedException {
		DesktopLauncher launcher = new DesktopLauncher();
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setPreferencesConfig(preferencesDirectory, Files.FileType.Absolute);
		launcher.thread = new Thread(() -> {
			try {
				launcher.run(config);
			} catch (Throwable t) {
				launcher.failure = t;
			} finally {
				launcher.started.countDown();
			}
		}, "DesktopLauncher");
		launcher.thread.start();
		launcher.started.await();
		if (launcher.failure != null)
			throw new IllegalStateException("The game did not start", launcher.failure);
		return launcher;
	}

	/**
	 * Ends the render loop and waits until the game is disposed and the time server stopped.
	 */
	public void stop() throws Exception {
		Gdx.app.exit();
		thread.join();
	}

	private void run(Lwjgl3ApplicationConfiguration config) throws Exception {
		// AWT only draws text into images here, so it needs no display.
		System.setProperty("java.awt.headless", "true");
		timeServer.start();
		Game.timeServer = timeServer.getUrl();
		config.setWindowedMode(1334, 750);
		config.setWindowListener(new Lwjgl3WindowAdapter() {
			@Override
			public void created(Lwjgl3Window window) {
				// Runs on the render thread after the game's create().
				window.postRunnable(started::countDown);
			}
		});
		new Lwjgl3Application(game = new GameApp(this), config);
		// The render loop has ended: the window is closed.
		timeServer.stop();
	}

	private static Map<String, String> readStrings() {
		Map<String, String> strings = new HashMap<String, String>();
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(STRINGS))
					.getElementsByTagName("string");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				strings.put(e.getAttribute("name"), unescape(e.getTextContent()));
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + STRINGS, e);
		}
		return strings;
	}

	/**
	 * Reads a string resource as Android does: \-escapes (\n, \t, \', \" ...), "quoted" parts kept
	 * as they are, other runs of whitespace as one space, none at either end.
	 */
	private static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		boolean quoted = false, space = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				continue;
			}
			if (!quoted && Character.isWhitespace(c)) {
				space = true;
				continue;
			}
			if (space && b.length() > 0)
				b.append(' ');
			space = false;
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
			}
			b.append(c);
		}
		return b.toString();
	}

	@Override
	public String getString(String key) {
		String value = strings.get(key);
		// An unknown key throws Resources.NotFoundException, as on Android.
		if (value == null)
			throw new Resources.NotFoundException("String resource name " + key);
		return value;
	}

	@Override
	public String getVersionName() {
		// Returns the app's version name, or an empty string if the manifest cannot be read.
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(MANIFEST))
					.getDocumentElement().getAttribute("android:versionName");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static java.awt.Color toAwt(Color color) {
		return new java.awt.Color(color.r, color.g, color.b, color.a);
	}

	@Override
	public Pixmap createPixmap(String text, FontParameters parameters) {
		// FontParameters has no setters for bold, antialias (underline) or shadow (strike-through),
		// so BaseLauncher's uses of them are left out.
		Font font = new Font(Font.SANS_SERIF, Font.PLAIN, parameters.getFontSize());
		FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);

		int width = fm.stringWidth(text);
		int height = fm.getAscent() + fm.getDescent();

		// Empty text measures zero wide, so a fontSize square is used instead.
		if (width == 0) {
			width = height = parameters.getFontSize();
		}

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The baseline at the ascent keeps the tops of the glyphs at y=0.
		Shape glyphs = font.createGlyphVector(g.getFontRenderContext(), text).getOutline(0, fm.getAscent());

		// The outline is stroked (and filled) first, and the fill below is drawn over it.
		if (parameters.getOutlineColor() != null) {
			g.setColor(toAwt(parameters.getOutlineColor()));
			g.setStroke(new BasicStroke(parameters.getBorderWidth()));
			g.draw(glyphs);
			g.fill(glyphs);
		}
		g.setColor(toAwt(parameters.getFontColor()));
		g.fill(glyphs);
		g.dispose();

		Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		pixmap.setBlending(Pixmap.Blending.None);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int argb = image.getRGB(x, y);
				pixmap.drawPixel(x, y, argb << 8 | argb >>> 24);
			}
		}
		return pixmap;
	}

	// A rewarded video counts as watched: params[0] runs on the render thread.
	@Override
	public void log(String type, Object... params) {
		if (type.equals("rewardedVideo")) {
			Gdx.app.postRunnable((Runnable) params[0]);
		}
	}

	// The share counts as done: success runs on the render thread.
	@Override
	public void upload(String subject, String head, String body, byte[] attachment, Runnable success, Runnable fail) {
		Gdx.app.postRunnable(success);
	}

	@Override
	public void openUrl(String url) {
		Gdx.net.openURI("https://www.novaworks.example");
	}

	@Override
	public Rectangle getSafeArea() {
		return safeArea;
	}

	@Override
	public Vector2 getTouchPosition() {
		return new Vector2(Gdx.input.getX(), Gdx.input.getY());
	}

	@Override
	public Pixmap loadPixmap(String name) {
		return null;
	}

	@Override
	public void openDialog(Dialog dialog, Dialog.Callback callback) {
	}

	@Override
	public void addActor(Actor actor) {
	}

	@Override
	public void saveValue(String key, int value) {
	}

	@Override
	public void showDialog(DialogType type) {
	}

	@Override
	public void showScreen(DialogType type) {
	}

	@Override
	public void showAd(Game game) {
	}

	@Override
	public void logEvent(String... params) {
	}

	@Override
	public void onPause2() {
	}

	@Override
	public void hideAd() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void showLoading() {
	}

	@Override
	public void hideLoading() {
	}

	@Override
	public void create() {
	}

	@Override
	public void clearCache() {
	}

	@Override
	public void setOnscreenKeyboardVisible(boolean visible) {
	}

	@Override
	public void keyDown(int keyCode) {
	}

	@Override
	public void keyUp(int keyCode) {
	}
}
