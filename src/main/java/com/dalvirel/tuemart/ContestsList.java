/*
 * Lists the addresses stored for the email saved in SharedPreferences and lets the user add one or
 * go on to FinalCart. onCreate wires the buttons and toolbar, creates the static adapter over
 * cartDataList and calls fetchStores. fetchStores sends a Volley request for fetchadresslist.php.
 * Its listener calls showStores, which appends one AddressData per entry of the reply's "ids"
 * array, then attaches the adapter and shows either the list or the empty view. Selection and
 * deletion happen in AddressMainAdapter, which edits cartDataList directly.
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

public class ContestsList extends AppCompatActivity {


    private RecyclerView MyRecyclerView;
    /**
     * Shared with the adapter: showStores appends to it, and the adapter removes entries and
     * rewrites selection flags, so both always see the same entries.
     */
    private List<AddressData> cartDataList = new ArrayList<AddressData>();
    /**
     * Static, so all instances share it; each onCreate replaces it with an adapter over that
     * instance's list.
     */
    static AddressMainAdapter adapter;
    private String flag = "0";
    private String name, email, imgurl;
    private SharedPreferences pref;
    private RelativeLayout noitem;
    private Button newaddress;
    private Button chooseadress;

    /**
     * Layout Manager Object
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * Sends the chosen id and the email to updateaddress.php on a background OtpGen task, and the
     * reply is not read. Only the email goes through Uri.encode, which percent-encodes characters
     * such as '@' and '+' for the query string.
     */
    public static void updateaAddressID(String id, String email) {

        new OtpGen().execute("https://shop.example/android_application/updateaddress.php?id=" + id + "&emailid=" + Uri.encode(email));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme runs before setContentView so the inflated views take MyAppTheme; set
        // afterwards, the theme would not reach them.
        setTheme(R.style.MyAppTheme);

        setContentView(R.layout.conestslist);
        final Intent intent = getIntent();
        flag = intent.getStringExtra("flag");

        chooseadress = (Button) findViewById(R.id.choose);
        chooseadress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(ContestsList.this, FinalCart.class));
            }
        });
        noitem = (RelativeLayout) findViewById(R.id.noitem);
        newaddress = (Button) findViewById(R.id.addnew);
        newaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() does not leave onClick, so startActivity still runs; this screen closes
                // instead of staying beneath NewAddress.
                finish();
                startActivity(new Intent(ContestsList.this, NewAddress.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                );


            }
        });

        pref= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        name = pref.getString("name", "Guest");
        // With nothing saved, the list is requested for this default email.
        email = pref.getString("email", "Guest@shop.example");
        imgurl = pref.getString("imageurl", "Guest");
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView t = (TextView)findViewById(R.id.toolbar_title);
        t.setText("Address List");
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Only the exact string "1" skips FinalCart; a missing extra leaves flag null, and
                // FinalCart still opens.
                if(!"1".equals(flag)){
                    startActivity(new Intent(ContestsList.this, FinalCart.class));}


            }
        });

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        MyRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mLayoutManager = new LinearLayoutManager(this);
        MyRecyclerView.setLayoutManager(mLayoutManager);
         // Created now but attached to the RecyclerView only in the fetch response, after the list
         // has been filled.
         adapter = new AddressMainAdapter(cartDataList);
        fetchStores();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void fetchStores() {
        // A POST with no JSON body; the email travels percent-encoded in the id query parameter,
        // on the host from the R.string.host resource.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, getResources().
                getString(R.string.host) + "fetchadresslist.php?id=" + Uri.encode(email), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.err.println(getResources().
                                getString(R.string.host) + "fetchadresslist.php?id=" + email);
                        // showStores must run before setAdapter and notifyDataSetChanged so the
                        // rows are drawn from the filled list.
                        showStores(response);
                        MyRecyclerView.setAdapter(adapter);
                        System.err.println("adpter attached");
                        adapter.notifyDataSetChanged();
                        // An empty list, including one left empty by a failed parse, hides the
                        // list and the choose button and shows noitem.
                        if(cartDataList.size()>0){
                           MyRecyclerView.setVisibility(View.VISIBLE);
                           noitem.setVisibility(View.GONE);
                           chooseadress.setVisibility(View.VISIBLE);
                       }else{
                            chooseadress.setVisibility(View.GONE);
                           MyRecyclerView.setVisibility(View.GONE);
                           noitem.setVisibility(View.VISIBLE);
                       }

                        System.err.println("total countttttttttttttt "+adapter.getItemCount());
                        System.err.println("data set changed fetchStores");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only logs; the views keep the visibility set in the layout, and nothing
                        // is retried.
                        Log.d("", "Fetch Stores Error: " + error.getMessage());
                    }
                }
        );

        // The request goes onto ApplicationController's request queue; the listeners above run
        // when it completes.
        ApplicationController.getInstance().addToRequestQueue(req);
    }

    //Parsing Json Objects
    private void showStores(JSONObject jsonObject) {
        try {
            String id;
            String emailid;
            String scity;
            String slocality;
            String sflatno;
            String sstate;
            String spin;
            String sname;
            String smobilenumber;
            String saltermobilenumber;
            String addresstype;
            String selected;

            System.err.println("inside showstores ");

            // Without an "ids" array, getJSONArray throws and nothing is added.
            JSONArray jsonArray = jsonObject.getJSONArray("ids");

            // Each entry needs all twelve keys. A missing key throws JSONException, which ends the
            // loop, so earlier entries stay and later ones are dropped. Entries are appended to
            // whatever the list already holds.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                id = obj.getString("id");
                emailid = obj.getString("emailid");
                scity = obj.getString("scity");
                slocality = obj.getString("slocality");
                sflatno = obj.getString("sflatno");
                sstate = obj.getString("sstate");
                spin = obj.getString("spin");
                sname = obj.getString("sname");
                smobilenumber = obj.getString("smobilenumber");
                saltermobilenumber = obj.getString("saltermobilenumber");
                addresstype = obj.getString("addresstype");
                // Kept as text; the adapter treats only "1" as the chosen address.
                selected = obj.getString("selected");
                System.err.println("id " + id);
                System.err.println("emailid " + emailid);
                System.err.println("scity " + scity);
                System.err.println("slocality " + slocality);
                System.err.println("sflatno " + sflatno);
                System.err.println("sflatno " + sstate);
                System.err.println("sfspinlatno " + spin);
                System.err.println("sname " + sname);
                System.err.println("smobilenumber " + smobilenumber);
                System.err.println("saltermobilenumber " + saltermobilenumber);
                System.err.println("addresstype " + addresstype);
                System.err.println("selected " + selected);
                AddressData adata = new AddressData();

                adata.setId(id);
                adata.setEmailid(emailid);
                adata.setScity(scity);
                adata.setSlocality(slocality);
                adata.setSstate(sstate);
                adata.setSpin(spin);
                adata.setSname(sname);
                adata.setSmobilenumber(smobilenumber);
                adata.setSaltermobilenumber(saltermobilenumber);
                adata.setAddresstype(addresstype);
                adata.setSelected(selected);
                adata.setSflatno(sflatno);
                cartDataList.add(adata);

            }
        } catch (JSONException e) {
            Log.d("", "Show Stores: " + e.getMessage());
        }
    }

    /**
     * A static nested task, so it holds no reference to an activity instance; callers pass a full
     * URL.
     */
    public static class OtpGen extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                System.err.println("Address url Update" + url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Replaces the default User-Agent header with an empty one.
                connection.setRequestProperty("User-Agent", "");
                connection.setRequestMethod("GET");
                connection.connect();

                // Read the output from the server
                InputStream stream = connection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                StringBuilder builder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Line breaks are dropped, so a body of "a\nb" comes back as "ab".
                    builder.append(line);
                }

                String otpString = builder.toString();
                reader.close();
                connection.disconnect();

                return otpString;


            } catch (Exception e) {
                // Any failure is printed, and the task returns null.
                e.printStackTrace();
            }
            return null;
        }

    }//end async task

}
