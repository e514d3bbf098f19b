/*
 * Binds each CartData row to a cart card and handles its four buttons. Increase and decrease
 * rewrite the row's quantity and payable, send an updatecart.php request through
 * AddressList.OtpGen, and push the new grand total to FinalCart. Save-later and remove send
 * savelater.php or deletecart.php, drop the row from the list shared with FinalCart and recompute
 * the total. When nothing is left, they switch FinalCart to its empty panel. The total is always
 * recomputed as the sum of each row's amtpayable string.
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

public class FinalCartAdapter extends RecyclerView.Adapter<FinalCartAdapter.MyViewHolder> {

    private Context context1;
    /**
     * The same list object as FinalCart's static cartDataList, so removals here change the cart
     * the activity checks out.
     */
    private List<CartData> postlist;

    public FinalCartAdapter(List<CartData> postlist, Context context) {
        this.postlist = postlist;
        this.context1 = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.newcartitem, parent, false);
        // Replaced with the parent's context each time a holder is created.
        context1 = parent.getContext();


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The listeners below capture this row object, so later quantity changes edit it in place
        // for as long as it stays in the list.
        final CartData cartData = postlist.get(position);
        Glide.with(holder.product_img.getContext()).load(cartData.getProductimg())
                .thumbnail(0.5f)
                .into(holder.product_img);
        holder.prodcut_title.setText(cartData.getTitle());
        holder.product_price.setText(cartData.getOldprice());
        holder.discount_price.setText(cartData.getNewprice());
        holder.integer_number.setText(cartData.getQuantity());
        // The strike-through marks the old price beside the discounted one.
        holder.product_price.setPaintFlags(holder.product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.price_count_item.setText("Price ( " + cartData.getQuantity() + " items )");
        // Line price without delivery; e.g. dprice 250 and qty 2 show " 500".
        holder.price_item.setText(" " + Integer.parseInt(cartData.getNewprice()) * Integer.parseInt(cartData.getQuantity()));
        holder.total_prince.setText(cartData.getAmtpayable());
        holder.price_or_free.setText(cartData.getDeliveryCharges());
        holder.discount_per.setText(calculatePercentage(cartData.getOldprice(), cartData.getNewprice())+"% off");
        holder.increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity goes up by one with no upper bound, and payable becomes delivery +
                // dprice × new qty, e.g. 40 + 250 × 3 = 790.
                int num = Integer.parseInt(cartData.getQuantity());
                int inc = num + 1;
                cartData.setQuantity("" + inc);
                holder.integer_number.setText("" + inc);
                holder.price_count_item.setText("Price ( " + inc + " items )");
                holder.price_item.setText(" " + Integer.parseInt(cartData.getNewprice()) * inc);
                int payable=(Integer.parseInt(cartData.getDeliveryCharges())+(Integer.parseInt(cartData.getNewprice()) * inc));
                holder.total_prince.setText(""+payable);
                // Stored before the loop below so the grand total sums the new value, not the old
                // one.
                cartData.setAmtpayable(""+payable);
                // A row whose amtpayable does not parse is skipped in the sum rather than aborting
                // it.
                int finalamt = 0;
                for (CartData getData : postlist) {
                    try {
                        finalamt = finalamt + Integer.parseInt(getData.getAmtpayable());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                OtpGen otpGen=new OtpGen();
                otpGen.execute(holder.total_prince.getResources().getString(R.string.host)+"updatecart.php?id="+cartData.getId()+"&qty="+inc);
                FinalCart.UpdateTextViewData(""+finalamt);
            }
        });
        holder.decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity drops by one but never below 1: 3 gives 2, 2 gives 1, and 1 stays 1,
                // which still sends an update request.
                int num = Integer.parseInt(cartData.getQuantity());
                int inc=1;
                if(num>2) {
                   inc = num - 1;
                }
                int payable=(Integer.parseInt(cartData.getDeliveryCharges())+(Integer.parseInt(cartData.getNewprice()) * inc));
                cartData.setAmtpayable(""+payable);
                cartData.setQuantity("" + inc);
                holder.integer_number.setText("" + inc);
                holder.price_count_item.setText("Price ( " + inc + " items )");
                holder.price_item.setText(" " + Integer.parseInt(cartData.getNewprice()) * inc);
                holder.total_prince.setText(""+payable);

                int finalamt = 0;
                for (CartData getData : postlist) {
                    try {
                        finalamt = finalamt + Integer.parseInt(getData.getAmtpayable());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                OtpGen otpGen=new OtpGen();
                otpGen.execute(holder.total_prince.getResources().getString(R.string.host)+"updatecart.php?id="+cartData.getId()+"&qty="+inc);

                FinalCart.UpdateTextViewData(""+finalamt);
            }
        });
        holder.savelater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time because the bound position goes stale
                // after earlier removals; NO_POSITION means the holder is no longer in the list.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                OtpGen otpGen=new OtpGen();
                otpGen.execute(holder.total_prince.getResources().getString(R.string.host)+"savelater.php?id="+cartData.getId());

                // The server request is only queued before this line, so the row leaves the list
                // whatever the outcome.
                postlist.remove(current);
                notifyDataSetChanged();
                int finalamt = 0;
                for (CartData getData : postlist) {
                    try {
                        finalamt = finalamt + Integer.parseInt(getData.getAmtpayable());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                FinalCart.UpdateTextViewData(""+finalamt);
                // An empty list switches FinalCart from the item panel to the empty-cart panel.
                if(postlist.size()<=0){
                    FinalCart.updateItemList();
                }
            }
        });

        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                OtpGen otpGen=new OtpGen();
                // Mirrors save-later but calls deletecart.php.
                otpGen.execute(holder.total_prince.getResources().getString(R.string.host)+"deletecart.php?id="+cartData.getId());
                postlist.remove(current);
                notifyDataSetChanged();
                int finalamt = 0;
                for (CartData getData: postlist) {
                    try {
                        finalamt = finalamt + Integer.parseInt(getData.getAmtpayable());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                FinalCart.UpdateTextViewData(""+finalamt);
                if(postlist.size()<=0){
                FinalCart.updateItemList();
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return postlist.size();
    }

    /**
     * remove is a TextView used as a button, and savelater is looked up under the savefl id.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView product_img;
        public TextView prodcut_title, discount_price, product_price, discount_per, integer_number, price_count_item, price_item, remove, total_prince,price_or_free;

        public Button increase, decrease,savelater;
        public MyViewHolder(View view) {
            super(view);
            product_img=(ImageView) view.findViewById(R.id.product_img);
            prodcut_title=(TextView) view.findViewById(R.id.prodcut_title);
            discount_price=(TextView) view.findViewById(R.id.discount_price);
            product_price=(TextView) view.findViewById(R.id.product_price);
            discount_per=(TextView) view.findViewById(R.id.discount_per);
            integer_number=(TextView) view.findViewById(R.id.integer_number);
            increase=(Button) view.findViewById(R.id.increase);
            decrease=(Button) view.findViewById(R.id.decrease);
            price_count_item=(TextView) view.findViewById(R.id.price_count_item);
            price_item=(TextView) view.findViewById(R.id.price_item);
            remove=(TextView) view.findViewById(R.id.remove);
            total_prince=(TextView) view.findViewById(R.id.total_prince);
            price_or_free=(TextView) view.findViewById(R.id.price_or_free);
            savelater=(Button) view.findViewById(R.id.savefl);


        }
    }
/**
 * Strips - + . ^ : and , from both prices, so "1,200" becomes 1200, then returns the discount as a
 * percentage rounded to one decimal. For example, with 300 and 200: 100 × 1000 / 300 = 333.3,
 * rounded to 333, divided by 10 gives "33.3". An old price of 0 yields "0.0" instead of dividing
 * by zero.
 */
private String calculatePercentage(String oldprice,String newprice){
    oldprice=oldprice.replaceAll("[-+.^:,]","");
    newprice=newprice.replaceAll("[-+.^:,]","");

    int a=Integer.parseInt(oldprice)-Integer.parseInt(newprice);
    System.err.println("diff "+a);
    Double div= Integer.parseInt(oldprice)==0 ? 0.0 : Math.round(a*1000.0/Integer.parseInt(oldprice))/10.0;
    System.err.println("divied "+div);
    String b=""+div;
    System.err.println("multi "+b);

    return b;
}
}
