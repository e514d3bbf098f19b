/*
 * Shows a home feed of items in a vertical list and loads it in batches from a server script
 * through the shared Volley request queue. onCreate wires the adapter to postlist, attaches an
 * endless-scroll listener, then fetchStores requests the first batch at the current offset. Each
 * later load triggered by scrolling moves dataoffset ten items ahead and requests that batch. Both
 * paths pass the JSON reply to showStores, which appends parsed items to postlist before the
 * adapter is notified.
 */
package com.dalvirel.tuemart;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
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

public class NewMain extends AppCompatActivity {

    private RecyclerView MyRecyclerView;
    private MainFirstAdapter adapter;
    LinearLayoutManager mLayoutManager;
    EndlessRecyclerViewScrollListener scrollListener;
    /**
     * showStores appends to this list and the adapter displays it; nothing in this class clears
     * it, so it only grows.
     */
    private List<HomeItemData> postlist = new ArrayList<>();
    /**
     * Held as a string because it is concatenated into the request URL; it is parsed to a number
     * only when advancing.
     */
    String dataoffset="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);

        MyRecyclerView= (RecyclerView) findViewById(R.id.rv);
        mLayoutManager = new LinearLayoutManager(this);
        MyRecyclerView.setLayoutManager(mLayoutManager);

        adapter = new MainFirstAdapter(postlist);
        // The listener decides when more data is needed; this override only forwards to the
        // loader.
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                loadNextDataFromApi(page);
            }};
        // Adds the scroll listener to RecyclerView
        MyRecyclerView.addOnScrollListener(scrollListener);

        MyRecyclerView.setAdapter(adapter);
        // Requests the first batch at offset 0, before any scrolling.
        fetchStores();
    }


    /**
     * The next offset comes from dataoffset alone, not from page: offset 0 becomes 10, then 20 on
     * the next call.
     */
    public void  loadNextDataFromApi(int page) {
        // advance the offset by one batch of ten items and request that batch

        Integer counter= Integer.parseInt(dataoffset);
        Integer loaditem=10;
        Integer newloaditem= counter+loaditem;
        String newdataoffset = newloaditem.toString();
        // The offset is advanced before the request is sent, so a second trigger while this one is
        // pending asks for the batch after it.
        this.dataoffset=newdataoffset;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, this.getResources().getString(R.string.host) + "fetchhome.php?data="+newdataoffset, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("", "more data query : " + getResources().getString(R.string.host) +
                                "fetchhome.php?data=" + newdataoffset);
                        Log.d("", "Fetch Stores: " + response);
                        showStores(response);
                        System.err.println("adpter attached");
                        adapter.notifyDataSetChanged();
                        System.err.println("data set changed attached");

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the offset is rolled back to its value before this call, for
                        // example from 10 to 0, so the next scroll asks for the same batch again.
                        dataoffset = counter.toString();
                        Log.d("", "Fetch Stores Error: " + error.getMessage());
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);

    }


    /**
     * Every item gets the same fixed name string; all other fields come from the JSON object, and
     * getString throws if a key is missing.
     */
    private void showStores(JSONObject response) {
        String id;
        String title;
        String name="ShopApp Has addded New item";
        String desc;
        String url;
        String price;
        String profileurl;
        String discountprice;
        String datetime;
        try{
            System.err.println("inside showstores ");
            JSONArray arrayStore = response.getJSONArray("ids");
            // Items are appended in array order; if one entry fails to parse, the loop stops
            // there, but items already added stay in the list.
            for (int i=0;i<arrayStore.length();i++){
                JSONObject jsonObjectTemp =
                        arrayStore.getJSONObject(i);

                id=jsonObjectTemp.getString("id");
                title=jsonObjectTemp.getString("title");
                desc=jsonObjectTemp.getString("desc");
                price=jsonObjectTemp.getString("price");
                url=jsonObjectTemp.getString("url");
                profileurl=jsonObjectTemp.getString("profileurl");
                discountprice=jsonObjectTemp.getString("dprice");
                datetime=jsonObjectTemp.getString("datetime");
                HomeItemData model = new HomeItemData();
                model.setId(id);
                model.setTitle(title);
                model.setName(name);
                model.setDesc(desc);
                model.setPrice(price);
                model.setProfileurl(profileurl);
                model.setUrl(url);
                model.setDiscountprice(discountprice);
                model.setDatetime(datetime);

                System.err.println("data is " + i);

                postlist.add(model);

            }

        }catch (JSONException je){

            Log.d("","Show Stores: "+je.getMessage());

        }

    }


    /**
     * Requests the batch at whatever dataoffset holds now, which is 0 when called from onCreate.
     */
    private void fetchStores() {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, this.getResources().getString(R.string.host) + "fetchhome.php?data="+this.dataoffset, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.err.println( getResources().getString(R.string.host) +
                                "fetchhome.php?data="+ dataoffset);
                        showStores(response);
                        // The adapter is set again once data has arrived, before it is notified of
                        // the change.
                        MyRecyclerView.setAdapter(adapter);
                        System.err.println("adpter attached");
                        adapter.notifyDataSetChanged();
                        System.err.println("data set changed fetchStores");
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("", "Fetch Stores Error: " + error.getMessage());
                    }
                });

        ApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

}
