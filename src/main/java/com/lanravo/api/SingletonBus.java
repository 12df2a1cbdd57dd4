package com.lanravo.api;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

/**
 * The Otto bus for match events. Events posted while it is paused are held and delivered, in
 * order, when it is unpaused.
 */
public enum SingletonBus {
    INSTANCE;

    private final Bus mBus = new Bus(ThreadEnforcer.ANY);
    private final List<Object> mHeld = new ArrayList<>();
    private boolean mPaused;

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(Object event) {
        synchronized (this) {
            if (mPaused) {
                mHeld.add(event);
                return;
            }
        }
        mBus.post(event);
    }

    public void setPaused(boolean paused) {
        List<Object> held;
        synchronized (this) {
            mPaused = paused;
            if (paused) {
                return;
            }
            held = new ArrayList<>(mHeld);
            mHeld.clear();
        }
        for (Object event : held) {
            mBus.post(event);
        }
    }
}
