/*
 * Lists the items the user saved for later. onCreate shows a progress dialog, builds a
 * SaveLaterAdapter over the static cartDataList, clears that list and calls fetchStores, which
 * posts the saved email to fetchsavelater.php. On reply, showStores turns each "ids" entry into a
 * CartData row with its payable amount and appends it. The adapter is then attached to the
 * RecyclerView and the dialog dismissed. On error, the dialog is dismissed and a retry toast is
 * shown. The options menu opens search or the cart.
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
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class SaveLater extends AppCompatActivity
{
    /**
     * Static, so the list and adapter outlive a single activity instance; onCreate replaces the
     * adapter and clears the list each time.
     */
    static SaveLaterAdapter adapter;
    private static ArrayList<CartData> cartDataList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private RecyclerView MyRecyclerView;
    private SharedPreferences pref;
    private String name, email, imgurl;
    /**
     * Running total of every parsed row's payable amount, reset to zero in onCreate.
     */
    private int totalamt;
    private RelativeLayout first,second;
    private ProgressDialog progressDialog;

    /**
     * Collects the uid of each row in reply order.
     */
    List<String> ls=new ArrayList<String>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.saveditemmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        System.err.println("item option   " + item.getItemId());

        // Both ids are tested separately, and any item, handled or not, still passes on to the
        // superclass.
        if (id == R.id.searchitem)
        {
            Intent i = new Intent(SaveLater.this, SearchMainActivity.class);
            startActivity(i);
        }
        if (id == R.id.cartitem)
        {

            Intent i = new Intent(SaveLater.this, FinalCart.class);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyAppTheme);
        setContentView(R.layout.savelater);
        first=(RelativeLayout)findViewById(R.id.first);
        second=(RelativeLayout)findViewById(R.id.second);
        // Shown before the request and dismissed in both the response callback and the error
        // callback.
        progressDialog=new ProgressDialog(SaveLater.this);
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        totalamt=0;
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@store.example");
        imgurl = pref.getString("imageurl", "Guest");
        System.err.println("name = " + name);
        System.err.println("email = " + email);
        System.err.println("imgurl = " + imgurl);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        mTitle.setText("Cart Details");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        MyRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mLayoutManager = new LinearLayoutManager(SaveLater.this);
        MyRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new SaveLaterAdapter(cartDataList, getApplicationContext());
        for(CartData cartData : cartDataList)
        {
            System.err.println("final cart main "+cartData.getTitle());
        }
        // Clearing before the fetch drops rows from an earlier visit, still held in the static
        // list, before the new reply's rows are appended.
        cartDataList.clear();
        fetchStores();

    }

    /**
     * Turns each "ids" entry into a CartData. A missing key or a non-integer amount throws, and
     * the catch only logs it. The loop then stops, keeping the rows already added.
     */
    private void showStores(JSONObject response)
    {
        try
        {
            System.err.println("inside showstores ");
            JSONArray data= response.getJSONArray("ids");
            for(int i=0;i<data.length();i++)
            {
                JSONObject jsonObject = data.getJSONObject(i);
                final String uid = jsonObject.getString("uid");
                ls.add(uid);
                final String id = jsonObject.getString("id");
                final String title= jsonObject.getString("title");
                final String desc= jsonObject.getString("desc");
                final String price= jsonObject.getString("price");
                final String url= jsonObject.getString("url");
                final String profileurl= jsonObject.getString("profileurl");
                final String discount_price= jsonObject.getString("dprice");
                final String datatime= jsonObject.getString("datetime");
                final String shipping_charge= jsonObject.getString("shipping_charge");
                final String qunatity= jsonObject.getString("qty");
                String cod= jsonObject.getString("cod");
                System.err.println("title "+title);
                System.err.println("price "+price);
                System.err.println("url "+url);
                System.err.println("dprice "+discount_price);
                System.err.println("shipping_charge "+shipping_charge);
                final CartData cartData = new CartData();

                cartData.setId(id);
                cartData.setTitle(title);
                cartData.setOldprice(price);
                cartData.setNewprice(discount_price);
                cartData.setQuantity(qunatity);
                cartData.setDeliveryCharges(shipping_charge);
                cartData.setProductimg(url);
                // The payable amount is the discount price times the quantity plus shipping, all
                // parsed as ints. For example, dprice "250", qty "2" and shipping "40" give
                // 250*2+40 = 540.
                cartData.setAmtpayable(""+((Integer.parseInt(discount_price)*Integer.parseInt(qunatity))+Integer.parseInt(shipping_charge)));
                cartData.setCod(cod);
                try
                {
                    // The same sum as the payable amount is added to the running total.
                    totalamt+=((Integer.parseInt(discount_price)*Integer.parseInt(qunatity))+Integer.parseInt(shipping_charge));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                System.err.println("data is ");
                // A row is added only after all its fields have parsed, so no half-filled entry
                // reaches the list.
                cartDataList.add(cartData);
            }

        }
        catch (JSONException | NumberFormatException e)
        {
            Log.d("", "Show Stores: " + e.getMessage());
        }
    }

    private void fetchStores()
    {

        // A POST with no body; the email is URL-encoded into the query string as the id.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,getResources().getString(R.string.host)+"fetchsavelater.php?id="+Uri.encode(email),null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                System.err.println(getResources().getString(R.string.host)+"fetchsavelater.php?id="+email);
                showStores(response);
                // The adapter is attached only after parsing, so the RecyclerView first appears
                // with the rows read so far, even when parsing stopped early.
                MyRecyclerView.setAdapter(adapter);
                System.err.println("adpter attached");
                progressDialog.dismiss();
                System.err.println("data set changed fetchStores");
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                Log.d("", "Fetch Stores Error: " + volleyError.getMessage());
                // On error the adapter is never attached, so the list stays empty until onCreate
                // runs again.
                progressDialog.dismiss();
                Toast.makeText(SaveLater.this, "Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }
        );
        ApplicationController.getInstance().addToRequestQueue(request);

    }
}
