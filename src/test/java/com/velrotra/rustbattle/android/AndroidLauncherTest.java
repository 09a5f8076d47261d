/*
 * Starts the launcher activity through Robolectric's setup and checks what its creation wires up:
 * Gdx.app, the GameApp listener and its platform, and the ad service.
 */
package com.velrotra.rustbattle.android;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.unity3d.ads.UnityAds;

import app.assets.GameApp;

import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {

	@Test
	public void onCreateStartsGameAppWithTheLauncherAsPlatform() {
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		assertSame(launcher, Gdx.app);
		assertTrue(launcher.getApplicationListener() instanceof GameApp);
		assertSame(launcher, ((GameApp) launcher.getApplicationListener()).platform);
		// isReady holds only after initialize received a non-null listener, so creation must have
		// registered one.
		assertTrue(UnityAds.isReady("rewardedVideo"));
	}
}
