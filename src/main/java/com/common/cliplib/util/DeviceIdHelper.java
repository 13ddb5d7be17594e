/*
 * Creates one instance for the whole process on first use, then finds the uuid in three steps: the
 * in-memory field, then the private "device_id" preferences, then a new value that is written back
 * there. Both methods are synchronized, so first calls made at the same time agree on one instance
 * and one uuid.
 */
package com.common.cliplib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device's uuid sent with requests: made once from ANDROID_ID (else random) and kept.
 */
public class DeviceIdHelper {
    private static final String PREFS_NAME = "device_id";
    private static final String KEY_UUID = "uuid";
    private static DeviceIdHelper instance;
    private final Context context;
    private String uuid;

    private DeviceIdHelper(Context context) {
        // Only the application context is kept, so the singleton does not hold whichever activity
        // first asked for it; the contexts passed to later getInstance calls are ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceIdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdHelper(context);
        }
        return instance;
    }

    public synchronized String getUuid() {
        if (uuid == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            uuid = prefs.getString(KEY_UUID, null);
            if (uuid == null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // A name-based uuid built from ANDROID_ID comes out the same whenever the same
                // ANDROID_ID is read, for example after app data is cleared; only an empty
                // ANDROID_ID falls back to a random uuid.
                uuid = (TextUtils.isEmpty(androidId) ? UUID.randomUUID()
                        : UUID.nameUUIDFromBytes(androidId.getBytes())).toString();
                // apply writes asynchronously, but the field already holds the value, so later
                // calls in this process never wait on the write.
                prefs.edit().putString(KEY_UUID, uuid).apply();
            }
        }
        return uuid;
    }
}
