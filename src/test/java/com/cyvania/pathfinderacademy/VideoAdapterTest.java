package com.cyvania.pathfinderacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

/**
 * The video rows of main category Mathematics: labels, and what a tap leads to.
 */
public class VideoAdapterTest extends AppTestSupport {

    static VideoList chapter1() {
        return open(VideoList.class, BrowseTest.videoList("13"));
    }

    static Intent tap(VideoList list, String title) {
        row(list, R.id.videotitle, title).performClick();
        return nextStarted(list);
    }

    /** Taps a row that asks the server first, and returns what it opened. */
    static Intent tapAndWait(VideoList list, String title) {
        // Counting earlier watch-info requests makes the wait below end on this tap's own request:
        // on the second tap of a test, asked is 1 and the wait runs until there are 2.
        int asked = requestsTo("api/video/getwatchinfoanddatetime").size();
        row(list, R.id.videotitle, title).performClick();
        waitFor(() -> requestsTo("api/video/getwatchinfoanddatetime").size() > asked);
        // A one-element array lets the lambda store the started intent, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        // The wait ends on either a started screen or an alert; with an alert, started[0] stays
        // null, which the rule tests expect as the return value.
        waitFor(() -> (started[0] = nextStarted(list)) != null || latestAlert() != null);
        return started[0];
    }

    @Test
    public void aFreeServerVideoOpensTheServerPlayerAfterTheServerTime() {
        logIn("student1", "pass1");
        VideoList list = chapter1();
        Intent player = tapAndWait(list, "Lecture 1");
        assertEquals(VideoPlayerServer.class.getName(), player.getComponent().getClassName());
        assertEquals("101", player.getStringExtra("videoId"));
        assertEquals("https://onlineclass.northstarlearning.example/media/lecture1.mp4", player.getStringExtra("videoFile"));
        assertEquals("Teacher One", player.getStringExtra("videoBy"));
        assertEquals("101", requestsTo("api/video/getwatchinfoanddatetime").get(0).get("videoid"));

        Intent youtube = tapAndWait(list, "Lecture 2");
        assertEquals(VideoPlayerYoutube.class.getName(), youtube.getComponent().getClassName());
        // For the YouTube player, videoFile carries the video id, not a URL.
        assertEquals("dQw4w9WgXcQ", youtube.getStringExtra("videoFile"));
    }

    @Test
    public void theLimitScheduleAndExpiryRulesStopATap() {
        logIn("student1", "pass1");
        VideoList list = chapter1();

        assertEquals(null, tapAndWait(list, "Lecture 4"));
        assertEquals("You have exceeded the limit allotted to you to watch this video.", messageOf(latestAlert()));

        assertEquals(null, tapAndWait(list, "Lecture 5"));
        assertTrue(messageOf(latestAlert()).contains("beyond the schedule time"));

        assertEquals(null, tapAndWait(list, "Lecture 6"));
        assertEquals("This class joining session has expired.", messageOf(latestAlert()));

        // with no join limit an ended session still opens
        Intent ended = tapAndWait(list, "Lecture 7");
        assertEquals(VideoPlayerServer.class.getName(), ended.getComponent().getClassName());
    }

    @Test
    public void labelsAndLockedVideosFollowThePurchase() {
        VideoList loggedOut = chapter1();
        assertEquals("Watch now", ((android.widget.TextView) row(loggedOut, R.id.videotitle, "Lecture 3")
                .findViewById(R.id.watchSession)).getText().toString());
        // logged out, a tap asks for a login and sends nothing
        Intent login = tap(loggedOut, "Lecture 1");
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("VideoList", login.getStringExtra("redirectTo"));
        // Nothing reached the watch-info endpoint, so the logged-out tap went straight to Login.
        assertEquals(0, requestsTo("api/video/getwatchinfoanddatetime").size());

        logIn("student2", "pass2");
        VideoList list = chapter1();
        assertEquals(Arrays.asList("Watch now", "Watch now", "Unlock", "Watch now", "Watch now", "Watch now", "Watch now"),
                texts(rows(list), R.id.watchSession));
        Intent plans = tap(list, "Lecture 3");
        assertEquals(PlanList.class.getName(), plans.getComponent().getClassName());
        assertEquals("Mathematics", plans.getStringExtra("categoryMainTitle"));
        assertEquals("10", plans.getStringExtra("categoryMainId"));
        assertEquals(0, requestsTo("api/video/getwatchinfoanddatetime").size());

        logIn("student1", "pass1");
        // Index 2 is Lecture 3, which read Unlock for student2 above.
        assertEquals("Watch now", texts(rows(chapter1()), R.id.watchSession).get(2));
    }

    @Test
    public void aLockedVideosPlanListOpensAPlansDetails() {
        logIn("student2", "pass2");
        PlanList plans = open(PlanList.class, new Intent().putExtra("categoryMainTitle", "Mathematics")
                .putExtra("categoryMainId", "10"));
        assertEquals(Arrays.asList("Mathematics Full Course", "Mathematics Basics"), texts(rows(plans), R.id.planname));
        assertEquals("10", requestsTo("api/plan/getplan").get(0).get("categoryid"));
        View offer = row(plans, R.id.planname, "Mathematics Full Course");
        assertEquals(View.VISIBLE, offer.findViewById(R.id.planamount).getVisibility());
        assertEquals(View.GONE, row(plans, R.id.planname, "Mathematics Basics").findViewById(R.id.planamount).getVisibility());

        offer.performClick();
        // The plan id and offer amount travel as string extras, so they are compared as strings.
        Intent details = nextStarted(plans);
        assertEquals(PlanDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("planId"));
        assertEquals("799", details.getStringExtra("planOfferAmount"));
        assertEquals("Mathematics", details.getStringExtra("categoryMainTitle"));
    }
}
