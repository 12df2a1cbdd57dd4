// Stand-in for React Native's LifecycleState (the host activity's state as the bridge sees it).
package com.facebook.react;

public enum LifecycleState {
    BEFORE_CREATE, BEFORE_RESUME, RESUMED
}
