/*
 * Shows each AddressData in the given list as a card with a radio button and a delete control, and
 * changes that list in place. Tapping the card or its radio button makes that address the only
 * selected one and reports its id and email through AddressList.updateaAddressID. Confirming a
 * delete removes the entry and sends a deleteaddress.php request. Both actions end with
 * notifyDataSetChanged, so every row is rebound from the updated list.
 */
package com.dalvirel.tuemart;

import com.dalvirel.tuemart.AddressList.OtpGen;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AddressMainAdapter extends RecyclerView.Adapter<AddressMainAdapter.MyViewHolder> {

    /**
     * Kept by reference, not copied, so removals and selection flags written here change the
     * caller's list, and getItemCount reads its current size.
     */
    private List<AddressData> postlist;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RadioButton rd;
        public TextView name, locality, flatno, city, state, pin, mobilenumber;
        public CardView cardtop;
        public RelativeLayout deleteaddres;

        public MyViewHolder(View view) {
            super(view);
            rd = (RadioButton) view.findViewById(R.id.myaddress);
            name = (TextView) view.findViewById(R.id.name);
            locality = (TextView) view.findViewById(R.id.locality);
            flatno = (TextView) view.findViewById(R.id.flatno);
            city = (TextView) view.findViewById(R.id.city);
            state = (TextView) view.findViewById(R.id.state);
            pin = (TextView) view.findViewById(R.id.pin);
            mobilenumber = (TextView) view.findViewById(R.id.mobilenumber);
            cardtop = (CardView) view.findViewById(R.id.cardtop);
            deleteaddres = (RelativeLayout) view.findViewById(R.id.deleteaddres);
        }
    }


    public AddressMainAdapter(List<AddressData> postlist) {
        this.postlist = postlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the card's layout params resolve, but attachToRoot is false
        // because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.addresslistcard, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final AddressData wallData = postlist.get(position);
        holder.name.setText(wallData.getSname());
        // Only "1", compared ignoring case, checks the button; "0", null or any other value leaves
        // it unchecked. The else branch is needed because a recycled holder may still be checked
        // from an earlier row.
        if ("1".equalsIgnoreCase(wallData.getSelected())) {
            holder.rd.setChecked(true);
        } else {
            holder.rd.setChecked(false);
        }
        holder.locality.setText(wallData.getSlocality());
        holder.flatno.setText(wallData.getSflatno());
        holder.city.setText(wallData.getScity());
        holder.state.setText(wallData.getSstate());
        holder.pin.setText(wallData.getSpin());
        holder.mobilenumber.setText(wallData.getSmobilenumber());

        // Every entry's flag is cleared before this one is set, so after a tap exactly one address
        // in the list is "1". notifyDataSetChanged then rebinds all rows, so the previously
        // checked button is redrawn unchecked.
        holder.cardtop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (AddressData w : postlist
                        ) {
                    w.setSelected("0");

                }
                wallData.setSelected("1");
                AddressList.updateaAddressID(wallData.getId(), wallData.getEmailid());

                notifyDataSetChanged();
            }
        });


        // Repeats the card's selection steps, so tapping the button directly gives the same state
        // and the same update call.
        holder.rd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (AddressData w : postlist
                        ) {
                    w.setSelected("0");

                }
                wallData.setSelected("1");
                AddressList.updateaAddressID(wallData.getId(), wallData.getEmailid());
                notifyDataSetChanged();
            }
        });
        holder.deleteaddres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog takes the delete view's context because the adapter holds none of its
                // own; nothing changes unless the positive button is pressed.
                new AlertDialog.Builder(holder.deleteaddres.getContext())
                        .setTitle("Title")
                        .setMessage("Do you really want to delete it?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Removes by the position captured when this row was bound, then
                                // rebinds the list; the request that follows uses the id still
                                // held in wallData, and its reply is not read.
                                postlist.remove(position);


                                notifyDataSetChanged();
                                new OtpGen().execute(Config.HOST + "deleteaddress.php?id=" + wallData.getId());

                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();

            }
        });
    }

    @Override
    public int getItemCount() {
        return postlist.size();
    }

}
