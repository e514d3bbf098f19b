/*
 * Shows the items of one category, taken from the intent extras categories_name, categories_id and
 * marchantid, in a RecyclerView that loads more as the user scrolls. fetchStores requests the page
 * at the current dataoffset, and loadNextDataFromApi first advances dataoffset by 10 and then
 * requests the next page. Both responses pass through showStores, which appends to postlist, the
 * list the adapter renders. The sort and filter popups set sortkey, reset dataoffset to "0" and
 * clear postlist before calling fetchStores, so the first page of the new order replaces the old
 * rows.
 */
package com.dalvirel.tuemart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class SeeAllMain extends AppCompatActivity {
    /**
     * Shared with the adapter, which reads it directly. Pages are appended here, and it is cleared
     * only when a sort option is chosen.
     */
    private List<HomeItemData> postlist = new ArrayList<HomeItemData>();
    private RecyclerView MyRecyclerView;
    static SearchFirstAdapter adapter;
    private ProgressDialog progressDialog;
    private SharedPreferences pref;
    private String email, name, imgurl, pcode;
    private String categories_name = null;
    private String categories_id = null;
    String mno = null;
    String jsonphoto = null;
    String mobileno = null;
    PopupWindow popupWindow;
    private LinearLayoutManager mLayoutManager;
    private RadioButton radioButton, radioButton1, radioButton2, radioButton3;
    private ImageView showPopupBtn, closePopupBtn;
    private RadioGroup radioGroup;
    private RelativeLayout firstone;
    private RelativeLayout noitem;

    RelativeLayout linearLayout1;
    private LinearLayout sort, filter, submit;
    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Offset of the most recently requested page, kept as text for URL building. It starts at "0"
     * and moves in steps of 10.
     */
    String dataoffset = "0";
    /**
     * sortkey stays null until an option is picked, and string concatenation writes null into the
     * URL as the text "null". The same applies to marchantid when the extra is absent.
     */
    private String sortkey, marchantid;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cartmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search and cart items each start their activity, and every item still reaches super
        // so the superclass can handle the rest, such as the up button.
        int id = item.getItemId();
        System.err.println("item option   " + item.getItemId());
        if (id == R.id.searchitem) {
            startActivity(new Intent(SeeAllMain.this, SearchMainActivity.class));
        }
        if (id == R.id.cartitem) {
            startActivity(new Intent(SeeAllMain.this, FinalCart.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the layout inflates with it.
        setTheme(R.style.MyAppTheme);
        setContentView(R.layout.test);
        // Stored values are read with defaults for a user who has none saved. Only email is sent
        // to the server, in every request.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@store.example");
        imgurl = pref.getString("imageurl", "https://graph.facebook.com/000000000000000/picture?type=large");
        pcode = pref.getString("pincode", "152024");
        System.err.println("name = " + name);
        System.err.println("email = " + email);
        System.err.println("imgurl = " + imgurl);

        noitem = (RelativeLayout) findViewById(R.id.noitem);
        firstone = (RelativeLayout) findViewById(R.id.firstone);

        Intent intent = getIntent();
        categories_name = intent.getStringExtra("categories_name");
        categories_id = intent.getStringExtra("categories_id");
        marchantid = intent.getStringExtra("marchantid");
        Toolbar tool = (Toolbar) findViewById(R.id.toolbar);


        TextView textViewTitle = (TextView) findViewById(R.id.toolbar_title);
        // The intent must carry categories_name. A missing extra gives null, and toString then
        // throws NullPointerException.
        textViewTitle.setText(categories_name.toString());
        setSupportActionBar(tool);
        tool.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The built-in title is hidden because toolbar_title already shows the category name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        MyRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mLayoutManager = new LinearLayoutManager(SeeAllMain.this);
        MyRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new SearchFirstAdapter(postlist);
        // The page number is passed on, but loadNextDataFromApi ignores it and advances its own
        // dataoffset counter.
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                loadNextDataFromApi(page);
            }
        };
        // Adds the scroll listener to RecyclerView
        MyRecyclerView.addOnScrollListener(scrollListener);
        MyRecyclerView.setAdapter(adapter);
        linearLayout1 = (RelativeLayout) findViewById(R.id.linearLayout1);
        sort = (LinearLayout) findViewById(R.id.sort);
        filter = (LinearLayout) findViewById(R.id.filter);

        // Opens a full-screen popup anchored at the centre of linearLayout1. A tap on its
        // background view "main" or on the close icon dismisses it without changing anything.
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = (LayoutInflater) getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                // inflate the layout of the popup window
                final View customView = inflater.inflate(R.layout.sortpopup, null);
                popupWindow = new PopupWindow(customView, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                popupWindow.showAtLocation(linearLayout1, Gravity.CENTER, 0, 0);
                closePopupBtn = (ImageView) customView.findViewById(R.id.close);
                submit = (LinearLayout) customView.findViewById(R.id.submit);
                RelativeLayout main = (RelativeLayout) customView.findViewById(R.id.main);
                main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                submit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The radio views are looked up from this popup's own view at submit time,
                        // because a fresh view is inflated each time the popup opens.
                        radioGroup = (RadioGroup) customView.findViewById(R.id.radioGroup);
                        radioButton = (RadioButton) customView.findViewById(R.id.radioButton);
                        radioButton1 = (RadioButton) customView.findViewById(R.id.radioButton2);
                        radioButton2 = (RadioButton) customView.findViewById(R.id.radioButton3);
                        radioButton3 = (RadioButton) customView.findViewById(R.id.radioButton4);


                        // radioButton maps to "1", radioButton2 to "2", radioButton3 to "3" and
                        // radioButton4 to "4". Each branch zeroes the offset and clears the list
                        // before fetching, so results start over from the first page. With nothing
                        // checked, getCheckedRadioButtonId returns -1, none of the branches match,
                        // a toast is shown and the popup stays open.
                        if (radioGroup.getCheckedRadioButtonId() == radioButton.getId()) {

                            sortkey = "1";
                            dataoffset = "0";
                            postlist.clear();

                            fetchStores();
                            popupWindow.dismiss();
                        } else if (radioGroup.getCheckedRadioButtonId() == radioButton1.getId()) {
                            sortkey = "2";
                            dataoffset = "0";
                            postlist.clear();

                            fetchStores();
                            popupWindow.dismiss();
                        } else if (radioGroup.getCheckedRadioButtonId() == radioButton2.getId()) {
                            sortkey = "3";
                            dataoffset = "0";
                            postlist.clear();

                            fetchStores();
                            popupWindow.dismiss();
                        } else if (radioGroup.getCheckedRadioButtonId() == radioButton3.getId()) {
                            sortkey = "4";
                            dataoffset = "0";
                            postlist.clear();

                            fetchStores();
                            popupWindow.dismiss();
                        } else {

                            Toast.makeText(SeeAllMain.this, "Please Select Any Option First", Toast.LENGTH_SHORT).show();

                        }
                    }
                });


                // set a click listener on the button
                closePopupBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss the popup window
                        popupWindow.dismiss();
                    }
                });
            }
        });

        // Inflates the same sortpopup layout and runs the same logic as the sort button, so
        // choosing here also sets sortkey and reloads from offset "0".
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = (LayoutInflater) getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                // inflate the layout of the popup window
                final View customView = inflater.inflate(R.layout.sortpopup, null);
                popupWindow = new PopupWindow(customView, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                popupWindow.showAtLocation(linearLayout1, Gravity.CENTER, 0, 0);
                closePopupBtn = (ImageView) customView.findViewById(R.id.close);
                submit = (LinearLayout) customView.findViewById(R.id.submit);
                RelativeLayout main = (RelativeLayout) customView.findViewById(R.id.main);
                main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                submit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        radioGroup = (RadioGroup) customView.findViewById(R.id.radioGroup);
                        radioButton = (RadioButton) customView.findViewById(R.id.radioButton);
                        radioButton1 = (RadioButton) customView.findViewById(R.id.radioButton2);
                        radioButton2 = (RadioButton) customView.findViewById(R.id.radioButton3);
                        radioButton3 = (RadioButton) customView.findViewById(R.id.radioButton4);


                        if (radioGroup.getCheckedRadioButtonId() == radioButton.getId()) {

                            sortkey = "1";
                            dataoffset = "0";
                            postlist.clear();

                            fetchStores();
                            popupWindow.dismiss();
                        } else if (radioGroup.getCheckedRadioButtonId() == radioButton1.getId()) {
                            sortkey = "2";
                            dataoffset = "0";
                            postlist.clear();

                            fetchStores();
                            popupWindow.dismiss();
                        } else if (radioGroup.getCheckedRadioButtonId() == radioButton2.getId()) {
                            sortkey = "3";
                            dataoffset = "0";
                            postlist.clear();

                            fetchStores();
                            popupWindow.dismiss();
                        } else if (radioGroup.getCheckedRadioButtonId() == radioButton3.getId()) {
                            sortkey = "4";
                            dataoffset = "0";
                            postlist.clear();

                            fetchStores();
                            popupWindow.dismiss();
                        } else {

                            Toast.makeText(SeeAllMain.this, "Please Select Any Option First", Toast.LENGTH_SHORT).show();

                        }
                    }
                });


                // set a click listener on the button
                closePopupBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss the popup window
                        popupWindow.dismiss();
                    }
                });
            }
        });
        // The first load runs at offset "0" with no sort chosen yet.
        fetchStores();
    }

    public void loadNextDataFromApi(int offset) {
        // The offset is advanced before the request is sent. A second trigger that arrives before
        // the response therefore asks for the following page rather than repeating this one; for
        // example "0" becomes "10", and the next call gives "20".
        Integer newoffset = Integer.parseInt(dataoffset) + 10;
        dataoffset = newoffset.toString();
        // Only email is URL-encoded; the other values are inserted as they are. The request is a
        // POST with a null body, and all parameters travel in the query string.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, getResources().getString(R.string.host) + "fetchseeall.php?email=" + Uri.encode(email) + "&catgoriesid=" + categories_id + "&data=" + newoffset.toString() + "&sort=" + sortkey + "&marchantid=" + marchantid, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("", "more data query : " + getResources().getString(R.string.host) + "fetchseeall.php?email=" + email + "&catgoriesid=" + categories_id + "&data=" + newoffset.toString() + "&sort=" + sortkey + "&marchantid=" + marchantid);
                        Log.d("", "Fetch Stores: " + response);
                        // New items are appended after the existing ones, and notifyDataSetChanged
                        // then redraws the whole list.
                        showStores(response);

                        System.err.println("adpter attached");
                        adapter.notifyDataSetChanged();
                        System.err.println("data set changed attached");
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Step back unless a sort has reset the offset meanwhile.
                if (dataoffset.equals(newoffset.toString())) {
                    // For example, if the request for 20 fails, dataoffset returns to "10", so the
                    // next load-more asks for 20 again.
                    dataoffset = String.valueOf(newoffset - 10);
                }
                Log.d("", "Fetch Stores Error: " + error.getMessage());

            }
        });
        // Tags the request with this activity, which is the same object fetchStores passes to
        // cancelPendingRequests before a reload.
        req.setTag(this);
        ApplicationController.getInstance().addToRequestQueue(req);
    }


    /**
     * Reads the "ids" array and requires every listed key on each object, because getString throws
     * JSONException for a missing one. The catch sits outside the loop, so items parsed before a
     * bad entry stay in postlist and the rest of that page is skipped. A missing "ids" or an empty
     * array adds nothing. The adapter is not notified here; each caller does that.
     */
    private void showStores(JSONObject response) {
        try {
            System.err.println("inside showstores ");
            JSONArray array = response.getJSONArray("ids");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                String primaryid = obj.getString("id");
                String title = obj.getString("title");
                String desc = obj.getString("desc");
                String price = obj.getString("price");
                String url = obj.getString("url");
                String profileurl = obj.getString("profileurl");
                String dprice = obj.getString("dprice");
                String datetime = obj.getString("datetime");
                String cart_qty = obj.getString("cart_qty");
                String postofficename = obj.getString("post_office_name");
                String city = obj.getString("city");
                String pincode = obj.getString("pincode");


                HomeItemData postdata = new HomeItemData();
                postdata.setId(primaryid);
                postdata.setTitle(title);
                // Every item gets this same fixed name text, whatever the response holds.
                postdata.setName("TueMart Has addded New item");
                postdata.setDesc(desc);
                postdata.setPrice(price);
                postdata.setProfileurl(profileurl);
                postdata.setUrl(url);
                postdata.setDiscountprice(dprice);
                postdata.setDatetime(datetime);

                postdata.setCartQty(cart_qty);
                postdata.setCity(city);
                postdata.setArea(postofficename);
                postdata.setPincode(pincode);


                System.err.println("data is " + i);
                postlist.add(postdata);

            }


        } catch (JSONException e) {
            Log.d("", "Show Stores: " + e.getMessage());
        }
    }

    /**
     * Neither dataoffset nor postlist is changed here; callers reset them before calling. The
     * adapter is notified first, so a list that was just cleared shows empty while the request is
     * in flight.
     */
    private void fetchStores() {

        scrollListener.resetState();
        adapter.notifyDataSetChanged();
        ApplicationController.getInstance().cancelPendingRequests(this);
        // The offset is sent unchanged from dataoffset, so this request covers the page the caller
        // chose, normally "0".
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, getResources().getString(R.string.host) + "fetchseeall.php?sort=" + sortkey + "&email=" + Uri.encode(email) + "&catgoriesid=" + categories_id + "&data=" + dataoffset + "&marchantid=" + marchantid, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        System.err.println(getResources().getString(R.string.host) + "fetchseeall.php?email=" + email + "&catgoriesid=" + categories_id + "&data=" + dataoffset + "&sort=" + sortkey + "&marchantid=" + marchantid);

                        showStores(response);

                        // Re-attaching the adapter on each response keeps the RecyclerView bound
                        // to the shared list.
                        MyRecyclerView.setAdapter(adapter);

                        System.err.println("adpter attached");
                        adapter.notifyDataSetChanged();
                        // With no items the empty-state view noitem is shown and the list
                        // container firstone is hidden; otherwise the reverse.
                        if (postlist.size() > 0) {
                            noitem.setVisibility(View.GONE);
                            firstone.setVisibility(View.VISIBLE);
                        } else {
                            noitem.setVisibility(View.VISIBLE);
                            firstone.setVisibility(View.GONE);
                        }

                        System.err.println("data set changed fetchStores");
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list keeps its current contents, which may have just been
                // cleared, and both views keep their visibility.
                Log.d("", "Fetch Stores Error: " + error.getMessage());

            }
        });
        ApplicationController.getInstance().addToRequestQueue(req);
    }


}
