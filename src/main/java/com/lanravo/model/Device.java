/*
 * Captures the current device on each getDevice call: a new instance gets the Android secure ID
 * from the content resolver plus the Build manufacturer, model and OS release string.
 */
package com.lanravo.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class Device {
    public String deviceId;
    public String manufacturer;
    public String model;
    public String osVersion;

    public static Device getDevice(Context context) {
        Device d = new Device();
        d.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        d.manufacturer = Build.MANUFACTURER;
        d.model = Build.MODEL;
        d.osVersion = Build.VERSION.RELEASE;
        return d;
    }
}
