/*
 * Binds product items into cards for the grid: the image, the discounted price, the original price
 * struck through and the percentage saved. Tapping a card opens ProductDetails with the item's id.
 * The list is the caller's own instance, not a copy, so changes made there show after the caller
 * notifies the adapter.
 */
package com.dalvirel.tuemart;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class HomeActivityClientAdapter extends RecyclerView.Adapter<HomeActivityClientAdapter.MyViewHolder> {
    private List<HomeItemDataClient> postlist;

    public HomeActivityClientAdapter(List<HomeItemDataClient> postlist) {
        this.postlist = postlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.homefragmentcard, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The listener captures this position's item, so a recycled holder always opens the
        // product it currently shows.
        final HomeItemDataClient wallData = postlist.get(position);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.item.getContext(), ProductDetails.class);
                intent.putExtra("productid",wallData.getId());
                holder.item.getContext().startActivity(intent);
            }
        });
        Glide.with(holder.img.getContext())
                .load(wallData.getUrl())
                .thumbnail(.5f)
                .into(holder.img);
        holder.ts.setText("₹" + wallData.getDiscountprice());
        // OR-ing the flag onto the existing flags keeps the other paint flags. Repeating it on
        // every bind is harmless, because a recycled holder already has the flag set.
        holder.dsprice.setPaintFlags(holder.dsprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.dsprice.setText("₹" + wallData.getPrice());
        holder.disper.setText(calculatePercentage(wallData.getPrice(),wallData.getDiscountprice()));

    }

    @Override
    public int getItemCount() {
        return postlist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView ts;
        public TextView dsprice;
        public TextView disper;
        public RelativeLayout item;
        public MyViewHolder(View view) {
            super(view);
            item = (RelativeLayout) view.findViewById(R.id.item);
            img = (ImageView) view.findViewById(R.id.img);
            ts=(TextView)view.findViewById(R.id.ts);
            dsprice=(TextView)view.findViewById(R.id.dsprice);
            disper=(TextView)view.findViewById(R.id.disper);
        }
    }

    //Function for price difference in percentage

    private String calculatePercentage(String price,String dprice){

        // Strips "-", "+", ".", "^", ":" and "," so formatted prices parse as ints; "1,200.00"
        // becomes "120000". Both prices are stripped the same way, so the ratio holds as long as
        // both use the same format.
        price = price.replaceAll("[-+.^:,]","");
        dprice = dprice.replaceAll("[-+.^:,]","");


        int diff=Integer.parseInt(price)-Integer.parseInt(dprice);
        System.err.println("diff " +diff);

        // Keeps one decimal place. For price "500" and dprice "400": diff is 100, 100*1000.0/500
        // is 200, which rounds to 200, and 200/10.0 gives 20.0, shown as "20.0". A zero price
        // gives "0.0". Text that is not a number throws NumberFormatException.
        Double percentage = Integer.parseInt(price) == 0 ? 0.0 : Math.round(diff*1000.0/Integer.parseInt(price)) / 10.0;
        System.err.println("divied " +percentage);

        String text = ""+percentage;
        System.err.println("multi " +text);

        return text;

    }


}
