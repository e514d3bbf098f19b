/*
 * Lists search results fetched as JSON from the host's fetchhomesearch.php and pages through them
 * as the user scrolls. onCreate reads the query, sort key, gb and marchantid from the launching
 * intent, URL-encodes the query and calls fetchStores for the first page. After that, the scroll
 * listener calls loadNextDataFromApi for each further page of ten. Both requests pass their answer
 * to showStores, which appends HomeItemData to postlist, the same list the adapter renders.
 * Choosing an option in the sort or filter popup resets dataoffset and postlist and starts again
 * through fetchStores.
 */
package com.dalvirel.tuemart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListMain extends AppCompatActivity {
    private String name,email;
    private ProgressDialog progressDialog;
    private SharedPreferences pref;
    static SearchFirstAdapter adapter;
    /**
     * Owned by the activity and handed to the adapter by reference, so every add or clear here
     * must be followed by notifyDataSetChanged for the view to match.
     */
    private List<HomeItemData> postlist = new ArrayList<>();
    private RecyclerView MyRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Must be assigned before fetchStores first runs, because fetchStores calls resetState on it;
     * onCreate creates it before the first fetch.
     */
    private EndlessRecyclerViewScrollListener scrollListener;
    private String sortkey, marchantid;
    PopupWindow popupWindow;
    private LinearLayout submit,filter,sort;
    private ImageView showPopupBtn,closePopupBtn;
    private RadioGroup radioGroup;
    private RadioButton radioButton,radioButton1,radioButton2,radioButton3;
    private RelativeLayout linearLayout1,noitem,firstone;
    private String searchbody=null,searchname=null;
    String mno = null;
    String jsonphoto = null; String mobileno = null;
    /**
     * Offset of the last page requested, kept as text because it is pasted straight into the URL;
     * loadNextDataFromApi adds 10 to it and a sort choice sets it back to "0".
     */
    String dataoffset="0";
    /**
     * Maps pincode to city for every item parsed so far; a pincode seen twice keeps the city of
     * the later item.
     */
    private HashMap<String,String> ls = new HashMap<>();
    private String gb=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(R.style.MyAppTheme);
        setContentView(R.layout.test);
        noitem = (RelativeLayout)findViewById(R.id.noitem);
        firstone = (RelativeLayout)findViewById(R.id.firstone);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@store.example");
        Intent intent = getIntent();
        searchname = intent.getStringExtra("searchname");
        searchbody = intent.getStringExtra("searchbody");
        gb = intent.getStringExtra("gb");
        sortkey = intent.getStringExtra("sortkey");
        marchantid = intent.getStringExtra("marchantid");
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titletext = (TextView)findViewById(R.id.toolbar_title);
        // The title shows the query as received; it is encoded only later, for the request URLs.
        titletext.setText(searchname.toString());
        setSupportActionBar(toolbar);
        // The toolbar's navigation arrow returns to SearchMainActivity, clearing any activities
        // above it in the task.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchListMain.this, SearchMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent); }
        });


        // The built-in title is hidden because toolbar_title already shows the query; the up and
        // home flags make the navigation arrow appear.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);



        linearLayout1 = (RelativeLayout) findViewById(R.id.linearLayout1);

        sort = (LinearLayout) findViewById(R.id.sort);
        sort.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // inflate the layout of the popup window
                LayoutInflater inflater = (LayoutInflater)
                        getSystemService(LAYOUT_INFLATER_SERVICE);
                final View popupView = inflater.inflate(R.layout.sortpopup, null);
                // create the popup window
                int width = LinearLayout.LayoutParams.MATCH_PARENT;
                int height = LinearLayout.LayoutParams.MATCH_PARENT;
                // Both sizes are MATCH_PARENT, so the popup fills the screen; tapping its
                // R.id.main view or the close image dismisses it.
                popupWindow = new PopupWindow(popupView, width, height);
                // show the popup window
                popupWindow.showAtLocation(linearLayout1, Gravity.CENTER,0,0);
                closePopupBtn = (ImageView) popupView.findViewById(R.id.close);
                submit = (LinearLayout) popupView.findViewById(R.id.submit);
                RelativeLayout main_back = (RelativeLayout)popupView.findViewById(R.id.main);
                main_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        popupWindow.dismiss();

                    }
                });


                submit.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){

                        // The buttons with ids radioButton, radioButton2, radioButton3 and
                        // radioButton4 map to sort keys "1" to "4"; with none checked, only a
                        // toast is shown and the popup stays open.
                        radioGroup = (RadioGroup)popupView.findViewById(R.id.radioGroup);
                        radioButton = (RadioButton)popupView.findViewById(R.id.radioButton);
                        radioButton1 = (RadioButton)popupView.findViewById(R.id.radioButton2);
                        radioButton2 = (RadioButton)popupView.findViewById(R.id.radioButton3);
                        radioButton3 = (RadioButton)popupView.findViewById(R.id.radioButton4);
                        if (radioGroup.getCheckedRadioButtonId() == radioButton.getId()){
                            sortkey = "1";
                            // The offset goes to "0" and the list is emptied before fetchStores,
                            // so the new order starts from the first page instead of being
                            // appended after the old results.
                            dataoffset = "0";
                            postlist.clear();
                            fetchStores();
                            popupWindow.dismiss();
                        }
                        else if(radioGroup.getCheckedRadioButtonId() == radioButton1.getId())
                        {
                            sortkey = "2";
                            dataoffset = "0";
                            postlist.clear();
                            fetchStores();
                            popupWindow.dismiss();
                        }
                        else if(radioGroup.getCheckedRadioButtonId() == radioButton2.getId())
                        {
                            sortkey = "3";
                            dataoffset = "0";
                            postlist.clear();
                            fetchStores();
                            popupWindow.dismiss();
                        }
                        else if(radioGroup.getCheckedRadioButtonId() == radioButton3.getId())
                        {
                            sortkey ="4";
                            dataoffset = "0";
                            postlist.clear();
                            fetchStores();
                            popupWindow.dismiss();
                        }
                        else
                        {
                            Toast.makeText(SearchListMain.this,"Please Select Any Option First",Toast.LENGTH_SHORT).show();

                        }


                    }

                });



                closePopupBtn.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){
                        popupWindow.dismiss();
                    }
                });

            }
        });



        filter = (LinearLayout) findViewById(R.id.filter);
        filter.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // inflate the layout of the popup window
                LayoutInflater inflater = (LayoutInflater)
                        getSystemService(LAYOUT_INFLATER_SERVICE);
                // Inflates the same sortpopup layout as the sort button and handles its submit the
                // same way, so a choice here also replaces sortkey and reloads from the first
                // page.
                final View popupView = inflater.inflate(R.layout.sortpopup, null);
                // create the popup window
                int width = LinearLayout.LayoutParams.MATCH_PARENT;
                int height = LinearLayout.LayoutParams.MATCH_PARENT;
                popupWindow = new PopupWindow(popupView, width, height);
                // show the popup window
                popupWindow.showAtLocation(linearLayout1, Gravity.CENTER,0,0);
                closePopupBtn = (ImageView) popupView.findViewById(R.id.close);
                submit = (LinearLayout) popupView.findViewById(R.id.submit);
                submit.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){

                        radioGroup = (RadioGroup)popupView.findViewById(R.id.radioGroup);
                        radioButton = (RadioButton)popupView.findViewById(R.id.radioButton);
                        radioButton1 = (RadioButton)popupView.findViewById(R.id.radioButton2);
                        radioButton2 = (RadioButton)popupView.findViewById(R.id.radioButton3);
                        radioButton3 = (RadioButton)popupView.findViewById(R.id.radioButton4);
                        if (radioGroup.getCheckedRadioButtonId() == radioButton.getId()){
                            sortkey = "1";
                            dataoffset = "0";
                            postlist.clear();
                            fetchStores();
                            popupWindow.dismiss();
                        }
                        else if(radioGroup.getCheckedRadioButtonId() == radioButton1.getId())
                        {
                            sortkey = "2";
                            dataoffset = "0";
                            postlist.clear();
                            fetchStores();
                            popupWindow.dismiss();
                        }
                        else if(radioGroup.getCheckedRadioButtonId() == radioButton2.getId())
                        {
                            sortkey = "3";
                            dataoffset = "0";
                            postlist.clear();
                            fetchStores();
                            popupWindow.dismiss();
                        }
                        else if(radioGroup.getCheckedRadioButtonId() == radioButton3.getId())
                        {
                            sortkey ="4";
                            dataoffset = "0";
                            postlist.clear();
                            fetchStores();
                            popupWindow.dismiss();
                        }
                        else
                        {
                            Toast.makeText(SearchListMain.this,"Please Select Any Option First",Toast.LENGTH_SHORT).show();

                        }


                    }

                });



                closePopupBtn.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){
                        popupWindow.dismiss();
                    }
                });

            }
        });
        MyRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mLayoutManager = new LinearLayoutManager(this);
        MyRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new SearchFirstAdapter(postlist);
        // The page number passed in is not used; the offset to load comes from dataoffset instead.
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextDataFromApi(page);
            }
        };

        MyRecyclerView.addOnScrollListener(scrollListener);
        MyRecyclerView.setAdapter(adapter);
        // Encoded once here and reused in every URL; sortkey, gb, marchantid and the offset are
        // concatenated without encoding.
        searchname = Uri.encode(searchname);
        searchbody = Uri.encode(searchbody);
        // First page at offset "0", sorted by the sortkey extra; without one sortkey is null and
        // the URL carries "sort=null".
        fetchStores();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.cartmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        System.err.println("item option   " + item.getItemId());
        // The search and cart items each open their activity, and every item, these included, is
        // still passed on to super.
        if (id == R.id.searchitem) {
            startActivity(new Intent(this,SearchMainActivity.class));
        }
        if (id == R.id.cartitem) {
            startActivity(new Intent(this,FinalCart.class));
        }

        return super.onOptionsItemSelected(item);
    }




    /**
     * Moves the offset forward before sending, so "0" becomes "10" and "10" becomes "20". A failed
     * request steps it back, so the next load asks for that page again.
     */
    public void loadNextDataFromApi(int page) {
        // Example: dataoffset "20" gives offset 30, stored at once, so a second scroll event
        // before the answer arrives asks for 40 rather than 30 again.
        Integer offset = Integer.parseInt(dataoffset)+10;
        dataoffset = offset.toString();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                getResources().getString(R.string.host)+"fetchhomesearch.php?tag="+searchname+"&name="+searchbody+"&data=" +offset.toString()+"&sort="+sortkey+"&email="+Uri.encode(email)+"&gb="+gb+"&marchantid="+marchantid, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("", "more data query : " + getResources().getString(R.string.host)+"fetchhomesearch.php?tag=" +searchname+"&name="+searchbody+"&data=" +offset.toString()+"&sort="+sortkey+"&email="+email+"&gb="+gb);
                        Log.d("", "Fetch Stores: " + response);
                        // The new items are appended after the existing ones; this path never
                        // clears postlist.
                        showStores(response);
                        System.err.println("adpter attached");
                        adapter.notifyDataSetChanged();
                        System.err.println("data set changed attached");

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("", "Fetch Stores Error: " + error.getMessage());
                // Step back unless a sort has reset the offset meanwhile.
                if (dataoffset.equals(offset.toString())) {
                    // Example: a failed request for 30 leaves dataoffset at "30", which is set
                    // back to "20"; had a sort reset it to "0" in between, the check fails and "0"
                    // stays.
                    dataoffset = String.valueOf(offset - 10);
                }
            }


        });
        // Adding request to request queue
        jsonObjReq.setTag(this);
        // Tagged with this activity, the same object fetchStores passes to cancelPendingRequests
        // before a reload.
        ApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }


    /**
     * Reads the "ids" array and appends one HomeItemData per entry, with every field taken as a
     * string. A missing key throws JSONException, which is only logged: items built before it stay
     * in postlist and the rest of the array is skipped. A response without "ids" adds nothing.
     */
    private void showStores(JSONObject response) {
        try {
            System.err.println("inside showstores ");
            JSONArray postobj2 = response.getJSONArray("ids");
            for(int i=0; i < postobj2.length(); i++)
            {
                JSONObject post = postobj2.getJSONObject(i);
                String id = post.getString("id");
                String title = post.getString("title");
                String desc = post.getString("desc");
                String price = post.getString("price");
                String url = post.getString("url");
                String profileurl = post.getString("profileurl");
                String dprice = post.getString("dprice");
                String datetime = post.getString("datetime");
                String cart_qty = post.getString("cart_qty");
                String post_office_name = post.getString("post_office_name");
                String city = post.getString("city");
                String pincode = post.getString("pincode");

                HomeItemData data = new HomeItemData();
                data.setId(id);
                data.setTitle(title);
                // Every item gets this same fixed name; no name is read from the JSON.
                data.setName("TueMart Has addded New item");
                data.setDesc(desc);
                data.setPrice(price);
                data.setProfileurl(profileurl);
                data.setUrl(url);
                data.setDiscountprice(dprice);
                data.setDatetime(datetime);
                data.setCartQty(cart_qty);
                data.setArea(post_office_name);
                data.setCity(city);
                data.setPincode(pincode);
                ls.put(pincode,city);
                System.err.println("data is " + i );
                postlist.add(data);


            }
            // Only prints the pincode map; nothing else reads it here.
            for(Map.Entry<String, String> m:ls.entrySet()){
                System.err.println("keys "+m.getKey()+" values "+m.getValue());
            }
        } catch (JSONException e) {
            Log.d("", "Show Stores: " + e.getMessage());

        }
    }




    /**
     * Starts a load at the current dataoffset without clearing postlist itself; callers that want
     * a fresh list clear it and reset the offset first.
     */
    private void fetchStores() {
        // resetState makes the scroll listener count pages from the start again, and the immediate
        // notify shows the list the caller has already cleared while the request is in flight.
        scrollListener.resetState();
        adapter.notifyDataSetChanged();
        // Passes this activity, the tag set on each page load, to cancelPendingRequests before the
        // new first page is requested.
        ApplicationController.getInstance().cancelPendingRequests(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                getResources().getString(R.string.host)+"fetchhomesearch.php?tag="+searchname+"&name="+searchbody+"&data=" +dataoffset+"&sort="+sortkey+"&email="+Uri.encode(email)+"&gb="+gb+"&marchantid="+marchantid, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        System.err.println(getResources().getString(R.string.host)+"fetchhomesearch.php?tag="+searchname+"&name="+searchbody+"&data=" +dataoffset+"&sort="+sortkey+"&email="+email+"&gb="+gb);
                        showStores(response);
                        MyRecyclerView.setAdapter(adapter);
                        System.err.println("adpter attached");
                        adapter.notifyDataSetChanged();
                        // With nothing in postlist after parsing, the noitem view replaces the
                        // results view; on an error, neither view changes.
                        if(postlist.size()>0)
                        {
                            noitem.setVisibility(View.GONE);
                            firstone.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            noitem.setVisibility(View.VISIBLE);
                            firstone.setVisibility(View.GONE);
                        }

                        System.err.println("data set changed fetchStores");


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("", "Fetch Stores Error: " + error.getMessage());

            }


        });
        // Adding request to request queue
        ApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

}
