/*
 * Registers LanravoModule with React Native; each createNativeModules call constructs a new
 * module, and its constructor replaces the static instance that LanravoModule.emit uses.
 */
package com.lanravo.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class LanravoReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        return Collections.<NativeModule>singletonList(new LanravoModule(context));
    }
}
