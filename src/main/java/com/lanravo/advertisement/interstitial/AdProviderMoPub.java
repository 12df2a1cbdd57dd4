/*
 * Keeps at most one interstitial, in a static field: each display call destroys and drops the
 * previous one, then builds a new one for the given unit, attaches the caller's listener and
 * starts loading it.
 */
package com.lanravo.advertisement.interstitial;

import android.app.Activity;

import com.lanravo.mopub.mobileads.MoPubInterstitial;

/**
 * Loads one interstitial at a time; the listener shows it once loaded.
 */
public class AdProviderMoPub {
    /** Ad unit shown after a match. */
    public static final String INTERSTITIAL = "interstitial";

    public static boolean readyToDisplayAds = false;
    public static MoPubInterstitial mInterstitial;

    public static void displayAd(Activity host, String matchId, String adUnit, MoPubInterstitial.InterstitialAdListener listener) {
        displayAdForUnit(host, adUnit, listener);
    }

    public static void displayAdForUnit(Activity host, String adUnit, MoPubInterstitial.InterstitialAdListener listener) {
        // The old interstitial is released first, so the field never holds two and a replaced one
        // is not left loading.
        onDestroy();
        mInterstitial = new MoPubInterstitial(host, adUnit);
        mInterstitial.setInterstitialAdListener(listener);
        mInterstitial.load();
    }

    public static void onDestroy() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }
}
