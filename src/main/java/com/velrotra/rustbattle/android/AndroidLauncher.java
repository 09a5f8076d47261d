/*
 * Android entry point that starts the libGDX game and connects it to Unity Ads and the system
 * settings screen. onCreate builds the game with this launcher passed in, then initializes Unity
 * Ads with this class as the listener, so the ad callbacks below arrive here. A rewarded request
 * from the game stores its success callback in rewardedCallback. onUnityAdsFinish later hands that
 * callback to the game thread, but only for a completed view of the rewardedVideo placement.
 */
package com.velrotra.rustbattle.android;

import app.assets.GameApp;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import var3d.net.center.DialogType;
import var3d.net.center.launcher.BaseLauncher;

public class AndroidLauncher extends BaseLauncher implements IUnityAdsListener{

    private Runnable rewardedCallback;
    private Boolean testMode = false;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        initialize (new GameApp (this), config);

        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", this, testMode);
    }

    // Shows a rewarded video; params[0] runs after a completed view, params[1] when no ad is ready
    @Override
    public void log(String type, Object... params) {
        if (type.equals("rewardedVideo")) {
            if (UnityAds.isReady("rewardedVideo")) {
                // Each request overwrites the field, so only the most recent callback can be
                // rewarded.
                rewardedCallback = (Runnable) params[0];
                UnityAds.show(this, "rewardedVideo");
            } else {
                // 播放失败
                ((Runnable) params[1]).run();
            }
        }
    }

    @Override
    public void onUnityAdsReady(String s) {

    }

    @Override
    public void onUnityAdsStart(String s) {

    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        // A skipped or errored finish runs neither of the game's callbacks; params[1] fires only
        // when no ad was ready.
        if (s.equals("rewardedVideo")) {
            // Gdx.app.postRunnable runs the callback on the libGDX render thread rather than on
            // the ad SDK's callback thread.
            if (finishState == UnityAds.FinishState.COMPLETED) {
                // 播放完成，通知奖励
                Gdx.app.postRunnable(rewardedCallback);
            }
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

    }

    @Override
    public void openUrl(String url) {
        Gdx.net.openURI("https://www.novaworks.example");
    }

    @Override
    public void hideLoading() {
        if (UnityAds.isReady("video")) {
            UnityAds.show(this, "video");
        }
    }

    @Override
    public void showScreen(DialogType type) {
        // Other dialog types are ignored here.
        if (type == DialogType.NETWORK_SETTINGS) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
}
