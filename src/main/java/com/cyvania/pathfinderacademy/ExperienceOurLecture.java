/*
 * Fetches the demo lectures and lists them with VideoAdapter under the fixed title "Experience our
 * lecture". onCreate reads the login id and key from the session, or uses empty strings when
 * logged out, sets up the toolbar, shows a blocking progress dialog and calls
 * sendDataToRecyclerView once. Each item of the response's message array becomes a VideoListModel
 * built from fifteen string fields; statusnumber "5" forces a logout to Login, and other failures
 * show alerts. When offline no request is queued, and OK on the alert closes the screen.
 */
package com.cyvania.pathfinderacademy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * Lists the demo lectures the server offers to try before buying a plan.
 */
public class ExperienceOurLecture extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView categoryTopTitle;
    /**
     * categoryMainTitle is set once in onCreate and is both shown at the top and passed to
     * VideoAdapter.
     */
    private String categoryMainTitle, loginid, loggedinkey;
    /**
     * Static, so the last parsed list outlives this instance; each successful response replaces
     * it.
     */
    public static JSONArray videolist;

    private ProgressDialog pDialog;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    SessionManagement session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_experience_our_lecture);

        session = new SessionManagement(getApplicationContext());
        // Logged-out users still send the request with empty credentials, and the server's status
        // decides the outcome.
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

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if(toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.backicon));
            }
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // The toolbar's back arrow acts like the system Back key and then closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });
        TextView toolbarname = findViewById(R.id.toolbar_name);
        // The toolbar text is blanked; the title is shown in categoryTopTitle instead.
        toolbarname.setText("");

        categoryMainTitle = "Experience our lecture";
        categoryTopTitle = findViewById(R.id.categoryTopTitle);
        categoryTopTitle.setText(categoryMainTitle);

        // Not cancelable, so the user waits for the load; each response, error and offline branch
        // dismisses it.
        pDialog = new ProgressDialog(ExperienceOurLecture.this);
        pDialog.setMessage("Loading data. Please wait.");
        pDialog.setCancelable(false);
        pDialog.show();

        sendDataToRecyclerView();
    }

    private void sendDataToRecyclerView() {
        // The queue comes from AppController and is shared with the other screens.
        final RequestQueue mRequestQueue = AppController.getInstance().getRequestQueue();
        // POST to the demo-video endpoint with the form fields from getParams; the listener parses
        // the reply and the error listener handles failures.
        StringRequest request = new StringRequest(Request.Method.POST, "https://onlineclass.example/api/video/getdemovideo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both fields are read as strings before branching, so status must be the text
                    // "true"; a missing key throws and ends in the catch.
                    String status = jsonObject.getString("status");
                    String statusNumber = jsonObject.getString("statusnumber");
                    if(status.equals("true"))
                    {
                        pDialog.dismiss();
                        String data = jsonObject.getString("message");
                        // getString returns the text of the message value, which is parsed again
                        // into the array of video objects.
                        videolist = new JSONArray(data);
                        ArrayList<VideoListModel> videoListModelArray = new ArrayList<>();
                        for (int i=0; i<videolist.length(); i++) {
                            JSONObject objVideo = videolist.getJSONObject(i);
                            // Values are passed in this fixed order and each goes through
                            // toString, so numbers and dates arrive as text and a JSON null
                            // becomes the text "null"; a missing key throws JSONException and
                            // lands in the catch.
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
                            videoListModelArray.add(videoListModel);
                        }
                        // The list is only given a layout manager and adapter after a successful
                        // response; the screen title and the fixed "0" go to VideoAdapter with the
                        // rows.
                        recyclerView = findViewById(R.id.recyclerView);
                        recyclerView.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(ExperienceOurLecture.this);
                        recyclerView.setLayoutManager(layoutManager);
                        VideoAdapter videoAdapter = new VideoAdapter(ExperienceOurLecture.this, videoListModelArray, categoryMainTitle, "0");
                        recyclerView.setAdapter(videoAdapter);
                    }
                    else
                    {
                        pDialog.dismiss();
                        String message = jsonObject.getString("message");
                        // statusnumber "5" ends the session: the stored login is cleared, the
                        // message is toasted and Login opens with an empty redirectTo in a fresh
                        // task that replaces this one.
                        if(statusNumber.equals("5"))
                        {
                            session.logoutUser();
                            Toast toast = Toast.makeText(ExperienceOurLecture.this, message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Intent intent = new Intent(ExperienceOurLecture.this, Login.class);
                            intent.putExtra("redirectTo", "");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                        else
                        {
                            // Any other failure shows the server's message and leaves the list
                            // empty.
                            AlertDialog alert = new AlertDialog.Builder(ExperienceOurLecture.this).create();
                            alert.setMessage(message);
                            alert.show();
                        }
                    }
                } catch (Exception exception) {
                    // Reached on any JSON or conversion error in the handler above; the stack
                    // trace goes to the log.
                    pDialog.dismiss();
                    AlertDialog alert = new AlertDialog.Builder(ExperienceOurLecture.this).create();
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
                // Volley calls this for network failures and error responses once the retry policy
                // has given up.
                pDialog.dismiss();
                AlertDialog alert = new AlertDialog.Builder(ExperienceOurLecture.this).create();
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
                Map<String, String> params = new HashMap<>();
                // Only the login fields are sent; they are empty strings when no one is logged in.
                params.put("loginid", loginid);
                params.put("loggedinkey", loggedinkey);
                return params;
            }
        };

        // Connectivity is checked only after the request is built; offline, OK on the alert
        // finishes this screen instead of leaving an empty list.
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            pDialog.dismiss();
            AlertDialog alert = new AlertDialog.Builder(ExperienceOurLecture.this).create();
            alert.setTitle("No Internet Connection");
            alert.setMessage("You don't have internet connection. Please check connectivity.");
            alert.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            alert.show();
        } else {
            // Caching is off for this request and the shared queue's cache is cleared, so the list
            // always comes from the server.
            request.setShouldCache(false);
            // A 10000 ms timeout with 2 retries and multiplier 2: each retry adds timeout times 2,
            // so the attempts wait 10 s, 30 s and 90 s.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2));
            mRequestQueue.getCache().clear();
            mRequestQueue.add(request);
        }
    }
}
