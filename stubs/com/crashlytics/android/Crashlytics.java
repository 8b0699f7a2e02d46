/*
 * Stand-in for Crashlytics (com.crashlytics.android), a crash-reporting service that no registry
 * serves: it keeps the values it is given and sends nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics extends Kit {

    private static final Map<String, String> values = new ConcurrentHashMap<>();

    public static void setString(String key, String value) {
        values.put(key, value);
    }
}
