package com.solnefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.solnefen.application.SolnefenApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;
import unnamed.DatabaseHolder;
import unnamed.DatabaseUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a user and Android would, against the backend stand-in.
 */
public final class AppDriver {

    /** Every activity the driver created, as Android would keep them until they are stopped. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** The application of the test before, whose late replies must not reach this test's screens. */
    private static SolnefenApplication previous;

    /**
     * Static helpers only.
     */
    private AppDriver() {
    }

    /** The backend stand-in and the app's database, both fresh. */
    public static BackendServer server() {
        // The database holder outlives each test's application: open it in this test's files.
        opened.clear();
        // A filter that accepts every request cancels everything the previous test's queue still
        // holds.
        if (previous != null) {
            previous.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        // Kept so that the next test can cancel this application's requests.
        previous = SolnefenApplication.getInstance();
        // Disposed before init, so the holder does not keep the previous test's database.
        DatabaseHolder.dispose();
        DatabaseUtil.init(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.get();
        // The server instance is shared, so it is reset before each test gets it.
        server.reset();
        return server;
    }

    /** Runs the main looper (replies, posts, animations) while real time passes for the app's threads. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // 30 seconds of real time, then the wait fails with a message naming what it waited for.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round moves the looper's clock 100 ms and runs what falls due. The 10 ms sleep
            // gives the app's real threads time to answer. Delayed posts therefore run about ten
            // times faster than real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last round posted after the condition became true.
        ShadowLooper.idleMainLooper();
    }

    /** The activity that the given one started last, created and resumed as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent, so one start can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            // Only explicit intents are followed, since the class comes from the intent's
            // component.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            // Kept so recreate and leaveAndReturn can find its controller.
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the given activity to start another one, then creates it. */
    public static <T extends Activity> T awaitNext(final Activity from) {
        idleUntil(from.getClass().getSimpleName() + " to start an activity", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // peek leaves the intent queued for next to take.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return next(from);
    }

    /** Waits until the latest alert shows the given text (not just any alert), and returns it. */
    public static AlertDialog awaitAlert(final String text) {
        idleUntil("an alert with " + text, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // The text is checked because an earlier alert may still be the latest one.
                return dialog != null && texts(dialog.getWindow().getDecorView()).contains(text);
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A first start: the splash screen, through its sync, until it shows its buttons or starts MainActivity. */
    public static SplashActivity start() {
        // A one-element array, because the condition is built before the activity exists.
        final SplashActivity[] splash = new SplashActivity[1];
        start(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The splash either shows the guest buttons or, with a member stored, starts
                // MainActivity.
                return splash[0].findViewById(R.id.splash_buttons_wrap).getVisibility() == View.VISIBLE
                        || shadowOf(splash[0]).peekNextStartedActivity() != null;
            }
        }, splash);
        return splash[0];
    }

    /** Starts the splash screen and runs it until the given condition holds. */
    public static SplashActivity start(BooleanSupplier until, SplashActivity... holder) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        opened.add(controller);
        SplashActivity splash = controller.get();
        // Filled before idling, so the condition can read the activity.
        if (holder.length > 0) {
            holder[0] = splash;
        }
        idleUntil("the first start", until);
        return splash;
    }

    /**
     * Starts the app, logs in from the splash screen's login button with the given account and
     * follows the restart to the top screen.
     */
    public static MainActivity login(String email, String password) {
        SplashActivity splash = start();
        splash.onClickLogin(null);
        AccountLoginActivity login = next(splash);
        ((TextView) login.findViewById(R.id.account_login_email_edittext)).setText(email);
        ((TextView) login.findViewById(R.id.account_login_password_edittext)).setText(password);
        login.onClickLogin(null);
        // A login restarts the splash, and that splash starts MainActivity after its sync.
        SplashActivity restarted = awaitNext(login);
        return awaitNext(restarted);
    }

    /** The visible texts of a view tree, in order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // GONE and INVISIBLE subtrees are both skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and each text ends with a newline.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** The screen is recreated as on rotation: its state saved, a new instance made from it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        // Only activities the driver opened can be recreated.
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                return (T) controller.recreate().get();
            }
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " was not opened by the driver");
    }

    /** The user leaves the app (every screen stops) and comes back to the given one. */
    public static void leaveAndReturn(Activity top) {
        ActivityController<?> back = null;
        for (ActivityController<?> controller : opened) {
            // Every opened screen stops, including ones already finishing, as on leaving the app.
            controller.pause().stop();
            if (controller.get() == top) {
                back = controller;
            }
        }
        // top must be a screen the driver opened.
        back.restart().resume();
    }
}
