/*
 * Lists top-level heads in the same row layout used for categories, with the subheading always
 * hidden and the icon shown only when an image URL is present. Tapping any row opens CategoryMain
 * for that head, passing its id and name. Images load through the app-wide Volley image loader,
 * and each holder constructor resets the context used to start the activity.
 */
package com.cyvania.pathfinderacademy.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cyvania.pathfinderacademy.AppController;
import com.cyvania.pathfinderacademy.CategoryMain;
import com.cyvania.pathfinderacademy.Model.HeadListModel;
import com.cyvania.pathfinderacademy.R;

import java.util.ArrayList;

public class HeadAdapter extends RecyclerView.Adapter<HeadAdapter.CategoryViewHolder>{

    private Context context;

    private ArrayList<HeadListModel> arrayList; //fetch data set array declare

    private ImageLoader loader = AppController.getInstance().getImageLoader();

    public HeadAdapter(Context context, ArrayList<HeadListModel> arrayList){

        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        return arrayList != null ? arrayList.size() : 0;
    }
    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        HeadListModel headlistmodel=arrayList.get(position);

        holder.categoryname.setText(headlistmodel.getName());

        holder.categoryid.setText(headlistmodel.getId());
        // Head records carry no subheading, so the shared row's subheading view is cleared and
        // hidden on every bind.
        holder.categorysubheading.setText("");
        holder.categorysubheading.setVisibility(View.GONE);

        // getImg must be non-null; an empty string hides the icon instead of requesting an image.
        if(headlistmodel.getImg().equalsIgnoreCase(""))
        {
            holder.categoryicon.setVisibility(View.GONE);
        }
        else
        {
            holder.categoryicon.setVisibility(View.VISIBLE);
            holder.categoryicon.setImageUrl(headlistmodel.getImg(), loader);
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Reuses the category row layout, so the holder looks up the same view ids as
        // CategoryAdapter.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_row, parent, false);

        return new CategoryViewHolder(view);
    }
    public  class CategoryViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener
    {
        public TextView categoryid,categoryname,categorysubheading;
        public NetworkImageView categoryicon;

        public CategoryViewHolder(View itemView)
        {
            super(itemView);
            // Shared field: the context of the last-created holder is the one onClick uses.
            context = itemView.getContext(); //get conetxt of itemView
            itemView.setOnClickListener(this);

            categoryid = itemView.findViewById(R.id.categoryid);
            categoryname = itemView.findViewById(R.id.categoryname);
            categorysubheading = itemView.findViewById(R.id.categorysubheading);
            categoryicon = itemView.findViewById(R.id.categoryicon);
        }

        @Override
        public void onClick(View v)
        {
            // Unlike categories, every head opens CategoryMain with no count check, keyed by
            // "headId" and "headTitle".
            HeadListModel headListModel=arrayList.get(getAdapterPosition());

            Intent intendcategorymain = new Intent(context, CategoryMain.class);
            intendcategorymain.putExtra("headId", headListModel.getId());
            intendcategorymain.putExtra("headTitle", headListModel.getName());

            context.startActivity(intendcategorymain);

        }
    }
}
