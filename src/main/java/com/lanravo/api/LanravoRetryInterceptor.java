/*
 * OkHttp interceptor that sends a request and repairs three kinds of failure with one resend each.
 * A 401 or non-permission 403 gets a refreshed Authorization header from ApiCommon, a permission
 * 403 is resent unchanged, and a 409 about a stale or missing location gets a fresh location
 * header. Thrown exceptions are retried for up to three attempts with 15-second waits, after which
 * the last error is rethrown. The static semaphore makes concurrent stale-location requests share
 * one location update.
 */
package com.lanravo.api;

import com.lanravo.activity.HomeActivity;
import com.lanravo.model.Error;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.Timber;

import java.io.IOException;
import java.util.concurrent.Semaphore;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LanravoRetryInterceptor implements Interceptor {

    private ApiCommon api;

    private static final int MAX_ATTEMPTS = 3;
    /**
     * One permit, held from the start of a location update until its callback runs, so other
     * threads wait for that update.
     */
    private static Semaphore sLocationSemaphore = new Semaphore(1);
    private String mLocation;

    public LanravoRetryInterceptor(ApiCommon api) {
        this.api = api;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;

        int attempts = 1;
        Exception lastError = null;

        while (attempts <= MAX_ATTEMPTS) {
            try {
                Timber.d("Attempt %d", attempts);
                response = chain.proceed(request);

                if (response.code() == 401 || isOAuth403(response)) {
                    api.refreshToken();
                    String newHeader = api.createAuthHeader();

                    //Without an auth header the request can't be retried, so return the response.
                    if (newHeader == null) {
                        return response;
                    }

                    request = request.newBuilder()
                        .header("Authorization", newHeader)
                        .build();

                    response.close(); // OkHttp refuses a new call while this one is open
                    // The second response is returned whatever its code; there is no further
                    // refresh.
                    response = chain.proceed(request);
                } else if (response.code() == 403) {
                    response.close();
                    response = chain.proceed(request);
                } else if (isStaleLocationResponse(response)) {
                    Timber.i("Received Stale Location Error");
                    LocationUtils locationUtils = new LocationUtils(HomeActivity.getHomeActivity());
                    // Only the thread that wins the permit starts updates, and its callback later
                    // releases the permit.
                    if (sLocationSemaphore.tryAcquire()) {
                        locationUtils.startLocationUpdates(new Runnable() {
                            @Override
                            public void run() {
                                sLocationSemaphore.release();
                            }
                        });
                    }
                    // Every thread, the starter included, blocks here until the callback frees the
                    // permit, then releases it at once so the next waiter can read the location
                    // too.
                    sLocationSemaphore.acquireUninterruptibly();
                    mLocation = locationUtils.getLocation();
                    sLocationSemaphore.release();

                    request = request.newBuilder()
                        .header("X-Lanravo-Location", mLocation)
                        .build();

                    Timber.i("Retry Location Header: %s", request.header("X-Lanravo-Location"));

                    api.refreshHeaders();
                    response.close();
                    response = chain.proceed(request);
                }
                return response;
            } catch (Exception e) {
                Timber.e("Request failed", e);
                lastError = e;
                // Only exceptions use up attempts; with three throws, two 15-second waits (30
                // seconds in total) pass before the error is rethrown.
                attempts++;

                try {
                    if (attempts <= MAX_ATTEMPTS) {
                        Thread.sleep(15000); // sleep for fifteen seconds
                    }
                } catch (InterruptedException e2) {
                    Timber.e("Interrupted Exception", e2);
                }
            }
        }
        // All three attempts threw: the last error goes to the caller.
        throw lastError instanceof IOException ? (IOException) lastError : new IOException(lastError);
    }

    private boolean isOAuth403(Response response) {
        if (response.code() != 403) {
            return false;
        }

        Error error = Error.fromResponse(response);
        // A 403 counts as an auth failure unless its error names PERMISSION_DENIED; a null error
        // also counts as auth.
        return error == null || !"PERMISSION_DENIED".equals(error.name);
    }

    private boolean isStaleLocationResponse(Response response) {
        if (response.code() != 409) {
            return false;
        }

        Error error = Error.fromResponse(response);
        if (error == null) {
            return false;
        }

        // Either error name takes the location path; a 409 with any other name or no error is
        // returned as is.
        return "JOIN_STALE_LOCATION".equals(error.name) || "JOIN_NO_LOCATION".equals(error.name);
    }
}
