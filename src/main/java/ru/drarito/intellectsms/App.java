/*
 * Application subclass that sets up crash reporting, Timber logging into a LogCacheTree and an
 * event bus, and tracks the SMS relay service. startSmsRunService launches SmsRunService with
 * server id, address and port extras and keeps the Intent, whose presence serves as the running
 * flag. Either stopSmsRunService or a STATUS_FINISH broadcast clears it. It also holds traffic
 * counters, a preference reader, and static helpers for toasts and bus posts that depend on the
 * instance set in onCreate.
 */
package ru.drarito.intellectsms;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.pelrafen.itvclient.SmsSlave;
import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Bus;

import hugo.weaving.DebugLog;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import ru.drarito.intellectsms.events.OttoEvent;
import ru.drarito.intellectsms.model.LogMessage;
import ru.drarito.intellectsms.service.SmsRunService;
import ru.drarito.intellectsms.util.LogCacheTree;
import ru.drarito.intellectsms.util.MainThreadBus;

import timber.log.Timber;

public class App extends Application {

    public static final String SMS_RUN_SERVICE_BROADCAST_ACTION = "ru.drarito.intellectsms.receiver.smsrunbroadcast";
    public static final String PARAM_STATUS = "status";
    public static final int STATUS_START = 100;
    public static final int STATUS_FINISH = 200;
    private BroadcastReceiver smsRunStoppedReceiver;
    private Intent intentSmsRunService;


    /**
     * Set in onCreate, so getInstance and toast see null before that.
     */
    private static App instance;
    private static Bus bus = new MainThreadBus(new Bus());
    public static Bus getEventBus() {
        return bus;
    }


    public App() {}

    public SmsSlave run;
    private SmsSlave _intellect;
    LogCacheTree logTree = new LogCacheTree();
    //поднимаем запуск сервиса...
    public void testIntellectSlaveWrapper(String id, String serverAddress) {
        startSmsRunService(id, serverAddress);
    }


    public void startSmsRunService(String serverId, String address) {
        // A second start while an Intent is held is ignored, even with a different server id or
        // address; stop the service first to change them.
        if (intentSmsRunService == null) {
            int port = 1035;
            intentSmsRunService = new Intent(this, SmsRunService.class);
            intentSmsRunService.putExtra("serverId", serverId);
            intentSmsRunService.putExtra("ip", address);
            intentSmsRunService.putExtra("port", port);
            startService(intentSmsRunService);
        }
    }

    public void stopSmsRunService() {
        if (intentSmsRunService != null) {
            stopService(intentSmsRunService);
            intentSmsRunService = null;
        }
    }

    public boolean isSmsRunServiceRunning() {
        return intentSmsRunService != null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        instance = this;

        CaocConfig.Builder.create()
                .apply();

        // Tags crash reports with the build's HG_IDI value.
        Crashlytics.setString("hg_id", BuildConfig.HG_IDI);

        Timber.plant(new Timber.DebugTree());
        // Timber calls made after this point also reach logTree, which getLogTreeLogs exposes to
        // the log screen.
        Timber.plant(logTree);

        ButterKnife.setDebug(true);

        smsRunStoppedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The status defaults to 0 when the extra is absent, which matches neither
                // constant and is ignored. Only STATUS_FINISH clears the Intent, which lets
                // startSmsRunService launch the service again.
                int status = intent.getIntExtra(PARAM_STATUS, 0);
                if (status == STATUS_START) {
                    toast("started");
                } else if (status == STATUS_FINISH) {
                    toast("stopped");
                    intentSmsRunService = null;
                }
            }
        };
        IntentFilter intFilt = new IntentFilter(SMS_RUN_SERVICE_BROADCAST_ACTION);
        registerReceiver(smsRunStoppedReceiver, intFilt);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public List<LogMessage> getLogTreeLogs() {
        return logTree.getLogs();
    }

    /**
     * Traffic counters read and incremented through the accessors below. They start at zero in
     * each process and only grow.
     */
    private volatile int smsReceived = 0;
    private volatile int smsSent = 0;
    private volatile int smsDelivered = 0;
    private volatile int msgReceived = 0;
    private volatile int msgSend = 0;

    public int getSmsReceived() {
        return smsReceived;
    }

    public void incSmsReceived() {
        smsReceived++;
    }

    public int getSmsSent() {
        return smsSent;
    }

    public void incSmsSent() {
        smsSent++;
    }

    public int getSmsDelivered() {
        return smsDelivered;
    }

    public void incSmsDelivered() {
        smsDelivered++;
    }

    public int getMsgReceived() {
        return msgReceived;
    }

    public void incMsgReceived() {
        msgReceived++;
    }

    public int getMsgSend() {
        return msgSend;
    }

    public void incMsgSend() {
        msgSend++;
    }

    public String getStringPreferenceValue(String name) {
        // Returns an empty string when the key is missing.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(name, "");
    }

    /**
     * Возвращает экземпляр {@code App}.
     *
     * @return полноценный {@link android.app.Application} экземпляр.
     */
    public static App getInstance() {
        return instance;
    }

    public static void toast(CharSequence text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_LONG).show();
    }

    @DebugLog
    public static void postEvent(OttoEvent event) {
        App.getEventBus().post(event);
    }

}
