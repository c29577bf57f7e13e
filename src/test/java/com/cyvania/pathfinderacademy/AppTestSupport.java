/*
 * Gives the app's screen tests a Robolectric base that calls BackendServer.start before each test
 * and offers helpers to open activities, log in through the real Login screen, and read back rows,
 * texts, started intents, alerts and the requests BackendServer recorded. Network answers come
 * back off the main thread, so every helper that depends on them goes through waitFor. waitFor
 * idles the main looper and polls until its condition holds or 15 seconds pass. rows lays the
 * RecyclerView out by hand so that its children exist, and row and texts build on it.
 */
package com.cyvania.pathfinderacademy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend stand-in with fresh data for each test and drives the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @Before
    public void startBackend() {
        BackendServer.start();
    }

    /** Runs the main looper until the condition holds (Volley answers on other threads). */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is fixed once, so the 15-second limit covers the whole wait rather than
        // each pass.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs callbacks already posted, such as response handlers, so a
            // condition that is already true returns without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test with "timed out" once the deadline has passed and the condition still
            // does not hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeping 20 ms gives the background request threads time to answer between
                // passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of a checked exception, so callers
                // need no throws clause.
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The target class is set on the caller's intent in place, so callers only supply extras.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        // setup drives the activity through create, start and resume and makes it visible, so the
        // returned screen is ready for clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Logs in through the Login screen, as a user would. */
    static void logIn(String username, String password) {
        // The redirect target only decides which screen Login starts next; logIn ignores that
        // screen and returns once Login finishes.
        Login login = open(Login.class, new Intent().putExtra("redirectTo", "VideoList"));
        ((EditText) login.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // Login finishes only after a good login, so wrong credentials here end in the "timed out"
        // failure.
        waitFor(login::isFinishing);
    }

    /** The rows of a loaded list, laid out so that they can be tapped. */
    static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until the screen has given the list an adapter; the rows read below come from that
        // adapter.
        waitFor(() -> list.getAdapter() != null);
        // A RecyclerView only creates child views for rows within its bounds, so it is measured
        // exactly at 1080 by 20000 pixels to fit all rows at once; a shorter height would drop
        // later rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        // Only the children laid out are returned, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The row whose text view holds this text. */
    static View row(Activity activity, int textId, String text) {
        // rows waits and lays the list out again on each call.
        for (View row : rows(activity)) {
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        // Fails the test when no row matches, so callers never receive null.
        throw new AssertionError("no row " + text);
    }

    static List<String> texts(List<View> rows, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent waitForNext(Activity activity) {
        Intent[] next = new Intent[1];
        // The array keeps the intent the lambda polled, because getNextStartedActivity removes it
        // from the queue and a second call would not return it.
        waitFor(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    /** The latest alert shown, progress dialogs left aside; null if none. */
    static AlertDialog latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so without this check a loading spinner would count
        // as an alert.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    static AlertDialog waitForAlert() {
        waitFor(() -> latestAlert() != null);
        return latestAlert();
    }

    static String messageOf(AlertDialog dialog) {
        // String.valueOf turns a missing message into the text "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static String titleOf(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    /** The requests that reached the stand-in at a path ending so. */
    static List<Map<String, String>> requestsTo(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        // Matching by the end of the "path" entry lets callers ignore the host and base path;
        // matches keep the order in which BackendServer lists them.
        for (Map<String, String> request : BackendServer.requests()) {
            if (request.get("path").endsWith(path)) {
                found.add(request);
            }
        }
        return found;
    }
}
