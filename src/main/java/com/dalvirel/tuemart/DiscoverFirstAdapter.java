/*
 * Binds DiscoverData entries to discoverfirstcard rows. onCreateViewHolder inflates a card, and
 * MyViewHolder looks up its views once. onBindViewHolder fills in the heading, four titles and
 * four pictures, then hooks a tap listener that starts SeeAllMain with the category's name and id.
 * Pictures load through Glide, so they appear after the bind has returned.
 */
package com.dalvirel.tuemart;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows one category per row with its four pictures and their titles. Tapping a row opens
 * SeeAllMain for that category. The list is kept by reference, not copied.
 */
public class DiscoverFirstAdapter extends RecyclerView.Adapter <DiscoverFirstAdapter.MyViewHolder>{
    private List<DiscoverData> postlist;

    public DiscoverFirstAdapter(List<DiscoverData> postlist) {
        this.postlist = postlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.discoverfirstcard, parent, false);

        return new DiscoverFirstAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DiscoverFirstAdapter.MyViewHolder holder, int position) {
        // Final so the click listener below can still read this position's entry after the bind
        // returns.
        final DiscoverData wallData = postlist.get(position);
        holder.catname.setText(wallData.getCategories_name());

        holder.item1.setText(wallData.getItem1());
        holder.item2.setText(wallData.getItem2());
        holder.item3.setText(wallData.getItem3());
        holder.item4.setText(wallData.getItem4());

        Context context = holder.img1.getContext();
        // Calling Glide's into() on a view replaces any load still pending for that view, so a
        // recycled card does not end up showing the previous entry's picture.
        Glide.with(context).load(wallData.getImg1()).into(holder.img1);
        Glide.with(context).load(wallData.getImg2()).into(holder.img2);
        Glide.with(context).load(wallData.getImg3()).into(holder.img3);
        Glide.with(context).load(wallData.getImg4()).into(holder.img4);

        // A new listener is set on each bind, so a tap always uses the entry this card shows now.
        holder.discovercard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is taken from the tapped view at click time rather than reused from
                // the bind.
                Context context = v.getContext();
                Intent intent = new Intent(context, SeeAllMain.class);
                intent.putExtra("categories_name", wallData.getCategories_name());
                // Both values are sent to SeeAllMain as String extras.
                intent.putExtra("categories_id", wallData.getId());

                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the list's current size; because the list is shared, changes to it show
        // only after a notify call.
        return postlist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView catname, item1, item2, item3, item4;
        public ImageView img1, img2, img3, img4;
        public LinearLayout discovercard;

        /**
         * Each view is found once per holder, so later binds do no lookups.
         */
        public MyViewHolder(View view) {
            super(view);

            discovercard = (LinearLayout) view.findViewById(R.id.discovercard);
            catname = (TextView) view.findViewById(R.id.catname);

            img1 = (ImageView) view.findViewById(R.id.img1);
            img2 = (ImageView) view.findViewById(R.id.img2);
            img3 = (ImageView) view.findViewById(R.id.img3);
            img4 = (ImageView) view.findViewById(R.id.img4);

            item1 = (TextView) view.findViewById(R.id.item1);
            item2 = (TextView) view.findViewById(R.id.item2);
            item3 = (TextView) view.findViewById(R.id.item3);
            item4 = (TextView) view.findViewById(R.id.item4);
        }
    }
}
