package ru.drarito.intellectsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.pelrafen.itvclient.common.BufferedTransport;
import com.pelrafen.itvclient.common.Event;
import com.pelrafen.itvclient.common.Msg;
import com.pelrafen.itvclient.common.React;
import com.pelrafen.itvclient.common.Slave;
import com.pelrafen.itvclient.common.SocketTransport;
import com.pelrafen.itvclient.common.Transport;
import com.pelrafen.itvclient.common.TransportSocket;

import core.CoreStandIn;

import java.io.IOException;
import java.util.HexFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The app against the core stand-in on 127.0.0.1:21035, the port App's run uses. */
public class SmsRunServiceTest extends AppTestBase {

    private CoreStandIn core;
    private final Timer watchdog = new Timer(true);

    @Before
    public void startCore() throws IOException {
        core = new CoreStandIn(1035);
        // After 60 s the watchdog closes the core, so a blocked receive cannot hang the run
        // forever.
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                closeCore();
            }
        }, 60000);
        // Both are set, so the run switch connects instead of showing a toast.
        preferences.edit().putString("intellect_address", "127.0.0.1").putString("intellect_host", "SERVER1").apply();
        // Cleared so that sentSms only sees a message sent by this test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void stopRun() throws IOException {
        // Destroying the service disconnects. Messages are drained until DISCONNECTED or the end
        // of the session, so the core has nothing pending when it closes.
        if (app.run != null) {
            service.destroy();
            service = null;
            for (Msg msg = receive(); msg != null && !Msg.STR_DISCONNECTED.equals(msg.getAction()); msg = receive()) {
            }
        }
        // Cancelled before closing, so the watchdog cannot close the core again.
        watchdog.cancel();
        closeCore();
    }

    private void closeCore() {
        try {
            core.close();
        } catch (IOException ignored) {
        }
    }

    private static String head(Msg msg) {
        return msg.getSourceType() + "|" + msg.getSourceId() + "|" + msg.getAction();
    }

    private Msg receive() throws IOException {
        return (Msg) core.receive();
    }

    private static ShadowSmsManager.TextSmsParams sentSms() throws InterruptedException {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The SMS is sent only once the core's reacts are handled, not at once, so poll for it.
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        return sms.getLastSentTextMessageParams();
    }

    /** Turns the run switch on and returns what the core receives first. */
    private Msg connect() throws IOException {
        tap(R.string.run);
        runServices();
        // runServices starts the connection, and accept takes it.
        core.accept();
        return receive();
    }

    /** Starts the app from the launcher, then turns the run switch on. */
    private Msg launchAndConnect() throws IOException {
        launch(true);
        runServices();
        return connect();
    }

    @Test
    public void runSwitchConnectsToTheCore() throws Exception {
        Msg registration = launchAndConnect();
        // A run's first message is its registration, SLAVE|<host>|CONNECTED, with the socket
        // address and the module name.
        assertEquals("SLAVE|SERVER1|CONNECTED", head(registration));
        assertEquals("127.0.0.1", registration.getParam("SOCKET"));
        assertEquals("sms-android", registration.getParam("module"));
        assertNotNull(app.run);
        waitFor(() -> app.getString(R.string.connected).equals(subtitle(R.string.run)));
        assertEquals("started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coreAsksForAnSmsAndHearsItsResults() throws Exception {
        launchAndConnect();
        // SETUP stores the phone and text under the source id, and SEND sends them.
        core.send(new React("SHORT_MESSAGE|7|SETUP|phone<+70001112233>,message<hello>"));
        core.send(new React("SHORT_MESSAGE|7|SEND|"));
        ShadowSmsManager.TextSmsParams sms = sentSms();
        assertEquals("+70001112233", sms.getDestinationAddress());
        assertEquals("hello", sms.getText());

        // Fires the sent intent with a result code, as the system does after sending.
        sms.getSentIntent().send(Activity.RESULT_OK);
        idle();
        // SENT carries the phone as param0 and the host as slave_id.
        assertEquals("Event : SHORT_MESSAGE|7|SENT|param0<+70001112233>,slave_id<SERVER1>", receive().toString());
        // A second result for the same id is still reported, here as SEND_ERROR.
        sms.getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        idle();
        assertEquals("SEND_ERROR", receive().getAction());
        sms.getDeliveryIntent().send(Activity.RESULT_OK);
        idle();
        assertEquals("DELIVERED", receive().getAction());

        assertEquals(1, app.getSmsSent());
        assertEquals(1, app.getSmsDelivered());
        // The two reacts count as received. The three reports SENT, SEND_ERROR and DELIVERED
        // account for the 3 sent.
        assertEquals(2, app.getMsgReceived());
        assertEquals(3, app.getMsgSend());
    }

    @Test
    public void reactsGoToTheHandlerOfTheirTypeAndSourceId() throws Exception {
        launchAndConnect();
        // The SETUPs for id 8 and for type SMS with id 7 must not overwrite SHORT_MESSAGE 7.
        core.send(new React("SHORT_MESSAGE|7|SETUP|phone<+70000000007>,message<seven>"));
        core.send(new React("SHORT_MESSAGE|8|SETUP|phone<+70000000008>,message<eight>"));
        core.send(new React("SMS|7|SETUP|device<d>"));
        core.send(new React("SHORT_MESSAGE|7|SEND|"));
        ShadowSmsManager.TextSmsParams sms = sentSms();
        assertEquals("+70000000007", sms.getDestinationAddress());
        assertEquals("seven", sms.getText());
    }

    @Test
    public void aReceivedSmsReachesTheCoreTransliterated() throws Exception {
        launchAndConnect();
        core.send(new React("SHORT_MESSAGE|7|SETUP|phone<+70001112233>,message<hello>"));
        // Waits until the first react is handled, so the run is live before the SMS broadcast.
        waitFor(() -> app.getMsgReceived() == 1);
        // An SMS-DELIVER PDU from +70002223344 with the text "Привет" in UCS-2.
        byte[] pdu = HexFormat.of().parseHex("00040B910700223243F4000862101221000000" + "0C041F04400438043204350442");
        // Sent as the system sends it: a pdus array plus the 3gpp format.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        idle();
        Msg received = receive();
        assertEquals("RECEIVED", received.getAction());
        assertEquals("+70002223344", received.getParam("phone"));
        // Cyrillic text reaches the core transliterated.
        assertEquals("Privet", received.getParam("text"));
        assertEquals(1, app.getSmsReceived());
    }

    @Test
    public void coreLearnsWhichDeviceDelivers() throws Exception {
        launchAndConnect();
        core.send(new React("SMS|1|SETUP|device<d>"));
        core.send(new React("SMS|1|GET_DELIVERS|"));
        Msg delivers = receive();
        assertEquals("SMS|1|SET_DELIVERS", head(delivers));
        // delivers is the device model followed by "@".
        assertEquals(Build.MODEL + "@", delivers.getParam("delivers"));
    }

    @Test
    public void runSwitchDisconnectsAndConnectsAgain() throws Exception {
        launchAndConnect();
        // This tap clears App.run at once; the disconnect itself runs on its own thread.
        tap(R.string.run);
        assertNull(app.run);
        Msg bye = receive();
        assertEquals("SLAVE|SERVER1|DISCONNECTED", head(bye));
        assertEquals("stopped", ShadowToast.getTextOfLatestToast());
        // Nothing follows DISCONNECTED; receive gives null at the end of the session.
        assertNull(receive());
        // Closing the session lets the core accept a new connection.
        core.closeSession();

        assertEquals(Msg.STR_CONNECTED, connect().getAction());
    }

    @Test
    public void bootConnectsOnlyWhenConnectOnBootIsChecked() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // Without connect_on_boot, a boot starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        preferences.edit().putBoolean("connect_on_boot", true).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        runServices();
        core.accept();
        assertEquals("SLAVE|SERVER1|CONNECTED", head(receive()));
    }

    private static void sendStates(Slave slave) {
        // Two threads send 50 each, so 100 STATE events must arrive as whole messages.
        for (int i = 0; i < 50; i++) {
            slave.send(new Event("SMS", "1", "STATE"));
        }
    }

    @Test
    public void eachTransportKeepsSendsWholeClosesASilentSessionAndConnectsAgain() throws Exception {
        Slave slave = new Slave("SERVER1");
        slave.setReceiver(new com.pelrafen.itvclient.common.Test());
        BufferedTransport buffered = new BufferedTransport(slave);
        buffered.setTransport(new SocketTransport(buffered, "127.0.0.1", 1035));
        // A buffered socket transport and two plain ones, each run for two sessions to check
        // connecting again.
        for (Transport transport : new Transport[]{buffered, new SocketTransport(slave, "127.0.0.1", 1035),
                new TransportSocket(slave, "127.0.0.1", 1035)}) {
            slave.setTransport(transport);
            for (int session = 0; session < 2; session++) {
                slave.connect();
                core.accept();
                assertEquals("SLAVE|SERVER1|CONNECTED", head(receive()));
                Thread other = new Thread(() -> sendStates(slave));
                other.start();
                sendStates(slave);
                other.join();
                for (int i = 0; i < 100; i++) {
                    assertEquals("SMS|1|STATE", head(receive()));
                }
                // disconnect(true) sends DISCONNECTED, and nothing follows it.
                slave.disconnect(true);
                assertEquals("SLAVE|SERVER1|DISCONNECTED", head(receive()));
                assertNull(receive());
            }
        }
    }
}
