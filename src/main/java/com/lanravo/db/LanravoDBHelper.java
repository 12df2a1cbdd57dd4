package com.lanravo.db;

import android.content.Context;

import io.vokal.soong.SoongHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's local database: a table for each class registered (Lanravo registers Match and
 * Player); query, save and delete come from SoongHelper.
 */
public class LanravoDBHelper extends SoongHelper {

    private static final List<Class<?>> sModels = new ArrayList<>();
    private static LanravoDBHelper sInstance;

    private LanravoDBHelper(Context context) {
        super(context, "lanravo.db", 1, sModels);
    }

    public static void register(Class<?>... models) {
        sModels.addAll(Arrays.asList(models));
    }

    public static synchronized LanravoDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LanravoDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }
}
