/*
 * Adapts a list of HomeItemData to a RecyclerView. Each row inflates the fbcards layout, and
 * binding only reads the item at that position and prints its name to standard error, without
 * setting anything on the row.
 */
package com.dalvirel.tuemart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class EmployeeFirstAdapter extends RecyclerView.Adapter<EmployeeFirstAdapter.MyViewHolder> {

    private List<HomeItemData> postlist;
    private List<HomeItemData> list2;
    private Context mcontext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, desigination, rating,profiletext;
        public CircleImageView profilepicture;
        public CardView employeecardlayout;
        public RelativeLayout emailid, whatsapp, phone;

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * postlist and list2 both hold the caller's list itself, so later changes to that list are
     * seen here once the caller notifies the adapter.
     */
    public EmployeeFirstAdapter(List<HomeItemData> postlist) {
        this.postlist = postlist;
        this.list2 = postlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fbcards, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        HomeItemData data = postlist.get(position);
                System.err.println("wallData " + data.getName());
    }

    @Override
    public int getItemCount() {
        // The row count is read live from that list, so a null list would throw here.
        return postlist.size();
    }

}
