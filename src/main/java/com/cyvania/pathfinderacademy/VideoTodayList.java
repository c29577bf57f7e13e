/*
 * Shows today's lecture list for a logged-in user, fetched from a server endpoint using the
 * session's login id and key. onCreate reads the session, sets up the toolbar and shows a blocking
 * progress dialog before the first load; swipe-to-refresh repeats the same request. The response
 * handler either fills the RecyclerView with video records, logs the user out when the server
 * reports status number 5, or shows a no-video panel with the server's message. Network errors,
 * malformed responses and lack of connectivity each end in an alert dialog, and every path
 * dismisses the progress and refresh indicators. The remaining public methods open the lecture
 * sampler, the plan list or a share chooser.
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvania.pathfinderacademy.Adapter.VideoAdapter;
import com.cyvania.pathfinderacademy.Model.VideoListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoTodayList extends AppCompatActivity {

    private ProgressDialog pDialog;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    SessionManagement session; //check user login or not manage session
    private String loginid,loggedinkey;

    /**
     * Static, so every instance of this screen shares the array from the last successful response;
     * each successful load replaces it.
     */
    public static JSONArray videolist;
    private RecyclerView recyclerView;

    private LinearLayout novideoblock;
    private TextView categoryTopTitle;
    private String categoryid,categoryMainTitle;
    private SwipeRefreshLayout refreshLayout;
    private Bundle extras;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_today_list);

        session = new SessionManagement(getApplicationContext());

        // Everything below, including the first load, runs only with a live session. Otherwise the
        // layout is shown with no data and no refresh handler.
        if (session.isLoggedIn()) {

            // get user data from session
            HashMap<String, String> user = session.getUserDetails();

            // Both values are sent later as form fields by getParams, so requests can only be
            // built after this point.
            loginid = user.get("id");
            loggedinkey = user.get("loggedinkey");

            //toolbar start
            Toolbar toolbar = findViewById(R.id.tool_bar);
            setSupportActionBar(toolbar);

            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    getSupportActionBar().setHomeAsUpIndicator( getResources().getDrawable(R.drawable.backicon));
                }
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();
                }
            });

            TextView toolbar_name = findViewById(R.id.toolbar_name);
            toolbar_name.setText("");
            //toolbar end

            novideoblock = findViewById(R.id.novideoblock);

            categoryMainTitle = "Today's lecture";

            categoryTopTitle=findViewById(R.id.categoryTopTitle);
            categoryTopTitle.setText(categoryMainTitle);

            // The dialog is non-cancelable, so the user waits until the response, error or
            // no-connection path dismisses it.
            pDialog = new ProgressDialog(VideoTodayList.this);
            pDialog.setMessage("Loading data. Please wait.");
            pDialog.setCancelable(false);
            pDialog.show();
            // Called before refreshLayout is assigned below. The response callbacks can still use
            // it because Volley delivers them on the main thread after onCreate has returned. The
            // offline branch runs synchronously, so it checks for null.
            sendDataToRecyclerView();

            //swipe refresh
            refreshLayout = findViewById(R.id.swipe_refresh_layout);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                   @Override
                                                   public void onRefresh() {

                                                       refreshLoadDataAPI();
                                                   }
                                               }
            );
        }
    }
    /**
     * Builds a POST request whose outcome is handled entirely in the listeners below, and sends it
     * only if a connection is detected. Otherwise it shows an alert whose button closes the
     * screen.
     */
    private void sendDataToRecyclerView() {

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        String urlgetvideotodaylist="https://onlineclass.learnwell.example/api/video/gettodayvideo";
        StringRequest postRequest = new StringRequest(Request.Method.POST, urlgetvideotodaylist,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObj = new JSONObject(response);
                            // Both keys are required even on success; a missing one throws
                            // JSONException and lands in the catch block's alert. "status" is
                            // compared as the string "true".
                            String status = jsonObj.getString("status");
                            String statusnumber = jsonObj.getString("statusnumber");
                            if (status.equals("true")) {

                                pDialog.dismiss();
                                refreshLayout.setRefreshing(false);

                                String message=jsonObj.getString("message");

                                // On success "message" holds a JSON array encoded as a string, so
                                // it is parsed a second time; on failure the same key carries text
                                // for the user.
                                videolist = new JSONArray(message); //use for list of video

                                ArrayList<VideoListModel> listofvideo = new ArrayList<>();
                                // Start convert all fetch data array preapre
                                for (int i = 0; i < videolist.length(); i++) {
                                    // Every listed key must exist in each element, because get
                                    // throws on a missing key. toString turns numbers and JSON
                                    // null into their string forms.
                                    JSONObject c = videolist.getJSONObject(i);
                                    //get all fetch data array variables prepare
                                    String id=c.get("video_id").toString();

                                    String name=c.get("video_title").toString();
                                    String vdescription=c.get("video_description").toString();
                                    String vby=c.get("video_by").toString();
                                    String vfile=c.get("video_file").toString();
                                    String vfileserver=c.get("video_file_server").toString();
                                    String vtype=c.get("video_type").toString();
                                    String vtypetext=c.get("video_type_text").toString();
                                    String vplanactive=c.get("video_plan_active").toString();
                                    String vdurationtime=c.get("video_duration").toString();
                                    String vnoofviewtime=c.get("video_no_of_view").toString();
                                    String vsessionjoinlimit=c.get("video_sessionjoinlimit").toString();
                                    String vdisplaydatetime=c.get("display_datetime").toString();
                                    String vsessionstartdatetime=c.get("session_startdatetime").toString();
                                    String vsessionenddatetime=c.get("session_enddatetime").toString();


                                    // The constructor is called with fifteen strings in this fixed
                                    // order, so any change to VideoListModel's parameters must be
                                    // mirrored here.
                                    listofvideo.add(new VideoListModel(id,name,vdescription,vby,vfile,vfileserver,vtype,vtypetext,vplanactive,vdurationtime,vnoofviewtime,vsessionjoinlimit,vdisplaydatetime,vsessionstartdatetime,vsessionenddatetime));
                                }

                                //code for fill data in recycle view of courses
                                recyclerView = findViewById(R.id.recyclerView);
                                // A new layout manager and adapter are installed on every
                                // successful load, so a refresh replaces the whole list rather
                                // than merging into it.
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(VideoTodayList.this);
                                recyclerView.setLayoutManager(layoutManager);

                                VideoAdapter adapter=new VideoAdapter(VideoTodayList.this,listofvideo,"Today Class","0");
                                recyclerView.setAdapter(adapter);
                                // An earlier failed load may have shown this panel, so success
                                // hides it again.
                                novideoblock.setVisibility(View.GONE); //hide no video & purchase block

                            } else {
                                pDialog.dismiss();
                                refreshLayout.setRefreshing(false);

                                String message=jsonObj.getString("message");

                                //hit if login key & id not exist, so logout and redirect to login page
                                if(statusnumber.equals("5"))
                                {

                                    // The session is cleared before the toast and the navigation
                                    // to Login.
                                    session.logoutUser();

                                    Toast toast = Toast.makeText(VideoTodayList.this, message, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    //after redirect to login
                                    Intent intenttologin=new Intent(VideoTodayList.this,Login.class);
                                    intenttologin.putExtra("redirectTo","");
                                    // The clear-task flag removes this screen and the rest of the
                                    // back stack, so back cannot return here after the forced
                                    // logout.
                                    intenttologin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intenttologin);
                                }
                                else {
                                    // Any other failure status leaves the current list untouched
                                    // and shows the server message in the no-video panel.
                                    novideoblock.setVisibility(View.VISIBLE); //show no video & purchase block

                                    TextView novideomsgtextview=findViewById(R.id.novideomsg);
                                    novideomsgtextview.setText(message);

                                    // "planactive" is read only in this branch and must be
                                    // present, or the catch alert fires. "true" makes both buttons
                                    // INVISIBLE, keeping their space in the layout; any other
                                    // value leaves them as they are.
                                    String planactivefetch=jsonObj.getString("planactive");
                                    if(planactivefetch.equals("true"))
                                    {
                                        Button gotoexperienceourlecture = findViewById(R.id.gotoexperienceourlecture);
                                        Button gotodashboard = findViewById(R.id.gotodashboard);
                                        gotoexperienceourlecture.setVisibility(View.INVISIBLE);
                                        gotodashboard.setVisibility(View.INVISIBLE);
                                    }

                                }
                            }
                        } catch (Exception e) {

                            pDialog.dismiss();
                            refreshLayout.setRefreshing(false);

                            // The exception's string form is appended to the message shown.
                            AlertDialog alertDialog = new AlertDialog.Builder(VideoTodayList.this).create();
                            alertDialog.setTitle("Server Response Issue");
                            alertDialog.setMessage("Server is not responding correctly. Please contact server team."+e);
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            });
                            alertDialog.show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Reached when Volley gives up after the retries configured below, or on
                        // an HTTP error status.
                        pDialog.dismiss();
                        refreshLayout.setRefreshing(false);

                        AlertDialog alertDialog = new AlertDialog.Builder(VideoTodayList.this).create();
                        alertDialog.setTitle("Network Connection Issue");
                        alertDialog.setMessage("Your server connectivity is not responding. Please check connectivity.");
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        });
                        alertDialog.show();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // Sent as form-encoded POST fields; the values come from the session read in
                // onCreate.
                Map<String, String>  params = new HashMap<String, String>();

                //send data to get data list
                params.put("loginid",loginid);
                params.put("loggedinkey",loggedinkey);

                return params;
            }

        };

        cd = new ConnectionDetector(getApplicationContext()); //object for ConnectionDetector class
        //get Internet status
        isInternetPresent = cd.isConnectingToInternet();
        //check for Internet status
        if (isInternetPresent) {
            //stop cache
            postRequest.setShouldCache(false);
            //volley set timeout
            int socketTimeout = 10000;//10 seconds
            // Starts at 10 s and allows two retries, growing the timeout by the multiplier each
            // time: 10 s, then 10+20 = 30 s, then 30+60 = 90 s. A silent server can therefore hold
            // the progress dialog for about 130 s before the error listener runs.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 2.0f);
            postRequest.setRetryPolicy(policy);
            //Flush and stop cache
            queue.getCache().clear();
            // The cache cleared just before belongs to the whole shared queue, not only this URL,
            // so other screens' cached responses are dropped too.
            queue.add(postRequest);
        } else {
            pDialog.dismiss();
            // not yet set on the first load from onCreate
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            AlertDialog alertDialog = new AlertDialog.Builder(VideoTodayList.this).create();
            alertDialog.setTitle("No Internet Connection");
            alertDialog.setMessage("You don't have internet connection. Please check connectivity.");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // An offline load, whether the first one or a refresh, closes the screen once
                    // the alert is acknowledged.
                    finish();
                    return;
                }
            });
            alertDialog.show();
        }
    }
    /**
     * Sends the same request as the first load; only the swipe spinner, not the progress dialog,
     * shows while it runs.
     */
    private void refreshLoadDataAPI() {

        //code for fill data in recycle view of courses
        sendDataToRecyclerView();
    }
    public void fnGoToExperienceOurLecture(View v)
    {
        Intent intentexperienceourlecture=new Intent(VideoTodayList.this,ExperienceOurLecture.class);
        startActivity(intentexperienceourlecture);
    }
    /**
     * Logged-in users go straight to the plan list; others go to Login with "AllPlanList" as the
     * redirect target.
     */
    public void fnMyPlan(View v)
    {
        if(session.isLoggedIn()) {
            Intent intentallplanlist = new Intent(VideoTodayList.this, AllPlanList.class);
            startActivity(intentallplanlist);
        }
        else {
            Intent intentlogin = new Intent(VideoTodayList.this, Login.class);
            intentlogin.putExtra("redirectTo","AllPlanList");
            startActivity(intentlogin);
        }

    }
    public void fnAppShare(View v)
    {
        // Wrapped in a chooser so the user picks the receiving app each time rather than a saved
        // default.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Learnwell's APP : \n\nA learning companion system to learn from anywhere and anytime. An innovative, Intelligent and digital learning.\n\n"+ Uri.parse("https://www.learnwell.example/app-share.html?code=ShareApp"));
        startActivity(Intent.createChooser(shareIntent, "Share link!"));
    }
}
