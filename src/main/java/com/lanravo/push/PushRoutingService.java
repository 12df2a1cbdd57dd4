package com.lanravo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanravo.util.LanravoPreferences;
import com.squareup.otto.Bus;
import com.squareup.otto.DeadEvent;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

/**
 * Where a push enters the SDK: route() posts it on PUSH_MESSAGE_BUS on the main thread, where
 * HomeActivity receives it while resumed. A push nobody receives is kept in LanravoPreferences
 * until Home resumes.
 */
public class PushRoutingService {

    public static final Bus PUSH_MESSAGE_BUS = new Bus(ThreadEnforcer.ANY);

    private static Context sContext;

    static {
        PUSH_MESSAGE_BUS.register(new PushRoutingService());
    }

    public static void route(Context context, final PushMessage push) {
        sContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PUSH_MESSAGE_BUS.post(push);
            }
        });
    }

    @Subscribe
    public void onDeadEvent(DeadEvent event) {
        if (event.event instanceof PushMessage) {
            LanravoPreferences.instance(sContext).keepPushMessage((PushMessage) event.event);
        }
    }
}
