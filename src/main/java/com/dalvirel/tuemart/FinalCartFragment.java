/*
 * Shows the checkout cart: it loads the user's cart items and delivery address from the server
 * with two Volley POST requests keyed by the stored email, lists the items, sums the payable total
 * and hands the order details to PaymentMode. onCreateView wires the buttons and creates the
 * adapter over the still-empty cartDataList, then fires fetchStores and fetchStoresAddress, whose
 * responses fill the list and the address views asynchronously. The static finalprice, first and
 * second fields let FinalCartFragmentAdapter change the total and switch to the empty view through
 * UpdateTextViewData and updateItemList. Those fields hold the views from the latest onCreateView
 * call.
 */
package com.dalvirel.tuemart;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class FinalCartFragment extends Fragment{

    private RecyclerView MyRecyclerView;
    private LinearLayout linear1,noaddress;
    private Button new_addr, contiunenext, change_addr;
    /**
     * Reassigned on every onCreateView; it wraps cartDataList itself, so items added later appear
     * after notifyDataSetChanged.
     */
    static FinalCartFragmentAdapter adapter;
    /**
     * Passed to the adapter as the same list object, so the adapter's remove, save-for-later and
     * quantity handlers change these CartData entries in place.
     */
    private List<CartData> cartDataList = new ArrayList<>();
    private TextView username;
    private LinearLayoutManager mLayoutManager;
    private Activity activity;
    private TextView address1, address2;
    private LinearLayout hometab;
    /**
     * Static so updateItemList can toggle them without an instance: first is shown when the cart
     * has items, second when it is empty.
     */
    private static RelativeLayout first,second;
    private SharedPreferences pref;
    private String imgurl, name1, email, mobileNumber;
    /**
     * Running sum of dprice * qty + shipping_charge over the parsed items; reset to 0 in
     * onCreateView before fetching.
     */
    private int totalamt;
    /**
     * Static target of UpdateTextViewData; its text is parsed as a double when continuing to
     * payment, so it must hold a number.
     */
    private static TextView finalprice;
    private SwipeRefreshLayout sr_layout;
    /**
     * The uid of each cart entry from the cart response, in order; passed to PaymentMode as a
     * serialized list.
     */
    List<String> ls= new ArrayList<>();
    /**
     * Cash-on-delivery flag sent to PaymentMode; recomputed on every continue click.
     */
    private String cod ="yes";

    @Override
    public void onResume() {
        // Hides the action bar while this screen is showing; onStop shows it again.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.finalcartfragment, container, false);
        activity = getActivity();
        sr_layout = (SwipeRefreshLayout) view.findViewById(R.id.sr_layout);
        sr_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing swaps a fresh instance into R.id.frame, which reruns onCreateView and
                // both requests rather than reloading this instance's data.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame, new  FinalCartFragment()).commit();
            }
        });

        linear1 = (LinearLayout) view.findViewById(R.id.linear1);
        noaddress = (LinearLayout) view.findViewById(R.id.noaddress);

        new_addr = (Button) view.findViewById(R.id.new_addr);
        new_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addr = new Intent(getActivity(),AddressList.class);
                // CLEAR_TOP with NEW_TASK brings AddressList forward and clears activities above
                // an existing instance; change_addr starts it the same way.
                startActivity(addr.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        first = (RelativeLayout) view.findViewById(R.id.first);
        second = (RelativeLayout) view.findViewById(R.id.second);
        // Back to Store Tab
        hometab = (LinearLayout) view.findViewById(R.id.hometab);
        hometab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(getActivity(), MainActivity.class);
                startActivity(home);
            }
        });

        //change address
        address1 = (TextView) view.findViewById(R.id.address1);
        address2 = (TextView) view.findViewById(R.id.address2);
        contiunenext = (Button) view.findViewById(R.id.contiunenext);
        contiunenext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment needs at least one cart item and an address; the address check comes
                // later, after the intent is built.
                if(cartDataList.size() > 0){
                    Intent home = new Intent(getActivity(), PaymentMode.class);
                    home.putExtra("email",email);
                    home.putExtra("name",name1);
                    // The amount is read back from the displayed total, so it includes quantity
                    // changes made through the adapter; e.g. the text "400" becomes 400.0.
                    home.putExtra("amount", Double.parseDouble(finalprice.getText().toString()));
                    home.putExtra("phone",mobileNumber);

                    // The order id is the current time formatted as day, month, year, hour, minute
                    // and second; removing the spaces leaves a 14-digit string.
                    Date dt = Calendar.getInstance().getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy HH mm ss");
                    String formattedDate = sdf.format(dt);
                    System.err.println("formattedDate " + formattedDate);

                    String str = formattedDate.replaceAll("\\s+", "");

                    System.err.println("formattedDate formattedDate " + str);
                    home.putExtra("id",str);
                    Bundle bundle = new Bundle();
                    // ls is created as an ArrayList, so the cast to Serializable holds.
                    bundle.putSerializable("ARRAYLIST", (Serializable)ls);
                    home.putExtra("BUNDLE",bundle);

                    // Reset first so an earlier click's result does not carry over; any item whose
                    // cod value equals Config.PREPAID turns the whole order to "no". A non-numeric
                    // cod throws NumberFormatException here.
                    cod = "yes";
                    for(CartData cartData : cartDataList){
                        if (Integer.parseInt(cartData.getCod()) == Config.PREPAID){
                            cod = "no";
                        }
                    }

                    home.putExtra("cod",cod);
                    System.err.println("hello vsisible"+noaddress.getVisibility());

                    // This code makes noaddress visible only in showStoresAddress, when the
                    // address array is empty.
                    if(noaddress.getVisibility() == View.VISIBLE){
                        Toast.makeText(getActivity(),"Please Select Or Add Address",Toast.LENGTH_SHORT).show();
                    }else {
                        startActivity(home);
                    }
                }else{
                    Toast.makeText(getActivity(),"Please Add Item to Cart First",Toast.LENGTH_SHORT).show();
                }
            }
        });

        finalprice = (TextView) view.findViewById(R.id.finalprice1);

        change_addr = (Button) view.findViewById(R.id.change_addr);
        change_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addr = new Intent(getActivity(),AddressList.class);
                startActivity(addr.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        username = (TextView) view.findViewById(R.id.username);

        totalamt = 0;

        // load user details
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The defaults apply when nothing is stored; email keys both server requests, so it must
        // be loaded before fetchStores and fetchStoresAddress run.
        name1 = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@shop.example");
        imgurl = pref.getString("imageurl", "Guest");
        System.err.println("name = "+name1);
        System.err.println("email = "+email);
        System.err.println("imgurl = "+imgurl);

        MyRecyclerView = (RecyclerView) view.findViewById(R.id.rv);
        mLayoutManager = new LinearLayoutManager(getActivity());
        MyRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter holds the same list that showStores fills, so no new adapter is needed once
        // the response arrives.
        adapter = new FinalCartFragmentAdapter(cartDataList, getActivity());

        // Clearing the list the adapter shares starts from an empty cart, so the loop below prints
        // nothing.
        cartDataList.clear();

        for (CartData cartData : cartDataList) {
            System.err.print("cartdata " + cartData.getTitle());
        }

        // The two requests run independently and may finish in either order; each response only
        // touches its own views.
        fetchStores();
        fetchStoresAddress();

        return view;
    }

    /**
     * Parses the ids array of the cart response into CartData entries, appending each to
     * cartDataList and its uid to ls, and updates the shown total after each item. Each entry's
     * payable amount is dprice * qty + shipping_charge, e.g. 120 * 2 + 40 = 280.
     */
    private void showStores(JSONObject response){
        try {

            System.err.println("inside showstores ");
            JSONArray postsarray = response.getJSONArray("ids");
            for (int i = 0; i < postsarray.length(); i++) {

                JSONObject post = postsarray.getJSONObject(i);

                String uid = post.getString("uid");
                // The uid is recorded before the other fields are read, so a JSONException on a
                // later field leaves this uid in ls without a matching cart entry.
                ls.add(uid);
                String id = post.getString("id");
                String title = post.getString("title");
                String desc = post.getString("desc");
                String price = post.getString("price");
                String url = post.getString("url");
                String profileurl = post.getString("profileurl");
                String dprice = post.getString("dprice");
                String datetime = post.getString("datetime");
                String shipping_charge = post.getString("shipping_charge");
                String qty = post.getString("qty");
                String cod = post.getString("cod");

                System.err.println("title " + title);
                System.err.println("price " + price);
                System.err.println("url " + url);
                System.err.println("dprice " + dprice);
                System.err.println("shipping_charge " + shipping_charge);


                // set the data to display
                CartData wallData = new CartData();
                wallData.setId(id);
                wallData.setTitle(title);
                wallData.setOldprice(price);
                wallData.setNewprice(dprice);
                wallData.setQuantity(qty);
                wallData.setDeliveryCharges(shipping_charge);

                wallData.setProductimg(url);
                // A non-numeric dprice, qty or shipping_charge throws here and reaches the outer
                // catch, which stops processing the remaining items.
                String add = String.valueOf(Integer.parseInt(dprice) * Integer.parseInt(qty) + Integer.parseInt(shipping_charge));

                wallData.setAmtpayable(add);
                wallData.setCod(cod);

                try {
                    totalamt +=Integer.parseInt(dprice)*Integer.parseInt(qty)+Integer.parseInt(shipping_charge);

                } catch(Exception e){
                    e.printStackTrace();
                }

                System.err.println("data is ");
                cartDataList.add(wallData);
                // Written on each iteration, so the last write holds the sum of all parsed items.
                finalprice.setText(""+totalamt);

            }

        }catch (JSONException | NumberFormatException ex){
            Log.d("", "Show Stores: "+ex.getMessage());
        }
    }

    /**
     * Called by the adapter with the recomputed cart total; writes to the static view from the
     * latest onCreateView.
     */
    public static void UpdateTextViewData(String pricetobeamount){

        finalprice.setText(pricetobeamount);
    }
    /**
     * Called by the adapter once the last item is removed or saved for later, switching from the
     * item list to the empty view.
     */
    public static void updateItemList(){
        first.setVisibility(View.GONE);
        second.setVisibility(View.VISIBLE);
    }

    private void fetchStores(){
        // The email is URL-encoded into the query string; the request body is null.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, activity.getResources().getString(R.string.host)+"fetchhomecart.php?id="+Uri.encode(email),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.err.println(activity.getResources().getString(R.string.host)+"fetchhomecart.php?id="+email);
                        showStores(response);
                        // The adapter is attached only after the response has filled the list.
                        MyRecyclerView.setAdapter(adapter);
                        System.err.println("adpter attached");
                        // first is shown when at least one item was parsed, otherwise second.
                        if(cartDataList.size() > 0) {
                            first.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();

                        }else{

                            second.setVisibility(View.VISIBLE);
                        }
                        System.err.println("data set changed fetchStores");

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only a log line is written; the list, total and both layouts
                        // stay as inflated.
                        Log.d("", "Fetch Stores Error: "+error.getMessage());
                    }
                }
        );
        ApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void fetchStoresAddress(){
        // Same pattern as fetchStores, but fetches the saved addresses keyed by emailid.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, activity.getResources().getString(R.string.host)+"fetchaddress.php?emailid="+Uri.encode(email),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.err.println(activity.getResources().getString(R.string.host)+"fetchaddress.php?emailid="+email);
                        showStoresAddress(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("", "Fetch Stores Error: "+error.getMessage());
                    }
                }
        );
        ApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Shows the saved address: each entry in ids overwrites the name, phone and address views, so
     * with several addresses the last one is displayed; e.g. two entries leave the second entry's
     * sname and smobilenumber. An empty array shows noaddress instead. mobileNumber is set only
     * here, so it stays null until this response arrives, and PaymentMode receives that value.
     */
    private void showStoresAddress(JSONObject response){
        try {

            System.err.println("inside address " + response);
            JSONArray postsarray = response.getJSONArray("ids");
            if (postsarray.length() > 0) {
                linear1.setVisibility(View.VISIBLE);
                for (int i = 0; i < postsarray.length(); i++) {

                    JSONObject post = postsarray.getJSONObject(i);

                    String id = post.getString("id");
                    String emailid = post.getString("emailid");
                    String scity = post.getString("scity");
                    String slocality = post.getString("slocality");
                    String sflatno = post.getString("sflatno");
                    String sstate = post.getString("sstate");
                    String spin = post.getString("spin");
                    String sname = post.getString("sname");
                    String smobilenumber = post.getString("smobilenumber");
                    String saltermobilenumber = post.getString("saltermobilenumber");
                    String addresstype = post.getString("addresstype");
                    String datetime = post.getString("datetime");

                    mobileNumber = smobilenumber;
                    username.setText(sname);
                    // The first line reads flat, locality, city and the second state, pin, each
                    // separated by commas.
                    address1.setText(sflatno + "," + slocality + "," + scity);
                    address2.setText(sstate + "," + spin);
                }
            }else {
                noaddress.setVisibility(View.VISIBLE);
            }
        }catch (JSONException ex){
            Log.d("", "Show Stores: "+ex.getMessage());
        }
    }


}
