/*
 * Shows one plan's title, dates and price from the launching intent, fills a billing address form
 * from the signed-in student's profile, and on submit records a purchase with the server before
 * opening the payment web view. onCreate reads the session id and key, and both POST requests send
 * them as form parameters. The sAddress1 to sPincode fields are shared: the profile reply fills
 * them, then fnProcessToPayment overwrites them from the form just before its request reads them
 * in getParams. A single pDialog field is shown before each request and dismissed on success,
 * parse failure or network error.
 */
package com.cyvania.pathfinderacademy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvania.pathfinderacademy.utility.ServiceUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen opened with string extras describing a plan; it sends the profile request once from
 * onCreate and the purchase request on each valid submit.
 */
public class PlanDetails extends AppCompatActivity {
    private Bundle extras;
    /**
     * Copied from the intent extras in onCreate; planOfferAmount must hold a number, because it is
     * parsed with Double.parseDouble to choose how the price is shown.
     */
    private  String  categoryMainTitle,categoryMainId,planId,planName,planDescription,planStartDate,planEndDate,planAmount,planOfferAmount;
    private TextView planStartEndDate,planTopTitle,planTopSubTitle,planamount,planpaybleamount;
    private EditText txtAddress1,txtAddress2,txtAddress3,txtCity,txtState,txtCountry,txtPincode;
    /**
     * loginid and loggedinkey come from the session and go with every request here; the address
     * strings are read by the purchase request's getParams only when Volley builds the body, so
     * they hold whatever the form held at submit time.
     */
    private  String loginid,loggedinkey,sAddress1,sAddress2,sAddress3,sCity,sState,sCountry,sPincode;

    SessionManagement session;

    /**
     * Replaced by a new dialog on each submit; every callback dismisses whatever dialog the field
     * holds at the moment it runs.
     */
    private ProgressDialog pDialog;

