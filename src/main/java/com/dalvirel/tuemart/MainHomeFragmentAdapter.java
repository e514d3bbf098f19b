/*
 * Shows each CategoryData in postlist as a categories_card row with its name. Tapping a row opens
 * SeeAllMain for that category, passing its name and id as extras. The list is the caller's own
 * object and is read on every bind and count.
 */
package com.dalvirel.tuemart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MainHomeFragmentAdapter extends RecyclerView.Adapter <MainHomeFragmentAdapter.MyViewHolder>{
    private List<CategoryData> postlist;
    private String email;
    private Context context;
    private Activity activity;

    public MainHomeFragmentAdapter(List<CategoryData> postlist, String email, Activity activity) {
        this.postlist = postlist;
        this.email = email;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.categories_card, parent, false);

        return new MainHomeFragmentAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder( MainHomeFragmentAdapter.MyViewHolder holder, int position) {
        // Final so the click listener captures the item bound here; a rebind sets a new listener,
        // so a recycled row opens its current category.
        final CategoryData wallData = postlist.get(position);
        holder.name.setText(wallData.getName());

        holder.cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the tapped view's context, not from a stored one.
                Context context = v.getContext();
              Intent intent = new Intent(context,SeeAllMain.class);
              intent.putExtra("categories_name",wallData.getName());
                intent.putExtra("categories_id",wallData.getId());

                context.startActivity(intent);

            }
        });
    }
    @Override
    public int getItemCount() {
        return postlist.size();
    }
    /**
     * Holds the name text and the cat layout that receives the click listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public LinearLayout cat;

        public MyViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.name);

            cat = (LinearLayout)view.findViewById(R.id.cat);

        }
    }
}
