package ru.drarito.intellectsms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import ru.drarito.intellectsms.App;

/**
 * Starts the run after the phone boots, when "connect on boot" is checked and the address and host
 * are set.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. The preference defaults to false, so an unset switch never
        // connects.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("connect_on_boot", false)) {
            App app = App.getInstance();
            String address = app.getStringPreferenceValue("intellect_address");
            String host = app.getStringPreferenceValue("intellect_host");
            // Both values must be non-empty, so a half-filled setup starts nothing. Note that the
            // host is passed first.
            if (!address.isEmpty() && !host.isEmpty()) {
                app.startSmsRunService(host, address);
            }
        }
    }
}
