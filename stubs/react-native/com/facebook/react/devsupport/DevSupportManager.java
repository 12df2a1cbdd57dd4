// Stand-in for React Native's DevSupportManager: only whether dev support is on.
package com.facebook.react.devsupport;

public class DevSupportManager {
    private final boolean mEnabled;

    public DevSupportManager(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean getDevSupportEnabled() {
        return mEnabled;
    }
}
