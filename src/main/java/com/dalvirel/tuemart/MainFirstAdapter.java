/*
 * Feeds a RecyclerView with cards built from a list of HomeItemData. Each row inflates the
 * fbcardsnew layout, and the holder looks up its views once. Each bind fills in the name,
 * datetime, price and title and starts two Glide image loads. The list is kept by reference, so
 * the owner must call the adapter's notify methods after changing it.
 */
package com.dalvirel.tuemart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MainFirstAdapter extends RecyclerView.Adapter<MainFirstAdapter.MyViewHolder> {

    /**
     * This is the same list object the caller passed in; getItemCount and onBindViewHolder read it
     * directly, so positions follow its current contents.
     */
    private List<HomeItemData> postlist;

    public MainFirstAdapter(List<HomeItemData> postlist) {
        this.postlist = postlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
          // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
          // still passed so the layout params from the XML apply.
          View  view = LayoutInflater.from(parent.getContext())
                  .inflate(R.layout.fbcardsnew,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position must be below postlist.size(); a list changed without a notify call can
        // make get throw IndexOutOfBoundsException.
        HomeItemData homeItemData = postlist.get(position);
        System.err.println("postion "+position);
        System.err.println("inside bind holder");
        System.err.println("inside bind holder"+homeItemData.getName());
        // loading profile image from url using Glide
        Glide.with(holder.profileurl.getContext()).load(homeItemData.getProfileurl())
                .thumbnail(0.5f)
                .into(holder.profileurl);
        // datetime and price are read as fields rather than through getters; the datetime string
        // goes into the view with id titlereview.
        holder.titlereview.setText(homeItemData.datetime);
        holder.title.setText(homeItemData.getName());
        holder.price.setText(homeItemData.price);
        holder.producttitle.setText(homeItemData.getTitle());
        // thumbnail(0.5f) first shows a copy at half the target size while the full image loads;
        // into on a recycled view replaces Glide's earlier load for that view.
        Glide.with(holder.productimg.getContext()).load(homeItemData.getUrl())
                .thumbnail(0.5f)
                .into(holder.productimg);
    }

    @Override
    public int getItemCount() {
        return postlist.size();
    }

    /**
     * Caches one card's view lookups so binding does not search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView price,title,titlereview,productdesc,producttitle;

        public ImageView productimg;
        public LinearLayout review,cart,buynow;
        public CircleImageView profileurl;
        public MyViewHolder(View itemView) {
            super(itemView);
            titlereview     = (TextView)itemView.findViewById(R.id.titlereview);
            profileurl      = (CircleImageView) itemView.findViewById(R.id.profileurl);
            title           = (TextView)itemView.findViewById(R.id.title);
            price           = (TextView) itemView.findViewById(R.id.price);
            producttitle    = (TextView) itemView.findViewById(R.id.producttitle);
            productimg      = (ImageView) itemView.findViewById(R.id.productimg);
            review          = (LinearLayout) itemView.findViewById(R.id.reviews);
            cart            = (LinearLayout)itemView.findViewById(R.id.cart);
            buynow          = (LinearLayout)itemView.findViewById(R.id.buynow);
        }
    }
}
