/*
 * Loads the plans of the category named in the intent extras and shows them in a RecyclerView.
 * onCreate reads the session credentials, shows a blocking dialog and calls
 * sendDataToRecyclerView. A swipe refresh calls the same method again. One POST carries the login
 * id, login key and category id. A true status parses the message as a JSON array of plans and
 * builds a new PlanAdapter. Status number 5 clears the session and restarts the app at Login.
 * Other failures show an alert. Each outcome clears both the dialog and the swipe indicator.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvania.pathfinderacademy.Adapter.PlanAdapter;
import com.cyvania.pathfinderacademy.Model.PlanListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the plans of one main category. A tapped plan opens PlanDetails.
 */
public class PlanList extends AppCompatActivity {

    /**
     * Must carry categoryMainTitle and categoryMainId.
     */
    private Bundle extras;

    /**
     * Looked up again on each successful load rather than in onCreate.
     */
    private RecyclerView recyclerView;

    private TextView planTopTitle, planTopSubTitle;
    private String categoryMainTitle, categoryMainId, loginid, loggedinkey;
    /**
     * Static, so it outlives this activity and is replaced by each successful load.
     */
    public static JSONArray planlist;

    /**
     * Created and shown only for the first load; refreshes call dismiss on it again, which has no
     * visible effect.
     */
    private ProgressDialog pDialog;

    private SwipeRefreshLayout refreshLayout;

