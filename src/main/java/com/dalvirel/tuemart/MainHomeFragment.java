/*
 * Shows a list of product categories fetched from the server and pages in more as the user
 * scrolls. While the search box has text, it shows search results instead. onCreateView reads the
 * saved profile, wires the SearchView, RecyclerView and scroll listener, then loads the first page
 * with fetchStores(). The categories live in postlist, the same list object the adapter reads, so
 * each network callback edits postlist and then notifies the adapter. dataoffset holds the offset
 * of the last page requested and is shared by the first load, paging and the search reset.
 */
package com.dalvirel.tuemart;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.FacebookSdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHomeFragment extends Fragment {

    /**
     * Because this is static, it is shared by all instances of this fragment; each onCreateView
     * replaces it with an adapter over that instance's postlist.
     */
    static  MainHomeFragmentAdapter adapter ;

    private RecyclerView MyRecyclerView;

    private LinearLayoutManager mLayoutManager;
    private List<CategoryData> postlist = new ArrayList<>();

    private ProgressDialog progressDialog;

    String name, email, imgurl;
    private SharedPreferences pref;

    private RelativeLayout rlPickLocation;
    private EndlessRecyclerViewScrollListener scrollListener ;
    private SearchView searchView;



    String mobileno = null;
    /**
     * Kept as a string because it is pasted into the request URL; loadNextDataFromApi parses it,
     * adds 10 and stores it back.
     */
    String dataoffset = "0";
    boolean doubleBackToExitPressedOnce = false;

    ArrayList<String> data = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webviewmain, container, false);

        // Missing preferences fall back to guest values; the email is handed to the adapter's
        // constructor.
        pref = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@store.example");
        imgurl =pref.getString("imageurl", "Guest");
        System.err.println("name = " + name);
        System.err.println("email = " + email);
        System.err.println("imgurl = " + imgurl);

        searchView = (SearchView) view.findViewById(R.id.searchview);
        // Expanding and then clearing focus shows the text field open without putting the cursor
        // in it.
        searchView.onActionViewExpanded();
        searchView.clearFocus();


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // Returning false lets the SearchView carry out its default submit action; results
                // are already fetched as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Old rows are removed and the adapter told at once, so the previous results
                // disappear while the new request is pending; the response handler of
                // fetchStores(s) refills the list.
                postlist.clear();
                adapter.notifyDataSetChanged();
                scrollListener.resetState();
                if (s.isEmpty()) {
                    // The empty query brings back the first page, so paging starts again after it.
                    dataoffset = "0";
                }
                // Each change sends its own request, the empty query included; the response
                // handler drops answers for a query that is no longer in the box.
                fetchStores(s);

                return false;
            }
        });

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait");



        MyRecyclerView = (RecyclerView) view.findViewById(R.id.rv);
        mLayoutManager = new LinearLayoutManager(getActivity());
        MyRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets postlist itself, which is why later add and clear calls on postlist
        // show up after a notify.
        adapter = new MainHomeFragmentAdapter(postlist, email, getActivity());

        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextDataFromApi(page);
            }
        };
        MyRecyclerView.addOnScrollListener(scrollListener);
        MyRecyclerView.setAdapter(adapter);

        // Loads the page at dataoffset, which is "0" on a fresh fragment; postlist is only cleared
        // once the answer arrives.
        fetchStores();

        return view;
    }

        @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.err.println("item option   "+item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientations other than landscape and portrait show no toast.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(getActivity(), "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(getActivity(), "portrait", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends the next page without clearing the list. The page comes from dataoffset, not from
     * the argument. Search results are not paged.
     */
    public void loadNextDataFromApi(int offset) {
        // While the search box has text, reaching the end of the list adds nothing, so search
        // results are not mixed with paged categories.
        if (searchView.getQuery().length() > 0) {
            return;
        }

        // The offset is advanced before the request is sent, so two quick scroll triggers ask for
        // different pages: from "0", the first call requests data=10 and the second data=20.
        Integer value = Integer.parseInt(dataoffset) + 10;
        dataoffset = value.toString();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                getResources().getString(R.string.host)+"fetchcategory.php?data="+value.toString(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The callback can arrive after the fragment is detached; getResources
                        // would then throw, so the response is dropped.
                        if (!isAdded()) {
                            return;
                        }

                        Log.d("", "more data query : "
                                + getResources().getString(R.string.host)+"fetchcategory.php?data="+value.toString());
                        Log.d("", "Fetch Stores: " + response);

                        // showStores appends to postlist, so the new page lands after the rows
                        // already shown.
                        showStores(response);
                        System.err.println("adpter attached");

                        adapter.notifyDataSetChanged();
                        System.err.println("data set changed attached");

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Step back unless an empty search has reset the offset meanwhile.
                        if (dataoffset.equals(value.toString())) {
                            // For example, a failed request for 10 sets dataoffset back to "0", so
                            // the next scroll asks for 10 again; if a later page was requested
                            // meanwhile, the values differ and the offset is left as it is.
                            dataoffset = String.valueOf(value - 10);
                        }
                        Log.d("", "Fetch Stores Error: " + error.getMessage());


                    }
                });

        // Adding request to volley request queue
        ApplicationController.getInstance().addToRequestQueue(req);

    }

    /**
     * Parsing json reponse and adding the categories to the list
     */


    private void showStores(JSONObject response) {
        try {
            System.err.println("inside showstores ");
            // The reply must hold an "area" array whose entries each have "id" and "cat_name"; a
            // missing key throws and ends the loop, keeping the items added before it.
            JSONArray areaObj = response.getJSONArray("area");
            for (int i = 0; i < areaObj.length(); i++) {
                JSONObject posts = areaObj.getJSONObject(i);
                String id = posts.getString("id");
                String name = posts.getString("cat_name");


                    CategoryData item = new CategoryData();
                    item.setId(id);
                    item.setName(name);

                    System.err.println("data is "+ i );

                    // Only appends; callers that want a fresh list clear postlist first.
                    postlist.add(item);

            }
        } catch (JSONException e) {
            Log.d("", "Show Stores: " + e.getMessage());
        }
    }

    /**
     * Fetches the categories starting at the current offset, replacing the list
     */
    private void fetchStores() {

        // The URL uses whatever dataoffset holds when the request is built, not when the response
        // comes back.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                getResources().getString(R.string.host) + "fetchcategory.php?data=" + dataoffset,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) {
                            return;
                        }
                        // Clearing here rather than before sending keeps the old rows on screen
                        // until the replacement arrives; a failed request leaves them untouched.
                        postlist.clear();

                        adapter.notifyDataSetChanged();

                        System.err.println(""
                                + getResources().getString(R.string.host) + "fetchcategory.php?data=" + dataoffset);
                        showStores(response);

                        // Reattaching the same adapter makes the RecyclerView rebuild its rows
                        // from postlist.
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

        // Adding request to volley request queue
        ApplicationController.getInstance().addToRequestQueue(req);
    }
    private void fetchStores(final String s) {

        String query = s;
        try {
            // Encoding makes spaces and symbols fit in the query string: "red shoes" becomes
            // "red+shoes".
            query = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported; the raw text is used otherwise
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                getResources().getString(R.string.host) + "fetchcategorystring.php?string=" + query,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An answer to an older query is dropped, so only the current one is shown.
                        if (!isAdded() || !s.equals(searchView.getQuery().toString())) {
                            return;
                        }

                        System.err.println(""
                                + getResources().getString(R.string.host) + "fetchcategorystring.php?string=" + s);
                        // Results are appended to the list emptied in onQueryTextChange; this
                        // handler does not clear it.
                        showStores(response);

                        MyRecyclerView.setAdapter(adapter);
                        System.err.println("adpter attached");
                        adapter.notifyDataSetChanged();
                        System.err.println("data set changed fetchStores");

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed search leaves postlist as it is, and nothing is retried.
                Log.d("", "Fetch Stores Error: " + error.getMessage());
            }
        });

        // Adding request to volley request queue
        ApplicationController.getInstance().addToRequestQueue(req);
    }

}
