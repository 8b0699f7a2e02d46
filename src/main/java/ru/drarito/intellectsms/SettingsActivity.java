/*
 * Builds the app's settings screen once the SMS and phone-state permissions have been requested.
 * It then starts SmsRunService and lays out items for the address and host, the boot and run
 * switches, live statistics, the log, the version and the privacy policy. Values are read and
 * written through a preferences-backed storage interface under the item keys, such as
 * "intellect_address", "intellect_host" and "connect_now". The run switch posts ConnectEvent or
 * DisconnectEvent on the Otto bus, and each RunStateEvent that arrives while the activity is
 * resumed rewrites that switch's subtitle. One shared Handler drives a one-shot reconnect check
 * and a per-second statistics refresh, and a CompositeDisposable holds the Rx work; onDestroy
 * empties both.
 */
package ru.drarito.intellectsms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kenumir.materialsettings.MaterialSettings;
import com.kenumir.materialsettings.items.CheckboxItem;
import com.kenumir.materialsettings.items.DividerItem;
import com.kenumir.materialsettings.items.HeaderItem;
import com.kenumir.materialsettings.items.SwitcherItem;
import com.kenumir.materialsettings.items.TextItem;
import com.kenumir.materialsettings.storage.PreferencesStorageInterface;
import com.kenumir.materialsettings.storage.StorageInterface;
import com.squareup.otto.Subscribe;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;

import ru.drarito.intellectsms.events.ConnectEvent;
import ru.drarito.intellectsms.events.DisconnectEvent;
import ru.drarito.intellectsms.events.OttoEvent;
import ru.drarito.intellectsms.events.QueryRunStateEvent;
import ru.drarito.intellectsms.events.RunStateEvent;
import ru.drarito.intellectsms.service.SmsRunService;

import timber.log.Timber;

public class SettingsActivity extends MaterialSettings {

    /**
     * Created in onCreate before anything is added to it; each Rx chain in this class joins it
     * through doOnSubscribe.
     */
    private CompositeDisposable disposables;
    private RxPermissions rxPermissions;
    // Runs the delayed run-state query and the statistics refresh; emptied at destroy.
    private final android.os.Handler handler = new android.os.Handler();

