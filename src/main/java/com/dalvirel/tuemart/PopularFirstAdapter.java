/*
 * Binds each PopularData in the list it is given to a card showing the post image, the poster's
 * profile picture and the area name. Tapping a card opens StoryMainActivity with that entry's uid.
 * The list is kept by reference, so items the owner appends show up after it calls
 * notifyDataSetChanged.
 */
package com.dalvirel.tuemart;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class PopularFirstAdapter extends RecyclerView.Adapter<PopularFirstAdapter.MyViewHolder> {

    /**
     * Stored as passed in, not copied; getItemCount and binding always read the caller's current
     * contents.
     */
    private List<PopularData> postlist;

    /**
     * Looks up the card's four views once per inflated card so that binding a recycled card does
     * not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView myImageView, profilepic;
        public CardView stories;
        public TextView locationsname;

        public MyViewHolder(View view) {
            super(view);
            myImageView = view.findViewById(R.id.cardimage);
            profilepic = view.findViewById(R.id.profilepic);
            stories = view.findViewById(R.id.stories);
            locationsname = view.findViewById(R.id.locationsname);
        }
    }

    public PopularFirstAdapter(List<PopularData> moviesList) {
        this.postlist = moviesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.facebook_status_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position indexes the shared list directly, so the owner must notify the adapter after
        // removing items or this lookup can go out of range.
        final PopularData wallData = postlist.get(position);

        Glide.with(holder.myImageView.getContext())
                .load(wallData.getImgurl())
                .thumbnail(0.5f)
                .into(holder.myImageView);

        Glide.with(holder.profilepic.getContext())
                .load(wallData.getProfile())
                .thumbnail(0.5f)
                .into(holder.profilepic);
        // The listener is replaced on every bind, so a recycled card opens the story of the entry
        // it now shows rather than the one it showed before.
        holder.stories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), StoryMainActivity.class);
                intent.putExtra("uid", wallData.getUid());
                view.getContext().startActivity(intent);
            }
        });
        holder.locationsname.setText(wallData.getArea());
    }

    @Override
    public int getItemCount() {
        return postlist.size();
    }
}
