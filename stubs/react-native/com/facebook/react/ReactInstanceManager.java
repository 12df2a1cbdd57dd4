// Stand-in for React Native's ReactInstanceManager. No JS runs: build() makes the context and
// registers every package's native modules; lifecycle calls keep only the back handler.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext mContext;
    private final DevSupportManager mDevSupportManager;
    private DefaultHardwareBackBtnHandler mBackHandler;

    private ReactInstanceManager(Builder b) {
        mContext = new ReactApplicationContext(b.mApplication);
        mDevSupportManager = new DevSupportManager(b.mUseDeveloperSupport);
        for (ReactPackage p : b.mPackages) {
            for (NativeModule module : p.createNativeModules(mContext)) {
                mContext.addNativeModule(module);
            }
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mContext;
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    public void showDevOptionsDialog() {
        // no dev menu in the stand-in
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        mBackHandler = handler;
    }

    public void onHostPause() {
    }

    public void onHostDestroy() {
        mBackHandler = null;
    }

    // With no JS to handle back, the host gets it as when JS does not handle it.
    public void onBackPressed() {
        mBackHandler.invokeDefaultOnBackPressed();
    }

    public static class Builder {
        private final List<ReactPackage> mPackages = new ArrayList<>();
        private Application mApplication;
        private boolean mUseDeveloperSupport;

        public Builder setApplication(Application application) {
            mApplication = application;
            return this;
        }

        // No JS is loaded, so the bundle settings are not used.
        public Builder setJSMainModuleName(String name) {
            return this;
        }

        public Builder setJSBundleFile(String file) {
            return this;
        }

        public Builder setBundleAssetName(String name) {
            return this;
        }

        public Builder setUseDeveloperSupport(boolean use) {
            mUseDeveloperSupport = use;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            mPackages.add(reactPackage);
            return this;
        }

        // No JS runs, so nothing reads the lifecycle state.
        public Builder setInitialLifecycleState(LifecycleState state) {
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
