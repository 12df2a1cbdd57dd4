package com.lanravo.api;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Otto bus for match events. Events posted while it is paused and no subscriber is registered
 * are held and delivered, in order, when it is unpaused: screens pause it as they go, and the one
 * that goes last may do so after the next has registered.
 */
public enum SingletonBus {
    INSTANCE;

    private final Bus mBus = new Bus(ThreadEnforcer.ANY);
    private final List<Object> mHeld = new ArrayList<>();
    private final Set<Object> mSubscribers = new HashSet<>();
    private boolean mPaused;

    public void register(Object subscriber) {
        mBus.register(subscriber);
        synchronized (this) {
            mSubscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
        synchronized (this) {
            mSubscribers.remove(subscriber);
        }
    }

    public void post(Object event) {
        synchronized (this) {
            if (mPaused && mSubscribers.isEmpty()) {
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
