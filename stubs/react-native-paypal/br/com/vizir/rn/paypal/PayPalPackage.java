// Stand-in for react-native-paypal's PayPalPackage (billing). There is no payment service here,
// so it adds no module and never reports a payment.
package br.com.vizir.rn.paypal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class PayPalPackage implements ReactPackage {
    public PayPalPackage(Activity activity, int requestCode) {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        return Collections.emptyList();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // no payment screen was started, so no result carries a payment
    }
}
