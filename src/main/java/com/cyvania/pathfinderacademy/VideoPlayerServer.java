/*
 * Plays one course video in an ExoPlayer view, while a registration-number watermark moves around
 * the screen and watch events are reported to a server. onCreate first checks whether USB
 * debugging is on. If it is, onCreate only shows a dialog and leaves the player null. If it is
 * off, onCreate reads the login session and the intent extras, builds a player from the intent's
 * URL, and then asks the server for the video details; the success reply releases that player and
 * builds a new one from the returned URL. The exoPlayer field is shared by the lifecycle methods,
 * both network callbacks and the playback listener. The handler and runnable fields drive the
 * watermark until onDestroy removes them.
 */
package com.cyvania.pathfinderacademy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One full-screen-capable player page; it expects the login session to hold id, regid and
 * loggedinkey, and the intent to carry videoId, videoTitle, videoDescription, videoBy and
 * videoFile.
 */
public class VideoPlayerServer extends AppCompatActivity {

    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so the
     * watermark runnable runs on the UI thread and may move views directly.
     */
    Handler handler = new Handler();

    private Bundle extras;
    private ImageView fullscreenButton;
    private ImageButton exo_playspeed;
    /**
     * True while the fullscreen button has switched the page to landscape with the system bars
     * hidden; each click flips it.
     */
    boolean fullscreen=false;
    /**
     * True while playback runs at 1.6x; the speed button flips it and sets the matching playback
     * parameters.
     */
    boolean playspeed=false;
    private ScrollView scrollblock;
    /**
     * One params object shared by the initial watermark placement and every later move; its
     * margins are changed in place and set on the view again.
     */
    private RelativeLayout.LayoutParams layoutParams;

    private ProgressDialog pDialog;
    private String videoid;
    private String videoURL;
    /**
     * Taken from the session once in onCreate and sent as form fields with each details and
     * watch-report request.
     */
    private String loginid,loggedinkey,loginregid;

    SessionManagement session;
    private ProgressBar videoSpinner;
    private SimpleExoPlayerView exoPlayerView;
    private TextView videoTitle,videoDescription,videoBy;

    private SimpleExoPlayer exoPlayer;

    /**
     * Counter the watermark runnable advances on each run; it picks which entry of the position
     * list is used next.
     */
    private int userIdentityPositionNo=0;

    /**
     * Overwritten just before each request is built, from the connectivity helper below.
     */
    boolean isInternetPresent = false;
    ConnectionDetector cd;
    private static Animation startAnimation;
    private TextView blinkText;

    private FrameLayout frameblock;
    /**
     * Kept in a field so the runnable can post itself again and onDestroy can remove it from the
     * handler.
     */
    Runnable runnable;

