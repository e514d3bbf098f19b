/*
 * Shows the stored user's saved addresses and lets them open FinalCart or add a new address.
 * onCreate wires the buttons and toolbar, reads the email from default SharedPreferences, and
 * calls fetchStores, which sends a Volley request keyed by that email. On response, showStores
 * turns each JSON element into an AddressData appended to cartDataList, the list shared with the
 * static adapter; the adapter is then attached and visibility switches between the list and the
 * empty view. The static updateaAddressID sends a separate GET through the OtpGen AsyncTask and
 * ignores its result.
 */
package com.dalvirel.tuemart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressList extends AppCompatActivity {
    /**
     * Handed by reference to the adapter in onCreate. showStores appends to it and nothing here
     * clears it, so the adapter sees new rows once notifyDataSetChanged runs.
     */
    private List<AddressData> cartDataList = new ArrayList<>();
    /**
     * Static, so it is shared across instances of this activity and reassigned on every onCreate.
     */
    static AddressMainAdapter adapter;
    private RecyclerView MyRecyclerView;
    private SharedPreferences pref;
    private RelativeLayout noitem;
    private Button newaddress,chooseadress;
    private String email,name,imgurl;
    private LinearLayoutManager mLayoutManager;
    private String flag="0";

    /**
     * Builds the GET URL from the id as passed and the URL-encoded email, then runs it on an
     * OtpGen task. The call returns at once, the response string is discarded, and a failure only
     * prints a stack trace.
     */
    public static void updateaAddressID(final String id,final String emailId) {
        OtpGen rh = new OtpGen();
        rh.execute("https://shop.example/android_application/updateaddress.php?id=" + id + "&emailid=" + Uri.encode(emailId));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.MyAppTheme);
        setContentView(R.layout.addresslist);
        // Overwrites the default "0"; getStringExtra returns null when the caller supplied no
        // flag.
        flag=getIntent().getStringExtra("flag");
        chooseadress=(Button)findViewById(R.id.choose);
        chooseadress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AddressList.this,FinalCart.class));
            }
        });

        noitem=(RelativeLayout)findViewById(R.id.noitem);
        newaddress=(Button)findViewById(R.id.addnew);
        newaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is closed before NewAddress starts, so leaving NewAddress does not
                // return to this list.
                finish();
                startActivity(new Intent(AddressList.this,NewAddress.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        // The email read here keys the request in fetchStores; when nothing is stored, the
        // defaults given below are used.
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@shop.example");
        imgurl = pref.getString("imageurl", "Guest");


        Toolbar   toolbar =(Toolbar) findViewById(R.id.toolbar);

        TextView toolTitle=(TextView) findViewById(R.id.toolbar_title);
        toolTitle.setText("Address List");
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Constant-first equals returns false instead of throwing when flag is null. With
                // no extra, flag is null, the test is true, and FinalCart is started; with flag
                // "1" the activity just closes.
                if(!"1".equals(flag)) {
                    Intent j=new Intent(AddressList.this,FinalCart.class);
                    startActivity(j);
                }
            }
        });

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        MyRecyclerView =(RecyclerView) findViewById(R.id.rv);
        mLayoutManager = new LinearLayoutManager(AddressList.this);
        MyRecyclerView.setLayoutManager(mLayoutManager);

            // The adapter gets the same list object that showStores fills, but it is attached to
            // the RecyclerView only after the first response arrives.
            adapter = new AddressMainAdapter(cartDataList);
        fetchStores();

    }
    @Override
    protected void onResume(){
        super.onResume();
    }

    /**
     * Sends a POST with no body, carrying the URL-encoded email in the query string, through the
     * app-wide queue. Volley delivers onResponse and onErrorResponse on the main thread, so the
     * views can be changed directly there.
     */
    private void fetchStores() {
        JsonObjectRequest databaseRequest = new JsonObjectRequest(Request.Method.POST,(getResources().getString(R.string.host)+ "fetchadresslist.php?id="+Uri.encode(email)), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        System.err.println(getResources().getString(R.string.host)+ "fetchadresslist.php?id="+email);
                        // Parsing has to come before setAdapter and notifyDataSetChanged so that
                        // the first layout pass already sees the appended rows.
                        showStores(obj);
                        MyRecyclerView.setAdapter(adapter);
                        System.err.println("adpter attached");
                        adapter.notifyDataSetChanged();

                        // Example: an "ids" array with two objects leaves a size of 2, which shows
                        // the list and the choose button. An empty array, or a parse failure
                        // before any row, leaves a size of 0 and shows the noitem view instead.
                        if(cartDataList.size() > 0) {
                            MyRecyclerView.setVisibility(View.VISIBLE);
                            noitem.setVisibility(View.GONE);
                            chooseadress.setVisibility(View.VISIBLE);
                        }
                        else {
                            chooseadress.setVisibility(View.GONE);
                            MyRecyclerView.setVisibility(View.GONE);
                            noitem.setVisibility(View.VISIBLE);
                        }
                                System.err.println("total countttttttttttttt " + adapter.getItemCount() + "");
                                System.err.println("data set changed fetchStores");

                    }
                }, new Response.ErrorListener() {
            // On a network or HTTP error the message is only logged, so the adapter is never
            // attached and no visibility is changed.
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling
                Log.d("", "Fetch Stores Error: " + error.getMessage());
            }
        });

        ApplicationController.getInstance().addToRequestQueue(databaseRequest);
    }

    /**
     * Reads the "ids" array and builds one AddressData per element. getString throws JSONException
     * for a missing key, which ends the whole loop: objects parsed before the bad element stay in
     * cartDataList and later ones are dropped.
     */
    private void showStores(JSONObject response) {
        try {
            System.err.println("inside showstores ");
            // Get array of addresses
            JSONArray array = response.getJSONArray("ids");

            // Parse the returned json array
            for(int i = 0; i < array.length(); i++) {
                // Get current json object
                JSONObject store = array.getJSONObject(i);

                // Read the address details
                String id =store.getString("id");
                String emailid =store.getString("emailid");
                String scity = store.getString("scity");
                String slocality = store.getString("slocality");
                String sflatno = store.getString("sflatno");
                String sstate =store.getString("sstate");
                String spin =store.getString("spin");
                String sname =store.getString("sname");
                String smobilenumber =store.getString("smobilenumber");
                String saltermobilenumber =store.getString("saltermobilenumber");
                String addresstype =store.getString("addresstype");
                String selected =store.getString("selected");
                System.err.println("id "+id);
                System.err.println("emailid "+emailid);
                System.err.println("scity "+scity);
                System.err.println("slocality "+slocality);
                System.err.println("sflatno "+sflatno);
                System.err.println("sflatno "+sstate);
                System.err.println("sfspinlatno "+spin);
                System.err.println("sname "+sname);
                System.err.println("smobilenumber "+smobilenumber);
                System.err.println("saltermobilenumber "+saltermobilenumber);
                System.err.println("addresstype "+addresstype);
                System.err.println("selected "+selected);

                // Create new address object
                AddressData add = new AddressData();

                add.setId(id);
                add.setEmailid(emailid);
                add.setScity(scity);
                add.setSlocality(slocality);
                add.setSstate(sstate);
                add.setSpin(spin);
                add.setSname(sname);
                add.setSmobilenumber(smobilenumber);
                add.setSaltermobilenumber(saltermobilenumber);
                add.setAddresstype(addresstype);
                add.setSelected(selected);
                add.setSflatno(sflatno);

                // Rows are appended in array order, so the list shows addresses in the order the
                // server returned them.
                cartDataList.add(add);
            }


        } catch (JSONException e) {
            Log.d("", "Show Stores: " + e.getMessage());
        }
    }
    /**
     * Runs one blocking GET per execute call on a background thread. There is no onPostExecute, so
     * the returned string reaches no caller.
     */
    public static class OtpGen extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... data) {
            String result = null;
            String wholeURL = data[0];
            URL url;
            HttpURLConnection conn = null;



            try {
                url = new URL(wholeURL);
                System.err.println("Address url Update"+url);

                conn = (HttpURLConnection) url.openConnection();
                // Sends an empty User-Agent header value in place of the platform default.
                conn.setRequestProperty("User-Agent", "");
                conn.setRequestMethod("GET");
                conn.connect();

                // getInputStream throws for HTTP error statuses; the exception lands in the catch,
                // and the task then returns null.
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);

                }

                // readLine strips line endings, so lines are joined with no separator: a two-line
                // body "a" and "b" comes back as "ab".
                result = sb.toString();
                reader.close();



            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on success and failure alike to release the connection; conn is null only
                // when URL parsing or openConnection failed.
                if (conn != null) conn.disconnect();
            }
            return result;
        }
    }
}
