/*
 * Shows a grid of status posts fetched from a server and pages through them ten entries at a time.
 * onCreateView reads the user's profile from the default shared preferences and fills the header
 * row. It then builds the grid and sends the first request. fetchStores and loadNextDataFromApi
 * both post to the same endpoint through the app's request queue and pass each response to
 * showStores, which appends parsed entries to postlist, the list the adapter displays. The string
 * dataoffset holds the current offset and is shared by the first load, pull-to-refresh and scroll
 * paging, while flag and main decide whether onResume reloads.
 */
package com.dalvirel.tuemart;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Popular extends Fragment {
    private SwipeRefreshLayout sr_layout;
    /**
     * The adapter keeps this same list instance, so clearing or appending here followed by
     * notifyDataSetChanged is what changes the grid.
     */
    private List<PopularData> postlist = new ArrayList<>();
    private RecyclerView MyRecyclerView;
    /**
     * Static so the Volley callbacks can read the host string and show toasts; it is set in
     * onCreateView, so fetchStores depends on that having run first.
     */
    private static Activity activity;
    private RelativeLayout mainprogressbar, home, second;
    private LinearLayout hometab;
    private LinearLayoutManager mLayoutManager;
    private RelativeLayout relative_status;
    private TextView status_main_text, status_sub_text;
    private CircleImageView status_img;
    private Intent intent;
    String mno = null, jsonphoto = null, mobileno = null;
    /**
     * Offset sent as the data query parameter, kept as text: "0" for the first page, then "10",
     * "20" and so on as the user scrolls.
     */
    String dataoffset = "0";
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Stays true only until onCreateView runs; onResume fetches on its account only while it is
     * still true.
     */
    private boolean main = true;
    static PopularFirstAdapter adapter;
    private SharedPreferences pref;
    String pcode, name, imgurl, email ;

    @Override
    public void onResume() {
        super.onResume();
        // flag is set by a tap on the status header before NewStatus opens, so coming back clears
        // the grid and reloads from offset 0 to pick up a new post.
        if (flag) {
            postlist.clear();
            dataoffset = "0";
            adapter.notifyDataSetChanged();
            fetchStores();
            flag = false;
        }
        if (main) {
            fetchStores();
            flag = false;
        }
    }

    /**
     * Starts true so onCreateView performs the first load, which then clears it; that keeps the
     * first onResume from fetching the same page a second time.
     */
    private boolean flag = true;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.popular_tab, container, false);
        sr_layout = rootView.findViewById(R.id.sr_layout);

        // pull to refresh: reload from the first page and reopen the main screen on this tab
        sr_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
                    public void onRefresh() {
                        postlist.clear();
                        dataoffset = "0";
                        adapter.notifyDataSetChanged();
                        scrollListener.resetState();
                        fetchStores();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("action", "popularFragment");
                        startActivity(intent);
                    }
                });
        mainprogressbar = rootView.findViewById(R.id.mainprogressbar);
        home = rootView.findViewById(R.id.home);
        second = rootView.findViewById(R.id.second);
        hometab = rootView.findViewById(R.id.hometab);
        hometab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });
        // Cleared before the attachment check so that an early return still counts as the view
        // having been created.
        main = false;
        FragmentActivity activity = getActivity();
        // When the fragment is not attached there is no context to read preferences from, so the
        // inflated view is returned without the header, the grid or any fetch.
        if (!isAdded() || activity == null) {
            return rootView;
        }
        
        intent = new Intent(getActivity(), NewStatus.class);

        relative_status = rootView.findViewById(R.id.relative_status);

        dataoffset = "0";
        postlist.clear();

        pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Each preference falls back to its default when the key has never been stored.
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@example.com");
        imgurl = pref.getString("imageurl", "https://graph.facebook.com/1000000000000000/picture?type=large");
        pcode = pref.getString("pcode", "152024");

        System.err.println("name = " + name);
        System.err.println("email = " + email);
        System.err.println("imgurl = " + imgurl);
        status_main_text = rootView.findViewById(R.id.status_main_text);
        status_sub_text = rootView.findViewById(R.id.status_sub_text);
        status_img =rootView.findViewById(R.id.status_img);

        status_main_text.setText(name);
        status_sub_text.setText(getString(R.string.tab_to_add_new_status));
        Glide.with(getActivity()).load(imgurl.contains("://") ? imgurl : "https://"+imgurl).thumbnail(0.5f).into(status_img);

        relative_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes onResume reload the list when the user returns from NewStatus.
                flag = true;
                startActivity(intent);
            }
        });

        MyRecyclerView = rootView.findViewById(R.id.rv);

        mLayoutManager = new LinearLayoutManager(getContext());
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Column count is the screen width in dp divided by 180, truncated: 1080 px at density 3.0
        // gives 360 dp and 2 columns, and 1440 px at density 2.0 gives 720 dp and 4 columns.
        int spanCount = (int) (displayMetrics.widthPixels / displayMetrics.density / 180);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        MyRecyclerView.setLayoutManager(layoutManager);

        adapter = new PopularFirstAdapter(postlist);

        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page argument is not used for the offset; loadNextDataFromApi advances
                // dataoffset itself.
                loadNextDataFromApi(page);
            }
        };

        MyRecyclerView.addOnScrollListener(scrollListener);
        MyRecyclerView.setAdapter(adapter);
        // The list and offset are reset again so a recreated view starts from an empty grid at
        // offset 0 before the first fetch fills it.
        dataoffset = "0";
        postlist.clear();
        adapter.notifyDataSetChanged();
        if (flag) {
            fetchStores();
            flag = false;
        }
        
        return rootView;
    }
    
    /**
     * Sends a POST with no body, so the offset and the URL-encoded email travel only in the query
     * string; the response is appended to postlist rather than replacing it, so callers clear the
     * list first when they want a fresh first page.
     */
    private void fetchStores() {
        // Uri.encode escapes characters such as "@" and "+" in the email so they reach the server
        // as literal text.
        final String fetchUrl = activity.getResources().getString(R.string.host)+"fetchstatushome.php?data=" + dataoffset + "&email="+ Uri.encode(email);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, fetchUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        System.err.println( activity.getResources().getString(R.string.host)+"fetchstatushome.php?data=" + dataoffset + "&email="+ email);
                        showStores(response);
                        MyRecyclerView.setAdapter(adapter);
                        System.err.println("adpter attached");
                        adapter.notifyDataSetChanged();

                        mainprogressbar.setVisibility(View.GONE);
                        sr_layout.setRefreshing(false);
                        // An empty result hides the grid and shows the second layout in its place;
                        // any entries make the grid visible again.
                        if(postlist.size() > 0){
                            MyRecyclerView.setVisibility(View.VISIBLE);
                            second.setVisibility(View.GONE);
                        }else{
                            MyRecyclerView.setVisibility(View.GONE);
                            second.setVisibility(View.VISIBLE);
                        }
                        System.err.println("data set changed fetchStores");
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("", "Fetch Stores Error: " + error.getMessage());
                mainprogressbar.setVisibility(View.GONE);
                // The refresh spinner is stopped on failure as well, otherwise a failed
                // pull-to-refresh would leave it spinning.
                sr_layout.setRefreshing(false);
                Toast.makeText(activity, "Please Try Again", Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        ApplicationController.getInstance().addToRequestQueue(req);
    }

    /**
     * Parses the "status" array and appends one PopularData per element. If "status" is missing,
     * nothing is added. A missing key in an element throws, which ends the loop: entries parsed
     * before it stay in postlist and the rest of the response is dropped.
     */
    private void showStores(JSONObject response) {

        try {
            System.err.println("inside showstores ");
            JSONArray jsonArray = response.getJSONArray("status");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                String id = obj.getString("id");
                String uid = obj.getString("uid");
                String imgurl = obj.getString("url");
                // These values are discarded, but getString still throws when one of these keys is
                // absent, which stops parsing at this entry.
                obj.getString("pincode");

                obj.getString("distcode");
                obj.getString("datetime");
                obj.getString("stime");
                obj.getString("etime");

                String name = obj.getString("name");
                String profile = obj.getString("image");
                String area = obj.getString("post_office_name");
                String city = obj.getString("city");

                PopularData whatsnew = new PopularData();
                whatsnew.setId(id);
                whatsnew.setImgurl(imgurl);
                whatsnew.setName(name);
                whatsnew.setProfile(profile);
                whatsnew.setViews(id);
                whatsnew.setUid(uid);
                whatsnew.setArea(area);
                whatsnew.setCity(city);
                postlist.add(whatsnew);
            }
        } catch (JSONException e) {
            Log.d("", "Show Stores: " + e.getMessage());
        }
    }


    /**
     * Advances the offset by 10 before sending, e.g. from "10" to "20", and requests data=20;
     * success appends that page and refreshes the grid.
     */
    public void loadNextDataFromApi(int page) {
        Integer i = (Integer.parseInt(dataoffset)) + 10;
        dataoffset = i.toString();

        final String url = activity.getResources().getString(R.string.host)+"fetchstatushome.php?data=" + i.toString() + "&email="+ Uri.encode(email);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("", "more data query : " + activity.getResources().getString(R.string.host)+"fetchstatushome.php?data=" + i.toString() + "&email="+ email);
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
                    // For example, a failed request for offset 20 restores "10", so the next
                    // scroll past the end asks for 20 again.
                    dataoffset = String.valueOf(i - 10);
                }
            }
        });

        // Adding request to request queue
        ApplicationController.getInstance().addToRequestQueue(req);
    }

}
