/*
 * The gateway screen needs every order field as an intent extra before it starts. onCreate reads
 * them, sets up the WebView and shows a loading dialog. It then fetches the key from rsaKeyUrl,
 * but only when online. A non-empty key passes to loadGateway, which builds the encrypted form
 * body and posts it into the WebView. Every failure goes through showError, which cancels the
 * loading dialog and finishes the screen when OK is tapped. The dialog is also cancelled whenever
 * a page in the WebView finishes loading.
 */
package com.cyvania.pathfinderacademy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvania.pathfinderacademy.utility.AvenuesParams;
import com.cyvania.pathfinderacademy.utility.Constants;
import com.cyvania.pathfinderacademy.utility.LoadingDialog;
import com.cyvania.pathfinderacademy.utility.RSAUtility;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the gateway's RSA public key from rsa_key_url, encrypts the amount and currency with it
 * and posts the order to the gateway in a WebView. The gateway's pages and then the redirect_url
 * page show the payment result.
 */
public class PaymentGatewayWebView extends AppCompatActivity {

    private Bundle extras;
    private WebView webview;
    /**
     * All read once from the intent in onCreate; a key absent from the extras leaves its field
     * null.
     */
    private String accessCode, merchantId, orderId, currency, amount, redirectUrl, cancelUrl, rsaKeyUrl;

    Boolean isInternetPresent = false;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payment_gateway_web_view);

        // getExtras is used directly, so the screen relies on being started with extras present.
        extras = getIntent().getExtras();
        accessCode = extras.getString(AvenuesParams.ACCESS_CODE);
        merchantId = extras.getString(AvenuesParams.MERCHANT_ID);
        orderId = extras.getString(AvenuesParams.ORDER_ID);
        currency = extras.getString(AvenuesParams.CURRENCY);
        amount = extras.getString(AvenuesParams.AMOUNT);
        redirectUrl = extras.getString(AvenuesParams.REDIRECT_URL);
        cancelUrl = extras.getString(AvenuesParams.CANCEL_URL);
        rsaKeyUrl = extras.getString(AvenuesParams.RSA_KEY_URL);

        webview = findViewById(R.id.webview);
        // JavaScript is turned on for the gateway's pages.
        webview.getSettings().setJavaScriptEnabled(true);
        // onPageFinished runs for every page, including the redirect and cancel pages, so
        // cancelLoading may run several times.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LoadingDialog.cancelLoading();
                super.onPageFinished(view, url);
            }
        });

        // Shown before the key fetch, so it covers both the key request and the first gateway page
        // load.
        LoadingDialog.showLoadingDialog(this, "Loading...");

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, rsaKeyUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is the Base64 public key as plain text
                        String key = response == null ? "" : response.trim();
                        if (key.isEmpty()) {
                            showError("Server Response Issue", "Payment key is not available. Please contact support team.");
                        } else {
                            loadGateway(key);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError("Network Connection Issue", "Your server connectivity is not responding. Please check connectivity");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AvenuesParams.ACCESS_CODE, accessCode);
                params.put(AvenuesParams.ORDER_ID, orderId);
                return params;
            }
        };

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // Offline, no request is sent and showError closes the screen once OK is tapped.
        if (!isInternetPresent) {
            showError("No Internet Connection", "You don't have internet connection. Please check connectivity");
        } else {
            stringRequest.setShouldCache(false);
            // Same Volley policy as the other requests: a 10 s first timeout, 2 retries, and a
            // timeout tripled on each retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2));
            queue.getCache().clear();
            queue.add(stringRequest);
        }
    }

    // Encrypts amount and currency with the key and posts the order to the gateway
    private void loadGateway(String key) {
        // Only amount and currency are encrypted; they are joined as name/value pairs with the
        // separators from Constants.
        String vEncVal = AvenuesParams.AMOUNT + Constants.PARAMETER_EQUALS + amount
                + Constants.PARAMETER_SEP + AvenuesParams.CURRENCY + Constants.PARAMETER_EQUALS + currency;
        String encVal = RSAUtility.encrypt(vEncVal, key);
        // A null result from RSAUtility is treated as an encryption failure, and nothing is
        // posted.
        if (encVal == null) {
            showError("Payment Gateway Error", "Payment details could not be encrypted. Please contact support team.");
            return;
        }
        try {
            // Only encVal is URL-encoded; the other values are joined as given, so they are sent
            // exactly as the intent supplied them.
            String postData = AvenuesParams.ACCESS_CODE + Constants.PARAMETER_EQUALS + accessCode
                    + Constants.PARAMETER_SEP + AvenuesParams.MERCHANT_ID + Constants.PARAMETER_EQUALS + merchantId
                    + Constants.PARAMETER_SEP + AvenuesParams.ORDER_ID + Constants.PARAMETER_EQUALS + orderId
                    + Constants.PARAMETER_SEP + AvenuesParams.REDIRECT_URL + Constants.PARAMETER_EQUALS + redirectUrl
                    + Constants.PARAMETER_SEP + AvenuesParams.CANCEL_URL + Constants.PARAMETER_EQUALS + cancelUrl
                    + Constants.PARAMETER_SEP + AvenuesParams.ENC_VAL + Constants.PARAMETER_EQUALS + URLEncoder.encode(encVal, "UTF-8");
            // postUrl sends the bytes as a POST body, so the gateway's own page loads inside this
            // WebView.
            webview.postUrl(Constants.TRANS_URL, postData.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            showError("Payment Gateway Error", "Payment details could not be encrypted. Please contact support team.");
        }
    }

    // Closes the loading dialog and shows why the payment page cannot open; OK closes this screen
    private void showError(String title, String message) {
        LoadingDialog.cancelLoading();
        AlertDialog alertDialog = new AlertDialog.Builder(PaymentGatewayWebView.this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Finishing from the dialog means a failed setup never leaves an empty WebView on
                // screen.
                finish();
            }
        });
        alertDialog.show();
    }
}
