package com.unity3d.ads;

import android.app.Activity;

/**
 * Stand-in for the Unity Ads SDK (an ad service), with only the members AndroidLauncher calls.
 * initialize keeps the listener, isReady is true once initialised, and show reports the start and
 * a completed finish of the ad to that listener.
 */
public class UnityAds {
	public enum FinishState {
		COMPLETED, SKIPPED, ERROR
	}

	public enum UnityAdsError {
	}

	private static IUnityAdsListener listener;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
		UnityAds.listener = listener;
	}

	public static boolean isReady(String placementId) {
		return listener != null;
	}

	public static void show(Activity activity, String placementId) {
		listener.onUnityAdsStart(placementId);
		listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
	}
}
