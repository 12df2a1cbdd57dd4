// Stand-in for React Native's ReactContextBaseJavaModule: a native module that knows its context.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext mContext;

    public ReactContextBaseJavaModule(ReactApplicationContext context) {
        mContext = context;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mContext;
    }
}
