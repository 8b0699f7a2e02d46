package ru.drarito.intellectsms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.drarito.intellectsms.events.ConnectEvent;
import ru.drarito.intellectsms.events.DisconnectEvent;
import ru.drarito.intellectsms.events.QueryRunStateEvent;
import ru.drarito.intellectsms.events.RunStateEvent;
import ru.drarito.intellectsms.model.LogMessage;
import ru.drarito.intellectsms.service.SmsRunService;

import timber.log.Timber;

public class SettingsActivityTest extends AppTestBase {

    /**
     * The events the screen posts on the bus, in order.
     */
    private final List<Object> posted = new ArrayList<>();

    @Subscribe
    public void connectEventPosted(ConnectEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void disconnectEventPosted(DisconnectEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void queryRunStateEventPosted(QueryRunStateEvent event) {
        posted.add(event);
    }

    @Before
    public void listen() {
        // Registered before any test launches the screen, so posts made while it is created are
        // caught.
        App.getEventBus().register(this);
    }

    @After
    public void stopListening() {
        App.getEventBus().unregister(this);
    }

    private void enter(int titleId, String value) {
        tap(titleId);
        // The input dialog is the latest one shown, and its positive button commits the value.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(value);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void startAsksForPermissionsThenShowsTheSettings() {
        launch(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // No rows are shown until the permissions are answered.
        assertTrue(titles().isEmpty());

        // new int[4] holds four zeros, which is PERMISSION_GRANTED for each permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[4]);
        idle();
        List<String> expected = new ArrayList<>();
        for (int id : new int[]{R.string.IP, R.string.intellect_host, R.string.connect_on_boot, R.string.run,
                R.string.statistics, R.string.intellect_messages, R.string.sms_statistics, R.string.show_log,
                R.string.about_app, R.string.app_version, R.string.privacy_policy}) {
            expected.add(app.getString(id));
        }
        assertEquals(expected, titles());
        assertEquals(SmsRunService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The screen answers the service's status broadcast with a toast.
        app.sendBroadcast(new Intent(App.SMS_RUN_SERVICE_BROADCAST_ACTION).putExtra(App.PARAM_STATUS, App.STATUS_START));
        idle();
        assertEquals("started", ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(App.SMS_RUN_SERVICE_BROADCAST_ACTION).putExtra(App.PARAM_STATUS, App.STATUS_FINISH));
        idle();
        assertEquals("stopped", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressIsEnteredOnlyWhileNotRunning() {
        launch(true);
        enter(R.string.IP, "127.0.0.1");
        assertEquals("127.0.0.1", subtitle(R.string.IP));
        assertEquals("127.0.0.1", preferences.getString("intellect_address", null));

        // While connect_now is set, the address row opens no dialog.
        preferences.edit().putBoolean("connect_now", true).apply();
        ShadowDialog.reset();
        tap(R.string.IP);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void hostIsUpperCasedAndResolvedToTheAddress() throws Exception {
        launch(true);
        enter(R.string.intellect_host, "localhost");
        assertEquals("LOCALHOST", subtitle(R.string.intellect_host));
        assertEquals("LOCALHOST", preferences.getString("intellect_host", null));
        // The address is resolved off the main thread; waitFor polls until the address row shows
        // it.
        waitFor(() -> "127.0.0.1".equals(subtitle(R.string.IP)));
        assertEquals("127.0.0.1", preferences.getString("intellect_address", null));
    }

    @Test
    public void runSwitchAsksToConnectAndDisconnect() {
        launch(true);
        tap(R.string.run);
        // With the address or host missing, a tap only shows a toast and posts nothing.
        assertEquals(app.getString(R.string.please_fill_ip_and_host), ShadowToast.getTextOfLatestToast());
        assertTrue(posted.isEmpty());

        preferences.edit().putString("intellect_address", "127.0.0.1").putString("intellect_host", "SERVER1").apply();
        // From here the taps alternate: this one posts a disconnect, the next one a connect.
        tap(R.string.run);
        assertEquals(app.getString(R.string.stopping), subtitle(R.string.run));
        assertTrue(posted.get(0) instanceof DisconnectEvent);
        tap(R.string.run);
        assertEquals(app.getString(R.string.starting), subtitle(R.string.run));
        ConnectEvent event = (ConnectEvent) posted.get(1);
        assertEquals(Arrays.asList("127.0.0.1", "SERVER1"), Arrays.asList(event.getIp(), event.getHost()));
        // Connecting stores connect_now, which the next screen start uses to reconnect.
        assertTrue(preferences.getBoolean("connect_now", false));

        // Posted on the main thread, so the subtitle updates synchronously.
        App.postEvent(new RunStateEvent("connected"));
        assertEquals("connected", subtitle(R.string.run));
    }

    @Test
    public void aStoredRunWithoutARunReconnectsAfterOneSecond() {
        preferences.edit().putBoolean("connect_now", true)
                .putString("intellect_address", "127.0.0.1").putString("intellect_host", "SERVER1").apply();
        launch(true);
        // One second in, a stored run with no live run first queries the state, then posts a
        // ConnectEvent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(posted.get(0) instanceof QueryRunStateEvent);
        assertEquals("SERVER1", ((ConnectEvent) posted.get(1)).getHost());
        assertEquals(app.getString(R.string.starting), subtitle(R.string.run));
    }

    @Test
    public void aStoredRunWithoutSettingsIsTurnedOff() {
        // Without address and host the stored run is switched off; only the state query is posted.
        preferences.edit().putBoolean("connect_now", true).apply();
        launch(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.please_fill_ip_and_host), ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.getBoolean("connect_now", true));
        assertEquals(1, posted.size());
    }

    @Test
    public void statisticsShowTheCountersEverySecond() {
        launch(true);
        app.incSmsSent();
        app.incSmsReceived();
        app.incMsgSend();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Format order: sent, delivered, received, so one sent and one received give 1, 0, 1.
        assertEquals(app.getString(R.string.sms_statistics_values, 1, 0, 1), subtitle(R.string.sms_statistics));
        // Format order: sent, received, so one sent gives 1, 0.
        assertEquals(app.getString(R.string.msg_statistics_values, 1, 0), subtitle(R.string.intellect_messages));
    }

    @Test
    public void closingTheScreenStopsItsDelayedWork() {
        preferences.edit().putBoolean("connect_now", true).apply();
        launch(true);
        // After destroy, neither the one-second reconnect nor the statistics tick may run. Nothing
        // is posted, connect_now stays set and the statistics stay unknown.
        controller.pause().stop().destroy();
        // Set to null so stopApp does not destroy it a second time.
        controller = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(posted.isEmpty());
        assertTrue(preferences.getBoolean("connect_now", false));
        assertEquals(app.getString(R.string.unknown), subtitle(R.string.sms_statistics));
    }

    @Test
    public void logScreenListsTheLoggedLinesAndRereadsThemOnPull() throws Exception {
        launch(true);
        Timber.i("first line");
        tap(R.string.show_log);
        LogActivity log = Robolectric.buildActivity(LogActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(messages(log).contains("first line"));
        assertFalse(log.swipeRefreshLayout.isRefreshing());

        Timber.i("second line");
        // The list is a snapshot; new lines appear only after a refresh.
        assertFalse(messages(log).contains("second line"));
        // Reads the private listener field to fire a refresh as a pull would. This depends on the
        // support library's field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(log.swipeRefreshLayout)).onRefresh();
        assertTrue(messages(log).contains("second line"));
    }

    private static List<String> messages(LogActivity log) {
        List<String> messages = new ArrayList<>();
        for (LogMessage message : log.logsListAdapter.logs) {
            messages.add(message.message);
        }
        return messages;
    }

    @Test
    public void privacyPolicyOpensItsLink() {
        launch(true);
        tap(R.string.privacy_policy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The link opens through ACTION_VIEW with the URI taken from the string resource.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(app.getString(R.string.href_privacy_policy)), intent.getData());
    }
}
