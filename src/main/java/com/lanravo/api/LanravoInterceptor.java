/*
 * Adds the Lanravo identity headers to outgoing requests in two ways: as a Retrofit 1
 * RequestInterceptor that writes them onto each request, and as an OkHttp interceptor. For hosts
 * ending in .gamehub.example, the OkHttp interceptor sets the same headers except location and
 * retries on a 401 after refreshing the token through ApiCommon. All values except the auth token
 * live in static fields, so a value set through any instance is seen by every instance. The auth
 * token is per instance and is read again at each attempt, so a refresh that calls setAuthHeader
 * changes what the next retry sends.
 */
package com.lanravo.api;

import android.os.Build;

import com.facebook.react.modules.network.NetworkInterceptorCreator;
import com.lanravo.BuildConfig;
import com.lanravo.util.Timber;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import retrofit.RequestInterceptor;

public class LanravoInterceptor implements RequestInterceptor, Interceptor {

    /**
     * Hands out a single shared LanravoInterceptor instance.
     */
    public static class Creator implements NetworkInterceptorCreator {
        /**
         * Created by the first create() call and returned by every later one, so React Native's
         * network stack shares one instance.
         */
        private static LanravoInterceptor sLanravoInterceptor;

        @Override
        public Interceptor create() {
            if (sLanravoInterceptor == null) {
                sLanravoInterceptor = new LanravoInterceptor();
            }
            return sLanravoInterceptor;
        }
    }

    private String mAuth;
    private static String gameId;
    private static String location;
    private static String deviceId;
    private static String fingerPrint;
    private static String MACAddress;
    private static String acceptLanguage;
    private static String serverURL;
    private static ApiCommon apiCommon;

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Authorization", mAuth);
        // Location is the only header skipped when null or empty; the others are added even when
        // their value is unset.
        if (location != null  && !"".equals(location)) {
            request.addHeader("X-Lanravo-Location", location);
        }
        request.addHeader("X-Lanravo-Fingerprint", fingerPrint);
        request.addHeader("X-Lanravo-Sdk-Version", BuildConfig.VERSION_NAME);
        request.addHeader("X-Lanravo-Device-Id", deviceId);
        request.addHeader("X-Lanravo-Platform", "Android");
        request.addHeader("X-Lanravo-OS-Version", Build.VERSION.RELEASE);
        request.addHeader("X-Lanravo-Device", Build.MODEL);
        request.addHeader("X-Lanravo-Game", gameId);
        request.addHeader("Accept-Language", acceptLanguage);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        // Requests to other hosts are sent once, without these headers and without retry.
        if (!request.url().host().endsWith(".gamehub.example")) {
            response = chain.proceed(request);
            Timber.d("REQUEST %s", request.url().toString());
            Timber.d("RESPONSE %d", response.code());
            if (response != null) {
                return response;
            } else {
                return new Response.Builder()
                        .code(0)
                        .message("LanravoInterceptor Failure")
                        .request(request)
                        .build();
            }
        }
        // A thrown exception or a 401 uses up an attempt. Each retry after an exception waits 15
        // seconds first, and there are at most five attempts.
        final int MAX_ATTEMPTS = 5;
        int attempts = 1;
        while (attempts <= MAX_ATTEMPTS) {
            try {
                Request newRequest = addLanravoHeaders(request);
                // Captured before the call, so a 401 can tell whether the token changed while this
                // request was in flight.
                final String saveAuthToken = getAuthHeader();
                response = chain.proceed(newRequest);
                Timber.d("REQUEST %s", request.url().toString());
                Timber.d("RESPONSE %d", response.code());

                switch (response.code()) {
                case 200: {
                    Timber.d("RESPONSE BODY content length: %d", response.body().contentLength());
                    return response;
                }

                case 401:
                    // Refresh only if the token is still the one this request sent; if it changed,
                    // the retry simply uses the new one. Example: with a 401 on every call,
                    // attempts go from 1 to 5, and the fifth 401 is returned after five sends.
                    if (saveAuthToken.equals(getAuthHeader())) {
                        apiCommon.refreshToken();
                    }
                    if (++attempts > MAX_ATTEMPTS) {
                        return response;
                    }
                    response.close(); // OkHttp refuses a new call while this one is open
                    break;
                // A 403 is sent once more with the same headers, and that second response is
                // returned whatever its code.
                case 403:
                    response.close();
                    response = chain.proceed(newRequest);
                    return response;
                default:
                    return response;
                }

            } catch (Exception e) {
                Timber.e("Request failed", e);
                // If every call throws, attempts reaches 6 after the fifth failure, so four
                // 15-second waits add 60 seconds before the loop ends.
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

        // A response with code 0 is built here only when no call produced one.
        if (response != null) {
            return response;
        } else {
            return new Response.Builder()
                    .code(0)
                    .protocol(Protocol.HTTP_1_1)
                    .message("LanravoInterceptor Failure")
                    .request(request)
                    .build();
        }
    }

    /**
     * header() replaces any earlier value instead of adding another, so a resent request carries
     * the current token rather than a duplicate. Location is not set here.
     */
    private Request addLanravoHeaders(Request request) {
        return request.newBuilder()
            .header("Authorization", mAuth)
            .header("X-Lanravo-Fingerprint", fingerPrint)
            .header("X-Lanravo-Sdk-Version", BuildConfig.VERSION_NAME)
            .header("X-Lanravo-Device-Id", deviceId)
            .header("X-Lanravo-Platform", "Android")
            .header("X-Lanravo-OS-Version", Build.VERSION.RELEASE)
            .header("X-Lanravo-Device", Build.MODEL)
            .header("X-Lanravo-Game", gameId)
            .header("Accept-Language", acceptLanguage)
            .build();
    }

    /**
     * Synchronized together with getAuthHeader, so a token written on one thread is seen by a
     * retry on another.
     */
    public synchronized void setAuthHeader(String auth) {
        this.mAuth = auth;
    }

    public synchronized String getAuthHeader() {
        return this.mAuth;
    }

    /**
     * This setter and the ones below write static fields, so they change the headers for every
     * instance.
     */
    public void setGameId(String gameId) {
        LanravoInterceptor.gameId = gameId;
    }

    public void setLocation(String location) {
        LanravoInterceptor.location = location;
    }
    public void setDeviceId(String dId) {
        LanravoInterceptor.deviceId = dId;
    }

    public void setFingerPrint(String fPrint) {
        LanravoInterceptor.fingerPrint = fPrint;
    }

    public void setMACAddress(String MACAddress) {
        LanravoInterceptor.MACAddress = MACAddress;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        LanravoInterceptor.acceptLanguage = acceptLanguage;
    }

    public void setServerURL(String serverURL) {
        LanravoInterceptor.serverURL = serverURL;
    }

    public void setApiCommon(ApiCommon apiCommon) {
        LanravoInterceptor.apiCommon = apiCommon;
    }
}
