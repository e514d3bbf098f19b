/*
 * RecyclerView adapter that shows each OrderStatusData in the given list as an
 * orderdetailsstatuscard row with its name and date-time text. The list reference passed in is
 * kept as is, so changes the caller makes to it appear after the caller notifies the adapter.
 */
package com.dalvirel.tuemart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.MyViewHolder> {

    private List<OrderStatusData> postlist;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, datetime;


        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            datetime = (TextView) view.findViewById(R.id.datetime);

        }
    }


    public OrderDetailsAdapter(List<OrderStatusData> postlist) {
        this.postlist = postlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.orderdetailsstatuscard, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // position runs from 0 to getItemCount() - 1, so each bound row maps to exactly one list
        // entry.
        final OrderStatusData wallData = postlist.get(position);
        holder.name.setText(wallData.getName());
        holder.datetime.setText(wallData.getDatetime());

    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, and binding is never called.
        return postlist.size();
    }


}
