/*
 * Binds a list of HomeItemData to product cards inflated from pre_card_for_all, one card per list
 * entry. Each card shows the title, the discounted price, the original price struck through, a
 * computed "% off" label and an image loaded with Glide. Tapping either the title or the card
 * opens ProductDetails with the item's id under the "productid" extra.
 */
package com.dalvirel.tuemart;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class SeeAllAdapter extends RecyclerView.Adapter<SeeAllAdapter.MyViewHolder> {
    /**
     * Held by reference and read on every bind and count, so changes the owner makes to this list
     * appear once the adapter is notified.
     */
    private List<HomeItemData> postlist;

    public SeeAllAdapter(List<HomeItemData> postlist) {
        this.postlist = postlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pre_card_for_all, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final HomeItemData wallData = postlist.get(position);

        holder.item_name.setText(wallData.getTitle());
        // The title and the card get identical listeners, so a tap on either opens the same
        // product detail screen.
        holder.item_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), ProductDetails.class);
                i.putExtra("productid", wallData.getId());
                v.getContext().startActivity(i);
            }
        });
        holder.cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), ProductDetails.class);
                i.putExtra("productid", wallData.getId());
                v.getContext().startActivity(i);
            }
        });


        holder.price.setText(wallData.getDiscountprice());
        holder.oldprice.setText(wallData.getPrice());
        // OR-ing keeps whatever paint flags the view already has and adds strike-through. Because
        // holders are recycled, the flag is set again on every bind.
        holder.oldprice.setPaintFlags(holder.oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The original price goes first and the discounted price second. If either string still
        // holds a non-digit after stripping, Integer.parseInt throws NumberFormatException during
        // binding.
        String dis = calculatePercentage(wallData.getPrice(), wallData.getDiscountprice());

        holder.discount_per1.setText(dis + "% off");
        Glide.with(holder.imgshow.getContext())
                .load(wallData.getUrl())
                .thumbnail(0.5f)
                .into(holder.imgshow);

    }

    @Override
    public int getItemCount() {
        return postlist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView oldprice, price, item_name, discount_per1;
        public CardView cardview;
        public ImageView imgshow;

        public MyViewHolder(View convertView) {
            super(convertView);
            discount_per1 = (TextView) convertView.findViewById(R.id.discount_per1);
            oldprice = (TextView) convertView.findViewById(R.id.oldprice);
            imgshow = (ImageView) convertView.findViewById(R.id.imgshow);
            item_name = (TextView) convertView.findViewById(R.id.item_name);
            price = (TextView) convertView.findViewById(R.id.price);
            cardview = (CardView) convertView.findViewById(R.id.cardview);
        }
    }


    // Strips separators from both prices and returns the discount percentage to one decimal
    private String calculatePercentage(String actual, String obtained) {
        // The character class removes '-', '+', '.', '^', ':' and ','. For example "1,200" becomes
        // "1200", and with "900" the difference is 300, giving "25.0".
        actual = actual.replaceAll("[-+.^:,]", "");
        obtained = obtained.replaceAll("[-+.^:,]", "");
        // A discounted price above the original gives a negative difference and therefore a
        // negative percentage.
        int diff = Integer.parseInt(actual) - Integer.parseInt(obtained);
        System.err.println("diff " + diff);
        // Rounded to one decimal. For example, 120000 and 90000 give 30000*100/120000 = 25, shown as
        // "25.0% off". An actual price of 0 gives 0.0.
        Double divi = Integer.parseInt(actual) == 0 ? 0.0 : Math.round(diff * 1000.0 / Integer.parseInt(actual)) / 10.0;
        System.err.println("divied " + divi);

        // Concatenating the Double produces its decimal text, such as "25.0", which the caller
        // suffixes with "% off".
        String percentage = "" + divi;
        System.err.println("multi " + percentage);
        return percentage;

    }


}
