/*
 * Shows a list of plans in rows built from the plan_list_row layout, and opens PlanDetails for the
 * tapped plan when the user is logged in. The constructor stores the list, the category title and
 * id, and a SessionManagement built from the passed context. onCreateViewHolder inflates a row and
 * wraps it in a PlanViewHolder, and onBindViewHolder fills the row's text views from the item at
 * that position. The holder's click listener reads the same list again at the row's current
 * adapter position and forwards the plan's fields, plus the category title and id, as Intent
 * extras.
 */
package com.cyvania.pathfinderacademy.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvania.pathfinderacademy.Model.PlanListModel;
import com.cyvania.pathfinderacademy.PlanDetails;
import com.cyvania.pathfinderacademy.R;
import com.cyvania.pathfinderacademy.SessionManagement;

import java.util.ArrayList;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {
    private Context context;
    private ArrayList<PlanListModel> arrayList;

    SessionManagement session;
    private String categoryMainTitle;
    private String categoryMainId;
    /**
     * The list is kept by reference, not copied, so later changes to it show up in the rows once
     * the adapter is notified.
     */
    public PlanAdapter(Context passedContext, ArrayList<PlanListModel> passedArrayList, String passedcategoryMainTitle, String passedcategoryMainId) {
        session = new SessionManagement(passedContext);
        context = passedContext;
        arrayList = passedArrayList;
        categoryMainTitle= passedcategoryMainTitle;
        categoryMainId= passedcategoryMainId;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return arrayList != null ? arrayList.size() : 0;
    }
    @Override
    public void onBindViewHolder(PlanViewHolder planViewHolder, int position) {
        PlanListModel planListModel = arrayList.get(position);
        planViewHolder.planid.setText(planListModel.getPlanId());
        planViewHolder.planname.setText(planListModel.getPlanName());

        // With an offer, show the original amount struck through next to the offer amount
        if(Double.parseDouble(planListModel.getPlanOfferAmount())>0){
            // The offer amount has to parse as a number. Any value of zero or less goes to the
            // else branch, and a non-numeric or null value throws here. Example: amount "999" with
            // offer "499" shows 999 struck through and 499 as the payable amount.
            planViewHolder.planamount.setVisibility(View.VISIBLE);
            planViewHolder.planamount.setText(planListModel.getPlanAmount());
            planViewHolder.planpaybleamount.setText(planListModel.getPlanOfferAmount());
            // The strike flag is OR-ed into the view's existing paint flags, so the other flags
            // stay set.
            planViewHolder.planamount.setPaintFlags(planViewHolder.planamount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // With no offer, the original-amount view is removed from the layout (GONE, not just
            // invisible), and the plain amount becomes the payable amount.
            planViewHolder.planamount.setVisibility(View.GONE);
            planViewHolder.planpaybleamount.setText(planListModel.getPlanAmount());
        }
        // Start and end dates share one text view, joined by " - ".
        planViewHolder.plandate.setText(planListModel.getPlanStartDate() + " - " + planListModel.getPlanEndDate());
    }
    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plan_list_row, viewGroup, false);
        return new PlanViewHolder(view);
    }
    public class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView planid, planname,planamount,planpaybleamount, plandate;
        public PlanViewHolder(View v) {
            super(v);
            // Replaces the adapter-wide context with the row view's context, and onClick later
            // uses that context to start PlanDetails.
            context = v.getContext();
            v.setOnClickListener(this);
            planid= v.findViewById(R.id.planid);
            planname = v.findViewById(R.id.planname);
            planamount = v.findViewById(R.id.planamount);
            planpaybleamount = v.findViewById(R.id.planpaybleamount);
            plandate = v.findViewById(R.id.plandate);
        }
        @Override
        public void onClick(View v) {
            // The plan is looked up when the tap happens, using the current adapter position. If
            // the user is not logged in, the tap does nothing.
            PlanListModel planListModel = arrayList.get(getAdapterPosition());
            if (session.isLoggedIn()) {
                // Each plan field, plus the category title and id, goes into an extra keyed by its
                // own name.
                Intent i = new Intent(context, PlanDetails.class);
                i.putExtra("categoryMainTitle", categoryMainTitle);
                i.putExtra("categoryMainId", categoryMainId);
                i.putExtra("planId",planListModel.getPlanId());
                i.putExtra("planName",planListModel.getPlanName());
                i.putExtra("planDescription",planListModel.getPlanDescription());
                i.putExtra("planStartDate",planListModel.getPlanStartDate());
                i.putExtra("planEndDate",planListModel.getPlanEndDate());
                i.putExtra("planAmount",planListModel.getPlanAmount());
                i.putExtra("planOfferAmount",planListModel.getPlanOfferAmount());
                context.startActivity(i);
            }
        }
    }
}