    /**
     * Set again right before each request is queued, so the latest connectivity state decides
     * whether the request is sent or the offline dialog is shown.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plan_details);

        // Session manager
        session = new SessionManagement(getApplicationContext());
        // Check login in session
        if (!session.isLoggedIn()) {
            // user is not logged in redirects him to Login Activity
            Intent i = new Intent(this, Login.class);
            // This screen closes, so Back from Login returns to the plan list and no profile
            // request goes out without a session.
            startActivity(i);
            finish();
            return;
        }
        // Get user data from session
        HashMap<String, String> user = session.getUserDetails();
        // Keys "id" and "loggedinkey" of the session map; both values are posted as loginid and
        // loggedinkey.
        loginid = user.get("id");
        loggedinkey = user.get("loggedinkey");

        // All plan fields below are read from these extras, so the launching intent must carry
        // them.
        extras = getIntent().getExtras();

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Swaps the up arrow for the backicon drawable only on API 18 and later; older
                // devices keep the default arrow.
                getSupportActionBar().setHomeAsUpIndicator(this.getResources().getDrawable(R.drawable.backicon) );
            }
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Runs the normal back handling and then closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlanDetails.this.onBackPressed();
                PlanDetails.this.finish();
            }
        });

        TextView toolbar_name = findViewById(R.id.toolbar_name);
        // Clears the toolbar title; the plan title is shown in the page body instead.
        toolbar_name.setText("");

        categoryMainTitle = extras.getString("categoryMainTitle");
        categoryMainId= extras.getString("categoryMainId");
        planId= extras.getString("planId");
        planName= extras.getString("planName");
        planDescription= extras.getString("planDescription");
        planStartDate= extras.getString("planStartDate");
        planEndDate= extras.getString("planEndDate");
        planAmount= extras.getString("planAmount");
        planOfferAmount= extras.getString("planOfferAmount");

        planTopTitle = findViewById(R.id.planTopTitle);
        planTopTitle.setText(categoryMainTitle);
        planTopSubTitle = findViewById(R.id.planTopSubTitle);
        planTopSubTitle.setText(planName);
        planStartEndDate = findViewById(R.id.planStartEndDate);
        // Joins the two date strings exactly as they were passed, with no parsing or formatting.
        planStartEndDate.setText("Date : " + planStartDate + " to " + planEndDate);
        planamount = findViewById(R.id.planamount);
        planpaybleamount = findViewById(R.id.planpaybleamount);
        // With planAmount "500" and planOfferAmount "399", 399 > 0, so "500" is shown struck
        // through and "399" is payable; with an offer of "0", only "500" is set as payable and
        // planamount keeps its layout visibility.
        if(Double.parseDouble(planOfferAmount)>0) {
            planamount.setVisibility(View.VISIBLE);
            planamount.setText(planAmount);
            planpaybleamount.setText(planOfferAmount);
            // OR-ing the flag adds strike-through and keeps any paint flags already set on the
            // view.
            planamount.setPaintFlags(planamount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        }
        else
        {
            planpaybleamount.setText(planAmount);

        }

        // Filled by the profile reply and read back when the user submits.
        txtAddress1 = findViewById(R.id.txtAddress1);
        txtAddress2 = findViewById(R.id.txtAddress2);
        txtAddress3 = findViewById(R.id.txtAddress3);
        txtCity = findViewById(R.id.txtCity);
        txtState = findViewById(R.id.txtState);
        txtCountry = findViewById(R.id.txtCountry);
        txtPincode = findViewById(R.id.txtPincode);


        // Progress dialog
        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is pending; only the
        // response, error or offline paths close it.
        pDialog.setMessage("Loading data. Please wait.");
        pDialog.setCancelable(false);

        // Shown before the connectivity check, so the offline branch has to dismiss it right away.
        pDialog.show();

        // The request below is added to the app's one request queue only if a connection is
        // present.
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        // POSTs the session id and key as form fields; Volley delivers both listeners on the main
        // thread, so they can update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://onlineclass.tutorportal.example/api/student/getprofile",
                new Response.Listener<String>()
                {

                    @Override
                    public void onResponse(String response)
                    {

                        try
                        {

                            // Expects "status" and "statusnumber" as string-readable values; on
                            // success "message" is an object and on failure a string. Any missing
                            // key throws and goes to the catch block.
                            JSONObject serverResponse = new JSONObject(response);
                            // Identify Response has values or not
                            String status = serverResponse.getString("status");
                            String statusnumber = serverResponse.getString("statusnumber");

                            if(status.equals("true"))
                            {
                                // getJSONObject throws if "message" is not an object, which sends
                                // a success reply with a text message to the catch block.
                                JSONObject profileResults = serverResponse.getJSONObject("message");

                                if(profileResults!=null) {
                                    // Each key must be present or the catch block shows the
                                    // generic server error and the form stays empty.
                                    sAddress1 = profileResults.getString("student_address1");
                                    sAddress2 = profileResults.getString("student_address2");
                                    sAddress3 = profileResults.getString("student_address3");
                                    sCity = profileResults.getString("student_city");
                                    sState = profileResults.getString("student_state");
                                    sCountry = profileResults.getString("student_country");
                                    sPincode = profileResults.getString("student_pincode");

                                    txtAddress1.setText(sAddress1);
                                    txtAddress2.setText(sAddress2);
                                    txtAddress3.setText(sAddress3);
                                    txtCity.setText(sCity);
                                    txtState.setText(sState);
                                    txtCountry.setText(sCountry);
                                    txtPincode.setText(sPincode);

                                    // Dismissed only after every field has been filled, so the
                                    // user cannot edit the form while it is still loading.
                                    pDialog.dismiss();
                                }

                            }
                            else
                            {
                                pDialog.dismiss();

                                // On failure the server's reason text is used both in the toast
                                // and in the plain dialog.
                                String sReason = serverResponse.getString("message");

                                // Status number "5" is handled as an ended session: the session is
                                // logged out, the reason is shown as a centred toast, and Login
                                // starts with an empty redirectTo.
                                if(statusnumber.equals("5"))
                                {
                                    session.logoutUser();
                                    Toast toast = Toast.makeText(PlanDetails.this, sReason, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    Intent i = new Intent(PlanDetails.this, Login.class);
                                    i.putExtra("redirectTo", "");
                                    // NEW_TASK together with CLEAR_TASK removes this screen and
                                    // everything below it, so Back from Login cannot return to a
                                    // screen that needs the old session.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    // Staring Login Activity
                                    startActivity(i);

                                }
                                else
                                {
                                    // Every other failure shows the server's text in a dialog with
                                    // no buttons; the default cancelable dialog closes on Back or
                                    // an outside tap.
                                    AlertDialog alertDialog = new AlertDialog.Builder(PlanDetails.this).create();
                                    alertDialog.setMessage(sReason);
                                    alertDialog.show();
                                }
                            }

                        } // end for try
                        catch(Exception ex)
                        {

                            // Catches JSON errors and any other exception thrown while reading the
                            // reply or filling the fields.
                            pDialog.dismiss();

                            AlertDialog alertDialog = new AlertDialog.Builder(PlanDetails.this).create();
                            alertDialog.setTitle("Server Response Issue");
                            alertDialog.setMessage("Server is not responding correctly. Please contact server team.");
                            // The listener is empty because AlertDialog buttons already close the
                            // dialog when tapped.
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alertDialog.show();

                            ex.printStackTrace();
                        } // end for catch


                    } // end for response
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {

                        // Reached on a timeout after all retries, on connection failure, or on an
                        // HTTP error status, after which the form stays empty.
                        pDialog.dismiss();

                        AlertDialog alertDialog = new AlertDialog.Builder(PlanDetails.this).create();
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
                // Sent as form-encoded body fields of the POST.
                Map<String, String> params = new HashMap<>();

                params.put("loginid", loginid);
                params.put("loggedinkey", loggedinkey);

                return params;
            }
        };


        // Check for Internet Connection
        cd = new ConnectionDetector(getApplicationContext());
        // The request is built before this check but is queued only when a connection is reported.
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent)
        {
            // Internet Connection is not present
            pDialog.dismiss();

            AlertDialog alertDialog = new AlertDialog.Builder(PlanDetails.this).create();
            alertDialog.setTitle("No Internet Connection");
            alertDialog.setMessage("You don't have internet connection. Please check connectivity");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            alertDialog.show();
        }
        else
        {
            stringRequest.setShouldCache(false);
            // The timeout starts at 10000 ms with 2 retries and a backoff multiplier of 2.0, so
            // attempts wait 10000, 30000 and 90000 ms (each timeout grows by itself times 2),
            // about 130 s in total before the error listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));
            // Clears the whole shared queue cache; together with setShouldCache(false), no stored
            // reply is returned for this request.
            queue.getCache().clear();
            queue.add(stringRequest);

        }
    }

    /**
     * Validates the address form, then posts the purchase and opens the payment screen with the
     * order returned by the server. The view argument is not used.
     */
    public void fnProcessToPayment(View v)
    {
        // Re-reads every field from the form, so the purchase sends what the user typed and not
        // the values the profile reply loaded.
        sAddress1 = txtAddress1.getText().toString();
        sAddress2 = txtAddress2.getText().toString();
        sAddress3 = txtAddress3.getText().toString();
        sCity = txtCity.getText().toString();
        sState = txtState.getText().toString();
        sCountry = txtCountry.getText().toString();
        sPincode = txtPincode.getText().toString();

        if(sAddress1.length()<=0)
        {
            txtAddress1.setError("Please enter your address.");
        }
        if(sCity.length()<=0)
        {
            txtCity.setError("Please enter your city.");
        }
        if(sState.length()<=0)
        {
            txtState.setError("Please enter your state.");
        }
        if(sCountry.length()<=0)
        {
            txtCountry.setError("Please enter your country.");
        }
        if(sPincode.length()<=0)
        {
            txtPincode.setError("Please enter your pincode.");
        }

        // check for empty values
        if(sAddress1.length() > 0 && sCity.length() > 0 && sState.length() > 0 && sCountry.length() > 0 && sPincode.length() > 0)
        {

            // A fresh dialog replaces the field, and this request's callbacks dismiss this one.
            pDialog = new ProgressDialog(PlanDetails.this);
            pDialog.setMessage("Please wait.");
            pDialog.setCancelable(false);
            pDialog.show();

            RequestQueue queue = AppController.getInstance().getRequestQueue();

            // Registers the purchase for planId with the submitted address; the server's reply
            // supplies the order id and amount for the payment screen.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://onlineclass.tutorportal.example/api/plan/setplanpurchase",
                    new Response.Listener<String>()
                    {

                        @Override
                        public void onResponse(String response)
                        {

                            try
                            {


                                JSONObject serverResponse = new JSONObject(response);
                                // Identify Response has values or not
                                String status = serverResponse.getString("status");
                                String statusnumber = serverResponse.getString("statusnumber");
                                // Dismissed as soon as the status fields are parsed, before
                                // branching; if those keys are missing, the catch block dismisses
                                // it instead.
                                pDialog.dismiss();

                                if(status.equals("true"))
                                {
                                    // Every getString below must find its key; any missing one
                                    // throws to the catch block, and the payment screen never
                                    // opens.
                                    JSONObject resultsJson = serverResponse.getJSONObject("message");

                                    String plan_purchase_id =resultsJson.getString("plan_purchase_id");
                                    String plan_payble_amount =resultsJson.getString("plan_payble_amount");
                                    String student_name = resultsJson.getString("student_name");
                                    // The two address lines are joined with one space, e.g. "12
                                    // Main St" and "Block B" give "12 Main St Block B".
                                    String student_address = resultsJson.getString("student_address1") + " " + resultsJson.getString("student_address2");
                                    String student_city = resultsJson.getString("student_city");
                                    String student_state = resultsJson.getString("student_state");
                                    String student_pincode = resultsJson.getString("student_pincode");
                                    String student_country = resultsJson.getString("student_country");
                                    String student_mobile = resultsJson.getString("student_mobile");

                                    // Each value is passed through ServiceUtility.chkNull, turned
                                    // into a string and trimmed before the emptiness check below.
                                    String access_code = ServiceUtility.chkNull("YOUR_CCAVENUE_ACCESS_CODE").toString().trim();
                                    String merchant_id = ServiceUtility.chkNull("YOUR_CCAVENUE_MERCHANT_ID").toString().trim();
                                    String currency = ServiceUtility.chkNull("INR").toString().trim();
                                    String billing_amount = ServiceUtility.chkNull(plan_payble_amount).toString().trim();

                                    // All four values must be non-empty after trimming; the amount
                                    // is the server's plan_payble_amount, not the price shown on
                                    // this screen, so a reply of " 399 " is sent as "399".
                                    if(!access_code.equals("") && !merchant_id.equals("") && !currency.equals("") && !billing_amount.equals(""))
                                    {

                                        //Own Web View
                                        Intent intent = new Intent(PlanDetails.this, PaymentGatewayWebView.class);
                                        // The values are recomputed the same way for the extras;
                                        // order_id is the server's plan_purchase_id, and the
                                        // redirect and cancel extras carry the same address.
                                        intent.putExtra("access_code", ServiceUtility.chkNull("YOUR_CCAVENUE_ACCESS_CODE").toString().trim());
                                        intent.putExtra("merchant_id", ServiceUtility.chkNull("YOUR_CCAVENUE_MERCHANT_ID").toString().trim());
                                        intent.putExtra("order_id", ServiceUtility.chkNull(plan_purchase_id).toString().trim());
                                        intent.putExtra("currency", ServiceUtility.chkNull("INR").toString().trim());
                                        intent.putExtra("amount", ServiceUtility.chkNull(plan_payble_amount).toString().trim());
                                        intent.putExtra("redirect_url", ServiceUtility.chkNull("https://onlineclass.tutorportal.example/myaccount/paymentresultmobile").toString().trim());//Redirect URL For Your Server
                                        intent.putExtra("cancel_url", ServiceUtility.chkNull("https://onlineclass.tutorportal.example/myaccount/paymentresultmobile").toString().trim());//Cancel URL For Your Server
                                        intent.putExtra("rsa_key_url",ServiceUtility.chkNull("https://onlineclass.tutorportal.example/ccavenue/GetRSA.php").toString().trim());//key Url to get RSA Key from server

                                        // Clears the task, so after the payment screen opens, Back
                                        // cannot return to this form and resubmit it.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);


                                    }
                                    else
                                    {
                                        // Shown when any gateway value is empty after trimming; no
                                        // payment screen is started.
                                        AlertDialog alertDialog = new AlertDialog.Builder(PlanDetails.this).create();
                                        alertDialog.setTitle("Payment Gateway Error");
                                        alertDialog.setMessage("Payment gateway parameter issues. Please contact support team.");
                                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        alertDialog.show();
                                    }

                                }
                                else
                                {
                                    // Unlike the profile reply, statusnumber is not checked here,
                                    // so every failure, including "5", only shows the server's
                                    // message.
                                    String sReason = serverResponse.getString("message");
                                    AlertDialog alertDialog = new AlertDialog.Builder(PlanDetails.this).create();
                                    alertDialog.setMessage(sReason);
                                    alertDialog.show();

                                }

                            } // end for try
                            catch(Exception ex)
                            {

                                pDialog.dismiss();

                                AlertDialog alertDialog = new AlertDialog.Builder(PlanDetails.this).create();
                                alertDialog.setTitle("Server Response Issue");
                                alertDialog.setMessage("Server is not responding correctly. Please contact server team.");
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alertDialog.show();

                                ex.printStackTrace();
                            } // end for catch


                        } // end for response
                    },
                    new Response.ErrorListener()
                    {

                        @Override
                        public void onErrorResponse(VolleyError error)
                        {

                            pDialog.dismiss();
                            AlertDialog alertDialog = new AlertDialog.Builder(PlanDetails.this).create();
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

                    params.put("student_address1", sAddress1);
                    params.put("student_address2", sAddress2);
                    params.put("student_address3", sAddress3);
                    params.put("student_city", sCity);
                    params.put("student_state", sState);
                    params.put("student_country", sCountry);
                    params.put("student_pincode", sPincode);

                    params.put("loginid", loginid);
                    params.put("loggedinkey", loggedinkey);

                    // Fixed value sent with every purchase, alongside the plan id taken from the
                    // intent extras.
                    params.put("student_updated_system", "2");
                    params.put("plan_id", planId);

                    return params;
                }
            };


            // Check for Internet Connection
            cd = new ConnectionDetector(getApplicationContext());
            isInternetPresent = cd.isConnectingToInternet();
            // Same connectivity gate as in onCreate; when offline, the purchase dialog is
            // dismissed and nothing is queued.
            if (!isInternetPresent)
            {
                // Internet Connection is not present
                pDialog.dismiss();

                AlertDialog alertDialog = new AlertDialog.Builder(PlanDetails.this).create();
                alertDialog.setTitle("No Internet Connection");
                alertDialog.setMessage("You don't have internet connection. Please check connectivity");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                alertDialog.show();
            }
            else
            {
                stringRequest.setShouldCache(false);
                // Same timeouts as the profile request: up to three attempts of 10000, 30000 and
                // 90000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));
                queue.getCache().clear();
                queue.add(stringRequest);

            }

        }

    }

    /**
     * Offers a plain-text share of a short app description followed by a link, through the system
     * chooser.
     */
    public void fnAppShare(View view)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // NEW_TASK lets the chosen app start as its own task; SINGLE_TOP reuses the top activity
        // if it is already the target.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        String appdetails ="Tutor Portal's APP : \n\n";
        appdetails = appdetails + "A learning companion system to learn from anywhere and anytime. An innovative, Intelligent and digital learning.\n\n";
        // Concatenation turns the parsed Uri back into its string form, so the link is appended as
        // written after the blank line.
        appdetails = appdetails + Uri.parse("https://www.tutorportal.example/app-share.html?code=ShareApp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, appdetails);
        // The chooser is always shown, even when a default app for plain text is set.
        startActivity(Intent.createChooser(sendIntent, "Share link!"));
    }
}
