/*
 * Supplies React Native's NetworkingModule as its only module, built with a LanravoInterceptor
 * creator, so fetch and XHR calls from JS pass through that interceptor.
 */
package com.lanravo.util;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.network.NetworkInterceptorCreator;
import com.facebook.react.modules.network.NetworkingModule;
import com.lanravo.api.LanravoInterceptor;

import java.util.Collections;
import java.util.List;

/**
 * React Native's networking, with LanravoInterceptor on JS requests.
 */
public class LanravoMainReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // The module takes creators rather than interceptors and uses each one when it builds its
        // HTTP client.
        return Collections.<NativeModule>singletonList(new NetworkingModule(context,
                Collections.<NetworkInterceptorCreator>singletonList(new LanravoInterceptor.Creator())));
    }
}