    @Override
    @SuppressLint("CheckResult")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
        rxPermissions = new RxPermissions(this);
        // The four permissions are requested together, and init is called only from the success
        // path of this request. If the request errors, the activity logs, shows a toast and
        // finishes without building any items.
        rxPermissions.request(
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE
        )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> disposables.add(disposable))
                .subscribe(granted -> {
                    // init touches views and storage, which is why the result is observed on the
                    // main thread above.
                    init();
                }, t -> {
                    Timber.e(t, "permissions denied");
                    Toast.makeText(this, "permissions denied", Toast.LENGTH_SHORT).show();
                    finish();
                });
    }

    @Override
    protected void onDestroy() {
        // Clearing drops the pending permission request, any host lookups that are still running
        // and the delayed callbacks, so they never touch a destroyed activity.
        disposables.clear();
        // Passing null removes every pending runnable, including the statistics loop, which would
        // otherwise keep reposting itself.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus subscription lives only between onResume and onPause, so RunStateEvent updates
        // reach the switch only while the screen is in the foreground.
        App.getEventBus().register(this);
    }


    @Override
    public void onPause() {
        App.getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public StorageInterface initStorageInterface() {
        // Every load and save in this class goes through this preferences-backed storage, so the
        // stored values persist across launches.
        return new PreferencesStorageInterface(this);
    }

    /**
     * Otto calls this for each RunStateEvent while the activity is registered. The event's
     * description replaces the run switch subtitle, including the "starting" or "stopping" text
     * set locally.
     */
    @Subscribe
    public void runStateEventReceived(RunStateEvent event) {
        Timber.d("RunStateEvent Received:" + event);
        ((SwitcherItem)getItem("connect_now")).updateSubTitle(event.getDescription());
    }

    /**
     * Posts to the same bus this activity registers with; ConnectEvent and DisconnectEvent are
     * sent through here.
     */
    protected void postEvent(OttoEvent event) {
        App.getEventBus().post(event);
    }

    private void init() {

        Intent smsRunServiceIntent = new Intent(this, SmsRunService.class);

        // The service is started on every init, before any ConnectEvent can be posted from this
        // screen.
        startService(smsRunServiceIntent);

        addItem(
            new TextItem(this, "intellect_address")
                .setTitle(getString(R.string.IP))
                .setSubtitle(getString(R.string.not_set))
                .setOnclick(new TextItem.OnClickListener() {
                    @Override
                    public void onClick(TextItem v) {
                        // The address can be edited only while the stored connect_now flag is off;
                        // taps while it is on do nothing.
                        if (!getStorageInterface().load("connect_now",false)) {
                            new MaterialDialog.Builder(SettingsActivity.this)
                                    .title("intellect_address")
                                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI)
                                    .input("IP", "", new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                            ((TextItem) getItem("intellect_address")).updateSubTitle(input.toString());
                                            // The text is saved exactly as typed. An empty entry
                                            // stores "", which the check below treats as unset on
                                            // the next init.
                                            getStorageInterface().save("intellect_address",input.toString());
                                        }
                                    }).show();
                        }
                    }
                }));
        // Restores the saved address into the subtitle; when nothing is stored, the "not set" text
        // stays.
        if (!getStorageInterface().load("intellect_address","").isEmpty())
            ((TextItem)getItem("intellect_address")).updateSubTitle(getStorageInterface().load("intellect_address",""));
        addItem(new DividerItem(this));

        addItem(
            new TextItem(this, "intellect_host")
                .setTitle(getString(R.string.intellect_host))
                .setSubtitle(getString(R.string.not_set))
                .setOnclick(new TextItem.OnClickListener() {
                    @Override
                    public void onClick(TextItem v) {
                        // The same lock as for the address applies: no dialog while connect_now is
                        // stored as true.
                        if (!getStorageInterface().load("connect_now",false)) {
                            new MaterialDialog.Builder(SettingsActivity.this)
                                    .title("intellect_host")
                                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI)
                                    .input("host", "", (dialog, input) -> {
                                        // The host is upper-cased before it is shown, stored and
                                        // resolved, so "node1" is kept as "NODE1".
                                        String intellect_host = input.toString().toUpperCase();
                                        ((TextItem) getItem("intellect_host")).updateSubTitle(intellect_host);
                                        getStorageInterface().save("intellect_host",intellect_host);
                                        // Resolve the host name off the main thread and store its address
                                        Single.create(emitter -> {
                                            // A failed lookup throws here. Single.create passes
                                            // that exception to onError, so it is logged by
                                            // Timber::e and the stored address is left unchanged.
                                            InetAddress address = InetAddress.getByName(intellect_host);
                                            try {
                                                emitter.onSuccess(address.getHostAddress());
                                            } catch (Exception e) {
                                                emitter.onError(e);
                                            }
                                        })
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .doOnSubscribe(disposable -> disposables.add(disposable))
                                                .subscribe(address -> {
                                                            ((TextItem) getItem("intellect_address")).updateSubTitle((String) address);
                                                            // On success, the resolved address replaces both the
                                                            // shown and the stored intellect_address,
                                                            // overwriting any value typed into the IP item.
                                                            getStorageInterface().save("intellect_address",(String) address);
                                                },Timber::e);

                                    }).show();
                        }
                    }
                }));
        // Restores the saved host into the subtitle, or leaves "not set" when the stored value is
        // empty.
        if (!getStorageInterface().load("intellect_host","").isEmpty())
            ((TextItem)getItem("intellect_host")).updateSubTitle(getStorageInterface().load("intellect_host",""));
        addItem(new DividerItem(this));

        addItem(
            new CheckboxItem(this, "connect_on_boot")
                .setTitle(getString(R.string.connect_on_boot))
                .setSubtitle("")
                .setOnCheckedChangeListener(new CheckboxItem.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChange(CheckboxItem checkboxItem, boolean isChecked) {
                    }
                }));
        addItem(new DividerItem(this));

        addItem(
            new SwitcherItem(this, "connect_now")
                .setTitle(getString(R.string.run))
                .setSubtitle(getString(R.string.unknown))
                .setOnCheckedChangeListener(new CheckboxItem.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChange(CheckboxItem checkboxItem, boolean isChecked) {
                        if (isChecked) {
                            String ip = getStorageInterface().load("intellect_address","");
                            String host = getStorageInterface().load("intellect_host","");
                            // Connecting needs both the address and the host. If either is empty,
                            // the user gets a toast, no ConnectEvent is sent and the stored flag is
                            // turned off so they can be filled in. The switch still shows as on.
                            if (ip.isEmpty() || host.isEmpty()) {
                                Toast.makeText(SettingsActivity.this, R.string.please_fill_ip_and_host, Toast.LENGTH_SHORT).show();
                                getStorageInterface().save("connect_now", false);
                            }
                            else {
                                ((SwitcherItem) getItem("connect_now")).updateSubTitle(getString(R.string.starting));
                                // Sends the stored address and host as they are at this moment;
                                // the subtitle reads "starting" until a RunStateEvent replaces it.
                                postEvent(new ConnectEvent(ip,host));
                            }
                        }
                        else {
                            ((SwitcherItem) getItem("connect_now")).updateSubTitle(getString(R.string.stopping));
                            // Turning the switch off posts DisconnectEvent without checking
                            // whether a connection exists.
                            postEvent(new DisconnectEvent());
                        }
                    }
                }));
        addItem(new DividerItem(this));

        // One second after init, this asks for the current run state. If the stored flag is on
        // while the App's run field is null, it repeats the switch's connect path, including the
        // empty-field check.
        handler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    App.postEvent(new QueryRunStateEvent());
                    boolean connectNow = getStorageInterface().load("connect_now",false);
                    // A non-null run skips the reconnect, so only the state query goes out.
                    if (connectNow && (App.getInstance().run == null)) {
                        String ip = getStorageInterface().load("intellect_address","");
                        String host = getStorageInterface().load("intellect_host","");
                        // If either value is empty, there is no ConnectEvent; the user gets a
                        // toast and the flag is stored as false, as in the switch handler.
                        if (ip.isEmpty() || host.isEmpty()) {
                            Toast.makeText(SettingsActivity.this, R.string.please_fill_ip_and_host, Toast.LENGTH_SHORT).show();
                            getStorageInterface().save("connect_now", false);
                        } else {
                            ((SwitcherItem) getItem("connect_now")).updateSubTitle(getString(R.string.starting));
                            postEvent(new ConnectEvent(ip, host));
                        }
                    }
                }
            }, 1000
        );

        addItem(
            new HeaderItem(this).setTitle(getString(R.string.statistics))
        );
        // The subtitles of this item and the one below are overwritten by the statistics loop,
        // starting one second after init.
        addItem(
            new TextItem(this, "intellect_messages")
                .setTitle(getString(R.string.intellect_messages))
                .setSubtitle(getString(R.string.unknown))
                .setOnclick(new TextItem.OnClickListener() {
                    @Override
                    public void onClick(TextItem v) {

                    }
                }));
        addItem(new DividerItem(this));

        addItem(
            new TextItem(this, "sms_messages")
                .setTitle(getString(R.string.sms_statistics))
                .setSubtitle(getString(R.string.unknown))
                .setOnclick(new TextItem.OnClickListener() {
                    @Override
                    public void onClick(TextItem v) {

                    }
                }));

        // Refresh the statistics every second
        handler.postDelayed(
            new Runnable() {
                // Each pass passes the SMS sent, delivered and received counts, in that order, to
                // sms_statistics_values, and the message sent and received counts to
                // msg_statistics_values, all read from the App instance.
                @Override
                public void run() {
                    ((TextItem) getItem("sms_messages")).updateSubTitle(String.format(
                            getString(R.string.sms_statistics_values),
                            App.getInstance().getSmsSent(),
                            App.getInstance().getSmsDelivered(),
                            App.getInstance().getSmsReceived()
                    ));
                    ((TextItem) getItem("intellect_messages")).updateSubTitle(String.format(
                            getString(R.string.msg_statistics_values),
                            App.getInstance().getMsgSend(),
                            App.getInstance().getMsgReceived()
                    ));
                    // Reposting itself keeps the refresh running once a second until onDestroy
                    // clears the handler.
                    handler.postDelayed(this,1000);
                }
            }, 1000
        );

        addItem(
                new TextItem(this, "log")
                .setTitle(getString(R.string.show_log))
                .setOnclick(new TextItem.OnClickListener() {
                    @Override
                    public void onClick(TextItem v) {
                        // Opens LogActivity on top of this screen.
                        Intent intent = new Intent(SettingsActivity.this, LogActivity.class);
                        startActivity(intent);
                    }
                }));

        addItem(new DividerItem(this));

        addItem(
            new HeaderItem(this).setTitle(getString(R.string.about_app))
        );

        // The subtitle is the build's version name from BuildConfig.
        addItem(
            new TextItem(this, "about")
                .setTitle(getString(R.string.app_version))
                .setSubtitle(BuildConfig.VERSION_NAME)
        );

        addItem(
            new TextItem(this, "privacy_policy")
                .setTitle(getString(R.string.privacy_policy))
                .setOnclick(new TextItem.OnClickListener() {
                    @Override
                    public void onClick(TextItem textItem) {
                        // The link comes from a string resource and is handed to whatever app
                        // handles ACTION_VIEW.
                        String url = getString(R.string.href_privacy_policy);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                }));

    }

}
