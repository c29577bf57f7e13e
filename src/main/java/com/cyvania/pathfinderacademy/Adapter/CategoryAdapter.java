/*
 * Shows category rows with a name, an id, an optional subheading and an optional remote icon, and
 * on tap drills down either into a further category level or into a video list. The adapter
 * receives the top-level category title and id plus a page number from whoever created it. onClick
 * forwards these so that deeper screens keep the top-level category as the user descends. Icons
 * load through the app-wide Volley image loader from AppController, and each holder constructor
 * resets the context field that onClick uses to start activities.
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
import com.cyvania.pathfinderacademy.Category;
import com.cyvania.pathfinderacademy.Model.CategoryListModel;
import com.cyvania.pathfinderacademy.R;
import com.cyvania.pathfinderacademy.VideoList;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Context context;
    private ArrayList<CategoryListModel> arrayList; //fetch data set array declare

    /**
     * Passed only to the Category screen on a drill-down, never to VideoList.
     */
    private int catpageno;
    /**
     * Empty strings mean this list is the top level, so the tapped item itself becomes the main
     * category. Both must be non-null because onClick calls isEmpty on them.
     */
    private String categoryMainTitle,categoryMainId;

    /**
     * Taken from the AppController singleton when the adapter is built, so all rows share one
     * image loader.
     */
    private ImageLoader loader = AppController.getInstance().getImageLoader();

    public CategoryAdapter(Context context, ArrayList<CategoryListModel> arrayList,String categoryMainTitle,String categoryMainId,int catpageno)
    {
        this.context = context;
        this.arrayList = arrayList;
        this.catpageno = catpageno;
        this.categoryMainTitle = categoryMainTitle;
        this.categoryMainId = categoryMainId;
    }
    @Override
    public int getItemCount() {
        return arrayList != null ? arrayList.size() : 0;
    }
    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        CategoryListModel categorylistmodel=arrayList.get(position);

        holder.categoryname.setText(categorylistmodel.getName());
        holder.categoryid.setText(categorylistmodel.getId());

        // Subheading and image strings must be non-null, since equalsIgnoreCase is called on them;
        // an empty value hides the matching view.
        if(categorylistmodel.getSubHeading().equalsIgnoreCase(""))
        {
            holder.categorysubheading.setText("");
            holder.categorysubheading.setVisibility(View.GONE);
        }
        else
        {
            holder.categorysubheading.setVisibility(View.VISIBLE);
            holder.categorysubheading.setText(categorylistmodel.getSubHeading());
        }

        if(categorylistmodel.getImg().equalsIgnoreCase(""))
        {
            holder.categoryicon.setVisibility(View.GONE);

        }
        else
        {
            holder.categoryicon.setVisibility(View.VISIBLE);
            holder.categoryicon.setImageUrl(categorylistmodel.getImg(), loader);
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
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

            // Replaces the adapter's context with this row's; onClick uses it to start activities.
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
            CategoryListModel categoryListModel=arrayList.get(getAdapterPosition());

            // Subcategories take precedence: an item with both subcategories and videos always
            // opens Category, and one with neither ignores the tap.
            if(categoryListModel.getNoOfCategory()>0)
            {
                Intent intendcategory = new Intent(context, Category.class);

                intendcategory.putExtra("categoryId", categoryListModel.getId());
                intendcategory.putExtra("categoryName", categoryListModel.getName());
                intendcategory.putExtra("categoryIntro", categoryListModel.getIntro());
                intendcategory.putExtra("categoryDescription", categoryListModel.getDescription());

                // At the top level the tapped item's name and id become the main title and id. On
                // deeper levels the values handed in pass through unchanged, so tapping "Algebra"
                // under main "Maths" still sends "Maths".
                if(categoryMainTitle.isEmpty())
                    intendcategory.putExtra("categoryMainTitle", categoryListModel.getName());
                else
                    intendcategory.putExtra("categoryMainTitle", categoryMainTitle);

                if(categoryMainId.isEmpty())
                    intendcategory.putExtra("categoryMainId", categoryListModel.getId());
                else
                    intendcategory.putExtra("categoryMainId", categoryMainId);

                intendcategory.putExtra("catpageno", catpageno);

                context.startActivity(intendcategory);
            }
            else if(categoryListModel.getNoOfVideo()>0)
            {
                //redirect to select video

                Intent intendcategoryvideolist = new Intent(context, VideoList.class);
                // These are the same four category extras as the drill-down branch, without
                // catpageno.
                intendcategoryvideolist.putExtra("categoryId", categoryListModel.getId());
                intendcategoryvideolist.putExtra("categoryName", categoryListModel.getName());
                intendcategoryvideolist.putExtra("categoryIntro", categoryListModel.getIntro());
                intendcategoryvideolist.putExtra("categoryDescription", categoryListModel.getDescription());

                if(categoryMainTitle.isEmpty())
                    intendcategoryvideolist.putExtra("categoryMainTitle", categoryListModel.getName());
                else
                    intendcategoryvideolist.putExtra("categoryMainTitle", categoryMainTitle);

                if(categoryMainId.isEmpty())
                    intendcategoryvideolist.putExtra("categoryMainId", categoryListModel.getId());
                else
                    intendcategoryvideolist.putExtra("categoryMainId", categoryMainId);

                context.startActivity(intendcategoryvideolist);
            }
        }
    }
}
