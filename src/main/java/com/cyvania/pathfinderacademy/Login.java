/*
 * Signs a student in by posting the entered username and password as form fields to the login
 * endpoint through the app-wide Volley queue. fnLogin checks both fields, shows a blocking
 * progress dialog, then checks connectivity before queuing the request. Every outcome dismisses
 * that dialog: offline, network error, unreadable reply, refused login, or success. On success the
 * three ids from the reply go into SessionManagement before the screen navigates, so the next
 * screen can read them from the session.
 */
package com.cyvania.pathfinderacademy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logs the student in and stores the session. redirectTo decides where to go next: "AllPlanList"
 * opens the plan list, "VideoList" returns to the list the user came from, anything else opens
 * Dashboard on a cleared task.
 */
public class Login extends AppCompatActivity {

    /**
     * Captured in fnLogin so the request's getParams can read them later, when Volley builds the
     * body.
     */
    private EditText txtUsername, txtPassword;
    private String redirectTo, sUsername, sPassword;

    /**
     * Written only after a successful login, before any navigation.
     */
    SessionManagement session;

    private ProgressDialog pDialog;

    /**
     * Recomputed on every login attempt, so it reflects connectivity at tap time.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        session = new SessionManagement(getApplicationContext());

        // PlanDetails starts Login without extras, so a missing value reads as ""
        redirectTo = getIntent().getStringExtra("redirectTo");
        if (redirectTo == null) {
            redirectTo = "";
        }

        // setSupportActionBar runs once unconditionally and again inside the null check; the
        // second call only repeats the first.
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.backicon));
            }
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Back arrow goes back and then finishes, so this screen is gone whichever way back
        // navigation resolves.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        TextView toolbar_name = findViewById(R.id.toolbar_name);
        toolbar_name.setText("Login");

        txtUsername = findViewById(R.id.txtUsername);
        txtPassword = findViewById(R.id.txtPassword);
    }

    /**
     * Takes a View, as a click handler must, and does all of the validation, request building and
     * sending for one attempt.
     */
    public void fnLogin(View v)
    {
        sUsername = txtUsername.getText().toString();
        sPassword = txtPassword.getText().toString();

        // The two checks are independent, so both fields can show an error at once when both are
        // empty.
        if(sUsername.length()<=0)
        {
            txtUsername.setError("Please enter your username.");
        }
        if(sPassword.length()<=0)
        {
            txtPassword.setError("Please enter your password.");
        }

        // check for empty values
        if(sUsername.length() > 0 && sPassword.length() > 0)
        {
            // A new non-cancelable dialog for each attempt; it stays up until a callback or the
            // offline branch dismisses it.
            pDialog = new ProgressDialog(Login.this);
            pDialog.setMessage("Loading data. Please wait.");
            pDialog.setCancelable(false);
            pDialog.show();

            RequestQueue queue = AppController.getInstance().getRequestQueue();

            // Volley delivers both listeners on the main thread, so they can touch views and start
            // activities directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://onlineclass.tutorportal.example/api/student/login",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            try
                            {
                                // A non-JSON body, a missing status or a missing message throws
                                // here or below and lands in the catch block.
                                JSONObject serverResponse = new JSONObject(response);
                                String status = serverResponse.getString("status");
                                // Dismissed before branching, so neither the success nor the
                                // refusal path needs to close it.
                                pDialog.dismiss();

                                // Status is compared as text, so only the exact string true counts
                                // as success.
                                if(status.equals("true"))
                                {
                                    // On success message is a JSON object holding the ids; on
                                    // refusal it is a plain string.
                                    JSONObject loginResults = serverResponse.getJSONObject("message");
                                    // The session stores these three values under its own keys
                                    // (id, regid, loggedinkey).
                                    session.createLoginSession(loginResults.getString("student_id"),
                                            loginResults.getString("student_regid"),
                                            loginResults.getString("loggedinkey"));

                                    if(redirectTo.equals("AllPlanList"))
                                    {
                                        startActivity(new Intent(Login.this, AllPlanList.class));
                                        // Finishing keeps Login out of the back stack behind the
                                        // plan list.
                                        finish();
                                    }
                                    else if(redirectTo.equals("VideoList"))
                                    {
                                        // Back to the video list the user came from
                                        finish();
                                    }
                                    else
                                    {
                                        Intent intent = new Intent(Login.this, Dashboard.class);
                                        // NEW_TASK with CLEAR_TASK drops every earlier screen, so
                                        // Back from Dashboard cannot return here. Login is not
                                        // finished explicitly on this path; the cleared task
                                        // removes it.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                }
                                else
                                {
                                    // A refused login shows the server's reason
                                    String sReason = serverResponse.getString("message");
                                    AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
                                    alertDialog.setMessage(sReason);
                                    alertDialog.show();
                                }
                            }
                            catch(Exception ex)
                            {
                                pDialog.dismiss();

                                AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
                                alertDialog.setTitle("Server Response Issue");
                                alertDialog.setMessage("Server is not responding correctly. Please contact server team.");
                                // The OK button only closes the alert; the user stays on Login and
                                // can try again.
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                alertDialog.show();

                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // Reached after Volley's retries are used up or on a server error
                            // status; the user stays on the form.
                            pDialog.dismiss();
                            AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
                            alertDialog.setTitle("Network Connection Issue");
                            alertDialog.setMessage("Your server connectivity is not responding. Please check connectivity");
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.show();
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", sUsername);
                    params.put("password", sPassword);
                    return params;
                }
            };

            // The request is built first but queued only when online; offline, it is dropped and
            // the dialog is dismissed right away.
            cd = new ConnectionDetector(getApplicationContext());
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent)
            {
                pDialog.dismiss();

                AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
                alertDialog.setTitle("No Internet Connection");
                alertDialog.setMessage("You don't have internet connection. Please check connectivity");
                // The OK button only closes the alert, so the user can tap login again once
                // connected.
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                alertDialog.show();
            }
            else
            {
                // Caching is off so a login reply is never served from an earlier response.
                stringRequest.setShouldCache(false);
                // Timeout 10000 ms, 2 retries, backoff multiplier 2. Volley grows the timeout by
                // itself times the multiplier, so attempts wait 10 s, then 30 s, then 90 s.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2));
                // Clears the cache of the queue shared by the whole app, not just entries for this
                // request.
                queue.getCache().clear();
                queue.add(stringRequest);
            }
        }
    }
}
