/*
 * Stand-in for Fabric (io.fabric.sdk.android), a crash-reporting service that no registry serves:
 * it keeps the kits it is given and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Kit> kits = new ArrayList<>();

    public static synchronized void with(Context context, Kit... given) {
        kits.addAll(Arrays.asList(given));
    }
}
