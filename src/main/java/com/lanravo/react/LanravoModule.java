package com.lanravo.react;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.activity.HomeActivity;
import com.lanravo.util.LanravoUserPreferences;

/**
 * The native module JS calls into, and the way native code sends events to JS.
 */
public class LanravoModule extends ReactContextBaseJavaModule {
    private static LanravoModule sModule;

    public LanravoModule(ReactApplicationContext context) {
        super(context);
        sModule = this;
    }

    @Override
    public String getName() {
        return "LanravoModule";
    }

    /** Sends an event to JS; before the bridge is up there is no JS to tell. */
    public static void emit(String event, Object data) {
        if (sModule != null) {
            sModule.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, data);
        }
    }

    public static void startTabTutorial() {
        emit("startTabTutorial", null);
    }

    /** A user who logs in sees the tutorials again. */
    public static void resetTutorialsForLogin(Context context) {
        LanravoUserPreferences prefs = LanravoUserPreferences.instance(context);
        prefs.setSeenTicketz(false);
        prefs.setSeenTrophies(false);
    }

    @ReactMethod
    public void gotoDestination(String destination, ReadableMap frame, ReadableMap params) {
        HomeActivity.getHomeActivity().gotoDestination(destination, frame, params);
    }

    @ReactMethod
    public void gotoHome() {
        HomeActivity.getHomeActivity().gotoHome();
    }

    @ReactMethod
    public void showPromoCodeCongrats(ReadableMap promoCode) {
        HomeActivity.getHomeActivity().showPromoCodeCongrats(promoCode);
    }

    /** The callback gets true when an ad was shown, false when none loaded. */
    @ReactMethod
    public void showInsterstitialForAdUnit(String adUnit, Callback callback) {
        HomeActivity.getHomeActivity().showInsterstitialForAdUnit(adUnit, callback);
    }

    /** The callback gets the deep link's host, or null. */
    @ReactMethod
    public void handleDeepLinking(Callback callback) {
        callback.invoke(HomeActivity.getHomeActivity().handleDeepLinking());
    }
}
