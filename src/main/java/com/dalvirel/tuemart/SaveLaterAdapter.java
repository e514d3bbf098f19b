/*
 * Shows the saved-for-later list as cards, each with an image, a title, the old price struck
 * through, the new price and a computed discount. The two buttons on each card build a request URL
 * from the host string resource, a PHP path and the item id, and pass it to AddressList.OtpGen.
 * They then drop the item from the shared list and redraw every row. Removal happens in place on
 * the caller's list, so the caller sees the list shrink as well.
 */
package com.dalvirel.tuemart;

import com.dalvirel.tuemart.AddressList.OtpGen;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class SaveLaterAdapter extends RecyclerView.Adapter<SaveLaterAdapter.MyViewHolder> {


    /**
     * Backing list, owned by the caller and changed here when a card's button is pressed;
     * getItemCount reads its size on every call.
     */
    private List<CartData> postlist;
    private Context context1;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView product_img;
        public TextView prodcut_title, discount_per, product_price, discount_price;
        public Button movecart, remove;

        public MyViewHolder(View view) {
            super(view);

            product_img = (ImageView) view.findViewById(R.id.product_img);
            prodcut_title = (TextView) view.findViewById(R.id.prodcut_title);
            discount_price = (TextView) view.findViewById(R.id.discount_price);
            product_price = (TextView) view.findViewById(R.id.product_price);
            discount_per = (TextView) view.findViewById(R.id.discount_per);

            movecart = (Button) view.findViewById(R.id.savefl);
            remove = (Button) view.findViewById(R.id.remove);
        }
    }


    public SaveLaterAdapter(List<CartData> postlist, Context context) {
        this.postlist = postlist;
        this.context1 = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.savelatercard, parent, false);
        context1 = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CartData wallData = postlist.get(position);
        Glide
                .with(holder.product_img.getContext())//passing the context
                .load(wallData.getProductimg())//loading the image
                .thumbnail(0.5f) // showing the thumbnail to load first //reducing the size of image to half then only load
                .into(holder.product_img);

        holder.prodcut_title.setText(wallData.getTitle());
        holder.product_price.setText(wallData.getOldprice());
        holder.discount_price.setText(wallData.getNewprice());
        // OR-ing the strike-through flag into the existing flags keeps the other paint flags; a
        // recycled view already has it set, so reapplying it changes nothing.
        holder.product_price.setPaintFlags(holder.product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.discount_per.setText((calculatePercentage(wallData.getOldprice(),wallData.getNewprice()))+"% off");


        // click listener
        holder.movecart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position bound earlier can be stale after removals, so the holder's current
                // adapter position is read at click time; NO_POSITION means the row is being
                // removed or not yet laid out, and the click is ignored.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                String del_url = holder.remove.getResources().getString(R.string.host) + "movetocart.php?id="+wallData.getId();
                new OtpGen().execute(del_url);
                // Removing by the current position rather than the bound one deletes the right row
                // after earlier removals; notifyDataSetChanged then rebinds every visible card so
                // their positions line up again.
                postlist.remove(current);
                notifyDataSetChanged();
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                // Same flow as the move button, with only the path changed; the id comes from the
                // item captured at bind time, not from the current position.
                String del_url = holder.remove.getResources().getString(R.string.host) + "deletesaveitem.php?id="+wallData.getId();
                new OtpGen().execute(del_url);
                postlist.remove(current);
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Returns the drop from oldPrice to newPrice as a percentage with one decimal, as text.
     * Example: "1,000" and "800" become 1000 and 800, diff 200, 200*1000.0/1000 = 200.0, rounded
     * 200, /10.0 gives "20.0". An old price of 0 gives "0.0"; any other character left after
     * stripping makes parseInt throw NumberFormatException.
     */
    private String calculatePercentage(String oldPrice, String newPrice) {

        // Strips every '-', '+', '.', '^', ':' and ','; a decimal point goes too, so "99.50"
        // parses as 9950.
        String old_replacement = oldPrice.replaceAll("[-+.^:,]","");
        String new_replacement = newPrice.replaceAll("[-+.^:,]","");

        int diff = Integer.parseInt(old_replacement) - Integer.parseInt(new_replacement);

        System.err.println("diff " + diff);

        // Scaling by 1000 before rounding and then dividing by 10 keeps one decimal place; a new
        // price above the old one gives a negative value.
        Double divied = Integer.parseInt(old_replacement) == 0 ? 0.0 : Math.round(diff * 1000.0 / Integer.parseInt(old_replacement)) / 10.0;

        System.err.println("divied " + divied);

        String str = String.valueOf(divied);



        System.err.println("multi " + str);

        return str;

    }

    @Override
    public int getItemCount() {
        return postlist.size();
    }
}
