/*
 * Adapts a list of FavData to RecyclerView rows built from the favview layout, showing each
 * entry's mname and mtotal. Tapping a card opens SeeAllMainCoffee with that entry's mname and mid
 * as categories_name and categories_id.
 */
package com.dalvirel.tuemart;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class FavAdapter extends RecyclerView.Adapter<FavAdapter.FavViewHolder>{
    List<FavData> favDataList;


    public class FavViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView orders;
        CardView cv;

        public FavViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.shopname);
            orders = (TextView) itemView.findViewById(R.id.shoporders);
            cv =  itemView.findViewById(R.id.cv);
        }
    }
    /**
     * Leaves favDataList null, while getItemCount and binding both read it, so this instance has
     * no list to show.
     */
    public FavAdapter(){

    }
    public FavAdapter(List<FavData> favoritesData){
        this.favDataList=favoritesData;
    }
    @Override
    public FavAdapter.FavViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.favview, viewGroup, false);
        FavAdapter.FavViewHolder pvh = new FavAdapter.FavViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(FavAdapter.FavViewHolder holder, final int position) {
        holder.name.setText(favDataList.get(position).mname);
        holder.orders.setText(favDataList.get(position).mtotal);

        // The listener keeps the position from this bind, so after the list changes the adapter
        // must be notified for taps to open the matching entry.
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), SeeAllMainCoffee.class);
                i.putExtra("categories_name", favDataList.get(position).mname);
                i.putExtra("categories_id", favDataList.get(position).mid);
                v.getContext().startActivity(i);
            }
        });



    }

    @Override
    public int getItemCount() {
        return favDataList.size();
    }
}
