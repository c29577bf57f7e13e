/*
 * Binds plan records into RecyclerView rows showing name, category, date range, price and purchase
 * state, and opens the plan details screen when a row is tapped. The adapter holds the list and a
 * session object. Each holder's constructor overwrites the shared context field with its row's
 * context, and onClick uses that field to start the details activity. Price and buy/purchased
 * display is chosen in onBindViewHolder from string fields that must parse as numbers, since
 * parseDouble and parseInt throw on anything else.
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

import com.cyvania.pathfinderacademy.Model.AllPlanListModel;
import com.cyvania.pathfinderacademy.PlanDetails;
import com.cyvania.pathfinderacademy.R;
import com.cyvania.pathfinderacademy.SessionManagement;

import java.util.ArrayList;

public class AllPlanAdapter extends RecyclerView.Adapter<AllPlanAdapter.PlanViewHolder> {

    /**
     * Overwritten by every holder constructor with its row view's context, so activity launches
     * use the context of the most recently created row.
     */
    private Context context;

    /**
     * Built once from the constructor context; onClick asks it for the login state before opening
     * details.
     */
    SessionManagement session;

    private ArrayList<AllPlanListModel> arrayList; //fetch data set array declare

    public AllPlanAdapter(Context context, ArrayList<AllPlanListModel> arrayList){

        session = new SessionManagement(context);

        this.context = context;
        this.arrayList = arrayList;
    }
    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a crash.
        return arrayList != null ? arrayList.size() : 0;
    }
    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {

        AllPlanListModel allPlanListModel=arrayList.get(position);

        holder.planid.setText(allPlanListModel.getPlanId());
        holder.planname.setText(allPlanListModel.getPlanName());

        holder.categoryname.setText(allPlanListModel.getCategoryName());

        // An offer amount above zero means a discount, so the full price is shown struck through
        // beside the offer. For example, amount "500" with offer "399" shows 500 struck and 399
        // payable, while offer "0" hides the full price and shows 500 as payable.
        if(Double.parseDouble(allPlanListModel.getPlanOfferAmount()) > 0)
        {
            holder.planamount.setVisibility(View.VISIBLE);

            holder.planamount.setText(allPlanListModel.getPlanAmount());
            holder.planpaybleamount.setText(allPlanListModel.getPlanOfferAmount());
            // The strike flag is OR-ed on and never cleared, but the else branch hides this view,
            // so a recycled row carrying the flag only shows it when an offer is present again.
            holder.planamount.setPaintFlags(holder.planamount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else
        {
            holder.planamount.setVisibility(View.GONE);
            holder.planpaybleamount.setText(allPlanListModel.getPlanAmount());
        }

        holder.plandate.setText(allPlanListModel.getPlanStartDate()+" - "+allPlanListModel.getPlanEndDate());

        // A purchase order id above zero marks the plan as bought, which swaps the buy button for
        // the purchased marker; "0" or a negative id keeps the buy button.
        if(Integer.parseInt(allPlanListModel.getPurchaseOrderId())>0)
        {
            holder.prchasedPlan.setVisibility(View.VISIBLE);
            holder.buyNow.setVisibility(View.GONE);
        }
        else
        {
            holder.prchasedPlan.setVisibility(View.GONE);
            holder.buyNow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_plan_list_row, parent, false);

        return new PlanViewHolder(view);
    }
    public  class PlanViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener
    {
        public TextView planid,planname,planamount,planpaybleamount,plandate,categoryname,buyNow,prchasedPlan;

        public PlanViewHolder(View itemView)
        {
            super(itemView);
            context = itemView.getContext(); //get conetxt of itemView
            itemView.setOnClickListener(this);

            planid = itemView.findViewById(R.id.planid);
            planname = itemView.findViewById(R.id.planname);
            planamount = itemView.findViewById(R.id.planamount);
            planpaybleamount = itemView.findViewById(R.id.planpaybleamount);
            plandate = itemView.findViewById(R.id.plandate);

            categoryname = itemView.findViewById(R.id.categoryname);

            buyNow = itemView.findViewById(R.id.buyNow);
            prchasedPlan = itemView.findViewById(R.id.prchasedPlan);

        }

        @Override
        public void onClick(View v) {

            // Taps on a purchased plan, or by a user who is not logged in, do nothing; only an
            // unpurchased plan with a live session opens details.
            AllPlanListModel allPlanListModel=arrayList.get(getAdapterPosition());
            if(Integer.parseInt(allPlanListModel.getPurchaseOrderId())<=0) {
                if (session.isLoggedIn()) {
                    //redirect to plan details

                    Intent intendplandetails = new Intent(context, PlanDetails.class);

                    //all data as menu wise
                    intendplandetails.putExtra("categoryMainTitle", allPlanListModel.getCategoryName());
                    // These are the same extra keys that CategoryAdapter sends to Category and
                    // VideoList.
                    intendplandetails.putExtra("categoryMainId", allPlanListModel.getCategoryId());

                    intendplandetails.putExtra("planId", allPlanListModel.getPlanId());
                    intendplandetails.putExtra("planName", allPlanListModel.getPlanName());
                    intendplandetails.putExtra("planDescription", allPlanListModel.getPlanDescription());

                    intendplandetails.putExtra("planStartDate", allPlanListModel.getPlanStartDate());
                    intendplandetails.putExtra("planEndDate", allPlanListModel.getPlanEndDate());

                    // Amounts are passed as the model's raw strings, unparsed.
                    intendplandetails.putExtra("planAmount", allPlanListModel.getPlanAmount());
                    intendplandetails.putExtra("planOfferAmount", allPlanListModel.getPlanOfferAmount());

                    context.startActivity(intendplandetails);
                }
            }

        }
    }
}