    // Minimum Video you want to buffer while Playing
    public static final int MIN_BUFFER_DURATION = 15000;
    // Max Video you want to buffer during PlayBack
    public static final int MAX_BUFFER_DURATION = 30000;
    // Min Video you want to buffer before start Playing it
    public static final int MIN_PLAYBACK_START_BUFFER = 500;
    //Min video You want to buffer when user resumes video
    public static final int MIN_PLAYBACK_RESUME_BUFFER = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //to remove screenshots
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_player_server);

        // Reads the system's USB-debugging setting, defaulting to 0 when it is absent; 1 means
        // debugging is on.
        int ENABLED = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        // When debugging is on, none of the setup below runs, so exoPlayer stays null; the later
        // lifecycle methods rely on that null to skip their player work.
        if (ENABLED==1) {
            AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerServer.this).create();
            alertDialog.setTitle("Message");
            alertDialog.setMessage("You must require to disable USB Debugging for view this page.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The only way out of this dialog is back navigation; the page never shows its
                    // video in this branch.
                    onBackPressed();
                }
            });
            // A tap outside the dialog does not dismiss it, so the user has to press OK.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            session = new SessionManagement(getApplicationContext());

            // Missing keys come back as null from the map, and those nulls are then sent as
            // request parameters.
            HashMap<String, String> user = session.getUserDetails();
            loginid = user.get("id");
            loginregid = user.get("regid");
            loggedinkey = user.get("loggedinkey");

            // Every extra read below comes from this bundle, so the starting intent has to supply
            // all five keys.
            extras = getIntent().getExtras();

            Toolbar toolbar = findViewById(R.id.tool_bar);
            setSupportActionBar(toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // The custom back arrow is only set on API 18 and newer; older devices keep the
                // default indicator.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    //noinspection deprecation
                    getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.backicon));
                }
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            // Back navigation followed by finish, so the page closes even if back handling would
            // not end it.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();
                }
            });
            TextView title = findViewById(R.id.toolbar_name);
            title.setText("");

            frameblock = findViewById(R.id.frameblock);
            // The watermark is built in code rather than in the layout, showing the registration
            // number from the session in small light-gray text.
            blinkText = new TextView(this);
            blinkText.setGravity(Gravity.LEFT);
            blinkText.setText("Reg No : "+ loginregid);
            blinkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
            blinkText.setTextColor(getResources().getColor(R.color.lightgray));
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels. The start at left 650, top 400 matches the third entry of the
            // portrait position list.
            layoutParams.setMargins(650, 400, 0, 0);
            blinkText.setLayoutParams(layoutParams);
            // Removing TextView from the previous parent view if any
            if(blinkText.getParent() != null){
                ((ViewGroup)blinkText.getParent()).removeView(blinkText);
            }
            // Adding it to frameblock last draws it above the frame's earlier children, such as
            // the player area.
            frameblock.addView(blinkText);

            // Schedules the first watermark move for 8 seconds from now; later moves follow every
            // 12 seconds.
            showUserIdentity();

            // The server identifies the video by this id in both the details request and the watch
            // reports.
            videoid = extras.getString("videoId");

            videoTitle = findViewById(R.id.videoTitle);
            videoTitle.setText(extras.getString("videoTitle"));

            videoDescription = findViewById(R.id.videoDescription);
            // The description is rendered as HTML, so markup sent in the extra shows as
            // formatting.
            videoDescription.setText(Html.fromHtml(extras.getString("videoDescription")));

            videoBy = findViewById(R.id.videoBy);
            videoBy.setText("By " + extras.getString("videoBy"));

            // Initialize video player view
            exoPlayerView = findViewById(R.id.simpleExoPlayerView);

            videoSpinner = findViewById(R.id.progressBar);
            // The spinner stays visible until the playback listener reports STATE_READY.
            videoSpinner.setVisibility(View.VISIBLE);

            scrollblock = findViewById(R.id.scrollblock);

            // This intent URL is only the first source; a successful details reply replaces it and
            // rebuilds the player.
            videoURL = extras.getString("videoFile");
            // Must run before getVideoDetails, because that request's success handler releases the
            // player created here.
            initializeExoplayer();
            getVideoDetails();

            // Switches between an inline 200dp portrait player and a landscape player that fills
            // the screen.
            fullscreenButton = findViewById(R.id.exo_fullscreen_icon);
            fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fullscreen) {
                        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerServer.this, R.drawable.ic_media_fullscreen_open));
                        // SYSTEM_UI_FLAG_VISIBLE clears the immersive and hide flags set when
                        // entering fullscreen, so the status and navigation bars come back.
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                        if (getSupportActionBar() != null) {
                            getSupportActionBar().show();
                        }
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        // These params resize the player view. The cast needs the player view's
                        // parent to be a FrameLayout, or it throws ClassCastException.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) exoPlayerView.getLayoutParams();
                        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        // Converts 200dp to pixels: density 2.0 gives 400 px and density 1.5 gives
                        // 300 px; the int cast drops any fraction.
                        params.height = (int) (200 * getApplicationContext().getResources().getDisplayMetrics().density);
                        exoPlayerView.setLayoutParams(params);
                        fullscreen = false;
                    } else {
                        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerServer.this, R.drawable.ic_media_fullscreen_exit));
                        // Sticky immersive mode lets the user swipe the bars in briefly without
                        // leaving fullscreen.
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                        if (getSupportActionBar() != null) {
                            getSupportActionBar().hide();
                        }
                        // Forces landscape; the layout params below then stretch the player to
                        // fill its parent in both directions.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) exoPlayerView.getLayoutParams();
                        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        exoPlayerView.setLayoutParams(params);
                        fullscreen = true;
                    }
                }
            });

            exo_playspeed = findViewById(R.id.exo_playspeed);
            exo_playspeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playspeed) {
                        // Normal speed with pitch 1, so audio is not shifted.
                        PlaybackParameters param = new PlaybackParameters(1f, 1f);
                        exoPlayer.setPlaybackParameters(param);
                        playspeed = false;
                    } else {
                        // 1.6x speed with pitch kept at 1, so voices speed up without sounding
                        // higher.
                        PlaybackParameters param = new PlaybackParameters(1.6f, 1f);
                        exoPlayer.setPlaybackParameters(param);
                        playspeed = true;
                    }
                }
            });
        }
    }

    /**
     * Moves the registration number watermark to the next position every 12 seconds
     */
    private void showUserIdentity() {

        // Creates the runnable and stores it in the field in the same expression, then posts the
        // first run 8000 ms out.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                // The runnable re-posts itself before doing any work, so the 12-second cycle
                // continues until onDestroy removes it.
                handler.postDelayed(runnable, 12000);
                // Rebuilt on every run, so a rotation between runs is picked up by the next move.
                List<List<String>> positionArray = new ArrayList<List<String>>();

                Configuration cf = VideoPlayerServer.this.getApplicationContext().getResources().getConfiguration();

                // Ten left/top pixel pairs for portrait, stored as strings and parsed when
                // applied.
                if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    positionArray.add(Arrays.asList("350", "50"));
                    positionArray.add(Arrays.asList("400", "50"));
                    positionArray.add(Arrays.asList("650", "400"));
                    positionArray.add(Arrays.asList("100", "500"));
                    positionArray.add(Arrays.asList("220", "300"));
                    positionArray.add(Arrays.asList("600", "250"));
                    positionArray.add(Arrays.asList("200", "400"));
                    positionArray.add(Arrays.asList("420", "400"));
                    positionArray.add(Arrays.asList("320", "250"));
                    positionArray.add(Arrays.asList("600", "100"));
                } else if(cf.orientation == Configuration.ORIENTATION_LANDSCAPE){
                    positionArray.add(Arrays.asList("450", "50"));
                    positionArray.add(Arrays.asList("900", "50"));
                    positionArray.add(Arrays.asList("1650", "400"));
                    positionArray.add(Arrays.asList("600", "500"));
                    positionArray.add(Arrays.asList("500", "200"));
                    positionArray.add(Arrays.asList("1500", "250"));
                    positionArray.add(Arrays.asList("350", "850"));
                    positionArray.add(Arrays.asList("1500", "800"));
                    positionArray.add(Arrays.asList("800", "300"));
                    positionArray.add(Arrays.asList("700", "700"));
                }

                // The counter runs 0 to 8 and is reset to 0 on the run after it reaches 9. Because
                // of the +1 below, the entries actually used are indexes 1 to 9; for example, the
                // first run uses index 1, which is left 400, top 50 in portrait.
                if(userIdentityPositionNo >=9){
                    userIdentityPositionNo =0;
                }
                // The parsed strings become the left and top margins; right and bottom stay 0.
                layoutParams.setMargins(Integer.parseInt(positionArray.get(userIdentityPositionNo + 1).get(0)), Integer.parseInt(positionArray.get(userIdentityPositionNo + 1).get(1)), 0, 0);
                blinkText.setLayoutParams(layoutParams);

                // Removing TextView from the previous parent view if any
                if(blinkText.getParent() != null){
                    ((ViewGroup)blinkText.getParent()).removeView(blinkText);
                }
                // Removing and re-adding the view puts it back as the frame's last child, so it is
                // drawn on top again after each move.
                frameblock.addView(blinkText);

                // Advanced after the move, so the next run uses the following entry.
                userIdentityPositionNo++;
            }
        }, 8000);
    }

    /**
     * Landscape hides the action bar and the scroll area with the title and description so the
     * player gets the screen; portrait brings both back.
     */
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            scrollblock.setVisibility(View.GONE);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT){
            getSupportActionBar().show();
            scrollblock.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Repeated on every start, so turning on USB debugging while the page was in the
        // background is caught when the user returns.
        int ENABLED = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        if (ENABLED==1) {
            AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerServer.this).create();
            alertDialog.setTitle("Message");
            alertDialog.setMessage("You must require to disable USB Debugging for view this page.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else if (exoPlayer != null) {
            // Each start of the activity sends one "start" report, including a return from the
            // background. onStop and onDestroy each send a matching "stop" with their own remarks.
            // exoPlayer is null only when onCreate skipped the setup, and then none is sent.
            setVideoWatchReport("start", "");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Pauses playback so it does not keep playing in the background, then reports a stop with its
     * own remark.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Same debugging check as onStart; in that case the player is neither paused nor reported
        // here.
        int ENABLED = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        if (ENABLED==1) {
            AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerServer.this).create();
            alertDialog.setTitle("Message");
            alertDialog.setMessage("You must require to disable USB Debugging for view this page.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else if (exoPlayer != null) {
            // setPlayWhenReady(false) pauses the player without releasing it, so playback can
            // resume from the same position after a restart.
            exoPlayer.setPlayWhenReady(false);
            setVideoWatchReport("stop", "Activity Stop");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The watermark's runnable reposts itself, so it is removed here or it outlives the page.
        handler.removeCallbacks(runnable);

        int ENABLED = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        if (ENABLED==1) {
            AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerServer.this).create();
            alertDialog.setTitle("Message");
            alertDialog.setMessage("You must require to disable USB Debugging for view this page.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            // USB debugging turned on while the page was open still leaves a player to release.
            if (exoPlayer != null) {
                exoPlayer.release();
            }
        } else if (exoPlayer != null) {
            // The player is released before the report is queued; the request only reads the
            // string fields, not the player.
            exoPlayer.release();
            setVideoWatchReport("stop", "Activity Destroy");
        }
    }

    /**
     * Function to set Video Watch report
     * Parameters are passed based on request
     */
    private void setVideoWatchReport(String watchtype, String watchremarks){

        // Uses the app-wide Volley queue, which delivers responses and errors on the main thread,
        // so the listeners may touch views.
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://onlineclass.northstarlearning.example/api/video/setvideowatchreport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jObj = new JSONObject(response);
                    // getString throws when a key is missing, and that sends the reply into the
                    // catch block below.
                    String status = jObj.getString("status");
                    String statusnumber = jObj.getString("statusnumber");

                    if(status.equals("true")){
                        // On success the message is read but nothing else happens; playback
                        // continues.
                        String message = jObj.getString("message");
                        //success
                    } else {
                        String message = jObj.getString("message");
                        // Any false status stops playback for good on this page, because the
                        // player is released rather than paused.
                        exoPlayer.release();
                        if(statusnumber.equals("5")){
                            // status 5: log out and go back to login
                            session.logoutUser();
                            // The toast uses the activity as its context and is centered on
                            // screen.
                            Toast toast= Toast.makeText(VideoPlayerServer.this, message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Intent redirect = new Intent(VideoPlayerServer.this, Login.class);
                            redirect.putExtra("redirectTo","");
                            // CLEAR_TASK with NEW_TASK empties the task before login opens, so
                            // back cannot return to this page.
                            redirect.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(redirect);
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerServer.this).create();
                            alertDialog.setMessage(message);
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });
                            // A report answered after onDestroy, or sent from it, shows no
                            // dialog: the page's window is gone.
                            if (!isDestroyed()) {
                                alertDialog.show();
                            }
                        }
                    }
                } catch (Exception e){
                    // A reply that is not the expected JSON also stops playback; the exception
                    // text is appended to the dialog message.
                    exoPlayer.release();
                    AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerServer.this).create();
                    alertDialog.setTitle("Server Response Issue");
                    alertDialog.setMessage("Server is not responding correctly. Please contact server team. "+ e);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {}
                    });
                    if (!isDestroyed()) {
                        alertDialog.show();
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called after Volley gives up, including when the timeouts in the retry policy
                // below run out.
                exoPlayer.release();
                AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerServer.this).create();
                alertDialog.setTitle("Network Connection Issue");
                alertDialog.setMessage("Your server connectivity is not responding. Please check connectivity.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {}
                });
                if (!isDestroyed()) {
                    alertDialog.show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the field values are read at send
                // time rather than when the request was created.
                Map<String,String> params = new HashMap<String, String>();
                params.put("loginid", loginid);
                params.put("loggedinkey", loggedinkey);
                params.put("videoid", videoid);
                params.put("watchtype", watchtype);
                params.put("watchremarks", watchremarks);
                // A fixed value sent with every report.
                params.put("watchsystem", "2");
                return params;

            }
        };

        // Connectivity is checked only after the request is built; when offline, the request is
        // never queued.
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            // Internet Connection is not present
            exoPlayer.release();
            AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerServer.this).create();
            alertDialog.setTitle("No Internet Connection");
            alertDialog.setMessage("You don't have internet connection. Please check connectivity.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                { VideoPlayerServer.this.finish(); }
            });
            if (!isDestroyed()) {
                alertDialog.show();
            }
        } else {
            // Keeps this response out of Volley's cache, so each report goes over the network.
            postRequest.setShouldCache(false);

            int socketTimeout = 10000; //10 seconds
            // 10-second first timeout, 2 retries, backoff multiplier 2.0: the timeout becomes
            // 10000 + 10000*2 = 30000 ms for the first retry and 30000 + 30000*2 = 90000 ms for
            // the second, so there are three attempts in all.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 2.0f);

            postRequest.setRetryPolicy(policy);

            // Clears the whole shared queue's cache, not just an entry for this URL.
            queue.getCache().clear();
            queue.add(postRequest);
        }
    }

    /**
     * Function to get Video Details
     */
    private void getVideoDetails(){

        // Same request pattern as the watch report, but here success swaps the video source, and a
        // failure leaves the current player running.
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://onlineclass.northstarlearning.example/api/video/getvideodetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that comes after the page closed would build a player or show a dialog
                // for a page that is gone, so it is dropped.
                if (isDestroyed()) {
                    return;
                }
                try{
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    // Read even on success, so a reply without statusnumber falls into the catch
                    // block.
                    String statusnumber = jObj.getString("statusnumber");

                    if(status.equals("true")){
                        // On success the message is a JSON object, not a string; the new video URL
                        // is read from its video_file key.
                        JSONObject message = jObj.getJSONObject("message");

                        // Replaces the URL taken from the intent, releases the first player, then
                        // builds a second one from it.
                        videoURL = message.getString("video_file");

                        exoPlayer.release();
                        // The new player starts from the beginning of the returned URL, with
                        // autoplay and the same listener.
                        initializeExoplayer();

                    } else {
                        String message = jObj.getString("message");
                        if(statusnumber.equals("5")){
                            // status 5: log out and go back to login
                            session.logoutUser();
                            Toast toast= Toast.makeText(VideoPlayerServer.this, message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Intent redirect = new Intent(VideoPlayerServer.this, Login.class);
                            redirect.putExtra("redirectTo","");
                            redirect.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(redirect);
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerServer.this).create();
                            alertDialog.setMessage(message);
                            // This dialog has no button and does not close the page; the player
                            // built from the intent URL keeps playing.
                            alertDialog.show();
                        }
                    }
                } catch (Exception e){
                    // The catch block also catches a failure of the rebuild, and it leaves the
                    // player as it is.
                    AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerServer.this).create();
                    alertDialog.setTitle("Server Response Issue");
                    alertDialog.setMessage("Server is not responding correctly. Please contact server team. "+ e);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {}
                    });
                    alertDialog.show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isDestroyed()) {
                    return;
                }
                AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerServer.this).create();
                alertDialog.setTitle("Network Connection Issue");
                alertDialog.setMessage("Your server connectivity is not responding. Please check connectivity.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {}
                });
                alertDialog.show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("loginid", loginid);
                params.put("loggedinkey", loggedinkey);
                params.put("videoid",videoid);
                return params;

            }
        };

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            // Internet Connection is not present
            AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerServer.this).create();
            alertDialog.setTitle("No Internet Connection");
            alertDialog.setMessage("You don't have internet connection. Please check connectivity.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                { VideoPlayerServer.this.finish(); }
            });
            // OK closes the page, and the details request is never queued.
            alertDialog.show();
        } else {
            postRequest.setShouldCache(false);

            int socketTimeout = 10000; //10 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 2.0f);

            postRequest.setRetryPolicy(policy);

            queue.getCache().clear();
            queue.add(postRequest);
        }
    }

    /**
     * Function to initialize Exoplayer
     */
    private void initializeExoplayer(){
        // Any exception while building or preparing the player is caught and turned into a dialog.
        try {
            // 1. Create a default TrackSelector
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);

            TrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);

            // Each call creates a new player and assigns it to the field. A player made by an
            // earlier call is released by the caller first.
            exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

            // 2. Produces DataSource instances through which media data is loaded.
            DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");

            // 3. Produces Extractor instances for parsing the media data.
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            // 4. This is the MediaSource representing the media to be played.
            MediaSource videoSource = new ExtractorMediaSource(Uri.parse(videoURL), dataSourceFactory, extractorsFactory, null, null);

            // 5. Finally set the media source to player
            exoPlayerView.setPlayer(exoPlayer);
            // prepare starts loading the source; because playWhenReady is set next, playback
            // begins once enough data is buffered.
            exoPlayer.prepare(videoSource);

            exoPlayer.setPlayWhenReady(true);

            // The same final listener object is added to each new player, so a rebuilt player also
            // drives the spinner and the end report.
            exoPlayer.addListener(onInfoToPlayStateListener);
        } catch (Exception e){
            // The player field may already point at the new player when the exception comes from a
            // later step.
            AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerServer.this).create();
            alertDialog.setTitle("Video Player Issues");
            alertDialog.setMessage("Your video player is not supporting.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {}
            });
            alertDialog.show();
        }
    }

    /**
     * PlaybackStatus Listener
     */
    final ExoPlayer.EventListener onInfoToPlayStateListener = new ExoPlayer.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only buffering, ended and ready change the UI; idle and any other state do nothing.
            switch (playbackState){
                case ExoPlayer.STATE_BUFFERING:
                    // Shows the spinner again whenever playback stalls to load more data.
                    videoSpinner.setVisibility(View.VISIBLE);
                    //You can also notify the user that the player is loading since
                    // the player is buffering
                    break;
                case ExoPlayer.STATE_ENDED:
                    // The report is queued before the player is released; the reply callbacks may
                    // release it again on failure.
                    setVideoWatchReport("stop", "Video Ends");
                    exoPlayer.release();
                    videoSpinner.setVisibility(View.GONE);
                    break;
                case ExoPlayer.STATE_READY:
                    videoSpinner.setVisibility(View.GONE);
                    // The screen stays on once the video can play, so it does not dim during a
                    // long lesson.
                    exoPlayerView.setKeepScreenOn(true);
                    //The player is able to immediately play
                    break;
                default:
                    //Idle or other state
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Maps the exception type to a short label that is appended to the dialog message.
            String errorString = null;
            switch (error.type) {
                case ExoPlaybackException.TYPE_RENDERER:
                    errorString = "TYPE RENDERER";
                    break;
                case ExoPlaybackException.TYPE_SOURCE:
                    errorString = "TYPE SOURCE";
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    errorString = "TYPE UNEXPECTED";
                    break;
                default:
                    errorString = "TYPE OTHER";
                    break;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerServer.this).create();
            alertDialog.setTitle("Video Response Issue");
            alertDialog.setMessage("Error : Video is not responding correctly. Please contact server team. "+ errorString);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The player is released only when the user presses OK, not when the error
                    // arrives.
                    exoPlayer.release();
                }
            });
            alertDialog.show();
            error.printStackTrace();
        }

        @Override
        public void onPositionDiscontinuity() {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }
    };

    /**
     * Its single View parameter is the signature a layout's onClick attribute needs. It sends a
     * plain-text share of a fixed subject line, blurb and link through the system chooser.
     */
    public void fnAppShare(View view){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String shareSub = "Northstar Learning's APP : \n";
        String shareBody="\nA learning companion system to learn from anywhere and anytime. An innovative, Intelligent and digital learning.\n\n";

        Uri uriUrl = Uri.parse("https://www.northstarlearning.example/app-share.html?code=ShareApp");
        // Subject, blurb and link are joined into one EXTRA_TEXT string; no separate subject extra
        // is set.
        shareBody = shareSub + shareBody + uriUrl;

        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        // The chooser makes the user pick a target app every time, with "Share link!" as its
        // title.
        startActivity(Intent.createChooser(sendIntent, "Share link!"));
    }
}
