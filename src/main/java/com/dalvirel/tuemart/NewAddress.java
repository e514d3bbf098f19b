/*
 * Collects a delivery address from a form and sends it as query parameters of a GET request to a
 * server script. It then returns to the address list once the server answers. onCreate reads the
 * stored email from default shared preferences. The save button's listener gathers the eight text
 * fields and the type chosen in the radio group, then hands them to the inner submitter. The
 * submitter builds the URL from string resources and starts an AsyncTask that shows a progress
 * dialog and reads the reply off the main thread. Back on the main thread, it either reports
 * failure or shows the reply and opens AddressList.
 */
package com.dalvirel.tuemart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class NewAddress extends AppCompatActivity {
    private SharedPreferences pref;
    private Button savebtn;
    private String email;
    private String imgurl;
    private String name;
    /**
     * Sent as is when neither radio button has been checked; the radio group listener overwrites
     * it with "Home" or "office".
     */
    private String addresstype="Not Selected";
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyAppTheme);
        setContentView(R.layout.selectaddress);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textview=(TextView) findViewById(R.id.toolbar_title);
        textview.setText("New Address");
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.name = pref.getString("name", "Guest");
        // The email, not the display name, is what the save request sends as userpid; it falls
        // back to a placeholder address when nothing is stored.
        this.email = pref.getString("email", "Guest@shopapp.example");
        this.imgurl = pref.getString("imageurl", "Guest");
        this.savebtn = (Button) findViewById(R.id.save);

        this.savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are looked up and read at click time, so whatever is typed when save is
                // pressed is what gets sent; empty fields go out as empty strings.
                EditText city = (EditText) NewAddress.this.findViewById(R.id.city);
                EditText locality = (EditText) NewAddress.this.findViewById(R.id.locality);
                EditText flatno = (EditText) NewAddress.this.findViewById(R.id.flatno);
                EditText state = (EditText) NewAddress.this.findViewById(R.id.state);
                EditText pin = (EditText) NewAddress.this.findViewById(R.id.pin);
                EditText name = (EditText) NewAddress.this.findViewById(R.id.name);
                EditText mobilenumber = (EditText) NewAddress.this.findViewById(R.id.mobilenumber);
                EditText altermobilenumber = (EditText) NewAddress.this.findViewById(R.id.altermobilenumber);
                String scity = city.getText().toString();
                String slocality = locality.getText().toString();
                String sflatno = flatno.getText().toString();
                String sstate = state.getText().toString();
                String spin = pin.getText().toString();
                String sname = name.getText().toString();
                String smobilenumber = mobilenumber.getText().toString();
                String saltermobilenumber = altermobilenumber.getText().toString();
                System.err.println("scity " + scity);
                System.err.println("slocality " + slocality);
                System.err.println("sflatno " + sflatno);
                System.err.println("sstate " + sstate);
                System.err.println("spin " + spin);
                System.err.println("sname " + sname);
                System.err.println("smobilenumber " + smobilenumber);
                System.err.println("saltermobilenumber " + saltermobilenumber);
                System.err.println("addresstype " + NewAddress.this.addresstype);
                // Keys here become query parameter names on the server URL; HashMap iteration
                // order is not defined, so the parameter order in the URL can differ between runs.
                Map<String, String> params = new HashMap<>();
                params.put("userpid", NewAddress.this.email);
                params.put("scity", scity);
                params.put("slocality", slocality);
                params.put("sflatno", sflatno);
                params.put("sstate", sstate);
                params.put("spin", spin);
                params.put("sname", sname);
                params.put("smobilenumber", smobilenumber);
                params.put("saltermobilenumber", saltermobilenumber);
                params.put("addresstype", NewAddress.this.addresstype);
                // A new submitter is made per click, so each press starts its own request and its
                // own progress dialog.
                new NewAddressFormDataSubmitWithLoading().formSubmit("savedataaddress.php", params);
            }
        });


        // set the toolbar
        setSupportActionBar(toolbar);

        // back button returns to the address list
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting removes this form from the back stack, so pressing
                // back on the list does not return to it.
                finish();

                Intent i = new Intent(NewAddress.this, AddressList.class);
                startActivity(i);

            }
        });


        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        RadioGroup rg = (RadioGroup) findViewById(R.id.RGroup);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only these two ids change the type; any other checked id keeps the previous
                // value.
                if (checkedId == R.id.homebtn) {
                    NewAddress.this.addresstype = "Home";
                } else if (checkedId == R.id.officebtn) {
                    NewAddress.this.addresstype = "office";
                }
            }
        });
    }

    /**
     * Turns a script name and a parameter map into a URL and runs the request in the background.
     */
    public class NewAddressFormDataSubmitWithLoading {

        Context mcontext;
        Map<String, String> map;

        /**
         * key is the script file name, added as the last path segment; formSubmit returns null,
         * and the server's answer is handled only in FormData.onPostExecute.
         */
        public String formSubmit(String key, Map<String, String> param) {

            mcontext = context;
            this.map = param;
            final String myUrl;

            Uri.Builder builder = new Uri.Builder();
            builder.scheme(NewAddress.this.getResources().getString(R.string.scheme))
                    .authority(NewAddress.this.getResources().getString(R.string.authority))
                    .appendPath(NewAddress.this.getResources().getString(R.string.appendPath))
                    .appendPath(key);
            for (Map.Entry<String, String> entry : param.entrySet()){
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }

            myUrl = builder.build().toString();

            System.err.println("myUrl" + myUrl);

            try {
                // AsyncTask.execute must be called on the main thread, which holds here because
                // formSubmit runs from the click listener.
                new FormData().execute(myUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;


        }

        class FormData extends AsyncTask<String, String, String>{
            /**
             * Built with the activity as its context so the dialog belongs to this screen's
             * window.
             */
            private ProgressDialog dialog = new ProgressDialog(NewAddress.this);

            @Override
            protected void onPreExecute() {
                this.dialog.setMessage("Please wait");
                this.dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                String myresult = null;
                try {

                    // params[0] is the full URL built by formSubmit.
                    URL url=new URL(params[0]);
                    System.err.println("url" + url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection)
                            url.openConnection();

                    // Replaces the default User-Agent header with an empty value.
                    httpURLConnection.setRequestProperty("User-Agent", "");
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.connect();
                    // For HTTP error status codes getInputStream throws, which lands in the catch
                    // and leaves myresult null.
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    // readLine drops line terminators, so a multi-line reply is joined into a
                    // single line.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    myresult = stringBuilder.toString();
                    bufferedReader.close();
                    httpURLConnection.disconnect();

                } catch (Exception e) {
                    // Any failure here leaves myresult null, which onPostExecute treats as not
                    // saved.
                    e.printStackTrace();
                }


                System.err.println("results " + myresult);
                return  myresult;
            }

            @Override
            protected void onPostExecute(String result) {

                // If the dialog is not showing, the result is ignored: no toast and no navigation.
                if (dialog.isShowing()){
                    dialog.dismiss();
                    // Not saved: the form stays open with what was typed.
                    if (result == null) {
                        Toast.makeText(NewAddress.this, "Please Try Again", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Any non-null reply, even an empty one, counts as success: its text becomes
                    // the toast and the form closes.
                    Toast.makeText(NewAddress.this, result,
                            Toast.LENGTH_SHORT).show();
                    // Same finish-then-start order as the back button, so the list replaces this
                    // form.
                    finish();
                    Intent i = new Intent(NewAddress.this, AddressList.class);
                    startActivity(i);

                }
            }
        }

    }

}
