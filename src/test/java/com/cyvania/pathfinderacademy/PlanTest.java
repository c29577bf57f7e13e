/*
 * Tests the plan screens. AllPlanList marks bought plans and opens only unbought ones; the
 * adapters reset a recycled row's amount; PlanDetails fills the address from the profile and
 * records a purchase before starting the payment screen; PaymentGatewayWebView fetches a key and
 * posts the encrypted order. A purchase counts as bought only after BackendServer.markPaid, so the
 * tests check that recording it alone changes nothing. A Robolectric shadow captures what the
 * WebView would post, and decrypting the amount with BackendServer's private key shows it was
 * encrypted with the matching public key.
 */
package com.cyvania.pathfinderacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.cyvania.pathfinderacademy.Adapter.AllPlanAdapter;
import com.cyvania.pathfinderacademy.Adapter.PlanAdapter;
import com.cyvania.pathfinderacademy.Model.AllPlanListModel;
import com.cyvania.pathfinderacademy.Model.PlanListModel;
import com.cyvania.pathfinderacademy.utility.Constants;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import backend.BackendServer;

public class PlanTest extends AppTestSupport {

    static TextView view(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void myPlansShowOffersAndPurchasesAndOpenOnlyUnboughtPlans() {
        logIn("student1", "pass1");
        AllPlanList plans = open(AllPlanList.class, new Intent());
        // A bought plan shows the purchased mark, hides Buy Now, strikes through the original
        // amount and shows the offer amount as payable.
        View bought = row(plans, R.id.planname, "Mathematics Full Course");
        assertEquals(View.VISIBLE, view(bought, R.id.prchasedPlan).getVisibility());
        assertEquals(View.GONE, view(bought, R.id.buyNow).getVisibility());
        assertEquals("999", view(bought, R.id.planamount).getText().toString());
        // Masking the paint flags leaves only the strike-through bit, so other flags do not affect
        // the check.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, view(bought, R.id.planamount).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals("799", view(bought, R.id.planpaybleamount).getText().toString());
        bought.performClick();
        // Tapping a bought plan starts nothing.
        assertNull(nextStarted(plans));

        View basics = row(plans, R.id.planname, "Mathematics Basics");
        // With an offer amount of 0 the original amount is hidden and the full 499 is shown as
        // payable.
        assertEquals(View.GONE, view(basics, R.id.planamount).getVisibility());
        assertEquals("499", view(basics, R.id.planpaybleamount).getText().toString());
        assertEquals(View.VISIBLE, view(basics, R.id.buyNow).getVisibility());
        basics.performClick();
        Intent details = nextStarted(plans);
        assertEquals(PlanDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("planId"));
        assertEquals("Mathematics", details.getStringExtra("categoryMainTitle"));

        // an unpaid purchase is no purchase until the stand-in is told it was paid
        View physics = row(plans, R.id.planname, "Physics Full Course");
        assertEquals(View.GONE, view(physics, R.id.prchasedPlan).getVisibility());
        // Marks purchase 2 as paid on the server; the list opened earlier does not change, so a
        // new one is opened.
        BackendServer.markPaid("2");
        // Counts Volley's network dispatcher threads before the second load, to compare after it.
        long volleyThreads = volleyThreads();
        AllPlanList again = open(AllPlanList.class, new Intent());
        assertEquals(View.VISIBLE, view(row(again, R.id.planname, "Physics Full Course"), R.id.prchasedPlan).getVisibility());
        // every load goes through the app's one request queue, which starts no more threads
        assertEquals(volleyThreads, volleyThreads());
    }

    static long volleyThreads() {
        // NetworkDispatcher is Volley's worker thread class, so a new request queue would add more
        // of them.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aRecycledPlanRowShowsNoStaleOriginalAmount() {
        FrameLayout parent = new FrameLayout(open(Dashboard.class, new Intent()));
        // Binding the discounted plan and then the plan without an offer into one holder checks
        // that the struck-through amount from the first bind does not stay visible.
        AllPlanAdapter allPlans = new AllPlanAdapter(parent.getContext(), new ArrayList<>(Arrays.asList(
                new AllPlanListModel("1", "Full", "", "999", "799", "2024-01-01", "2034-12-31", "Mathematics", "10", "0"),
                new AllPlanListModel("2", "Basics", "", "499", "0", "2024-01-01", "2034-12-31", "Mathematics", "10", "0"))));
        AllPlanAdapter.PlanViewHolder allPlan = allPlans.onCreateViewHolder(parent, 0);
        allPlans.onBindViewHolder(allPlan, 0);
        allPlans.onBindViewHolder(allPlan, 1);
        assertEquals(View.GONE, allPlan.planamount.getVisibility());
        assertEquals("499", allPlan.planpaybleamount.getText().toString());

        // PlanAdapter gets the same check, with the top category passed separately instead of
        // inside each model.
        PlanAdapter plans = new PlanAdapter(parent.getContext(), new ArrayList<>(Arrays.asList(
                new PlanListModel("1", "Full", "", "999", "799", "2024-01-01", "2034-12-31"),
                new PlanListModel("2", "Basics", "", "499", "0", "2024-01-01", "2034-12-31"))), "Mathematics", "10");
        PlanAdapter.PlanViewHolder plan = plans.onCreateViewHolder(parent, 0);
        plans.onBindViewHolder(plan, 0);
        plans.onBindViewHolder(plan, 1);
        assertEquals(View.GONE, plan.planamount.getVisibility());
    }

    /**
     * Extras for the Mathematics Basics plan, id 2, at 499 with no offer amount.
     */
    static Intent planDetails() {
        return new Intent().putExtra("categoryMainTitle", "Mathematics").putExtra("categoryMainId", "10")
                .putExtra("planId", "2").putExtra("planName", "Mathematics Basics")
                .putExtra("planDescription", "Basic mathematics lectures.").putExtra("planStartDate", "2024-01-01")
                .putExtra("planEndDate", "2034-12-31").putExtra("planAmount", "499").putExtra("planOfferAmount", "0");
    }

    @Test
    public void buyingAPlanRecordsAnUnpaidPurchaseAndOpensThePaymentScreen() {
        logIn("student1", "pass1");
        PlanDetails details = open(PlanDetails.class, planDetails());
        EditText city = details.findViewById(R.id.txtCity);
        // The city is filled from the profile request, so the test waits until it is no longer
        // empty.
        waitFor(() -> city.getText().length() > 0);
        assertEquals("Springfield", city.getText().toString());
        assertEquals("499", text(details, R.id.planpaybleamount));
        assertEquals(View.GONE, details.findViewById(R.id.planamount).getVisibility());
        assertEquals("Date : 2024-01-01 to 2034-12-31", text(details, R.id.planStartEndDate));

        // The edited city, not the profile's, is what setplanpurchase must receive.
        city.setText("Shelbyville");
        // fnProcessToPayment is called directly with a null View, as the button's click would call
        // it.
        details.fnProcessToPayment(null);
        Intent payment = waitForNext(details);
        assertEquals(PaymentGatewayWebView.class.getName(), payment.getComponent().getClassName());
        assertEquals("499", payment.getStringExtra("amount"));
        assertEquals("INR", payment.getStringExtra("currency"));
        assertEquals("3", payment.getStringExtra("order_id"));
        assertEquals("https://onlineclass.tutorportal.example/ccavenue/GetRSA.php", payment.getStringExtra("rsa_key_url"));
        Map<String, String> sent = requestsTo("api/plan/setplanpurchase").get(0);
        assertEquals("2", sent.get("plan_id"));
        assertEquals("Shelbyville", sent.get("student_city"));

        // nothing has paid it: the plan is still offered
        AllPlanList plans = open(AllPlanList.class, new Intent());
        assertEquals(View.GONE, view(row(plans, R.id.planname, "Mathematics Basics"), R.id.prchasedPlan).getVisibility());
    }

    @Test
    public void emptyAddressFieldsAreMarkedAndNothingIsSent() {
        logIn("student2", "pass2");
        PlanDetails details = open(PlanDetails.class, planDetails());
        // Waits for the profile answer and for no alert to be showing, so that the empty fields of
        // student2's profile are checked after it has arrived.
        waitFor(() -> requestsTo("api/student/getprofile").size() == 1 && latestAlert() == null);
        details.fnProcessToPayment(null);
        for (int id : new int[] {R.id.txtAddress1, R.id.txtCity, R.id.txtState, R.id.txtCountry, R.id.txtPincode}) {
            assertNotNull(((EditText) details.findViewById(id)).getError());
        }
        assertNull(((EditText) details.findViewById(R.id.txtAddress2)).getError());
        assertEquals(0, requestsTo("api/plan/setplanpurchase").size());
        assertNull(nextStarted(details));
    }

    /** Keeps what the payment screen posts to the gateway; the WebView loads nothing here. */
    @Implements(WebView.class)
    public static class ShadowGatewayWebView extends ShadowWebView {
        /**
         * Static so the test can read what any WebView instance posted; a test must reset
         * postedData before use.
         */
        static String postedUrl;
        static String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // The posted body is kept as text so that the test can split it into fields.
            postedData = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    @Config(shadows = ShadowGatewayWebView.class)
    public void payingPostsTheOrderWithTheAmountEncryptedByTheServersKey() throws Exception {
        // Cleared so the wait below cannot pass on a value left by an earlier test.
        ShadowGatewayWebView.postedData = null;
        open(PaymentGatewayWebView.class, new Intent().putExtra("access_code", "CODE").putExtra("merchant_id", "M1")
                .putExtra("order_id", "3").putExtra("currency", "INR").putExtra("amount", "499")
                .putExtra("redirect_url", "https://onlineclass.tutorportal.example/myaccount/paymentresultmobile")
                .putExtra("cancel_url", "https://onlineclass.tutorportal.example/myaccount/paymentresultmobile")
                .putExtra("rsa_key_url", "https://onlineclass.tutorportal.example/ccavenue/GetRSA.php"));
        waitFor(() -> ShadowGatewayWebView.postedData != null);
        // The key request carries the order id as order_id.
        assertEquals("3", requestsTo("ccavenue/GetRSA.php").get(0).get("order_id"));
        assertEquals(Constants.TRANS_URL, ShadowGatewayWebView.postedUrl);

        Map<String, String> posted = new HashMap<>();
        for (String pair : ShadowGatewayWebView.postedData.split("&")) {
            // Splitting at the first "=" only keeps any "=" inside a value, such as Base64 padding
            // in enc_val.
            String[] field = pair.split("=", 2);
            // URL-decoding restores '+' and percent escapes, so the Base64 text of enc_val is
            // intact.
            posted.put(field[0], URLDecoder.decode(field[1], "UTF-8"));
        }
        assertEquals("M1", posted.get("merchant_id"));
        assertEquals("3", posted.get("order_id"));
        // RSA with PKCS#1 v1.5 padding; decrypting with BackendServer's private key succeeds only
        // if the app encrypted with the matching public key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, BackendServer.privateKey());
        // The MIME decoder accepts line breaks inside the Base64 text.
        byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(posted.get("enc_val")));
        // Only amount and currency are encrypted; merchant_id and order_id are posted in clear.
        assertEquals("amount=499&currency=INR", new String(plain, StandardCharsets.UTF_8));
    }
}
