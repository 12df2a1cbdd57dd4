// Stand-in for React Native's ReactApplicationContext: holds the registered native modules, and
// records calls to JS modules (there is no JS to receive them).
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {
    private final Map<Class<?>, NativeModule> mModules = new LinkedHashMap<>();
    /** The arguments of each call made to a JS module, in order. */
    public final List<Object[]> jsCalls = new ArrayList<>();

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void addNativeModule(NativeModule module) {
        mModules.put(module.getClass(), module);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        return type.cast(mModules.get(type));
    }

    public <T> T getJSModule(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        jsCalls.add(args);
                        return null;
                    }
                }));
    }
}
