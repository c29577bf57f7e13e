/*
 * Fetches the main categories of the head named by the headId and headTitle extras and lists them
 * in a RecyclerView. onCreate reads the login id and key from the session, shows a blocking
 * progress dialog, then calls sendDataToRecyclerView; a swipe to refresh calls the same method
 * again. The response handler either builds CategoryListModel rows for CategoryAdapter, sends the
 * user to Login when statusnumber is "5", or shows an alert. Each of those outcomes, and the
 * offline case, dismisses the progress dialog and stops the refresh spinner.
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
import com.cyvania.pathfinderacademy.Adapter.CategoryAdapter;
import com.cyvania.pathfinderacademy.Model.CategoryListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the main categories of one head. A tapped category opens Category at depth 1.
 */
public class CategoryMain extends AppCompatActivity {

    private Bundle extras;

    private RecyclerView recyclerView;

    private TextView categoryTopTitle;
    private String headId, headTitle, loginid, loggedinkey;
    /**
     * Static, so the last parsed list outlives this instance; each successful response replaces
     * it.
     */
    public static JSONArray categorylist;

    private ProgressDialog pDialog;

    private SwipeRefreshLayout refreshLayout;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    SessionManagement session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_category_main);
        session = new SessionManagement(getApplicationContext());

        HashMap<String, String> user;
        // Logged-out users still send the request, with empty loginid and loggedinkey, and the
        // server's status decides what comes back.
        if(session.isLoggedIn()) {
            user = session.getUserDetails();
            loginid = user.get("id");
            loggedinkey = user.get("loggedinkey");
        }
        else{
            loginid = "";
            loggedinkey = "";
        }

        // getExtras returns null when the intent carries no extras, and the getString calls below
        // would then throw NullPointerException.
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
                // The toolbar's back arrow acts like the system Back key and then closes this
                // screen.
                onBackPressed();
                finish();
            }
        });

        TextView toolbar_Text = findViewById(R.id.toolbar_name);
        // The toolbar text is blanked; the head title is shown in categoryTopTitle instead.
        toolbar_Text.setText("");

        headId = extras.getString("headId");
        headTitle = extras.getString("headTitle");
        categoryTopTitle = findViewById(R.id.categoryTopTitle);
        categoryTopTitle.setText(headTitle);

        refreshLayout = findViewById(R.id.swipe_refresh_layout);

        // Not cancelable, so the user waits for the first load; each branch of
        // sendDataToRecyclerView dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading data. Please wait.");
        pDialog.setCancelable(false);
        pDialog.show();
        sendDataToRecyclerView();

        // Pulling down reruns the same request without the progress dialog; the swipe spinner
        // shows progress instead.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLoadDataAPI();
            }
        });
    }

    //Send Data to recycler View
    private void sendDataToRecyclerView() {
        // The queue comes from AppController and is shared with the other screens.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // POST whose form fields come from getParams below; the listener runs once the response
        // arrives, the error listener on failure.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://onlineclass.learninghub.example/api/category/getcategorymain",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            // Both fields are read as strings before branching, so status must be
                            // the text "true"; a missing key throws JSONException and ends in the
                            // catch's server issue alert.
                            String statusResult = obj.getString("status");
                            String statusNumberResult = obj.getString("statusnumber");
                            if (statusResult.equals("true"))
                            {
                                pDialog.dismiss();
                                refreshLayout.setRefreshing(false);
                                String message = obj.getString("message");
                                // getString returns the text of the message value, which is parsed
                                // again into the array of category objects.
                                categorylist = new JSONArray(message);

                                ArrayList<CategoryListModel> catlistmodel = new ArrayList<>();
                                for (int i = 0; i < categorylist.length(); i++) {
                                    JSONObject objCat = categorylist.getJSONObject(i);

                                    String categoryId = objCat.get("category_id").toString();
                                    String categoryName = objCat.get("category_name").toString();
                                    String categorysubheading = objCat.get("category_sub_heading").toString();
                                    String categoryintro = objCat.get("category_intro").toString();
                                    String categorydescription = objCat.get("category_description").toString();
                                    String categoryimg = objCat.get("category_img").toString();
                                    // Counts go through Integer.parseInt; a non-numeric value
                                    // throws NumberFormatException, which the catch below reports
                                    // as a server response issue.
                                    int nocategory = Integer.parseInt(objCat.get("no_of_category").toString());
                                    int novideo = Integer.parseInt(objCat.get("no_of_video").toString());

                                    catlistmodel.add(new CategoryListModel(categoryId, categoryName, categorysubheading, categoryintro, categorydescription, categoryimg, nocategory, novideo));
                                }

                                // The list is rebuilt with a new layout manager and adapter on
                                // each successful load, so a refresh replaces the old adapter
                                // rather than updating it.
                                recyclerView = findViewById(R.id.recyclerView);
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(CategoryMain.this);
                                recyclerView.setLayoutManager(mLayoutManager);
                                // Empty main title and id: the tapped category becomes the main one,
                                // opened at depth 1.
                                CategoryAdapter adapter = new CategoryAdapter(CategoryMain.this, catlistmodel, "", "", 1);
                                recyclerView.setAdapter(adapter);

                            } else {
                                pDialog.dismiss();
                                refreshLayout.setRefreshing(false);
                                String message = obj.getString("message");
                                // statusnumber "5" ends the session: the stored login is cleared,
                                // the server's message is toasted, and Login starts with an empty
                                // redirectTo in a fresh task that replaces this one.
                                if(statusNumberResult.equals("5")){
                                    session.logoutUser();
                                    Toast toast = Toast.makeText(CategoryMain.this, message, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    Intent intent = new Intent(CategoryMain.this, Login.class);
                                    intent.putExtra("redirectTo","");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                else {
                                    // Any other failure shows the server's message and leaves this
                                    // screen open with its previous list, if any.
                                    AlertDialog alertDialog = new AlertDialog.Builder(CategoryMain.this).create();
                                    alertDialog.setMessage(message);
                                    alertDialog.show();
                                }
                            }
                        } catch (Exception e) {
                            // Reached on any JSON, parse or conversion error in the handler above,
                            // including one thrown after the dialog was already dismissed.
                            pDialog.dismiss();
                            refreshLayout.setRefreshing(false);
                            AlertDialog alertDialog = new AlertDialog.Builder(CategoryMain.this).create();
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
                        refreshLayout.setRefreshing(false);
                        AlertDialog alertDialog = new AlertDialog.Builder(CategoryMain.this).create();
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
                // headid selects whose categories the server returns; the login fields go with
                // every request, empty when logged out.
                Map<String, String> params = new HashMap<>();

                params.put("loginid", loginid);
                params.put("loggedinkey", loggedinkey);
                params.put("headid", headId);

                return params;
            }
        };
        // Connectivity is checked only after the request is built; when offline the request is
        // never queued and OK on the alert closes this screen.
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            pDialog.dismiss();
            refreshLayout.setRefreshing(false);
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("No Internet Connection");
            alertDialog.setMessage("You don't have internet connection. Please check connectivity");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.show();
        } else {
            // Turning off caching for this request and clearing the cache of the shared queue make
            // each load, including a refresh, go to the server.
            stringRequest.setShouldCache(false);
            // A 10000 ms timeout with 2 retries and backoff multiplier 2: Volley adds timeout
            // times 2 on each retry, so the attempts wait 10 s, 30 s and 90 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,2,2));
            queue.getCache().clear();
            queue.add(stringRequest);
        }
    }

    /**
     * Kept as its own method so the refresh listener has a named entry point; it runs the same
     * load.
     */
    private void refreshLoadDataAPI(){
        sendDataToRecyclerView();
    }
}
