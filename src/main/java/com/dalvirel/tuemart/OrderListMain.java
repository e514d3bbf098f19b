/*
 * Lists orders for the email kept in default shared preferences. fetchStores posts the first
 * request to the host's fetchhomeorder.php with the current dataoffset. Each response is parsed by
 * showStores into OrderListData entries appended to postlist, which the shared adapter renders. An
 * EndlessRecyclerViewScrollListener calls loadNextDataFromApi as the user scrolls; that call
 * advances dataoffset by 10 and appends the next batch. When the first response leaves the list
 * empty, a no-items layout replaces the recycler.
 */
package com.dalvirel.tuemart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListMain extends AppCompatActivity {
    private RecyclerView MyRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Static, so the single adapter is reachable through the class itself; onCreate replaces it
     * each time the activity is created.
     */
    static OrderListAdapter adapter;
    /**
     * Backing list shared with the adapter; showStores only ever appends to it.
     */
    private List<OrderListData> postlist = new ArrayList<>();
    private ProgressDialog progressDialog;
    private RelativeLayout noitem;
    private EndlessRecyclerViewScrollListener scrollListener;
    private String searchbody = null;
    private String searchname = null;
    private SharedPreferences pref;
    String mno = null;
    String jsonphoto = null;
    String mobileno = null;
    /**
     * Offset of the last page requested, kept as a decimal string. It starts at "0" and grows by
     * 10 for each scroll load.
     */
    String dataoffset = "0";
    private String name, email, imgurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Missing preferences fall back to guest values. Only email is sent to the server; name
        // and imgurl are just printed.
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@shop.example");
        imgurl = pref.getString("imageurl", "Guest");
        System.err.println("inside OrderListMain= ");
        System.err.println("name = "+name);
        System.err.println("email = "+email);
        System.err.println("imgurl = "+imgurl);
        // setTheme runs before setContentView so the inflated views pick up MyAppTheme.
        setTheme(R.style.MyAppTheme);
        setContentView(R.layout.order_layout_recycler);
        noitem = (RelativeLayout) findViewById(R.id.noitem);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("Order List");
        setSupportActionBar(toolbar);
        // The up arrow starts MainActivity rather than finishing this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderListMain.this, MainActivity.class);
                startActivity(intent);
            }
        });
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        MyRecyclerView = (RecyclerView) findViewById(R.id.ordereycle);
        mLayoutManager = new LinearLayoutManager(this);
        MyRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new OrderListAdapter(postlist);
        //Endless Scroll
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                // Add whatever code is needed to append new items to the bottom of the list
                loadNextDataFromApi(page);
            }
        };
        //End
        MyRecyclerView.addOnScrollListener(scrollListener);
        MyRecyclerView.setAdapter(adapter);
        // Loads the first page; later pages come only through the scroll listener.
        fetchStores();
    }
    // Append more data into the adapter
    public void loadNextDataFromApi(int offset) {
// Send an API request to retrieve appropriate paginated data
        Integer count = Integer.parseInt(dataoffset) + 10;
        // The offset comes from dataoffset, not from the page argument: "0" becomes "10", then
        // "20". The new value is stored before the request, so a second scroll callback that
        // arrives first asks for the following page.
        dataoffset = count.toString();
        // Uri.encode keeps characters such as @ or + intact in the query string. The body is null,
        // so every parameter travels in the URL even though the method is POST.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "" + getResources().getString(R.string.host) + "fetchhomeorder.php?id=" + Uri.encode(email) + "&data=" + count.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("", "more data query : " + getResources().getString(R.string.host) + "fetchhomeorder.php?id=" + email + "&data=" + count.toString());
                Log.d("", "Fetch Stores: " + response);
                showStores(response);
                System.err.println("adpter attached");
                // showStores has already appended to postlist, so a full refresh shows the new
                // rows. The no-items toggle is not rerun here.
                adapter.notifyDataSetChanged();
                System.err.println("data set changed attached");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError er) {
                // On error the list stays as it is, and dataoffset steps back so this page is asked
                // for again.
                dataoffset = String.valueOf(count - 10);
                Log.d("", "Fetch Stores Error: " + er.getMessage());
            }
        });
// Access the RequestQueue through the singleton class.
        ApplicationController.getInstance().addToRequestQueue(req);
    }
    /**
     * Reads the "ids" array and appends one OrderListData per entry. Every field is required: a
     * missing key stops parsing at that entry, keeps the entries added before it, and logs the
     * error.
     */
    private void showStores(JSONObject response) {
        try {
            System.err.println("inside showstores ");
            JSONArray ids = response.getJSONArray("ids");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject object = ids.getJSONObject(i);
                String id = object.getString("id");
                String name = object.getString("title");
                String url = object.getString("url");
                String status = object.getString("status");
                String statusname = object.getString("statusname");
                String orderitemid = object.getString("orderitemid");
                String datetime = object.getString("datetime");
                OrderListData gs = new OrderListData();
                gs.setId(id);
                gs.setImg(url);
                gs.setName(name);
                gs.setStatus(status);
                gs.setStatus_title(statusname);
                gs.setOrderitemid(orderitemid);
                gs.setDatetime(datetime);
                System.err.println("data is " + i);
                postlist.add(gs);
            }
        } catch (JSONException e) {
            Log.d("", "Show Stores: " + e.getMessage());
        }
    }
    /**
     * Requests the page at the current dataoffset, which is "0" unless a scroll load has already
     * advanced it.
     */
    private void fetchStores() {
// The try only covers building and queuing the request; the response and any error arrive later
// through the listeners.
try {
    System.err.println("inside fetch store");
    JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "" + getResources().getString(R.string.host) + "fetchhomeorder.php?id=" + Uri.encode(email) + "&data=" + dataoffset, null, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            System.err.println("inside fetch new");
            System.err.println("" + getResources().getString(R.string.host) + "fetchhomeorder.php?id=" + email + "&data=" + dataoffset);
            showStores(response);
            System.err.println("inside fetch response "+response);
            MyRecyclerView.setAdapter(adapter);
            System.err.println("adpter attached");
            adapter.notifyDataSetChanged();
            // The toggle runs only for this first request, so the no-items layout shows when the
            // server returned no entries or parsing failed on the first one.
            if (postlist.size() > 0) {
                MyRecyclerView.setVisibility(View.VISIBLE);
                noitem.setVisibility(View.GONE);
            } else {
                MyRecyclerView.setVisibility(View.GONE);
                noitem.setVisibility(View.VISIBLE);
            }
            System.err.println("data set changed fetchStores");
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError e) {
            Log.d("", "Fetch Stores Error: " + e.getMessage());
            // Unlike a failed scroll load, a failed first load asks the user to try again and is
            // not retried automatically.
            Toast.makeText(OrderListMain.this, "Please Try Again", Toast.LENGTH_SHORT).show();
        }
    });
    ApplicationController.getInstance().addToRequestQueue(req);

}catch (Exception e){e.printStackTrace();}
    }
}
