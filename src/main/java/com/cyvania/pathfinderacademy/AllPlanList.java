/*
 * Shows every plan in a scrolling list loaded from a server. onCreate reads the login id and key
 * from the session, sets up the toolbar and headings, shows a non-cancelable progress dialog and
 * calls sendDataToRecyclerView. That method posts the two values and, on a successful reply, turns
 * each plan into an AllPlanListModel for a new AllPlanAdapter. Pulling down the SwipeRefreshLayout
 * repeats the same request. Each outcome (success, server refusal, parse failure, network error or
 * no connection) dismisses the progress dialog and stops the refresh spinner.
 */
package com.cyvania.pathfinderacademy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import com.cyvania.pathfinderacademy.Adapter.AllPlanAdapter;
import com.cyvania.pathfinderacademy.Model.AllPlanListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllPlanList extends AppCompatActivity {

    private Bundle extras;

    private RecyclerView recyclerView;

    private TextView planTopTitle, planTopSubTitle;
    /**
     * loginid and loggedinkey are filled only for a logged-in session and are read later by
     * getParams as the POST parameters of every load.
     */
    private String categoryMainTitle, categoryMainId,  loginid, loggedinkey;
    /**
     * Holds the raw array from the latest successful reply. It is public and static, so it
     * outlives this activity and is overwritten on each load or refresh.
     */
    public static JSONArray planlist;

    /**
     * Shown once in onCreate and dismissed in every outcome of the load. Because it is not
     * cancelable, the user cannot close it, so a path that skipped dismiss would leave the screen
     * blocked.
     */
    private ProgressDialog pDialog;

    private SwipeRefreshLayout refreshLayout;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    SessionManagement session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_all_plan_list);
        session = new SessionManagement(getApplicationContext());

        HashMap<String, String> user;
        // Only a logged-in session sets loginid and loggedinkey; otherwise both fields keep their
        // default value.
        if(session.isLoggedIn()) {
            user = session.getUserDetails();
            loginid = user.get("id");
            loggedinkey = user.get("loggedinkey");
        }

        extras = getIntent().getExtras();

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // On newer versions the default up arrow is replaced by the app's back icon drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable((R.drawable.backicon)));
            }
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // The navigation icon runs the normal back handling and then finishes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });

        TextView toolbar_Text = findViewById(R.id.toolbar_name);
        toolbar_Text.setText("");

        categoryMainTitle = "All Plan List";
        planTopTitle = findViewById(R.id.planTopTitle);
        planTopTitle.setText(categoryMainTitle);
        planTopSubTitle = findViewById(R.id.planTopSubTitle);

        planTopSubTitle.setText("Plan List");

        // Looked up before loading, since the no-internet path uses it right away
        refreshLayout = findViewById(R.id.swipe_refresh_layout);

        // The dialog goes up before the request starts. The request's callbacks or the no-internet
        // branch take it down again.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading data. Please wait.");
        pDialog.setCancelable(false);
        pDialog.show();
        sendDataToRecyclerView();


        // A pull-to-refresh re-runs the whole load, replacing planlist and the adapter. pDialog is
        // not shown again, so only the swipe spinner signals progress.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLoadDataAPI();
            }
        });
    }

    //Send Data to recycler View
    private void sendDataToRecyclerView() {
        // The request is built first and is only added to this queue if the connection check
        // passes.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://onlineclass.learninghub.example/api/plan/getallplan",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            // Both status and statusnumber are read before branching. A reply
                            // missing either key throws and lands in the catch block, even when
                            // status is "true".
                            String statusResult = obj.getString("status");
                            String statusNumberResult = obj.getString("statusnumber");
                            // status is compared as text. org.json's getString turns a JSON
                            // boolean true into "true", so either form of the value matches.
                            if (statusResult.equals("true"))
                            {
                                pDialog.dismiss();
                                refreshLayout.setRefreshing(false);
                                String message = obj.getString("message");
                                // getString returns the message as text whether the server sent a
                                // JSON array or a string holding one, and new JSONArray parses it
                                // back. A message that is not an array throws into the catch
                                // block.
                                planlist = new JSONArray(message);
                                ArrayList<AllPlanListModel> planlistmodel = new ArrayList<>();
                                for (int i = 0; i < planlist.length(); i++) {
                                    JSONObject objPlan = planlist.getJSONObject(i);

                                    // get throws for a missing key, sending the whole reply to the
                                    // catch block. A JSON null comes out as the text "null"
                                    // through toString.
                                    String planid = objPlan.get("plan_id").toString();
                                    String planname = objPlan.get("plan_name").toString();
                                    String plandescription = objPlan.get("plan_description").toString();
                                    String planamount = objPlan.get("plan_amount").toString();
                                    String planoffer = objPlan.get("plan_offeramount").toString();
                                    String planstartdate = objPlan.get("plan_startdate").toString();
                                    String planenddate = objPlan.get("plan_enddate").toString();
                                    String categoryname = objPlan.get("category_name").toString();
                                    String categoryid = objPlan.get("plan_category").toString();
                                    String purchaseorderid = objPlan.get("purchase_order_id").toString();

                                    planlistmodel.add(new AllPlanListModel(planid, planname, plandescription, planamount, planoffer, planstartdate, planenddate, categoryname, categoryid, purchaseorderid));

                                    Log.e("esp plan : ", objPlan.get("plan_name").toString());

                                }

                                // A fresh LinearLayoutManager and adapter are set on every load,
                                // so a refresh replaces the list rather than appending to it. An
                                // empty array yields an empty list.
                                recyclerView = findViewById(R.id.recyclerView);
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AllPlanList.this);
                                recyclerView.setLayoutManager(mLayoutManager);
                                AllPlanAdapter adapter = new AllPlanAdapter(AllPlanList.this, planlistmodel);
                                recyclerView.setAdapter(adapter);

                            } else {
                                pDialog.dismiss();
                                refreshLayout.setRefreshing(false);
                                String message = obj.getString("message");
                                // A statusnumber of "5" logs the session out and opens Login,
                                // showing the server message as a centered toast. Any other
                                // refusal shows the message in a plain dialog.
                                if(statusNumberResult.equals("5")){
                                    session.logoutUser();
                                    Toast toast = Toast.makeText(AllPlanList.this, message, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    Intent intent = new Intent(AllPlanList.this, Login.class);
                                    intent.putExtra("redirectTo","");
                                    // CLEAR_TASK with NEW_TASK removes this activity and the rest
                                    // of the back stack, so Back from Login cannot come back here.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                else {
                                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(AllPlanList.this).create();
                                    alertDialog.setMessage(message);
                                    alertDialog.show();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while handling the reply ends here with a generic
                            // dialog, including a JSONException from a malformed body. The stack
                            // trace is only printed.
                            pDialog.dismiss();
                            refreshLayout.setRefreshing(false);
                            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(AllPlanList.this).create();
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
                        pDialog.dismiss();
                        refreshLayout.setRefreshing(false);
                        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(AllPlanList.this).create();
                        alertDialog.setTitle("Network Connection Issue");
                        alertDialog.setMessage("Your server connectivity is not responding. Please check connectivity." + error);
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    }
                }) {
            // Volley sends these pairs form-encoded as the body of the POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("loginid", loginid);
                params.put("loggedinkey", loggedinkey);

                return params;
            }
        };
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // With no connection the request is never queued. This dialog's OK closes the activity,
        // unlike the other dialogs, whose OK only dismisses them.
        if (!isInternetPresent) {
            pDialog.dismiss();
            refreshLayout.setRefreshing(false);
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
            alertDialog.setTitle("No Internet Connection");
            alertDialog.setMessage("You don't have internet connection. Please check connectivity.");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.show();
        } else {
            // Caching is turned off for this request and every entry in the queue's cache is
            // cleared, not just this one, so each load goes to the server.
            stringRequest.setShouldCache(false);
            // DefaultRetryPolicy takes a 10000 ms first timeout, 2 retries and a backoff
            // multiplier of 2. Each retry adds timeout times multiplier, so attempts wait 10 s, 30
            // s and 90 s, three tries in all.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,2,2));
            queue.getCache().clear();
            queue.add(stringRequest);
        }
    }

    /**
     * Refresh shares the initial load path, so a change to the request applies to both.
     */
    private void refreshLoadDataAPI(){
        sendDataToRecyclerView();
    }

    /**
     * Takes a View so it fits the signature of a layout click handler. It offers a fixed text with
     * a link through the system chooser.
     */
    public void fnAppShare(View view){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // NEW_TASK and MULTIPLE_TASK let the chosen app open in a task of its own.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Learning Hub's APP : \n\nA learning companion system to learn from anywhere and anytime. An innovative, Intelligent and digital learning.\n\n"
                + Uri.parse("https://www.learninghub.example/app-share.html?code=ShareApp"));
        startActivity(Intent.createChooser(sendIntent, "Share link!"));
    }
}
