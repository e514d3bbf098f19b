/*
 * RecyclerView adapter that turns each OrderListData into an orders_layout_card row showing the
 * title, status title, date-time and an image loaded by Glide. Tapping the title or the card opens
 * OrdersDetails with the row's order item id under the extra "orderitemid", in a fresh task that
 * clears the existing one. The list passed to the constructor is used directly, so items appended
 * to it later show up once the adapter is notified.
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

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.MyViewHolder> {

    private List<OrderListData> postlist;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView item_name, status, datetime;
        public ImageView imgshow;
        public CardView orderscard;

        public MyViewHolder(View view) {
            super(view);
            imgshow = (ImageView) view.findViewById(R.id.imgshow);
            item_name = (TextView) view.findViewById(R.id.titleitem);
            status = (TextView) view.findViewById(R.id.status);
            orderscard = (CardView) view.findViewById(R.id.orderscard);
            datetime = (TextView) view.findViewById(R.id.date);

        }}

    public OrderListAdapter(List<OrderListData> postlist) {
        this.postlist = postlist;
       }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.orders_layout_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // wallData is final so that both click listeners below capture this row's item. Rebinding
        // a recycled holder replaces the listeners with ones for the new item.
        final OrderListData wallData = postlist.get(position);
          holder.item_name.setText(wallData.getName());
            holder.status.setText(wallData.getStatus_title());
          holder.item_name.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  Intent intent = new Intent(v.getContext(), OrdersDetails.class);
                  intent.putExtra("orderitemid", wallData.getOrderitemid());
                  // NEW_TASK together with CLEAR_TASK drops the current task's activities, so
                  // pressing back in OrdersDetails does not return to this list.
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  v.getContext().startActivity(intent);
              }
          });

        // Glide first shows a thumbnail at half the target size, then the full image from
        // getImg().
        Glide.with(holder.imgshow.getContext())
                .load(wallData.getImg())
                .thumbnail(0.5f)
                .into(holder.imgshow);
        holder.orderscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), OrdersDetails.class);
                intent.putExtra("orderitemid", wallData.getOrderitemid());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                v.getContext().startActivity(intent);            }
        });
      holder. datetime.setText(wallData.getDatetime());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size, so rows appended by the activity appear
        // after notifyDataSetChanged.
        return postlist.size();
    }


}
