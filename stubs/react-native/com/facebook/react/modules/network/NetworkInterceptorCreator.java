// Stand-in for React Native's NetworkInterceptorCreator: gives an OkHttp interceptor to the
// networking module.
package com.facebook.react.modules.network;

import okhttp3.Interceptor;

public interface NetworkInterceptorCreator {
    Interceptor create();
}
