/*
 * Static helpers that prepare Retrofit 1 RestAdapter builders for the Lanravo services. setup and
 * setupTransactions point a builder at the game or payment URL read from preferences, and
 * setClientRetry gives it an OkHttp client with the retry interceptor, 30-second timeouts and,
 * outside custom environments, certificate pinning. The get*Instance methods turn a built adapter
 * into a proxy for one API interface, so a builder needs its endpoint and client before build() is
 * called.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.util.LanravoPreferences;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit.RestAdapter;

public class LanravoClient {

    /**
     * Throws, so the class cannot be instantiated even through reflection on this constructor.
     */
    private LanravoClient() {
        throw new RuntimeException("LanravoClient should only be used statically");
    }

    public static void setup(RestAdapter.Builder builder, LanravoPreferences prefs, Context context) {
        builder.setEndpoint(prefs.getLanravoGameUrl());
    }

    public static void setupTransactions(RestAdapter.Builder builder, LanravoPreferences prefs, Context context) {
        builder.setEndpoint(prefs.getLanravoPaymentUrl());
    }

    public static LanravoApi getApiInstance(RestAdapter restAdapter) {
        return restAdapter.create(LanravoApi.class);
    }

    public static PaymentApi getPaymentApiInstance(RestAdapter restAdapter) {
        return restAdapter.create(PaymentApi.class);
    }

    public static UserApi getUserApiInstance(RestAdapter restAdapter) {
        return restAdapter.create(UserApi.class);
    }

    public static void setClientRetry(RestAdapter.Builder restBuilder, ApiCommon apiClient, LanravoPreferences preferences) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.interceptors().add(new LanravoRetryInterceptor(apiClient));
        // Custom environments skip pinning, so they can reach hosts or certificates outside the
        // four patterns below.
        if (!preferences.isCustomEnvironment() ) {
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("*.gamehub.example", "sha1/8EK6YGX9hI0X0XYgRMgkPedeTDo=")
                .add("*.ts.gamehub.example", "sha1/8EK6YGX9hI0X0XYgRMgkPedeTDo=")
                .add("*.ts.staging.gamehub.example", "sha1/8EK6YGX9hI0X0XYgRMgkPedeTDo=")
                .add("*.staging.gamehub.example", "sha1/8EK6YGX9hI0X0XYgRMgkPedeTDo=")
                .build();
            builder.certificatePinner(certificatePinner);
        }
        builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();
        restBuilder.setClient(new OkClient3(client));
    }
}
