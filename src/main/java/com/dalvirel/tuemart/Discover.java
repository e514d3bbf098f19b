/*
 * Shows a paged feed of category cards in a RecyclerView, where each card carries an id, a
 * category name and four image/item pairs read from JSON posted to fetchdiscoverhome.php on the
 * host string resource. fetchStores asks for the first slice and switches between the progress,
 * content and empty layouts. loadNextDataFromApi is driven by the endless scroll listener and asks
 * for later slices. Both pass the reply to showStores, which appends to postlist and sets the
 * district label, while flag, main and dataoffset decide when the list is cleared and refetched.
 */
package com.dalvirel.tuemart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Discover extends Fragment {

    /**
     * showStores is the only place that adds rows, and only the clear() calls in onResume and the
     * refresh handler remove them, so a fetch that runs without a clear first appends after the
     * existing rows.
     */
    private List<DiscoverData> postlist = new ArrayList<>();

    String email, name, imgurl, pcode;
    private RecyclerView MyRecyclerView;
    private Intent intent;
    private ConstraintLayout constraintLayout;

    private LinearLayoutManager mLayoutManager;
    static DiscoverFirstAdapter adapter;
    private String dis,categroies;

    String mno = null;
    String jsonphoto = null;
    String mobileno = null;
    /**
     * Offset of the last slice asked for by loadNextDataFromApi, kept as a decimal string; it
     * grows by 4 per scroll load and goes back to "0" on refresh, on view creation and on the
     * flagged path of onResume.
     */
    String dataoffset = "0";
    /**
     * While true, the next onCreateView or onResume fetches the first slice; it starts true, is
     * cleared after each such fetch and is set again by the hometab button.
     */
    private boolean flag = true;
    private LinearLayout hometab;

    private TextView pincode;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Offset sent by fetchStores; it is set to "0" in onCreateView and never changed afterwards,
     * so fetchStores always asks for the first slice.
     */
    private String offset;
    private ImageView error;
    private LinearLayout change;

    private RelativeLayout relative_status,mainprogressbar,home,second;
    private SwipeRefreshLayout sr_layout;

    private boolean main = true;

    private SharedPreferences pref;


    public Discover() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume flag is already false because onCreateView fetched; after hometab
        // sets it, returning from SelectArea clears the old rows and refetches.
        if (flag) {
            postlist.clear();
            dataoffset = "0";
            fetchStores();
            flag = false;
        }
        if (main) {
            fetchStores();
            flag = false;
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.discover_tab, container, false);

        intent = new Intent(getActivity(), NewStatus.class);

        relative_status = (RelativeLayout) rootView.findViewById(R.id.relative_status);

        sr_layout = (SwipeRefreshLayout) rootView.findViewById(R.id.sr_layout);

        // Pull to refresh empties the list, rewinds dataoffset to the first slice and refetches;
        // the spinner stops when the first slice arrives.
        // It also starts MainActivity with the "discoverFragment" action.
        sr_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                postlist.clear();
                dataoffset = "0";
                adapter.notifyDataSetChanged();
                // resetState puts the listener back to loading with a previous count of 0, so it
                // will not call onLoadMore until the new first slice has raised the item count
                // above zero.
                scrollListener.resetState();
                fetchStores();

                Intent intent=new Intent(getActivity(),MainActivity.class);
                intent.putExtra("action","discoverFragment");
                startActivity(intent);

            }
        });

        home=(RelativeLayout)rootView.findViewById(R.id.home);
        mainprogressbar=(RelativeLayout)rootView.findViewById(R.id.mainprogressbar);
        second=(RelativeLayout)rootView.findViewById(R.id.second);

         hometab=(LinearLayout)rootView.findViewById(R.id.hometab);
        hometab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = true;

                Intent i = new Intent(getActivity(),SelectArea.class);
                i.putExtra("action","discoverFragment");
                getActivity().startActivity(i);
            }
        });

        error=(ImageView)rootView.findViewById(R.id.error);

        change=(LinearLayout)rootView.findViewById(R.id.change);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike hometab this leaves flag unchanged, so coming back from SelectArea does
                // not clear or refetch the list through onResume.
                Intent i = new Intent(getActivity(),SelectArea.class);
                i.putExtra("action","discoverFragment");
                getActivity().startActivity(i);
            }
        });

        main = false;

        pincode=(TextView)rootView.findViewById(R.id.pincode);

        offset="0";
        categroies="1";


        // When nothing is stored, fixed guest defaults are used; email is the only one of these
        // values sent with each request.
        pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@store.example");
        imgurl = pref.getString("imageurl", "https://graph.facebook.com/000000000000000/picture?type=large");
        pcode = pref.getString("pincode", "152024");



        System.err.println("name = "+name);
        System.err.println("email = "+email);
        System.err.println("imgurl = "+imgurl);

        pincode=(TextView)rootView.findViewById(R.id.pincode);

        MyRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        mLayoutManager = new LinearLayoutManager(getContext());


        // The scroll listener must get the manager that is actually attached, because it reads
        // this manager's item count and last visible position on every scroll.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        MyRecyclerView.setLayoutManager(linearLayoutManager);



        adapter = new DiscoverFirstAdapter(postlist);



        // With a linear manager the threshold is 5, so for example 4 rows with the last visible
        // one at position 0 already trigger a load, because 0 + 5 > 4.
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextDataFromApi(page);
            }
        };
        MyRecyclerView.addOnScrollListener(scrollListener);

        MyRecyclerView.setAdapter(adapter);

        System.err.println("before calling on fetchstore");
        dataoffset = "0";
        System.err.println("onCreated  called in Disvoer");

        if (flag) {

            fetchStores();
            flag = false;
        }
        return rootView;
    }


    private void fetchStores() {
        System.err.println("inside n fetchstore");
        // Uri.encode escapes characters such as @ and + in the email so they survive the query
        // string; the POST has no body.
        JsonObjectRequest req = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                getResources().getString(R.string.host) + "fetchdiscoverhome.php?offset=" + offset + "&email=" + Uri.encode(email),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply can arrive after the fragment is detached; getResources and the view
                // fields need it attached, so the reply is dropped then.
                if (!isAdded()) {
                    return;
                }
                String url = getResources().getString(R.string.host) + "fetchdiscoverhome.php?offset=" + offset + "&email=" + email;
                System.err.println(url);
                showStores(response);

                MyRecyclerView.setAdapter(adapter);
                System.err.println("adpter attached");
                adapter.notifyDataSetChanged();

                mainprogressbar.setVisibility(View.GONE);
                sr_layout.setRefreshing(false);
                // If postlist is still empty after the reply, for example when a cleared list gets
                // an empty item array, the second layout replaces home.
                if(postlist.size()>0){
                    home.setVisibility(View.VISIBLE);
                    second.setVisibility(View.GONE);
                }
                else {
                    home.setVisibility(View.GONE);
                    second.setVisibility(View.VISIBLE);
                }
                System.err.println("data set changed fetchStores");

            }
        }, new Response.ErrorListener() {
            // A failure ends the progress bar and the refresh spinner and tells the user.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("", "Fetch Stores Error: " + error.getMessage());
                if (!isAdded()) {
                    return;
                }
                mainprogressbar.setVisibility(View.GONE);
                sr_layout.setRefreshing(false);
                Toast.makeText(getActivity(), "Please Try Again", Toast.LENGTH_SHORT).show();
            }
        });
        ApplicationController.getInstance().addToRequestQueue(req);
    }


    private void showStores(JSONObject response) {
        try {
            System.err.println("inside showstores ");
            // If the reply has no item array, a JSONException is thrown; the catch below logs it
            // and leaves postlist and the views unchanged.
            JSONArray array = response.getJSONArray("item");

            System.err.println("data size " + array);

            if (array.length() > 0) {
                MyRecyclerView.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                // Every row must carry all eleven string fields; a missing one throws and ends the
                // loop, but rows added before it stay in postlist.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    String id = jo.getString("id");
                    String img1 = jo.getString("img1");
                    String item1 = jo.getString("item1");

                    String img2 = jo.getString("img2");
                    String item2 = jo.getString("item2");

                    String img3 = jo.getString("img3");
                    String item3 = jo.getString("item3");

                    String img4 = jo.getString("img4");
                    String item4 = jo.getString("item4");

                    String catname = jo.getString("catname");
                    String distcode = jo.getString("distcode");
                    // Each row overwrites the district label, so with three rows the label ends up
                    // showing the third row's distcode.
                    pincode.setText(distcode);


                    DiscoverData data = new DiscoverData();
                    data.setId(id);
                    data.setImg1(img1);
                    data.setItem1(item1);
                    data.setImg2(img2);
                    data.setItem2(item2);
                    data.setImg3(img3);
                    data.setItem3(item3);
                    data.setImg4(img4);
                    data.setItem4(item4);
                    data.setCategories_name(catname);


                    postlist.add(data);
                }
            }else {
                System.err.println("else   "+array);
                // With no items, the label comes from the first entry of the dis array; if dis is
                // missing or empty, the exception is logged and the label keeps its text. The list
                // and error visibility stay as they were.
                JSONArray  dissize = response.getJSONArray("dis");
                pincode.setText(dissize.getJSONObject(0).getString("distcode"));

            }
        } catch (JSONException e) {
            Log.d("", "Show Stores: " + e.getMessage());
        }
    }

    /**
     * The int parameter is not read; each call simply steps 4 past the previous call's offset held
     * in dataoffset.
     */
    public void loadNextDataFromApi(int offset) {
        // Send an API request to retrieve appropriate data using the offset value as a parameter.
        // Deserialize API response and then construct new objects to append to the adapter

        dataoffset = String.valueOf(Integer.parseInt(dataoffset) + 4);
        // dataoffset moved forward just above, before the request is sent: from "0" the first
        // scroll load asks for 4, the next for 8, and i keeps that value for both handlers.
        final Integer i = Integer.parseInt(dataoffset);


        JsonObjectRequest req = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                getResources().getString(R.string.host) + "fetchdiscoverhome.php?offset=" + i.toString() + "&email=" + Uri.encode(email),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) {
                    return;
                }
                String url = getResources().getString(R.string.host) + "fetchdiscoverhome.php?offset=" + i.toString() + "&email=" + email;
                Log.d("", "more data query : " + url);
                Log.d("", "Fetch Stores: " + response);
                showStores(response);

                System.err.println("adpter attached");
                adapter.notifyDataSetChanged();
                System.err.println("data set changed attached");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("", "Fetch Stores Error: " + error.getMessage());
                // Step back unless a refresh has reset the offset meanwhile.
                if (dataoffset.equals(i.toString())) {
                    // For example, a failed request for 8 sets dataoffset back to 4, so the next
                    // scroll load asks for 8 again.
                    dataoffset = String.valueOf(i - 4);
                }
            }
        });
        ApplicationController.getInstance().addToRequestQueue(req);
    }


}
