/*
 * Turns a list of Contact objects into tappable rows of the searchsuggestion layout.
 * onCreateViewHolder inflates a row, and MyViewHolder looks up its name TextView once.
 * onBindViewHolder fills in the text and attaches a new click listener on every bind, so a
 * recycled row always launches for the contact it now shows. Launches go through the context given
 * to the constructor, not through the row's own view.
 */
package com.dalvirel.tuemart;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Suggestion list of SearchMainActivity: one row per Contact showing its name. Tapping a row opens
 * SearchListMain for that name with the contact's search scope.
 */
public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

    private List<Contact> contacts;
    private Context context;

    public Adapter(List<Contact> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.searchsuggestion, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final so the click listener can capture this row's contact after the bind returns.
        final Contact contact = contacts.get(position);
        holder.name.setText(contact.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchListMain.class);
                // Both extras carry the contact's name; the gb value travels as its own extra.
                intent.putExtra("searchname", contact.getName());
                intent.putExtra("searchbody", contact.getName());
                intent.putExtra("gb", contact.getGb());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return contacts == null ? 0 : contacts.size();
    }
}
