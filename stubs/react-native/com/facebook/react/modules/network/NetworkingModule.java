// Stand-in for React Native's NetworkingModule, which sends JS requests through OkHttp with the
// interceptors its creators give. No JS runs here, so no request is sent and no client is built.
package com.facebook.react.modules.network;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.List;

public class NetworkingModule extends ReactContextBaseJavaModule {

    public NetworkingModule(ReactApplicationContext context, List<NetworkInterceptorCreator> creators) {
        super(context);
    }

    @Override
    public String getName() {
        return "Networking";
    }
}
