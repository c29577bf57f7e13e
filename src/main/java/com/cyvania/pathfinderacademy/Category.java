/*
 * Shows one level of a category tree. onCreate reads the heading texts, the page level catpageno
 * and a category id from the launching intent. sendDataToRecyclerView then posts the login id, the
 * key and that id as categoryparentid, and turns each returned entry into a CategoryListModel for
 * a CategoryAdapter. The adapter gets catpageno+1, one level deeper than this screen.
 * Pull-to-refresh repeats the request, and each outcome dismisses the progress dialog and stops
 * the spinner.
 */
package com.cyvania.pathfinderacademy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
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

public class Category extends AppCompatActivity {

    private Bundle extras;

    private RecyclerView recyclerView;

    private TextView categoryTopTitle, categoryTopSubTitle, categoryTopIntro, categoryTopDescription;
    /**
     * categoryid comes from the intent and is posted as categoryparentid. categoryMainTitle and
     * categoryMainId are passed unchanged to the adapter.
     */
    private String categoryMainTitle, categoryMainId, categoryid, loginid, loggedinkey;
    /**
     * Page level read from the intent. Bundle.getInt gives 0 when the key is absent. Levels 2 and
     * 3 show the category name as subtitle and any other level hides it; level 3 also gets a
     * chapter count once the list loads.
     */
    private int catpageno;
    /**
     * Holds the raw array from the latest successful reply. It is public and static, so it
     * outlives the activity and each load or refresh overwrites it.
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

        setContentView(R.layout.activity_category);
        session = new SessionManagement(getApplicationContext());

        HashMap<String, String> user;
        if(session.isLoggedIn()) {
            user = session.getUserDetails();
            loginid = user.get("id");
            loggedinkey = user.get("loggedinkey");
        }
        else{
            // Empty strings instead of null keep the params map in getParams free of nulls when no
            // one is logged in.
            loginid = "";
            loggedinkey = "";
        }

        // onCreate needs an intent that carries extras: getExtras returns null for an intent
        // without any, and the reads below would then throw.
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
        toolbar_Text.setText("");

        // Example: a list opened at level 2 shows its subtitle and hands 3 to the adapter after
        // loading.
        catpageno = extras.getInt("catpageno");
        categoryMainTitle = extras.getString("categoryMainTitle");
        categoryMainId = extras.getString("categoryMainId");
        categoryTopTitle = findViewById(R.id.categoryTopTitle);
        categoryTopTitle.setText(categoryMainTitle);

        // Levels 2 and 3 set the same subtitle here; level 3 changes it again in the success
        // branch, which is why categoryTopSubTitle is kept as a field.
        if(catpageno==2){
            categoryTopSubTitle = findViewById(R.id.categoryTopSubTitle);
            categoryTopSubTitle.setText(extras.getString("categoryName"));
        }
        else if(catpageno==3){
            categoryTopSubTitle = findViewById(R.id.categoryTopSubTitle);
            categoryTopSubTitle.setText(extras.getString("categoryName"));
        }
        else{
            categoryTopSubTitle = findViewById(R.id.categoryTopSubTitle);
            categoryTopSubTitle.setVisibility(View.GONE);
        }
        categoryTopIntro = findViewById(R.id.categoryTopIntro);
        categoryTopIntro.setText(extras.getString("categoryIntro"));
        categoryTopDescription = findViewById(R.id.categoryTopDescription);
        // Html.fromHtml renders the description's markup as styled text instead of showing the
        // tags.
        categoryTopDescription.setText(Html.fromHtml(extras.getString("categoryDescription")));

        // This id is what sets this screen's list apart from another level's, since it is the only
        // intent value sent to the server.
        categoryid = extras.getString("categoryId");

        // Looked up before loading, since the no-internet path uses it right away
        refreshLayout = findViewById(R.id.swipe_refresh_layout);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading data. Please wait.");
        pDialog.setCancelable(false);
        pDialog.show();
        sendDataToRecyclerView();


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLoadDataAPI();
            }
        });
    }

    //Send Data to recycler View
    private void sendDataToRecyclerView() {
        // The request is built first and only queued when the connection check passes.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://onlineclass.learninghub.example/api/category/getcategory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            // status and statusnumber are both read up front. A reply missing
                            // either key throws into the catch block, even when status is "true".
                            String statusResult = obj.getString("status");
                            String statusNumberResult = obj.getString("statusnumber");
                            // status is compared as text. getString turns a JSON boolean true into
                            // "true", so both forms match.
                            if (statusResult.equals("true"))
                            {
                                pDialog.dismiss();
                                refreshLayout.setRefreshing(false);
                                String message = obj.getString("message");
                                // getString yields the array's text whether it arrived as a JSON
                                // array or as a string holding one, and JSONArray parses it back.
                                // A non-array message throws into the catch block.
                                categorylist = new JSONArray(message);
                                // The count is the array length. For a name "Algebra" and 12
                                // entries, the subtitle reads "Algebra | Number of Chapters : 12";
                                // an empty reply shows 0.
                                if(catpageno==3){
                                    categoryTopSubTitle.setText(extras.getString("categoryName")+" | Number of Chapters : "+ categorylist.length());
                                }

                                ArrayList<CategoryListModel> catlistmodel = new ArrayList<>();
                                for (int i = 0; i < categorylist.length(); i++) {
                                    JSONObject objCat = categorylist.getJSONObject(i);

                                    String categoryId = objCat.get("category_id").toString();
                                    String categoryName = objCat.get("category_name").toString();
                                    String categorysubheading = objCat.get("category_sub_heading").toString();
                                    String categoryintro = objCat.get("category_intro").toString();
                                    String categorydescription = objCat.get("category_description").toString();
                                    String categoryimg = objCat.get("category_img").toString();
                                    // Integer.parseInt throws NumberFormatException on a
                                    // non-numeric or "null" count. That exception, like a missing
                                    // key from get, sends the whole reply to the catch block.
                                    int nocategory = Integer.parseInt(objCat.get("no_of_category").toString());
                                    int novideo = Integer.parseInt(objCat.get("no_of_video").toString());

                                    catlistmodel.add(new CategoryListModel(categoryId, categoryName, categorysubheading, categoryintro, categorydescription, categoryimg, nocategory, novideo));

                                }

                                // A new layout manager and adapter are set on each load, so a
                                // refresh replaces the list instead of adding to it.
                                recyclerView = findViewById(R.id.recyclerView);
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Category.this);
                                recyclerView.setLayoutManager(mLayoutManager);
                                // The adapter receives catpageno+1, so a level 2 screen passes 3
                                // and a level 3 screen passes 4, along with the unchanged main
                                // title and id.
                                CategoryAdapter adapter = new CategoryAdapter(Category.this, catlistmodel, categoryMainTitle, categoryMainId, catpageno+1);
                                recyclerView.setAdapter(adapter);

                            } else {
                                pDialog.dismiss();
                                refreshLayout.setRefreshing(false);
                                String message = obj.getString("message");
                                // A statusnumber of "5" logs the session out and opens Login with
                                // the server message as a centered toast. Any other refusal only
                                // shows the message in a dialog.
                                if(statusNumberResult.equals("5")){
                                    session.logoutUser();
                                    Toast toast = Toast.makeText(Category.this, message, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    Intent intent = new Intent(Category.this, Login.class);
                                    intent.putExtra("redirectTo","");
                                    // CLEAR_TASK with NEW_TASK empties the back stack, so Back
                                    // from Login does not return to this screen or the levels
                                    // above it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                else {
                                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(Category.this).create();
                                    alertDialog.setMessage(message);
                                    alertDialog.show();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while handling the reply lands here. Unlike the plan
                            // list, the dialog text ends with the exception's own description.
                            pDialog.dismiss();
                            refreshLayout.setRefreshing(false);
                            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(Category.this).create();
                            alertDialog.setTitle("Server Response Issue");
                            alertDialog.setMessage("Server is not responding correctly. Please contact server team."+" "+e);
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
                        // Volley calls this on an HTTP error or after its retries run out. This
                        // dialog leaves the screen open with its current list.
                        pDialog.dismiss();
                        refreshLayout.setRefreshing(false);
                        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(Category.this).create();
                        alertDialog.setTitle("Network Connection Issue");
                        alertDialog.setMessage("Your server connectivity is not responding. Please check connectivity");
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    }
                }) {
            // Volley form-encodes these three pairs as the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("loginid", loginid);
                params.put("loggedinkey", loggedinkey);
                params.put("categoryparentid", categoryid);

                return params;
            }
        };
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // With no connection nothing is queued, and this dialog's OK finishes the activity,
        // returning to the previous screen.
        if (!isInternetPresent) {
            pDialog.dismiss();
            refreshLayout.setRefreshing(false);
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
            alertDialog.setTitle("No Internet Connection");
            alertDialog.setMessage("You don't have internet connection. Please check connectivity");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.show();
        } else {
            // Caching is off for this request and the queue's cache is emptied of every entry, so
            // each load and refresh reaches the server.
            stringRequest.setShouldCache(false);
            // 10000 ms first timeout, 2 retries, backoff multiplier 2. Each retry adds timeout
            // times multiplier, so the three attempts wait 10 s, 30 s and 90 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,2,2));
            queue.getCache().clear();
            queue.add(stringRequest);
        }
    }

    /**
     * Refresh reuses the same load, so it keeps the same categoryparentid and catpageno as the
     * first load.
     */
    private void refreshLoadDataAPI(){
        sendDataToRecyclerView();
    }

    /**
     * Takes a View to match the signature of a layout click handler. It shares a fixed text and
     * link through the system chooser.
     */
    public void fnAppShare(View view){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Learning Hub's APP : \n\nA learning companion system to learn from anywhere and anytime. An innovative, Intelligent and digital learning.\n\n"
                + Uri.parse("https://www.learninghub.example/app-share.html?code=ShareApp"));
        startActivity(Intent.createChooser(sendIntent, "Share link!"));
    }
}
