/*
 * Activity that fetches store items from the server with a Volley POST and shows them in a
 * vertical RecyclerView. onCreate sets up the layout manager, creates the adapter over postlist,
 * sets the offset to "0" and starts the fetch. When the response arrives, showStores turns the
 * "ids" array into HomeItemData entries and appends them to postlist. The callback then attaches
 * the adapter and asks it to redraw. The adapter is static, so all Home instances share it.
 */
package com.dalvirel.tuemart;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity {
    /**
     * Each onCreate replaces this shared adapter with a new one over that instance's postlist.
     */
    static EmployeeFirstAdapter adapter;
    private RecyclerView MyRecyclerView;
    private EndlessRecyclerViewScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton fab;
    /**
     * The adapter reads this list. showStores only appends to it, so a later fetch would add rows
     * after the existing ones.
     */
    private List<HomeItemData> postlist= new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    String mno = null;
    String jsonphoto=null;
    String mobileno=null;
    String dataoffset=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyRecyclerView = (RecyclerView) findViewById(R.id.rv);

        mLayoutManager = new LinearLayoutManager(Home.this);
        MyRecyclerView.setLayoutManager(mLayoutManager);

            // The adapter must exist before fetchStores, because the response callback attaches
            // it.
            adapter = new EmployeeFirstAdapter(postlist);
            dataoffset="0";
            fetchStores();
    }

    private void fetchStores()
    {
        // With offset "0" the URL ends in "fetchhome.php?data=0". The body is null, so the offset
        // travels only in the query string.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getResources().getString(R.string.host)+"fetchhome.php?data="+dataoffset, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
               System.err.println(getResources().getString(R.string.host)+"fetchhome.php?data="+dataoffset);
                showStores(response);
                // The list has no adapter until the first response arrives. notifyDataSetChanged
                // then redraws it with the rows that were appended.
                MyRecyclerView.setAdapter(adapter);
                System.err.println("adpter attached");
                adapter.notifyDataSetChanged();
                System.err.println("data set changed attached");
            }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A failed request is only logged. The list stays empty and there is no retry.
                Log.d("", "Fetch Stores Error: " + error.getMessage());
            }
        });
        ApplicationController.getInstance().addToRequestQueue(request);
    }
 
    private void showStores(JSONObject response)
    {
        try
        {
            // The response must have the shape {"ids":[{id,title,desc,price,url,profileurl},...]}.
            // A missing "ids" key throws a JSONException.
            JSONArray stores = response.getJSONArray("ids");
            for (int i = 0; i < stores.length(); i++)
            {

                JSONObject storesObject = stores.getJSONObject(i);
                // A missing key in any entry throws and stops the loop. Entries parsed before it
                // stay in postlist.
                String id= storesObject.getString("id");
                String title = storesObject.getString("title");
                String desc = storesObject.getString("desc");
                String price = storesObject.getString("price");
                String url = storesObject.getString("url");
                String profileurl = storesObject.getString("profileurl");
                HomeItemData store = new HomeItemData();
                store.setId(id);
                store.setTitle(title);
                // Every item gets this same fixed name text; it does not come from the response.
                store.setName("TueMart Has addded New item");
                store.setDesc(desc);
                store.setPrice(price);
                store.setProfileurl(profileurl);
                store.setUrl(url);
                System.err.println("data is "+store.toString());
                postlist.add(store);
            }
        } catch (JSONException e)
        {
            // After a parse error, onResponse still attaches the adapter and shows the items that
            // were added.
            Log.d("", "Show Stores: " + e.getMessage());
        }
    }
}
