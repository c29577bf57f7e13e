/*
 * Loads the list of heads for the launcher screen and shows them through HeadAdapter, and opens
 * today's lectures from a button. onCreate takes the login id and key from the session, or empty
 * strings when logged out, shows a blocking progress dialog and calls sendDataToRecyclerView once;
 * there is no pull to refresh. The response either becomes HeadListModel rows, forces a logout to
 * Login when statusnumber is "5", or shows an alert. Each outcome dismisses the progress dialog.
 */
package com.cyvania.pathfinderacademy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvania.pathfinderacademy.Adapter.HeadAdapter;
import com.cyvania.pathfinderacademy.Model.HeadListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher screen: lists the heads from the server, each opening CategoryMain, and a button to
 * today's lectures.
 */
public class Dashboard extends AppCompatActivity {

    private RecyclerView recyclerView;
    private String loginid, loggedinkey;
    /**
     * Static, so the last parsed head list outlives this instance; each successful response
     * replaces it.
     */
    public static JSONArray headlist;

    private ProgressDialog pDialog;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    SessionManagement session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_dashboard);
        session = new SessionManagement(getApplicationContext());

        HashMap<String, String> user;
        // Logged-out users still send the request with empty credentials, and the server's status
        // decides the outcome.
        if(session.isLoggedIn()) {
            user = session.getUserDetails();
            loginid = user.get("id");
            loggedinkey = user.get("loggedinkey");
        }
        else{
            loginid = "";
            loggedinkey = "";
        }

        // Not cancelable, so the user waits for the load; each response, error and offline branch
        // dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading data. Please wait.");
        pDialog.setCancelable(false);
        pDialog.show();
        sendDataToRecyclerView();
    }

    //Send Data to recycler View
    private void sendDataToRecyclerView() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // POST carrying only loginid and loggedinkey from getParams.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://onlineclass.learninghub.example/api/category/gethead",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            String statusResult = obj.getString("status");
                            String statusNumberResult = obj.getString("statusnumber");
                            // status is compared as the text "true"; a missing status or
                            // statusnumber key throws and ends in the catch.
                            if (statusResult.equals("true"))
                            {
                                pDialog.dismiss();
                                String message = obj.getString("message");
                                // getString returns the text of the message value, which is parsed
                                // again into the array of head objects.
                                headlist = new JSONArray(message);

                                ArrayList<HeadListModel> headlistmodel = new ArrayList<>();
                                for (int i = 0; i < headlist.length(); i++) {
                                    JSONObject objHead = headlist.getJSONObject(i);

                                    // Each row needs head_id, head_name and head_img; get throws
                                    // JSONException on a missing key, which lands in the catch
                                    // below.
                                    String headId = objHead.get("head_id").toString();
                                    String headName = objHead.get("head_name").toString();
                                    String headImg = objHead.get("head_img").toString();

                                    headlistmodel.add(new HeadListModel(headId, headName, headImg));
                                }

                                // The RecyclerView is only given a layout manager and adapter once
                                // a successful response arrives.
                                recyclerView = findViewById(R.id.recyclerView);
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Dashboard.this);
                                recyclerView.setLayoutManager(mLayoutManager);
                                HeadAdapter adapter = new HeadAdapter(Dashboard.this, headlistmodel);
                                recyclerView.setAdapter(adapter);

                            } else {
                                pDialog.dismiss();
                                String message = obj.getString("message");
                                // statusnumber "5" ends the session: the stored login is cleared,
                                // the message is toasted and Login opens with an empty redirectTo
                                // in a fresh task that replaces this one.
                                if(statusNumberResult.equals("5")){
                                    session.logoutUser();
                                    Toast toast = Toast.makeText(Dashboard.this, message, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    Intent intent = new Intent(Dashboard.this, Login.class);
                                    intent.putExtra("redirectTo","");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                else {
                                    // Any other failure shows the server's message and leaves the
                                    // list empty.
                                    AlertDialog alertDialog = new AlertDialog.Builder(Dashboard.this).create();
                                    alertDialog.setMessage(message);
                                    alertDialog.show();
                                }
                            }
                        } catch (Exception e) {
                            // Reached on any JSON or conversion error in the handler above.
                            pDialog.dismiss();
                            AlertDialog alertDialog = new AlertDialog.Builder(Dashboard.this).create();
                            alertDialog.setTitle("Server Response Issue");
                            alertDialog.setMessage("Server is not responding correctly. Please contact server team.");
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this for network failures and error responses once the
                        // retry policy has given up.
                        pDialog.dismiss();
                        AlertDialog alertDialog = new AlertDialog.Builder(Dashboard.this).create();
                        alertDialog.setTitle("Network Connection Issue");
                        alertDialog.setMessage("Your server connectivity is not responding. Please check connectivity");
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("loginid", loginid);
                params.put("loggedinkey", loggedinkey);

                return params;
            }
        };
        // Offline, the request is never queued and OK only closes the alert, so the Dashboard
        // stays open with no list; nothing in this class sends the request again.
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            pDialog.dismiss();
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("No Internet Connection");
            alertDialog.setMessage("You don't have internet connection. Please check connectivity");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } else {
            // Caching is off and the shared queue's cache is cleared so the list comes from the
            // server; the retry policy allows 3 attempts waiting 10 s, 30 s and 90 s.
            stringRequest.setShouldCache(false);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,2,2));
            queue.getCache().clear();
            queue.add(stringRequest);
        }
    }

    /**
     * Takes a View to fit the click-handler signature; it opens VideoTodayList without extras.
     */
    public void fnGoToTodayLecture(View view){
        startActivity(new Intent(Dashboard.this, VideoTodayList.class));
    }
}
