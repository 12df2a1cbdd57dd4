// Stand-in for React Native's ReactRootView: there is no JS app to render, so it stays an empty view.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle launchOptions) {
        // the manager built its context and modules already; no JS component to start
    }
}
