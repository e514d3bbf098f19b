/*
 * Shows the checkout cart. onCreate wires the views, clears the shared static item list, and sends
 * two Volley POST requests keyed by the stored email: one for cart items and one for saved
 * addresses. showStores turns the item JSON into CartData rows and a running total in finalprice,
 * and showStoresAddress fills the delivery-address block or shows the no-address layout. The
 * static list, total view and empty/non-empty panels are shared with FinalCartAdapter, which edits
 * them through the static helpers as the user changes quantities or removes items. The continue
 * button passes amount, contact details, an order id and a cash-on-delivery flag to PaymentMode.
 */
package com.dalvirel.tuemart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinalCart extends AppCompatActivity {
    private RecyclerView MyRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Static, so it outlives a single activity instance, and it is the very list object handed to
     * FinalCartAdapter; removals made there show up here too.
     */
    static private ArrayList<CartData> cartDataList = new ArrayList<>();
    private String name, email, imgurl, mobileNumber;
    static FinalCartAdapter adapter;
    private SharedPreferences pref;
    /**
     * Sum over fetched items of dprice × qty + shipping_charge, rebuilt from zero in each
     * onCreate.
     */
    private int totalamt;
    /**
     * Static so the adapter's static callbacks can rewrite it; they always point at the views
     * assigned by the latest onCreate.
     */
    static private TextView finalprice;
    /**
     * first holds the cart when it has items and second is shown when it is empty; fetchStores and
     * updateItemList switch between them.
     */
    static private RelativeLayout first;
    static private RelativeLayout second;
    private LinearLayout hometab, linear1, noaddress;
    private TextView username, address1, address2;
    private Button contiunenext, new_addr, change_addr;
    private ProgressDialog progressDialog;
    /**
     * Sent to PaymentMode as "yes" unless some cart item is marked prepaid.
     */
    private String cod = "yes";
    /**
     * uid of each fetched cart row, in response order, passed to PaymentMode as a serialized list
     * inside a Bundle.
     */
    List<String> ls = new ArrayList<String>();
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.finalcartmenu, menu);
        return true;

    }

    /**
     * The chosen activity is started and the event still goes to super, so the return value is
     * whatever the base class gives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        System.err.println("item option   " + item.getItemId());
        // Item ids come from the finalcartmenu resource inflated in onCreateOptionsMenu.
        if (id == R.id.searchitem) {
            Intent myIntent = new Intent(FinalCart.this,
                    SearchMainActivity.class);

            startActivity(myIntent);


        }
        if (id == R.id.cartitem) {
            startActivity(new Intent(FinalCart.this, SaveLater.class));

        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedIntentState) {
        super.onCreate(savedIntentState);
        setTheme(R.style.MyAppTheme);
        setContentView(R.layout.finalcart);
        // Closed when the cart request answers, on success or error; the address request never
        // closes it.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        progressDialog.show();

        linear1 = (LinearLayout) findViewById(R.id.linear1);

        noaddress = (LinearLayout) findViewById(R.id.noaddress);

        new_addr = (Button) findViewById(R.id.new_addr);
        new_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs before the start so this cart screen is not left under the address
                // list; CLEAR_TOP clears anything above an AddressList already in the task.
                finish();
                startActivity(new Intent(FinalCart.this,AddressList.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));


            }
        });

        first = (RelativeLayout) findViewById(R.id.first);
        second = (RelativeLayout) findViewById(R.id.second);
        hometab = (LinearLayout) findViewById(R.id.hometab);

        hometab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(FinalCart.this, MainActivity.class));


            }
        });
        address1 = (TextView) findViewById(R.id.address1);
        address2 = (TextView) findViewById(R.id.address2);


        contiunenext = (Button) findViewById(R.id.contiunenext);
        contiunenext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty list blocks checkout with a toast, whatever the address state.
                if (cartDataList.size() > 0) {

                    Intent intent = new Intent(FinalCart.this, PaymentMode.class);
                    intent.putExtra("email", email);
                    intent.putExtra("name", name);
                    // The total text is always written as a whole number by this class or the
                    // adapter, so parseDouble reads e.g. "540" as 540.0.
                    intent.putExtra("amount", Double.parseDouble(finalprice.getText().toString()));
                    intent.putExtra("phone", mobileNumber);
                    Date currentTime = Calendar.getInstance().getTime();
                    // The pattern yields day, month, year, hour, minute and second separated by
                    // spaces; stripping the whitespace leaves a 14-digit order id that is distinct
                    // only to the second.
                    String formattedDate = new SimpleDateFormat("dd MM yyyy HH mm ss").format(currentTime);
                    System.err.println("formattedDate " + formattedDate);
                    formattedDate = formattedDate.replaceAll("\\s+", "");
                    System.err.println("formattedDate formattedDate " + formattedDate);
                    intent.putExtra("id", formattedDate);
                    Bundle the_bundle = new Bundle();
                    the_bundle.putSerializable("ARRAYLIST", (Serializable)ls);
                    intent.putExtra("BUNDLE",  the_bundle);
                    // Reset on each click so an earlier result does not stick; any one item whose
                    // cod equals Config.PREPAID turns the whole order to "no".
                    cod="yes";
                    for (CartData getData : cartDataList) {
                        System.err.println("++++++++++++++++++++++++++++");

                        System.err.println(""+getData.getId());
                        System.err.println(""+getData.getNewprice());
                        System.err.println(""+getData.getOldprice());
                        System.err.println(""+getData.getTitle());
                        System.err.println(""+getData.getCod());

                        System.err.println("++++++++++++++++++++++++++++");


                        if(Integer.parseInt(getData.getCod())==Config.PREPAID){
                           cod="no";
                        }


                    }
                    intent.putExtra("cod", cod);

                    System.err.println("hello vsisible"+noaddress.getVisibility());
                    // noaddress is made visible only when the address request returns an empty
                    // list; while it shows, checkout stops with a toast instead of opening
                    // PaymentMode.
                    if(noaddress.getVisibility()==View.VISIBLE){
                        Toast.makeText(FinalCart.this,"Please Select Or Add Address",Toast.LENGTH_SHORT).show();
                    }else{
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(FinalCart.this, "Please Add Item to Cart First", Toast.LENGTH_SHORT).show();

                }

            }
        });
        finalprice = (TextView) findViewById(R.id.finalprice1);

        change_addr = (Button) findViewById(R.id.change_addr);
        change_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                startActivity(new Intent(FinalCart.this,AddressList.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));


            }
        });
        username = (TextView) findViewById(R.id.username);

        // Reset before fetching because showStores adds onto it.
        totalamt = 0;


        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The defaults apply when nothing is stored; email is the key for both server requests.
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@store.example");
        imgurl = pref.getString("imageurl", "Guest");
        System.err.println("name = " + name);
        System.err.println("email = " + email);
        System.err.println("imgurl = " + imgurl);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("Cart Details");

        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar navigation icon behaves like the back button.
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        MyRecyclerView = (RecyclerView) findViewById(R.id.rv);

        mLayoutManager = new LinearLayoutManager(this);
        MyRecyclerView.setLayoutManager(mLayoutManager);



        // The adapter wraps cartDataList itself, so clearing and refilling the list below is what
        // it displays once fetchStores attaches it.
        adapter = new FinalCartAdapter(cartDataList, getApplicationContext());
        for (CartData getData : cartDataList) {
            System.err.println("final cart main " + getData.getTitle());

        }
        // The static list can still hold rows from an earlier visit; clearing before the fetch
        // keeps them from being shown and totalled twice.
        cartDataList.clear();
        fetchStores();
        fetchStoresAddress();

    }


    /**
     * Reads the "ids" array, and each row becomes a CartData whose payable is dprice × qty +
     * shipping_charge (e.g. 250 × 2 + 40 = 540). The same amount is added to totalamt. desc,
     * profileurl and datetime are read but not kept, so a row missing one of them still throws. A
     * JSON or number error ends the loop and keeps the rows already added and the total shown so
     * far.
     */
    private void showStores(JSONObject response) {
        try {
            System.err.println("inside showstores ");
            JSONArray postArray = response.getJSONArray("ids");
            for (int i = 0; i < postArray.length(); i++) {
                JSONObject post = postArray.getJSONObject(i);

                String uid = post.getString("uid");
                // Recorded before the other fields are read, so a row that fails later still has
                // its uid in ls.
                ls.add(uid);
                String proid = post.getString("id");
                String title = post.getString("title");
                post.getString("desc");
                String oldprice = post.getString("price");
                String img_url = post.getString("url");
                post.getString("profileurl");
                String newprice = post.getString("dprice");
                post.getString("datetime");
                String shipping_charge = post.getString("shipping_charge");
                String qty = post.getString("qty");
                String cod = post.getString("cod");
                System.err.println("title " + title);
                System.err.println("price " + oldprice);
                System.err.println("url " + img_url);
                System.err.println("dprice " + newprice);
                System.err.println("shipping_charge " + shipping_charge);

                CartData getData = new CartData();
                getData.setId(proid);
                getData.setTitle(title);
                getData.setOldprice(oldprice);
                getData.setNewprice(newprice);
                getData.setQuantity(qty);
                getData.setDeliveryCharges(shipping_charge);
                getData.setProductimg(img_url);
                getData.setAmtpayable("" + ((Integer.parseInt(newprice) * Integer.parseInt(qty)) + Integer.parseInt(shipping_charge)));
                getData.setCod(cod);
                try {
                    totalamt = totalamt + (Integer.parseInt(newprice) * Integer.parseInt(qty)) + Integer.parseInt(shipping_charge);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.err.println("data is ");

                cartDataList.add(getData);
                // Written after every row so the view shows the running total even if a later row
                // aborts parsing.
                finalprice.setText("" + totalamt);

            }


        } catch (JSONException | NumberFormatException e) {
            Log.d("", "Show Stores: " + e.getMessage());
        }

    }

    /**
     * Static entry point for the adapter; it writes to the total view of the latest FinalCart.
     */
    public static void UpdateTextViewData(String data) {
        finalprice.setText(data);
    }

    /**
     * Removes by index from the shared list the adapter displays; the adapter is not notified
     * here.
     */
    public static void RemoveData(int a) {
        cartDataList.remove(a);
    }

    /**
     * Swaps to the empty-cart panel; the adapter calls it once its list becomes empty.
     */
    public static void updateItemList() {
        first.setVisibility(View.GONE);
        second.setVisibility(View.VISIBLE);

    }

    /**
     * POST with no body; the email is URL-encoded into the id query parameter.
     */
    private void fetchStores() {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, getResources().getString(R.string.host)+"fetchhomecart.php?id="+Uri.encode(email), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.err.println(getResources().getString(R.string.host)+"fetchhomecart.php?id="+email);
                        showStores(response);
                        // The adapter is attached only after showStores has filled the list, and
                        // the first or second panel is then revealed depending on whether any row
                        // parsed.
                        MyRecyclerView.setAdapter(adapter);
                        System.err.println("adpter attached");
                        progressDialog.dismiss();
                        if (cartDataList.size() > 0) {
                            first.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();

                        } else {
                            second.setVisibility(View.VISIBLE);
                        }
                        System.err.println("data set changed fetchStores");
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("", "Fetch Stores Error: " + error.getMessage());
                // On failure the dialog still closes, and neither panel is made visible by this
                // code.
                progressDialog.dismiss();
                Toast.makeText(FinalCart.this, "Please Try Again", Toast.LENGTH_SHORT).show();
            }
        });

        ApplicationController.getInstance().addToRequestQueue(req);
    }

    /**
     * Same shape as fetchStores but against fetchaddress.php; an error is only logged and leaves
     * the address views as laid out.
     */
    private void fetchStoresAddress() {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, getResources().getString(R.string.host)+"fetchaddress.php?emailid="+Uri.encode(email),null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.err.println(getResources().getString(R.string.host)+"fetchaddress.php?emailid="+email);
                        showStoresAddress(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("", "Fetch Stores Error: " + error.getMessage());
            }
        });

        ApplicationController.getInstance().addToRequestQueue(req);
    }

    /**
     * Every address row overwrites the same name, address lines and mobileNumber, so the last row
     * in "ids" is the one shown and the one sent to PaymentMode. An empty array shows noaddress
     * instead, and a missing "ids" key throws before either layout changes.
     */
    private void showStoresAddress(JSONObject response) {
        try {

            System.err.println("inside address "+response);
            JSONArray postArray = response.getJSONArray("ids");
if(postArray!=null&&postArray.length()>0){
    linear1.setVisibility(View.VISIBLE);

    for (int i = 0; i < postArray.length(); i++) {

        JSONObject post = postArray.getJSONObject(i);

        post.getString("id");
        post.getString("emailid");
        String scity = post.getString("scity");
        String slocality = post.getString("slocality");
        String sflatno = post.getString("sflatno");
        String sstate = post.getString("sstate");
        String spin = post.getString("spin");
        String sname = post.getString("sname");
        String smobilenumber = post.getString("smobilenumber");
        post.getString("saltermobilenumber");
        post.getString("addresstype");
        post.getString("datetime");

        mobileNumber=smobilenumber;


        username.setText(sname);

        // Parts are comma-joined with no spaces: flat, locality and city on the first line, state
        // and pin on the second.
        address1.setText(sflatno + "," + slocality + "," + scity);
        address2.setText(sstate + "," + spin);


    }


}else{
    noaddress.setVisibility(View.VISIBLE);
}



        } catch (JSONException e) {
            Log.d("", "Show Stores: " + e.getMessage());
        }

    }




}
