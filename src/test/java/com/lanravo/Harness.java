package com.lanravo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.model.Grant;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import server.TournamentServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a fresh stand-in server, with the host's meta-data pointing at it, and with
 * the SDK's process-wide state (singletons, buses) as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected TournamentServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        resetStatics();
        server = TournamentServer.start();
        app = RuntimeEnvironment.getApplication();
        setMetaData(".game_id", "42", ".server_url", server.url());
    }

    /**
     * The SDK's requests run in order on one thread that outlives the test: once a marker has run
     * there twice (an answer may send another request), none is left to hit the stopped server.
     */
    @After
    public void stopServer() throws Exception {
        if (sHold != null) {
            sHold.countDown();
        }
        drain();
        server.shutdown();
    }

    /** The value of a field its class keeps private; owner null for a static one. */
    protected static Object field(Class<?> type, String name, Object owner) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Executor http() {
        return (Executor) field(ApiClient.class, "HTTP", null);
    }

    /** Runs the main looper until the requests sent so far, and those their answers send, are answered. */
    protected static void drain() {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            http().execute(done::countDown);
            waitFor(() -> done.getCount() == 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CountDownLatch sHold;

    /** Holds the requests sent from now on until the returned latch is counted down (at the latest when the test ends). */
    protected static CountDownLatch holdRequests() {
        CountDownLatch hold = sHold = new CountDownLatch(1);
        http().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        return hold;
    }

    /** Sets the host game's meta-data, as key, value pairs (a null value removes it). */
    protected void setMetaData(String... pairs) {
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        for (int i = 0; i < pairs.length; i += 2) {
            meta.putString(pairs[i], pairs[i + 1]);
        }
    }

    /** Signs the seeded user in through the API, as the sign-in screen does. */
    protected User signIn() {
        final LanravoApi.TokenRequest request = new LanravoApi.TokenRequest();
        request.grant_type = "password";
        request.username = "demo";
        request.password = "demo1234";
        final Object[] result = new Object[1];
        ApiClient.getInstance(app).api().getToken(request, callback(result));
        waitFor(() -> result[0] != null);
        LanravoPreferences.instance(app).setGrant((Grant) result[0]);
        result[0] = null;
        ApiClient.getInstance(app).user().getUser(callback(result));
        waitFor(() -> result[0] != null);
        LanravoUserPreferences prefs = LanravoUserPreferences.instance(app);
        prefs.updateUser((User) result[0]);
        prefs.setFirstLaunch(false);
        return (User) result[0];
    }

    protected static <T> Callback<T> callback(final Object[] result) {
        return new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result[0] = t;
            }

            @Override
            public void failure(RetrofitError error) {
                result[0] = error;
            }
        };
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from another thread). */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            // Generous, for a loaded machine; a met condition returns at once.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
            assertTrue("condition not met in time", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The activity the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return (T) launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).get();
    }

    /** All the text a view tree shows, one line each. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static final String[] STATEFUL = {
        "com.lanravo.Lanravo", "com.lanravo.api.ApiClient", "com.lanravo.api.LanravoInterceptor",
        "com.lanravo.api.LanravoInterceptor$Creator", "com.lanravo.db.LanravoDBHelper",
        "com.lanravo.context.LanravoContext", "com.lanravo.activity.LanravoActivity",
        "com.lanravo.activity.HomeActivity", "com.lanravo.activity.PLOWActivity",
        "com.lanravo.react.LanravoModule", "com.lanravo.util.LanravoRandomUtils",
        "com.lanravo.push.PushRoutingService", "com.lanravo.util.ReplayUtil",
        "com.lanravo.advertisement.interstitial.AdProviderMoPub",
    };

    /** Static fields back to their defaults and the Otto buses emptied. */
    private static void resetStatics() throws Exception {
        for (String name : STATEFUL) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    if (f.get(null) instanceof AutoCloseable) {
                        ((AutoCloseable) f.get(null)).close();
                    }
                    f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? 0 : null);
                }
            }
        }
        com.lanravo.fragment.ReactHomeFragment.sCurrentTab = com.lanravo.fragment.ReactHomeFragment.Tab.HOME;
        Object bus = com.lanravo.api.SingletonBus.INSTANCE;
        for (Field f : bus.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (f.getType() == boolean.class) {
                f.set(bus, false);
            } else if (f.get(bus) instanceof java.util.Collection) {
                ((java.util.Collection<?>) f.get(bus)).clear();
            } else if (f.get(bus) instanceof com.squareup.otto.Bus) {
                clear(f.get(bus));
            }
        }
        clear(com.lanravo.util.BusProvider.getInstance());
        clear(com.lanravo.push.PushRoutingService.PUSH_MESSAGE_BUS);
        // the SDK's own keeper of unreceived pushes, registered when its class loads
        com.lanravo.push.PushRoutingService.PUSH_MESSAGE_BUS.register(new com.lanravo.push.PushRoutingService());
    }

    private static void clear(Object ottoBus) {
        for (String name : new String[] {"handlersByType", "producersByType"}) {
            ((Map<?, ?>) field(com.squareup.otto.Bus.class, name, ottoBus)).clear();
        }
    }
}
