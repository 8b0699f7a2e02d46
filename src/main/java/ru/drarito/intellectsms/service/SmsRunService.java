package ru.drarito.intellectsms.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.pelrafen.itvclient.SmsSlave;
import com.pelrafen.itvclient.handlers.IntellectMessageHandler;
import com.squareup.otto.Subscribe;

import ru.drarito.intellectsms.App;
import ru.drarito.intellectsms.R;
import ru.drarito.intellectsms.events.ConnectEvent;
import ru.drarito.intellectsms.events.DisconnectEvent;
import ru.drarito.intellectsms.events.QueryRunStateEvent;
import ru.drarito.intellectsms.events.RunStateEvent;

import timber.log.Timber;

/**
 * Runs the SMS gateway: keeps the connection to the core in {@code App.run}, sends the SMS the core
 * asks for, and reports sent, delivered and received SMS back to it.
 */
public class SmsRunService extends Service implements SmsSlave.ConnectionStateListener, IntellectMessageHandler.SmsSender {

    /**
     * These actions come back only through the app's own PendingIntents. smsResultReceiver tells
     * sent from delivered by the action.
     */
    private static final String ACTION_SMS_SENT = "ru.drarito.intellectsms.SMS_SENT";
    private static final String ACTION_SMS_DELIVERED = "ru.drarito.intellectsms.SMS_DELIVERED";
    private static final String EXTRA_SOURCE_ID = "sourceId";

    /**
     * volatile because the SmsSlave callbacks may set it on another thread than the one answering
     * state queries.
     */
    private volatile String runState;

    /** The results of sending an SMS and its delivery report, for the source id the core gave. */
    private final BroadcastReceiver smsResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The run may have been stopped between sending and this result. The result is then
            // only logged.
            SmsSlave run = App.getInstance().run;
            String sourceId = intent.getStringExtra(EXTRA_SOURCE_ID);
            boolean ok = getResultCode() == Activity.RESULT_OK;
            if (run == null) {
                Timber.e(intent.getAction() + " without a run, sourceId=" + sourceId);
            } else if (ACTION_SMS_SENT.equals(intent.getAction())) {
                if (ok) {
                    App.getInstance().incSmsSent();
                    run.sendSmsSENT(sourceId);
                } else {
                    // A non-OK result goes to the core as "error <code>", e.g. "error 1".
                    run.sendSmsSEND_ERROR(sourceId, "error " + getResultCode());
                }
            } else if (ok) {
                App.getInstance().incSmsDelivered();
                run.sendSmsDelivered(sourceId);
            } else {
                run.sendSmsDelivered_ERROR(sourceId, "error " + getResultCode());
            }
        }
    };

    private final BroadcastReceiver smsReceivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SmsSlave run = App.getInstance().run;
            // One broadcast can hold several PDUs. Each one is counted, but it reaches the core
            // only while a run exists.
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                App.getInstance().incSmsReceived();
                if (run != null) {
                    run.sendSmsReceived(message.getOriginatingAddress(), message.getMessageBody());
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        runState = getString(R.string.not_running);
        App.getEventBus().register(this);
        // One receiver serves both result actions. Both receivers live exactly as long as the
        // service, and onDestroy unregisters them.
        IntentFilter smsResults = new IntentFilter(ACTION_SMS_SENT);
        smsResults.addAction(ACTION_SMS_DELIVERED);
        registerReceiver(smsResultReceiver, smsResults);
        registerReceiver(smsReceivedReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started without extras the service only listens on the bus; with them it starts a run.
        if (intent != null && intent.hasExtra("serverId")) {
            // The port is 0 when the extra is missing.
            App.getInstance().run = new SmsSlave(intent.getStringExtra("serverId"), intent.getStringExtra("ip"),
                    intent.getIntExtra("port", 0), this, this);
            sendStatus(App.STATUS_START);
        }
        // START_STICKY lets the system restart the service with a null intent, which is why the
        // intent is checked for null.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Detach the run before the receivers go away, so no late result is reported to it.
        stopRun();
        App.getEventBus().unregister(this);
        unregisterReceiver(smsResultReceiver);
        unregisterReceiver(smsReceivedReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe
    public void connectEventReceived(ConnectEvent event) {
        // The run is not built here. App starts the service again, and onStartCommand builds the
        // run from the intent extras.
        App.getInstance().startSmsRunService(event.getHost(), event.getIp());
    }

    @Subscribe
    public void disconnectEventReceived(DisconnectEvent event) {
        stopRun();
    }

    @Subscribe
    public void queryRunStateEventReceived(QueryRunStateEvent event) {
        // Answers with the last known state, so a screen that opens mid-run can show it.
        App.postEvent(new RunStateEvent(runState));
    }

    private void stopRun() {
        // App.run is cleared before disconnecting, so receivers that find it null stop reporting.
        // A second call does nothing.
        SmsSlave run = App.getInstance().run;
        if (run != null) {
            App.getInstance().run = null;
            runState = getString(R.string.not_running);
            // disconnect waits for the socket thread to end, so it runs off the main thread.
            new Thread(run::disconnect).start();
            sendStatus(App.STATUS_FINISH);
        }
    }

    private void sendStatus(int status) {
        sendBroadcast(new Intent(App.SMS_RUN_SERVICE_BROADCAST_ACTION).putExtra(App.PARAM_STATUS, status));
    }

    private PendingIntent resultIntent(String action, String sourceId) {
        Intent intent = new Intent(action).putExtra(EXTRA_SOURCE_ID, sourceId);
        // The request code is the source id's hash, so each id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extra for a repeated id. Ids with equal hashes share
        // one PendingIntent. sourceId must not be null.
        return PendingIntent.getBroadcast(this, sourceId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void sendSmsMessage(String sourceId, String phone, String message) {
        // A null service centre means the default one. Both results arrive at smsResultReceiver.
        SmsManager.getDefault().sendTextMessage(phone, null, message,
                resultIntent(ACTION_SMS_SENT, sourceId), resultIntent(ACTION_SMS_DELIVERED, sourceId));
    }

    @Override
    public void onConnect(String sessionId) {
        runState = getString(R.string.connected);
        App.postEvent(new RunStateEvent(runState));
    }

    @Override
    public void onDisconnect(String sessionId) {
        runState = getString(R.string.disconnected);
        App.postEvent(new RunStateEvent(runState));
    }

    @Override
    public void onReact(String react) {
        // Reacts and events both count as messages received.
        App.getInstance().incMsgReceived();
    }

    @Override
    public void onEvent(String event) {
        App.getInstance().incMsgReceived();
    }

    @Override
    public void onSend(String msg) {
        App.getInstance().incMsgSend();
    }
}
