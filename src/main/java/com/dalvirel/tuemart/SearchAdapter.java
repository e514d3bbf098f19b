/*
 * Binds a list of HomeItemData to product cards that show the title, price and image, plus a fixed
 * colour and delivery line. No click handlers are attached: the adapter only displays the list it
 * was given and reads that list's size on each getItemCount call.
 */
package com.dalvirel.tuemart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {


    private List<HomeItemData> postlist;
    /**
     * Set only by the one-argument constructor, where it refers to the same list object as
     * postlist, not a copy.
     */
    private List<HomeItemData> list2;

    /**
     * Set only by the two-argument constructor; binding takes its context from the image view
     * instead.
     */
    private Context mcontext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView productimg;
        public TextView price, title,others,color;


        public MyViewHolder(View view) {
            super(view);
            productimg = (ImageView) view.findViewById(R.id.productimg);
            price = (TextView) view.findViewById(R.id.price);
            title = (TextView) view.findViewById(R.id.title);
            color = (TextView) view.findViewById(R.id.color);
            others = (TextView) view.findViewById(R.id.others);
        }
    }

    public SearchAdapter(List<HomeItemData> postlist) {
        this.postlist = postlist;
        list2 = postlist;
    }

    public SearchAdapter(List<HomeItemData> postlist,Context context){
        this.mcontext=context;
        this.postlist=postlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fbbcards, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final HomeItemData wallData = postlist.get(position);

        holder.title.setText(wallData.getTitle());
        // Price is read as a field directly, while the title and image URL come from getters.
        holder.price.setText(wallData.price);
        // The colour and the extra line are fixed text, the same on every card.
        holder.color.setText("Red");
        holder.others.setText("fast delivery");

        Glide
                .with(holder.productimg.getContext())//passing the context
                .load(wallData.getUrl())//loading the image
                .thumbnail(0.5f) // showing the thumbnail to load first //reducing the size of image to half then only load
                .into(holder.productimg);
    }

    @Override
    public int getItemCount() {
        return postlist.size();
    }
}
