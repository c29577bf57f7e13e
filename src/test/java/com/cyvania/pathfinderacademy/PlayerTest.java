/*
 * Tests the two video players. VideoPlayerServer reports watching to the server, plays the file
 * named by the video details request, shows a moving registration-number watermark, and refuses to
 * play while USB debugging is on; VideoPlayerYoutube loads the video's embed page. Watch reports
 * are picked from BackendServer's recorded requests by type, remarks and the current session's
 * key, and their order among the requests shows which file played when. The watermark and controls
 * are checked by advancing the main looper's clock and reading layout params.
 */
package com.cyvania.pathfinderacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.PlaybackParameters;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

public class PlayerTest extends AppTestSupport {

    /**
     * Base URL of the media files; BackendServer records each file fetch as a request whose path
     * contains /media/.
     */
    static final String MEDIA = "https://onlineclass.northstarlearning.example/media/";

    /**
     * The description holds HTML, which the screen shows as plain text, "Free lecture".
     */
    static Intent lecture1(String file) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerServer.class).putExtra("videoId", "101")
                .putExtra("videoTitle", "Lecture 1").putExtra("videoFile", MEDIA + file)
                .putExtra("videoDescription", "<b>Free</b> lecture").putExtra("videoBy", "Teacher One");
    }

    /** This session's watch reports (a player of an earlier test may still report late). */
    static List<Map<String, String>> reports(String watchtype, String remarks) {
        // Filtering on the current loggedinkey keeps out reports from a player left over from an
        // earlier test.
        String key = new SessionManagement(RuntimeEnvironment.getApplication()).getUserDetails().get("loggedinkey");
        List<Map<String, String>> found = requestsTo("api/video/setvideowatchreport");
        found.removeIf(r -> !r.get("watchtype").equals(watchtype) || !r.get("watchremarks").equals(remarks)
                || !r.get("loggedinkey").equals(key));
        return found;
    }

    /**
     * Index of the first request whose path ends so, or -1 when there is none.
     */
    static int indexOf(String path) {
        List<Map<String, String>> all = BackendServer.requests();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).get("path").endsWith(path)) {
                return i;
            }
        }
        return -1;
    }

    static boolean videoEndsAfter(int index) {
        List<Map<String, String>> ends = reports("stop", "Video Ends");
        // lastIndexOf finds the first "Video Ends" report in the full list, so the check holds
        // only when that report came after the request at the given index.
        return !ends.isEmpty() && BackendServer.requests().lastIndexOf(ends.get(0)) > index;
    }

    @Test
    public void theServerPlayerReportsAndPlaysTheFileThatTheServerGives() {
        logIn("student1", "pass1");
        ActivityController<VideoPlayerServer> controller = Robolectric.buildActivity(VideoPlayerServer.class, lecture1("intro.mp4")).setup();
        VideoPlayerServer player = controller.get();
        assertEquals("Free lecture", text(player, R.id.videoDescription));
        assertEquals("By Teacher One", text(player, R.id.videoBy));

        // The start report is sent with empty watch remarks.
        waitFor(() -> reports("start", "").size() == 1);
        assertEquals("101", reports("start", "").get(0).get("videoid"));
        // the details request brings the video's own file, which then plays to its end
        waitFor(() -> indexOf("/media/lecture1.mp4") >= 0);
        assertEquals("101", requestsTo("api/video/getvideodetails").get(0).get("videoid"));
        assertTrue(indexOf("/media/intro.mp4") >= 0);
        int secondFile = indexOf("/media/lecture1.mp4");
        waitFor(() -> videoEndsAfter(secondFile));
        assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());

        // Pausing and stopping the activity must send one stop report with remarks "Activity
        // Stop".
        controller.pause().stop();
        waitFor(() -> reports("stop", "Activity Stop").size() == 1);
    }

    @Test
    public void theWatermarkMovesAndTheSpeedAndFullscreenToggle() {
        logIn("student1", "pass1");
        VideoPlayerServer player = Robolectric.buildActivity(VideoPlayerServer.class, lecture1("lecture1.mp4")).setup().get();
        FrameLayout frame = player.findViewById(R.id.frameblock);
        // The watermark is the last child of the video frame.
        TextView regNo = (TextView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals("Reg No : REG1001", regNo.getText().toString());
        // After 8 seconds the watermark's left margin is 400; after 12 more it is 650 with a top
        // margin of 400.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(400, ((ViewGroup.MarginLayoutParams) regNo.getLayoutParams()).leftMargin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(650, ((ViewGroup.MarginLayoutParams) regNo.getLayoutParams()).leftMargin);
        assertEquals(400, ((ViewGroup.MarginLayoutParams) regNo.getLayoutParams()).topMargin);

        View speed = player.findViewById(R.id.exo_playspeed);
        // Each click toggles between 1.6 times and normal speed.
        speed.performClick();
        assertEquals(1.6f, speedOf(player), 0f);
        speed.performClick();
        assertEquals(1f, speedOf(player), 0f);

        View video = player.findViewById(R.id.simpleExoPlayerView);
        View fullscreen = player.findViewById(R.id.exo_fullscreen_icon);
        // The collapsed video height is 200 dp in pixels; fullscreen sets it to MATCH_PARENT and a
        // second click restores it.
        int small = (int) (200 * player.getResources().getDisplayMetrics().density);
        assertEquals(small, video.getLayoutParams().height);
        fullscreen.performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        // In fullscreen the icon is 32 dp high, allowing a pixel of rounding.
        assertEquals(32 * player.getResources().getDisplayMetrics().density, fullscreen.getLayoutParams().height, 1f);
        fullscreen.performClick();
        assertEquals(small, video.getLayoutParams().height);
    }

    static float speedOf(VideoPlayerServer player) {
        // Reads the private exoPlayer field and its playbackParameters to get the speed actually
        // set.
        Object exoPlayer = ReflectionHelpers.getField(player, "exoPlayer");
        return ((PlaybackParameters) ReflectionHelpers.getField(exoPlayer, "playbackParameters")).speed;
    }

    @Test
    public void closingThePlayerPageOfflineStopsTheWatermarkAndShowsNoDialog() {
        logIn("student1", "pass1");
        ActivityController<VideoPlayerServer> controller = Robolectric.buildActivity(VideoPlayerServer.class, lecture1("lecture1.mp4")).setup();
        VideoPlayerServer player = controller.get();
        controller.pause().stop();
        ConnectivityManager connectivity = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network before destroy checks that closing while offline shows no
        // dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.destroy();
        assertNull(latestAlert());
        // After destroy the activity's handler must hold no pending run of the watermark runnable.
        assertFalse(player.handler.hasCallbacks(player.runnable));
    }

    static void setUsbDebugging(int enabled) {
        // Writes Settings.Secure.ADB_ENABLED, 1 for on and 0 for off.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ADB_ENABLED, enabled);
    }

    @Test
    public void theServerPlayerIsBlockedWhileUsbDebuggingIsOn() {
        logIn("student1", "pass1");
        setUsbDebugging(1);
        ActivityController<VideoPlayerServer> blocked = Robolectric.buildActivity(VideoPlayerServer.class, lecture1("lecture1.mp4")).setup();
        VideoPlayerServer player = blocked.get();
        assertEquals("You must require to disable USB Debugging for view this page.", messageOf(waitForAlert()));
        // While blocked, the title stays empty and no start report is sent.
        assertEquals("", text(player, R.id.videoTitle));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reports("start", "").isEmpty());
        // turned off before the page closes: there is no player to stop
        setUsbDebugging(0);
        // With debugging off again the activity still closes through pause, stop and destroy
        // without a player having been made.
        blocked.pause().stop().destroy();
    }

    @Test
    public void aYoutubeVideoPlaysInItsEmbedPage() {
        VideoPlayerYoutube youtube = open(VideoPlayerYoutube.class, new Intent().putExtra("videoId", "102")
                .putExtra("videoTitle", "Lecture 2").putExtra("videoFile", "dQw4w9WgXcQ")
                .putExtra("videoDescription", "<i>Today</i>").putExtra("videoBy", "Teacher One"));
        assertEquals("Lecture 2", text(youtube, R.id.videoTitle));
        assertEquals("Today", text(youtube, R.id.videoDescription));
        assertEquals("By Teacher One", text(youtube, R.id.videoBy));
        WebView web = youtube.findViewById(R.id.youtubeWebView);
        // The videoFile extra is appended to the embed URL as the video id.
        assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ", shadowOf(web).getLastLoadedUrl());
        // The embed page needs JavaScript, so the WebView must have it enabled.
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
