/*
 * Each test starts from a freshly created and resumed launcher, drives one platform call, and
 * reads its effects through Robolectric shadows: started intents, soft-input state, focus and UI
 * flags. Callbacks are recorded by name in ran, so a test checks both which ran and in what order.
 */
package com.velrotra.rustbattle.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import var3d.net.center.Game;
import var3d.net.center.font.FontParameters;

/**
 * The launcher's platform calls and the network settings on a launcher started through onCreate. The launcher package
 * is instrumented so that its System.currentTimeMillis reads Robolectric's clock; native graphics
 * give Paint real text metrics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowAndroidGraphics.class,
		instrumentedPackages = {"com.badlogic.gdx.backends.android", "var3d.net.center.launcher"})
public class LauncherJobsTest {

	private ActivityController<AndroidLauncher> controller;
	private AndroidLauncher launcher;
	// Names of callbacks in the order they ran; JUnit makes a new instance per test, so the list
	// starts empty each time.
	private final List<String> ran = new ArrayList<>();

	@Before
	public void start() {
		// setup takes the activity through create, start and resume, so the game is already wired
		// before each test.
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		launcher = controller.get();
	}

	private Runnable mark(String name) {
		return () -> ran.add(name);
	}

	// Stands for leaving the app for millis: the launcher sees the pause and resume around a clock
	// jump of exactly that size.
	private void awayFor(long millis) {
		controller.pause();
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		controller.resume();
	}

	@Test
	public void rewardedVideoPostsOkWhenWatchedAndRunsFailWhenNoAdIsReady() {
		Runnable ok = mark("ok");
		// With the listener registered at creation, ok is queued on the launcher's runnables
		// rather than run, and fail is not called.
		launcher.log("rewardedVideo", ok, mark("fail"));
		assertTrue(launcher.getRunnables().contains(ok, true));
		assertEquals(List.of(), ran);

		UnityAds.initialize(launcher, "YOUR_UNITY_GAME_ID", null, false); // the ad service not ready
		// Cleared so the size check below shows that the not-ready path posts nothing.
		launcher.getRunnables().clear();
		launcher.log("rewardedVideo", ok, mark("fail"));
		// fail runs at once instead of being posted.
		assertEquals(List.of("fail"), ran);
		assertEquals(0, launcher.getRunnables().size);
	}

	@Test
	public void hideLoadingShowsTheVideoPlacement() {
		UnityAds.initialize(launcher, "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {
			public void onUnityAdsReady(String placementId) {
			}

			public void onUnityAdsStart(String placementId) {
				ran.add(placementId);
			}

			public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
			}

			public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
			}
		}, false);
		launcher.hideLoading();
		assertEquals(List.of("video"), ran);
	}

	@Test
	public void shareOpensAChooserAndItsReturnTimeChoosesTheCallback() {
		// Head and body are concatenated as given, so the space in the expected text comes from
		// head.
		launcher.upload("Subject", "Head ", "body", null, mark("normal"), mark("failed"));
		Intent chooser = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Head body", send.getStringExtra(Intent.EXTRA_TEXT));
		// Being away 10000 ms counts as a completed share and runs the success callback.
		awayFor(10000);
		assertEquals(List.of("normal"), ran);

		launcher.upload("Subject", "Head ", "body", null, mark("normal"), mark("failed"));
		// 9999 ms, one short of that, runs failed instead, so the boundary is at 10000 ms.
		awayFor(9999);
		assertEquals(List.of("normal", "failed"), ran);
		awayFor(60000);
		assertEquals(List.of("normal", "failed"), ran);
	}

	@Test
	public void openUrlOpensTheStudioAddress() {
		// The address passed in is not the one opened: the intent carries a fixed one.
		launcher.openUrl("https://elsewhere.example");
		Intent view = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.novaworks.example", view.getDataString());
	}

	@Test
	public void openNetworkSettingsStartsTheWirelessSettings() {
		((Game) launcher.getApplicationListener()).openNetworkSettings();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
	}

	@Test
	public void getStringReadsTheStringResource() {
		assertEquals("OK", launcher.getString("ok"));
		assertThrows(Resources.NotFoundException.class, () -> launcher.getString("no_such_key"));
	}

	@Test
	public void createPixmapDrawsTheTextAtItsMeasuredSize() {
		// The expected size comes from a Paint of the same text size: the width is measureText
		// truncated, and the height is descent minus ascent, where ascent is negative.
		FontParameters plain = new FontParameters(30);
		FontParameters outlined = new FontParameters(30);
		outlined.setOutlineColor(Color.BLACK);
		Paint paint = new Paint();
		paint.setTextSize(30);
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (FontParameters parameters : new FontParameters[] {plain, outlined}) {
			Pixmap pixmap = launcher.createPixmap("Tank", parameters);
			assertEquals((int) paint.measureText("Tank"), pixmap.getWidth());
			assertEquals((int) (fm.descent - fm.ascent), pixmap.getHeight());
			// Both pixmaps contain pure white pixels, and only the outlined one contains pure
			// black.
			assertTrue(holds(pixmap, Color.WHITE));
			assertEquals(parameters == outlined, holds(pixmap, Color.BLACK));
		}
		// Empty text measures zero wide, so the pixmap falls back to a square of the font size, 30
		// by 30.
		Pixmap empty = launcher.createPixmap("", plain);
		assertEquals(30, empty.getWidth());
		assertEquals(30, empty.getHeight());
	}

	// Compares the exact RGBA8888 value, so antialiased edge pixels never count, and it stops at
	// the first hit.
	private static boolean holds(Pixmap pixmap, Color color) {
		for (int x = 0; x < pixmap.getWidth(); x++)
			for (int y = 0; y < pixmap.getHeight(); y++)
				if (pixmap.getPixel(x, y) == Color.rgba8888(color))
					return true;
		return false;
	}

	@Test
	public void getVersionNameIsTheManifestVersionName() {
		assertEquals("1.0", launcher.getVersionName());
	}

	@Test
	public void touchPositionAndKeyboardGoThroughTheGlView() {
		// The event goes to the GL view, not the activity, and the launcher must report the same x
		// and y, 120 and 45.
		View gl = ((AndroidGraphics) launcher.getGraphics()).getView();
		long now = SystemClock.uptimeMillis();
		gl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 45, 0));
		assertEquals(new Vector2(120, 45), launcher.getTouchPosition());

		InputMethodManager keyboard = (InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
		launcher.setOnscreenKeyboardVisible(true);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		launcher.setOnscreenKeyboardVisible(false);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void createSetsImmersiveModeAndResumeFocusesTheGlView() {
		// Masked so that other UI flags set on the decor view don't affect the check.
		int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
		assertEquals(immersive, launcher.getWindow().getDecorView().getSystemUiVisibility() & immersive);
		View gl = ((AndroidGraphics) launcher.getGraphics()).getView();
		EditText other = new EditText(launcher);
		launcher.addContentView(other, new ViewGroup.LayoutParams(10, 10));
		assertTrue(other.requestFocus());
		assertFalse(gl.isFocused());
		// A pause and resume with no time passing is enough to give the GL view focus back.
		awayFor(0);
		assertTrue(gl.isFocused());
	}
}
