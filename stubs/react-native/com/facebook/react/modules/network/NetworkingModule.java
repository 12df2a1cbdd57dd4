// Stand-in for React Native's NetworkingModule: the OkHttp client JS requests go through, with
// the interceptors its creators give.
package com.facebook.react.modules.network;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.List;

import okhttp3.OkHttpClient;

public class NetworkingModule extends ReactContextBaseJavaModule {
    private final OkHttpClient mClient;

    public NetworkingModule(ReactApplicationContext context, List<NetworkInterceptorCreator> creators) {
        super(context);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        for (NetworkInterceptorCreator creator : creators) {
            builder.addNetworkInterceptor(creator.create());
        }
        mClient = builder.build();
    }

    @Override
    public String getName() {
        return "Networking";
    }

    public OkHttpClient getClient() {
        return mClient;
    }
}
