/*
 * Reads device details: a per-install random id kept in its own preferences file, the build
 * fingerprint and the Wi-Fi MAC address; it also plays a three-pulse vibration.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Vibrator;

import java.net.NetworkInterface;
import java.util.UUID;

public class DeviceUtils {

    private final Context mContext;

    public DeviceUtils(Context context) {
        mContext = context;
    }

    public void vibrateThreeTimes() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern in milliseconds: wait 0, buzz 200, pause 150, buzz 200, pause 150, buzz 200; -1
        // plays it once.
        vibrator.vibrate(new long[]{0, 200, 150, 200, 150, 200}, -1);
    }

    /** A random id made on first use and kept for this install. */
    public String getDeviceId() {
        SharedPreferences prefs = mContext.getSharedPreferences("lanravo_device", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public String getMacAddress() {
        try {
            StringBuilder mac = new StringBuilder();
            for (byte b : NetworkInterface.getByName("wlan0").getHardwareAddress()) {
                // A negative byte prints as its unsigned value, so 0xAB gives "AB:"; the last
                // colon is cut off below. A missing interface or an empty address throws and falls
                // to the catch.
                mac.append(String.format("%02X:", b));
            }
            return mac.substring(0, mac.length() - 1);
        } catch (Exception e) {
            // what Android itself reports when the address is hidden
            return "02:00:00:00:00:00";
        }
    }
}
