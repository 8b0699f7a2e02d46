package ru.drarito.intellectsms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import ru.drarito.intellectsms.service.SmsRunService;

import timber.log.Timber;

/** Starts the app as the launcher does, and plays the system's part for its services. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The same order the app asks in; the permission test compares whole arrays.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE};

    App app;
    SharedPreferences preferences;
    ActivityController<SettingsActivity> controller;
    SettingsActivity activity;
    ServiceController<SmsRunService> service;

    @Before
    public void startApp() {
        app = (App) RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void stopApp() {
        // The activity goes down before the service. A test that destroyed it itself sets
        // controller to null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        // Timber's trees are static, so they would carry over into the next test.
        Timber.uprootAll();
    }

    void launch(boolean grant) {
        if (grant) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Runs each service start the app has asked for, as the system would. */
    void runServices() {
        // Drains every queued start. The first one creates the service, and later ones only
        // deliver onStartCommand, as repeated starts do.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (service == null) {
                service = Robolectric.buildService(SmsRunService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 0);
        }
    }

    static void idle() {
        // Runs the main looper's pending tasks, including bus posts queued from other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times every 20 ms, about 10 s, idling the looper in between so
        // main-thread posts land.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    private ViewGroup list() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Relies on content, then its first child, then that view's first child being the settings
        // list.
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** The texts a view shows, in order, the text of check boxes and switches aside. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // CompoundButton is a TextView, so it is excluded to keep switch text out.
        if (view instanceof TextView && !(view instanceof CompoundButton)) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The titles of the settings rows, in the order shown. */
    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            List<String> texts = texts(list().getChildAt(i));
            // Rows without any text are skipped.
            if (!texts.isEmpty()) {
                titles.add(texts.get(0));
            }
        }
        return titles;
    }

    View row(int titleId) {
        for (int i = 0; i < list().getChildCount(); i++) {
            List<String> texts = texts(list().getChildAt(i));
            if (!texts.isEmpty() && texts.get(0).equals(activity.getString(titleId))) {
                return list().getChildAt(i);
            }
        }
        throw new AssertionError("no row " + activity.getString(titleId));
    }

    String subtitle(int titleId) {
        // Index 1 is the row's second text. Throws if the row shows only a title.
        return texts(row(titleId)).get(1);
    }

    void tap(int titleId) {
        row(titleId).performClick();
        idle();
    }
}
