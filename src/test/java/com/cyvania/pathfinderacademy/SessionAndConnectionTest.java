package com.cyvania.pathfinderacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * What every screen does with a refused session, no connection, and a reply it cannot read.
 */
public class SessionAndConnectionTest extends AppTestSupport {

    /** Logs in twice and puts the first, now stale, key back into the session. */
    static void keepAStaleKey() {
        logIn("student1", "pass1");
        SessionManagement session = new SessionManagement(RuntimeEnvironment.getApplication());
        HashMap<String, String> first = session.getUserDetails();
        logIn("student1", "pass1");
        session.createLoginSession(first.get("id"), first.get("regid"), first.get("loggedinkey"));
    }

    /**
     * Expects the refusal to end in a Login start with an empty redirectTo, a cleared local
     * session and the server's own message as the latest toast.
     */
    static void assertLoggedOutToLogin(Activity screen) {
        Intent login = waitForNext(screen);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("", login.getStringExtra("redirectTo"));
        // The flags must be exactly these two; any extra flag on the intent fails the comparison.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertFalse(new SessionManagement(screen).isLoggedIn());
        assertEquals("Your session has expired. Please login again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedSessionLogsOutToLoginOnAListAndOnThePlayer() {
        keepAStaleKey();
        assertLoggedOutToLogin(open(VideoTodayList.class, new Intent()));

        // The first refusal logged the session out, so the stale key has to be set up again before
        // the player is checked.
        keepAStaleKey();
        VideoPlayerServer player = Robolectric.buildActivity(VideoPlayerServer.class, PlayerTest.lecture1("lecture1.mp4")).setup().get();
        assertLoggedOutToLogin(player);
    }

    @Test
    public void withoutAConnectionEveryScreenSaysSoAndSendsNothing() {
        logIn("student1", "pass1");
        VideoList list = open(VideoList.class, BrowseTest.videoList("13"));
        // Loading the rows while still online gives the tap below a row to click.
        rows(list);
        BackendServer.reset();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, every screen below is expected to show the No Internet
        // Connection dialog instead of sending a request.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        row(list, R.id.videotitle, "Lecture 1").performClick();
        assertNoInternet();
        open(Dashboard.class, new Intent());
        assertNoInternet();
        open(CategoryMain.class, new Intent().putExtra("headId", "1").putExtra("headTitle", "Science"));
        assertNoInternet();
        open(Category.class, BrowseTest.mathematics());
        assertNoInternet();
        open(VideoList.class, BrowseTest.videoList("13"));
        assertNoInternet();
        open(VideoTodayList.class, new Intent());
        assertNoInternet();
        open(ExperienceOurLecture.class, new Intent());
        assertNoInternet();
        open(AllPlanList.class, new Intent());
        assertNoInternet();
        open(PlanList.class, new Intent().putExtra("categoryMainTitle", "Mathematics").putExtra("categoryMainId", "10"));
        assertNoInternet();
        open(PlanDetails.class, PlanTest.planDetails());
        assertNoInternet();
        LoginTest.loginScreen("", "student1", "pass1");
        assertNoInternet();
        Robolectric.buildActivity(VideoPlayerServer.class, PlayerTest.lecture1("lecture1.mp4")).setup();
        assertNoInternet();
        // the player's stand-in reads its media without asking; no request of the app is sent
        for (Map<String, String> request : BackendServer.requests()) {
            assertTrue(request.get("path").startsWith("/media/"));
        }
    }

    static void assertNoInternet() {
        assertEquals("No Internet Connection", titleOf(latestAlert()));
        latestAlert().dismiss();
        // Clearing the shadow's dialogs keeps the next check from passing on this same, already
        // dismissed dialog.
        org.robolectric.shadows.ShadowDialog.reset();
    }

    @Test
    public void aReplyThatIsNotTheExpectedJsonShowsTheServerResponseIssue() throws Exception {
        BackendServer.data().getJSONArray("categories").getJSONObject(1).remove("img");
        Category category = open(Category.class, BrowseTest.mathematics());
        assertEquals("Server Response Issue", titleOf(waitForAlert()));
        assertTrue(messageOf(latestAlert()).contains("category_img"));
        // The test expects a reply that fails to parse to leave the list with no adapter at all.
        assertEquals(null, ((androidx.recyclerview.widget.RecyclerView) category.findViewById(R.id.recyclerView)).getAdapter());
    }
}
