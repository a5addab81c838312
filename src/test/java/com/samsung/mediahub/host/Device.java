package com.samsung.mediahub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import account.AccountApp;

/**
 * The host's part of a run of the app under Robolectric, and nothing of the app's: the device
 * state that the start's gates read (storage mounted with room, a SIM and the phone's IMEI, the
 * account application installed, Wi-Fi up), the system's side of binding a service (the service
 * is created when the app binds it), the activity manager's side of the task (a new activity
 * covers the one on top, a finished one hands its result back and the one below comes back, and
 * an activity that no installed package holds fails to start), and the phone's other
 * applications: a video player, a browser, the settings and the account application
 * (stubs/host/account), each taking the intents it answers.
 */
public final class Device {

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /** The intents that the phone's other applications received from the app, in order. */
    public final List<Intent> handedOver = new ArrayList<>();
    /** When the last tap was, in milliseconds. */
    private long lastTap;

    public Device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A storage of about 4 GB with half of it free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        // The phone's IMEI, readable with the permission the app's manifest asks for.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
        PackageInfo account = new PackageInfo();
        account.packageName = AccountApp.PACKAGE;
        account.versionCode = 200;
        account.versionName = "2.0";
        install(account, AccountApp.ACTIVITY, actions(AccountApp.SCREENS));
        // The phone's other applications that the app opens: a video player (a file, or an address
        // it streams), a browser and the settings screens.
        install("host.player", view("video/*"), view("video/*", "http", "https"));
        IntentFilter links = view(null, "http", "https");
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        install("host.browser", links);
        install("com.android.settings", actions(Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_DATE_SETTINGS,
                Settings.ACTION_DATA_ROAMING_SETTINGS, Settings.ACTION_SECURITY_SETTINGS,
                Settings.ACTION_APPLICATION_SETTINGS, "android.settings.ACCOUNT_SYNC_SETTINGS"));
        // Starting an activity that no installed package holds fails, as on a device.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        bindOnDemand("com.samsung.mediahub.contentProvider.ContentProviderService",
                com.samsung.mediahub.contentProvider.ContentProviderService.class);
        bindOnDemand("com.samsung.mediahub.download.DownloadService", com.samsung.mediahub.download.DownloadService.class);
    }

    /** Installs an application whose one screen answers the filters' intents. */
    private void install(String packageName, IntentFilter... filters) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        install(info, packageName + ".Main", filters);
    }

    private void install(PackageInfo info, String screen, IntentFilter... filters) {
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(info.packageName, screen);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        for (IntentFilter filter : filters) {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    /** A filter of the screen's actions, as the default screen for them. */
    private static IntentFilter actions(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** A filter of what the screen views: of the type (any when null), at addresses of the schemes. */
    private static IntentFilter view(String type, String... schemes) {
        IntentFilter filter = actions(Intent.ACTION_VIEW);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        try {
            if (type != null) {
                filter.addDataType(type);
            }
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        return filter;
    }

    /** The application on this phone that answers the intent, or null when none does. */
    public String answering(Intent intent) {
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return target == null ? null : target.activityInfo.packageName;
    }

    /** As the system does, the service is created the first time the app binds to it. */
    private void bindOnDemand(String action, Class<? extends Service> cls) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        final ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent);
        final IBinder binder = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                new Binder() {
                    private boolean created;

                    @Override
                    public IInterface queryLocalInterface(String descriptor) {
                        if (!created) {
                            created = true;
                            controller.create();
                        }
                        return binder.queryLocalInterface(descriptor);
                    }
                });
    }

    /**
     * Points the app at a running stand-in server, opens it from the launcher, accepts the terms
     * as a new user does and waits for the home screen to show the server's content.
     */
    public Activity openHome(StoreProcess server) {
        return openHome(server, new Bundle());
    }

    /** Opens the home screen as {@link #openHome(StoreProcess)} does, with the extras on the launch. */
    public Activity openHome(StoreProcess server, Bundle extras) {
        com.samsung.mediahub.common.MediaHubUtils.updateSetting(app, "store_base_url", server.baseUrl());
        launch(extras);
        // The terms come as a screen on a phone and as a dialog over the start on a tablet.
        // Terms already accepted in this process are not asked again.
        runUntil(() -> top() instanceof com.samsung.mediahub.common.Eula || termsDialog() != null || home(), 20000);
        if (top() instanceof com.samsung.mediahub.common.Eula || termsDialog() != null) {
            if (top() instanceof com.samsung.mediahub.common.Eula) {
                tap(com.samsung.mediahub.R.id.cb_agree);
                tap(com.samsung.mediahub.R.id.btn_accept);
            } else {
                AlertDialog terms = termsDialog();
                terms.findViewById(com.samsung.mediahub.R.id.cb_agree).performClick();
                terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        runUntil(this::home, 20000);
        return top();
    }

    private boolean home() {
        return top() instanceof com.samsung.mediahub.Main && visibleTexts(top()).size() > 4;
    }

    private static AlertDialog termsDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(com.samsung.mediahub.R.id.cb_agree) != null
                ? dialog : null;
    }

    /** Opens the activity of the launcher's intent, as a tap on the app's icon does. */
    public Activity launch() {
        return launch(new Bundle());
    }

    private Activity launch(Bundle extras) {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtras(extras));
    }

    private Activity start(Intent intent) {
        // An activity already in the task comes forward with the new intent when the intent asks
        // for it (clear-top, reorder-to-front) or it is single-top and on top, as the system does.
        boolean forward = (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> existing = stack.get(i);
            if (existing.get().getClass().getName().equals(intent.getComponent().getClassName())
                    && (forward || (i == stack.size() - 1 && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0))) {
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    while (stack.size() > i + 1) {
                        ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                        if (!stopped.remove(above)) {
                            above.pause().stop();
                        }
                        above.destroy();
                    }
                } else if (i < stack.size() - 1) {
                    cover();
                    stack.remove(i);
                    stack.add(existing);
                }
                if (stopped.remove(existing)) {
                    existing.restart();
                }
                existing.newIntent(intent).resume();
                return existing.get();
            }
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            cover();
            stack.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top goes behind a new one: paused and stopped, as the system does. */
    private void cover() {
        if (!stack.isEmpty() && stopped.add(stack.get(stack.size() - 1))) {
            stack.get(stack.size() - 1).pause().stop();
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the main looper, with time for the app's request threads, until the condition holds or
     * the time is up: activities the app starts are opened over the one on top, and a finished
     * one is destroyed and hands its result to the one below it, which comes back.
     */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // What the app started or finished is done before the condition is read.
            while (settle() && System.currentTimeMillis() < end) {
                continue;
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Runs the main looper once, opens the activities the app started in the order it started them
     * and closes the finished ones; answers whether any was opened or closed.
     */
    private boolean settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric hands the last started first.
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        for (Intent next : started) {
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                start(next);
            } else {
                // Another application of this phone takes the intent; the account application
                // answers the screens that return a result.
                handedOver.add(next);
                Instrumentation.ActivityResult result = AccountApp.PACKAGE.equals(answering(next)) ? AccountApp.answer(next) : null;
                if (result != null && top() != null) {
                    shadowOf(top()).receiveResult(next, result.getResultCode(), result.getResultData());
                }
            }
        }
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing()) {
                closed = true;
                ActivityController<? extends Activity> done = stack.remove(i);
                boolean running = !stopped.remove(done);
                if (running) {
                    done.pause();
                }
                if (i > 0) {
                    ActivityController<? extends Activity> caller = stack.get(i - 1);
                    shadowOf(caller.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    // The activity below comes back when the top one closes.
                    if (i == stack.size() && stopped.remove(caller)) {
                        caller.restart().resume();
                    }
                }
                if (running) {
                    done.stop();
                }
                done.destroy();
            }
        }
        return closed || !started.isEmpty();
    }

    /**
     * Taps a control of the screen on top as a user can: a second after the last tap (the app
     * drops a tap that follows another within 700 ms), and only when it shows whole, with a size.
     */
    public void tap(int id) {
        tap(top().findViewById(id));
    }

    /** Taps the view, a control of the screen on top, as {@link #tap(int)} does. */
    public void tap(View view) {
        runUntil(() -> System.currentTimeMillis() - lastTap >= 1000, 2000);
        lastTap = System.currentTimeMillis();
        if (!shows(view)) {
            throw new AssertionError(app.getResources().getResourceEntryName(view.getId()) + " is not shown");
        }
        view.performClick();
    }

    /** Whether the view of the screen on top shows whole on the screen, with a size. */
    public boolean shows(int id) {
        return shows(top().findViewById(id));
    }

    private static boolean shows(View view) {
        Rect onScreen = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(onScreen) && !onScreen.isEmpty()
                && onScreen.width() == view.getWidth() && onScreen.height() == view.getHeight();
    }

    /**
     * Whether a text of the screen on top reads where it stands: its colour and the screen's
     * pixel just before it, drawn as a device draws it (native graphics), differ by over a third
     * of the light scale.
     */
    public boolean readable(int textId) {
        View root = top().getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(drawn));
        TextView text = top().findViewById(textId);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int under = drawn.getPixel(at[0] - 2, at[1] + text.getHeight() / 2);
        return Math.abs(light(under) - light(text.getCurrentTextColor())) > 85;
    }

    private static int light(int color) {
        return (Color.red(color) * 3 + Color.green(color) * 6 + Color.blue(color)) / 10;
    }

    /** The texts shown on the activity's screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
