/*
 * Shows the videos of one category. onCreate reads the user's id and key from the session and the
 * category fields from the launching intent's extras, fills the header, shows a blocking progress
 * dialog and calls sendDataToRecyclerView. That method posts the user and category ids to the
 * video endpoint through the shared Volley queue; with no connection it shows an alert whose OK
 * finishes the activity instead. A successful reply fills the static videolist and a RecyclerView,
 * while a failure reply shows a message block or logs the user out to Login. Swipe-to-refresh
 * reruns the same load, and three public View-taking methods open the trial lecture, the plan list
 * or a share chooser.
 */
package com.cyvania.pathfinderacademy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvania.pathfinderacademy.Adapter.VideoAdapter;
import com.cyvania.pathfinderacademy.Model.VideoListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoList extends AppCompatActivity {
    private String categoryMainId;
    private String categoryMainTitle;
    /**
     * Set in onCreate only: the session's id and key when logged in, otherwise empty strings,
     * which are still posted as-is in getParams.
     */
    private String loginid;
    private String loggedinkey;
    private String categoryid;
    /**
     * The activity must be started with extras, since onCreate calls getString on this bundle with
     * no null check and the success path reads categoryName from it again.
     */
    private Bundle extras;
    private TextView categoryTopTitle;
    private TextView categoryTopSubTitle;
    private TextView categoryTopDescription;
    private LinearLayout novideoblock;
    private ProgressDialog pDialog;
    /**
     * Static, so it keeps the array from the last successful reply across instances; it is
     * replaced on each success and left unchanged by failures.
     */
    public static JSONArray videolist;
    private RecyclerView recyclerView;
    SessionManagement session;
    private SwipeRefreshLayout refreshLayout;

    // Connection detector class
    ConnectionDetector connectionDetector;

    // flag for Internet connection status
    Boolean isInternetPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_list);

        session = new SessionManagement(getApplicationContext());
        if(session.isLoggedIn())
        {
            HashMap<String, String> user = session.getUserDetails();
            loginid = user.get("id");
            loggedinkey = user.get("loggedinkey");
        }
        else
        {
            loginid = "";
            loggedinkey = "";
        }

        extras = getIntent().getExtras();
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if(toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The custom back icon is set only on API 18 and later; older devices keep the default
            // up arrow.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.backicon));
            }
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // The back arrow goes back and also finishes, so this screen is not left on the stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });
        //top header set
        TextView toolbarname = findViewById(R.id.toolbar_name);
        // The toolbar title is blanked; the category name appears in the header text views below
        // instead.
        toolbarname.setText("");

        novideoblock = findViewById(R.id.novideoblock);

        // categoryMainTitle and categoryMainId are also handed on to VideoAdapter when the list is
        // built.
        categoryMainTitle = extras.getString("categoryMainTitle");
        categoryMainId = extras.getString("categoryMainId");
        categoryTopTitle = findViewById(R.id.categoryTopTitle);
        categoryTopTitle.setText(categoryMainTitle);

        categoryTopSubTitle = findViewById(R.id.categoryTopSubTitle);
        // This is only the initial subtitle; a successful load replaces it with the name plus a
        // video count.
        categoryTopSubTitle.setText(extras.getString("categoryName"));
        categoryTopDescription = findViewById(R.id.categoryTopDescription);
        categoryTopDescription.setText(extras.getString("categoryDescription"));

        categoryid = extras.getString("categoryId");

        //progress dialog
        pDialog = new ProgressDialog(VideoList.this);
        pDialog.setMessage("Loading data. Please wait.");
        pDialog.setCancelable(false);
        // Not cancelable, so the user waits until a path of sendDataToRecyclerView dismisses it;
        // every path there (success, failure reply, parse error, network error, offline) does. A
        // later swipe refresh shows only the swipe spinner, not this dialog.
        pDialog.show();

        //swipe layout is needed before loading, the offline path stops its refreshing state
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        //send data to recycler view
        sendDataToRecyclerView();
        //reload all data on swipe refresh
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLoadDataAPI();
            }
        });
    }

    private void sendDataToRecyclerView() {
        final RequestQueue mRequestQueue = AppController.getInstance().getRequestQueue();
        // Volley builds the POST body from getParams below; the reply is expected as a JSON object
        // with status, statusnumber and message fields.
        StringRequest request = new StringRequest(Request.Method.POST, "https://onlineclass.example/api/video/getvideo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both keys are read before branching, so a reply missing either throws and
                    // ends in the server-response alert; getString also turns a numeric value such
                    // as 5 into the text "5".
                    String status = jsonObject.getString("status");
                    String statusNumber = jsonObject.getString("statusnumber");
                    if(status.equals("true"))
                    {
                        pDialog.dismiss();
                        refreshLayout.setRefreshing(false);
                        // On success message carries the video array, and getString returns it as
                        // JSON text whether it was sent as an array or as a string, so new
                        // JSONArray parses either form.
                        String data = jsonObject.getString("message");
                        videolist = new JSONArray(data);
                        // For example a categoryName of "Algebra" and 12 entries gives the
                        // subtitle "Algebra | 12 videos".
                        categoryTopSubTitle.setText(extras.getString("categoryName") + " | " + videolist.length() + " videos");
                        ArrayList<VideoListModel> videoListModelArray = new ArrayList<>();
                        for (int i=0; i<videolist.length(); i++) {
                            JSONObject objVideo = videolist.getJSONObject(i);
                            // Every entry must contain all fifteen keys, since get throws on a
                            // missing one and the whole list then falls into the server-response
                            // alert; a JSON null becomes the text "null".
                            VideoListModel videoListModel = new VideoListModel(
                                    objVideo.get("video_id").toString(),
                                    objVideo.get("video_title").toString(),
                                    objVideo.get("video_description").toString(),
                                    objVideo.get("video_by").toString(),
                                    objVideo.get("video_file").toString(),
                                    objVideo.get("video_file_server").toString(),
                                    objVideo.get("video_type").toString(),
                                    objVideo.get("video_type_text").toString(),
                                    objVideo.get("video_plan_active").toString(),
                                    objVideo.get("video_duration").toString(),
                                    objVideo.get("video_no_of_view").toString(),
                                    objVideo.get("video_sessionjoinlimit").toString(),
                                    objVideo.get("display_datetime").toString(),
                                    objVideo.get("session_startdatetime").toString(),
                                    objVideo.get("session_enddatetime").toString()
                            );
                            //now add data object into array
                            videoListModelArray.add(videoListModel);
                        }
                        //creating recyclerview with data from api
                        recyclerView = findViewById(R.id.recyclerView);
                        recyclerView.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(VideoList.this);
                        recyclerView.setLayoutManager(layoutManager);
                        // A new adapter is attached on every success, so a refresh replaces the
                        // whole list rather than appending to it.
                        VideoAdapter videoAdapter = new VideoAdapter(VideoList.this, videoListModelArray, categoryMainTitle, categoryMainId);
                        recyclerView.setAdapter(videoAdapter);

                        // Undoes a previous failure view, in which the description was hidden and
                        // the no-video block shown.
                        categoryTopDescription.setVisibility(View.VISIBLE);
                        novideoblock.setVisibility(View.GONE);
                    }
                    else
                    {
                        pDialog.dismiss();
                        refreshLayout.setRefreshing(false);
                        String message = jsonObject.getString("message");
                        // A statusnumber of "5" ends the session: the user is logged out and Login
                        // starts with the task cleared, so Back cannot return here.
                        if(statusNumber.equals("5"))
                        {
                            session.logoutUser();
                            Toast toast = Toast.makeText(VideoList.this, message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Intent intent = new Intent(VideoList.this, Login.class);
                            intent.putExtra("redirectTo", "");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                        else
                        {
                            // Any other failure replaces the list area with the server's message
                            // in the no-video block.
                            categoryTopDescription.setVisibility(View.GONE);
                            novideoblock.setVisibility(View.VISIBLE);
                            TextView textView = findViewById(R.id.novideomsg);
                            textView.setText(message);
                            //for purchase plan buttons
                            String planactive = jsonObject.getString("planactive");
                            if(planactive.equals("true"))
                            {
                                Button experience = findViewById(R.id.gotoexperienceourlecture);
                                Button dashboard = findViewById(R.id.gotodashboard);
                                experience.setVisibility(View.INVISIBLE);
                                dashboard.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } catch (Exception exception) {
                    // Catches any exception from parsing or filling the views; unlike the offline
                    // alert, its OK does nothing and the user stays on this screen.
                    pDialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    //show pop-up box for server response issue
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoList.this);
                    //now display alert dialog Box
                    android.app.AlertDialog alert = builder.create();
                    alert.setTitle("Server Response Issue");
                    alert.setMessage("Server is not responding correctly. Please contact server team.");
                    alert.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    alert.show();
                    exception.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached after Volley has used up the retries set by the retry policy below.
                pDialog.dismiss();
                refreshLayout.setRefreshing(false);
                //show pop-up confirm box for network issue
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoList.this);
                //now display alert dialog Box
                AlertDialog alert = builder.create();
                alert.setTitle("Network Connection Issue");
                alert.setMessage("Your server connectivity is not responding. Please check connectivity.");
                alert.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                alert.show();
            }
        }
        ){
            @Override
            protected Map<String, String> getParams() {
                // Posting params to video url
                Map<String, String> params = new HashMap<>();
                // These four values are read when Volley builds the body, so they reflect the
                // fields at send time.
                params.put("loginid", loginid);
                params.put("loggedinkey", loggedinkey);
                params.put("categoryid", categoryid);
                params.put("categorymainid", categoryMainId);
                return params;
            }
        };

        //connection detector
        connectionDetector = new ConnectionDetector(getApplicationContext());
        // get Internet status
        isInternetPresent = connectionDetector.isConnectingToInternet();
        // check for Internet status
        if (!isInternetPresent) {
            pDialog.dismiss();
            refreshLayout.setRefreshing(false);
            //show pop-up confirm box for no internet
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoList.this);
            //now display alert dialog Box
            AlertDialog alert = builder.create();
            alert.setTitle("No Internet Connection");
            alert.setMessage("You don't have internet connection. Please check connectivity.");
            alert.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Finishing here also closes the screen when a swipe refresh finds no
                    // connection.
                    finish();
                }
            });
            alert.show();
        } else {
            // Disable the cache
            request.setShouldCache(false);
            // Apply the Retry Policy
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2));
            // Clears the whole cache of the shared queue, not only entries for this URL.
            mRequestQueue.getCache().clear();
            // Adding request to request queue
            mRequestQueue.add(request);
        }

    }

    /**
     * A refresh repeats the full load.
     */
    private void refreshLoadDataAPI() {
        sendDataToRecyclerView();
    }

    /**
     * Opens the trial lecture screen with no login check.
     */
    public void fnGoToExperienceOurLecture(View view) {
        startActivity(new Intent(VideoList.this, ExperienceOurLecture.class));
    }

    /**
     * Logged-in users go straight to the plan list; others go to Login with redirectTo
     * "AllPlanList" so the plan list can follow sign-in.
     */
    public void fnMyPlan(View view) {
        if (session.isLoggedIn()) {
            Intent allPlanIntent = new Intent(VideoList.this, AllPlanList.class);
            startActivity(allPlanIntent);
        } else {
            Intent loginIntent = new Intent(VideoList.this, Login.class);
            loginIntent.putExtra("redirectTo", "AllPlanList");
            startActivity(loginIntent);
        }
    }

    public void fnAppShare(View view) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String message = "Study Point's APP : \n\nA learning companion system to learn from anywhere and anytime. An innovative, Intelligent and digital learning.\n\n";
        String url = "https://www.app.example/app-share.html?code=ShareApp";
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Concatenating the parsed Uri uses its string form, so the shared text is the message
        // followed by the URL.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message + Uri.parse(url));
        startActivity(Intent.createChooser(sharingIntent, "Share link!"));
    }
}
