// Stand-in for React Native's ReactContextBaseJavaModule: a native module that knows its context.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext mContext;

    public ReactContextBaseJavaModule(ReactApplicationContext context) {
        mContext = context;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mContext;
    }

    // Values handed to JS once, when the module is set up.
    public Map<String, Object> getConstants() {
        return null;
    }
}
