/*
 * Shows the order success screen with the user's shipping address. onCreate reads name, email and
 * image URL from the default shared preferences, wires the two buttons, then calls
 * fetchStoresAddress, which posts the email to the server and passes the reply to
 * showStoresAddress to fill the address views.
 */
package com.dalvirel.tuemart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuccessActivity extends AppCompatActivity {
    private TextView username,address1,address2,mobilenumber1;
    private Button viewdetails,homebtn;
    private SharedPreferences pref;
    /**
     * Values read from preferences in onCreate; mobileNumber is set from the address reply.
     */
    private String name,email,imgurl,mobileNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setting the theme before super.onCreate and setContentView makes it apply to the views
        // inflated here.
        setTheme(R.style.MyAppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionsuccess);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        name = pref.getString("name", "Guest");
        // Without a stored email this default is the value sent in the address request.
        email = pref.getString("email", "guest@store.example");
        imgurl = pref.getString("imageurl", "Guest");
        System.err.println("name = "+name);
        System.err.println("email = "+email);
        System.err.println("imgurl = "+imgurl);
        username=(TextView)findViewById(R.id.username);
        address1=(TextView)findViewById(R.id.address1);
        address2=(TextView)findViewById(R.id.address2);
        mobilenumber1=(TextView)findViewById(R.id.mobilenumber1);
        viewdetails=(Button)findViewById(R.id.viewdetails);
        viewdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished, so going back from the order list returns to this
                // screen.
                startActivity(new Intent(SuccessActivity.this, OrderListMain.class));
            }
        });
        homebtn=(Button)findViewById(R.id.homebtn);
        homebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SuccessActivity.this, MainActivity.class));
            }
        });


        fetchStoresAddress();
    }
    private void fetchStoresAddress() {

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                getResources().getString(R.string.host) + "fetchaddress.php?emailid="+Uri.encode(email), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // This log line prints the email without encoding, unlike the request URL.
                        System.err.println(getResources().getString(R.string.host) + "fetchaddress.php?emailid="+email);
                        showStoresAddress(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged, so the address views keep their layout content.
                Log.d("", "Fetch Stores Error: " + error.getMessage());
            }
        });
        // The request is sent through the app-wide queue held by ApplicationController.
        ApplicationController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /*
     * Shows the shipping address entries from the response
     */
    private void showStoresAddress(JSONObject response) {
        try {
            System.err.println("inside address "+response);
            JSONArray response_array = response.getJSONArray("ids");

            // Each entry overwrites the same views, so with several addresses the last entry in
            // "ids" is what stays on screen.
            for (int i = 0; i < response_array.length(); i++) {

                JSONObject object = response_array.getJSONObject(i);
                // Discarded reads still need their keys: getString throws for a missing one, which
                // stops the loop and leaves the views showing the last fully parsed entry.
                object.getString("id");
                object.getString("emailid");
                String scity = object.getString("scity");
                String slocality = object.getString("slocality");
                String sflatno = object.getString("sflatno");
                String sstate = object.getString("sstate");
                String spin = object.getString("spin");
                String sname = object.getString("sname");
                String smobilenumber= object.getString("smobilenumber");
                object.getString("saltermobilenumber");
                object.getString("addresstype");
                object.getString("datetime");
                mobileNumber= smobilenumber;
                username.setText(sname);
                // Joins the parts with commas and no spaces, e.g. flat "4B", locality "Main St",
                // city "Springfield" gives "4B,Main St,Springfield".
                address1.setText(sflatno+","+slocality+","+scity);
                address2.setText(sstate+","+spin);
                mobilenumber1.setText(smobilenumber);
            }
        } catch (JSONException e) {
            Log.d("", "Show Stores: " + e.getMessage());
        }

    }

}