    ConnectionDetector cd;
    /**
     * Recomputed on every load, including refreshes.
     */
    Boolean isInternetPresent = false;
    SessionManagement session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_plan_list);
        session = new SessionManagement(getApplicationContext());

        HashMap<String, String> user;
        // Logged-out users send empty strings for both credentials instead of nulls.
        if(session.isLoggedIn()) {
            user = session.getUserDetails();
            // The keys id and loggedinkey match the keys under which
            // SessionManagement.getUserDetails stores its values.
            loginid = user.get("id");
            loggedinkey = user.get("loggedinkey");
        }
        else{
            loginid = "";
            loggedinkey = "";
        }

        extras = getIntent().getExtras();

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable((R.drawable.backicon)));
            }
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });

        TextView toolbar_Text = findViewById(R.id.toolbar_name);
        // The toolbar text is blanked because the category title is shown in planTopTitle instead.
        toolbar_Text.setText("");

        // categoryMainId is also sent as categoryid and handed to PlanAdapter.
        categoryMainTitle = extras.getString("categoryMainTitle");
        categoryMainId = extras.getString("categoryMainId");
        planTopTitle = findViewById(R.id.planTopTitle);
        planTopTitle.setText(categoryMainTitle);
        planTopSubTitle = findViewById(R.id.planTopSubTitle);
        planTopSubTitle.setText("Plan List");

        refreshLayout = findViewById(R.id.swipe_refresh_layout);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading data. Please wait.");
        pDialog.setCancelable(false);
        pDialog.show();
        // The first load runs straight from onCreate; later loads come only from a swipe refresh.
        sendDataToRecyclerView();

        // Refresh goes through the same request path, so results and errors are handled just as on
        // the first load.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLoadDataAPI();
            }
        });
    }

    //Send Data to recycler View
    private void sendDataToRecyclerView() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // A fresh request is built on each call, so getParams reads the field values current at
        // that time.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://onlineclass.learninghub.example/api/plan/getplan",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            // statusnumber is read before branching, so a reply without it fails
                            // into the catch block even when status is true.
                            String statusResult = obj.getString("status");
                            String statusNumberResult = obj.getString("statusnumber");
                            if (statusResult.equals("true"))
                            {
                                pDialog.dismiss();
                                refreshLayout.setRefreshing(false);
                                String message = obj.getString("message");
                                // message holds the plan array as text (getString returns an
                                // array's JSON text), so it is parsed again here.
                                planlist = new JSONArray(message);
                                ArrayList<PlanListModel> planlistmodel = new ArrayList<>();
                                for (int i = 0; i < planlist.length(); i++) {
                                    JSONObject objPlan = planlist.getJSONObject(i);

                                    // get().toString() turns numbers and JSON null into text (null
                                    // becomes the string null); a missing key throws and lands in
                                    // the catch block.
                                    String planid = objPlan.get("plan_id").toString();
                                    String planname = objPlan.get("plan_name").toString();
                                    String plandescription = objPlan.get("plan_description").toString();
                                    String planamount = objPlan.get("plan_amount").toString();
                                    String planoffer = objPlan.get("plan_offeramount").toString();
                                    String planstartdate = objPlan.get("plan_startdate").toString();
                                    String planenddate = objPlan.get("plan_enddate").toString();

                                    // Plans keep the server's order; an empty array yields an
                                    // empty list and an empty screen, not an alert.
                                    planlistmodel.add(new PlanListModel(planid, planname, plandescription, planamount, planoffer, planstartdate, planenddate));
                                }

                                // A new layout manager and adapter replace the old ones on each
                                // load, so a refresh shows only the latest reply.
                                recyclerView = findViewById(R.id.recyclerView);
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(PlanList.this);
                                recyclerView.setLayoutManager(mLayoutManager);
                                // PlanAdapter also receives the category title and id, for the
                                // PlanDetails screen it opens on a tap.
                                PlanAdapter adapter = new PlanAdapter(PlanList.this, planlistmodel, categoryMainTitle, categoryMainId);
                                recyclerView.setAdapter(adapter);

                            } else {
                                pDialog.dismiss();
                                refreshLayout.setRefreshing(false);
                                String message = obj.getString("message");
                                // Status number 5 ends the session: it is cleared, the server
                                // message is shown as a toast, and Login opens on a cleared task.
                                if(statusNumberResult.equals("5")){
                                    session.logoutUser();
                                    Toast toast = Toast.makeText(PlanList.this, message, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    Intent intent = new Intent(PlanList.this, Login.class);
                                    // An empty redirectTo makes Login open Dashboard after the
                                    // next sign-in.
                                    intent.putExtra("redirectTo","");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                else {
                                    // Any other refusal keeps the screen and shows the server
                                    // message as text.
                                    AlertDialog alertDialog = new AlertDialog.Builder(PlanList.this).create();
                                    alertDialog.setMessage(message);
                                    alertDialog.show();
                                }
                            }
                        } catch (Exception e) {
                            pDialog.dismiss();
                            refreshLayout.setRefreshing(false);
                            AlertDialog alertDialog = new AlertDialog.Builder(PlanList.this).create();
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
                        // The alert here does not close the screen, unlike the offline case, so
                        // the user can swipe to retry.
                        pDialog.dismiss();
                        refreshLayout.setRefreshing(false);
                        AlertDialog alertDialog = new AlertDialog.Builder(PlanList.this).create();
                        alertDialog.setTitle("Network Connection Issue");
                        alertDialog.setMessage("Your server connectivity is not responding. Please check connectivity.");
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
                // All three values come from fields set in onCreate.
                params.put("categoryid", categoryMainId);

                return params;
            }
        };
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // Offline, the request is discarded and OK closes the whole screen, not just the alert.
        if (!isInternetPresent) {
            pDialog.dismiss();
            refreshLayout.setRefreshing(false);
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("No Internet Connection");
            alertDialog.setMessage("You don't have internet connection. Please check connectivity.");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.show();
        } else {
            stringRequest.setShouldCache(false);
            // Same Volley policy as the other requests: a 10 s first timeout, 2 retries, and a
            // timeout tripled on each retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,2,2));
            // Clears the shared queue's cache before each send, which affects every cached entry
            // in the app.
            queue.getCache().clear();
            queue.add(stringRequest);
        }
    }

    /**
     * Only forwards to sendDataToRecyclerView; the swipe indicator is cleared by whichever
     * callback finishes.
     */
    private void refreshLoadDataAPI(){
        sendDataToRecyclerView();
    }
}
