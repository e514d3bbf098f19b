/*
 * Binds the cart's CartData entries into rows showing image, title, struck-through old price,
 * discounted price, quantity, line price, delivery charge, payable amount and discount percentage.
 * Its list is the fragment's cartDataList, so changes made here alter what FinalCartFragment sends
 * to payment. Each action, a quantity step, save for later or removal, rewrites or drops an entry,
 * re-sums every entry's amtpayable, passes that total to FinalCartFragment.UpdateTextViewData and
 * sends the matching server URL through AddressList.OtpGen. When the list becomes empty,
 * FinalCartFragment.updateItemList switches to the empty view.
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

public class FinalCartFragmentAdapter extends RecyclerView.Adapter<FinalCartFragmentAdapter.MyViewHolder> {

    private Context context1 ;
    /**
     * The same list object the fragment fills; the row handlers remove entries from it by adapter
     * position.
     */
    private List<CartData> postlist;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView product_img;
        public TextView prodcut_title;
        public TextView product_price;
        public TextView discount_price;
        public TextView discount_per;
        public TextView remove;
        public TextView integer_number, price_count_item, price_item, total_prince;
        public Button savelater;
        public TextView price_or_free;
        public Button increase;
        public Button decrease;

        public MyViewHolder(View view) {

            super(view);
            product_img = (ImageView) view.findViewById(R.id.product_img);
            prodcut_title = (TextView) view.findViewById(R.id.prodcut_title);
            discount_price  = (TextView) view.findViewById(R.id.discount_price);
            product_price  = (TextView) view.findViewById(R.id.product_price);
            discount_per  = (TextView) view.findViewById(R.id.discount_per);
            integer_number  = (TextView) view.findViewById(R.id.integer_number);
            increase = (Button) view.findViewById(R.id.increase);
            decrease = (Button) view.findViewById(R.id.decrease);
            price_count_item = (TextView) view.findViewById(R.id.price_count_item);
            price_item = (TextView) view.findViewById(R.id.price_item);
            remove  = (TextView) view.findViewById(R.id.remove);
            total_prince = (TextView) view.findViewById(R.id.total_prince);
            price_or_free  = (TextView) view.findViewById(R.id.price_or_free);
            savelater = (Button) view.findViewById(R.id.savefl);
        }
    }

    public FinalCartFragmentAdapter(List<CartData> moviesList, Context context) {
        this.postlist = moviesList;
        this.context1 = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.newcartitem, parent, false);
        // Replaces the constructor's context with the parent view's context.
        context1 = parent.getContext();
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int pos) {
        final CartData wallData = postlist.get(pos);

        // thumbnail(0.5f) shows a half-resolution version while the full image loads.
        Glide.with(holder.product_img.getContext())

                .load(wallData.getProductimg())
                .thumbnail(0.5f)
                .into(holder.product_img);

        holder.prodcut_title.setText(wallData.getTitle());
        holder.product_price.setText(wallData.getOldprice());
        holder.discount_price.setText(wallData.getNewprice());
        holder.integer_number.setText(wallData.getQuantity());
        // The flag is OR-ed in, so the existing paint flags are kept and only the strike-through
        // is added.
        holder.product_price.setPaintFlags(holder.product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.price_count_item.setText("Price" + " ( " + wallData.getQuantity() + " items " +")");
        // Line price without delivery, e.g. newprice 120 and quantity 2 give " 240".
        holder.price_item.setText(" " + (Integer.parseInt(wallData.getNewprice()) * Integer.parseInt(wallData.getQuantity())));
        holder.total_prince.setText(wallData.getAmtpayable());
        holder.price_or_free.setText(wallData.getDeliveryCharges());
        holder.discount_per.setText(calculatePercentage(wallData.getOldprice(), wallData.getNewprice()) + "% off");

        //Increase value
        holder.increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: quantity 2, newprice 120 and delivery 40 become quantity 3, line price
                // 360 and payable 400.
                int value = Integer.parseInt(wallData.getQuantity());
                int qty = value +1;

                wallData.setQuantity(qty+"");
                holder.integer_number.setText(qty+"");
                holder.price_count_item.setText("Price" + " ( " + qty + " items " +")");
                holder.price_item.setText(" " + (Integer.parseInt(wallData.getNewprice()) * qty));
                String add = String.valueOf(Integer.parseInt(wallData.getNewprice()) * qty +Integer.parseInt(wallData.getDeliveryCharges()));
                holder.total_prince.setText(add+"");
                wallData.setAmtpayable(add);

                // The total is re-summed over all entries rather than adjusted, so it matches the
                // per-item amtpayable values; an entry whose amount fails to parse adds nothing.
                int pri = 0;
                for (CartData wallDataSingle1 : postlist){
                    try {
                        pri += Integer.parseInt(wallDataSingle1.getAmtpayable());
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }

                OtpGen updateqty = new OtpGen();
                // Sends this item's id and new quantity to updatecart.php; the on-screen values
                // are already changed before this call.
                updateqty.execute(holder.total_prince.getResources().getString(R.string.host)+"updatecart.php?id="+wallData.getId()+"&qty="+qty);

                FinalCartFragment.UpdateTextViewData(pri+"");

            }

        });

        //Decrease value
        holder.decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int DecreaseValue = Integer.parseInt(wallData.getQuantity());
                String qty;
                // Quantity never drops below 1: 3 gives 2, while 2 and 1 both give 1, and the
                // server update is still sent at 1.
                if (DecreaseValue > 1) {
                    if (DecreaseValue > 2) {
                        qty = DecreaseValue - 1 + "";

                    } else {
                        qty = 1 + "";

                    }
                } else {
                    qty = 1 + "";

                }

                // amtpayable is set from the new qty before the quantity itself, so the sum below
                // sees the decreased amount.
                String add = String.valueOf(Integer.parseInt(wallData.getNewprice()) * Integer.parseInt(qty) +Integer.parseInt(wallData.getDeliveryCharges()));
                holder.total_prince.setText(add+"");
                wallData.setAmtpayable(add);

                wallData.setQuantity(qty);
                holder.integer_number.setText(qty);
                holder.price_count_item.setText("Price" + " ( " + qty + " items " +")");
                holder.price_item.setText(" " + (Integer.parseInt(wallData.getNewprice()) * Integer.parseInt(qty)));
                int pri = 0;
                for (CartData wallDataSingle1 : postlist){
                    try {
                        pri += Integer.parseInt(wallDataSingle1.getAmtpayable());
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
                OtpGen updateqty = new OtpGen();
                updateqty.execute(holder.total_prince.getResources().getString(R.string.host)+"updatecart.php?id="+wallData.getId()+"&qty="+qty);

                FinalCartFragment.UpdateTextViewData(pri+"");

            }
        });

        holder.savelater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live adapter position is used instead of pos, which was captured at bind
                // time and can be stale after earlier removals; NO_POSITION means the row is no
                // longer bound.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                OtpGen updateqty = new OtpGen();
                // Reports this item's id to savelater.php before it is dropped from the list.
                updateqty.execute(holder.total_prince.getResources().getString(R.string.host)+"savelater.php?id="+wallData.getId());
                postlist.remove(current);
                // Rebinds every row, so the remaining rows get handlers with current positions.
                notifyDataSetChanged();
                int pri = 0;
                for (CartData wallDataSingle1 : postlist){
                    try {
                        pri += Integer.parseInt(wallDataSingle1.getAmtpayable());
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
                FinalCartFragment.UpdateTextViewData(pri+"");

                // An empty list makes the fragment replace the item list with the empty view.
                if(postlist.size() <= 0){
                    FinalCartFragment.updateItemList();
                }
            }

        });

        // Works like save for later, but reports the id to deletecart.php.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                OtpGen updateqty = new OtpGen();
                updateqty.execute(holder.total_prince.getResources().getString(R.string.host)+"deletecart.php?id="+wallData.getId());
                postlist.remove(current);
                notifyDataSetChanged();
                int pri = 0;
                for (CartData wallDataSingle1 : postlist){
                    try {
                        pri += Integer.parseInt(wallDataSingle1.getAmtpayable());
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
                FinalCartFragment.UpdateTextViewData(pri+"");

                if(postlist.size() <= 0){
                    FinalCartFragment.updateItemList();
                }
            }

        });

    }

    @Override
    public int getItemCount() {
        return postlist.size();
    }

    /**
     * Returns the discount as a percentage of the old price, rounded to one decimal place. The
     * characters - + . ^ : and , are stripped first, so "12.50" becomes 1250. Example: old 500 and
     * new 400 give diff 100, then 100 * 100 * 10.0 / 500 = 200, which is rounded and divided by 10
     * to give "20.0". An old price of 0 gives "0.0" instead of dividing by zero.
     */
    private String calculatePercentage(String pric1, String pric2){
        String price1 = pric1.replaceAll("[-+.^:,]","");
        String price2 = pric2.replaceAll("[-+.^:,]","");
        int diff = (Integer.parseInt(price1) - Integer.parseInt(price2));
        System.err.println("diff "+diff);
        int price3 = Integer.parseInt(price1);
        int  result = diff * 100;
        Double divied = price3 == 0 ? 0.0 : Math.round(result * 10.0 / price3) / 10.0;
        System.err.println("divied "+divied);
        String multi = divied+"";
        System.err.println("multi "+multi);
        return multi;
    }
}
