/*
 * RecyclerView adapter that shows each AddressData as a single radio button labelled with its
 * sname. It keeps a reference to the caller's list rather than a copy, so the caller must call a
 * notify method after changing that list, and getItemCount reports the list's current size.
 */
package com.dalvirel.tuemart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.MyViewHolder> {


    private List<AddressData> postlist;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RadioButton myaddress;

        public MyViewHolder(View view) {
            super(view);
            myaddress = (RadioButton) view.findViewById(R.id.myaddress);


        }
    }


    public AddressListAdapter(List<AddressData> moviesList, Context con) {
        this.postlist = moviesList;
        this.context = con;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.addresslistcard, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only sname is bound to the row; the other fields of the record are not shown.
        AddressData user = postlist.get(position);
        holder.myaddress.setText(user.getSname());
    }


    @Override
    public int getItemCount() {
        return postlist.size();
    }
}
