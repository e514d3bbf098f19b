/*
 * Lets the user choose between a hosted PayUMoney checkout and cash on delivery for an order whose
 * name, email, amount, phone and id arrive as intent extras. On creation a blocking dialog stays
 * up while FormDataFetchSatus asks the server which methods are enabled and disables the matching
 * radio buttons. The radio group stores the chosen label in paymentMethod. The continue button
 * either hands the extras to PayUMoneyActivity or, after a ten-second wait, sends three order
 * requests through one PaymentModeFormDataSubmitWithLoading. That helper counts outstanding
 * requests and opens SuccessActivity only when all three have answered without failure; otherwise
 * it shows a retry toast.
 */
package com.dalvirel.tuemart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentMode extends AppCompatActivity {
    private SharedPreferences pref;
    private String name, email, imgurl;
    private RadioButton cashondelivery, payumoney;
    /**
     * Holds the exact label set by the radio group listener and compared by the continue button;
     * null until the user checks a button.
     */
    private String paymentMethod;
    private ProgressBar progressBar;
    private RelativeLayout second, third;
    private LinearLayout paymentmethod;
    private android.webkit.WebView webView;
    private Button contiunenext;
    private Timer timer;
    private boolean flag = false;
    private int count = 0;
    private String url = "https://shop.example/ads/";
    /**
     * Refers first to the loading dialog from onCreate and, after a cash-on-delivery press, to the
     * order dialog that replaces it.
     */
    ProgressDialog progressDialog;
    TextView textView;
    private TextView finalprice1;
    String cod = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MyAppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_layout);
        // The dialog cannot be cancelled, so it blocks the screen until
        // FormDataFetchSatus.onPostExecute dismisses it; that method also uses isShowing() on this
        // dialog as its signal to act.
        progressDialog = new ProgressDialog(PaymentMode.this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Loading...");
        progressDialog.setTitle("Please Wait");
        // show it
        progressDialog.show();
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Profile values come from the default shared preferences, with fallbacks when a key is
        // absent; here they are only printed to stderr.
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@shop.example");
        imgurl = pref.getString("imageurl", "Guest");
        System.err.println("name = " + name);
        System.err.println("email = " + email);
        System.err.println("imgurl = " + imgurl);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        mTitle.setText("Payment Method");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentMode.this.finish();
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // getExtras() is dereferenced directly, so the starting intent must carry extras; a
        // missing amount reads as 0.0 from getDouble, and a missing string reads as null.
        Bundle extras = getIntent().getExtras();
        final String mFirstName = extras.getString("name");
        final String mEmailId = extras.getString("email");
        final Double mAmount = extras.getDouble("amount");
        final String mPhone = extras.getString("phone");
        final String mId = extras.getString("id");
        cod = extras.getString("cod");


        cashondelivery = (RadioButton) findViewById(R.id.cashondelivery);
        payumoney = (RadioButton) findViewById(R.id.payumoney);
        // Only the value "no" blocks cash on delivery here; any other value, including null,
        // leaves it selectable unless the server status check disables it.
        if ("no".equals(cod)) {
            cashondelivery.setClickable(false);
            cashondelivery.setText("Cash on Delivery Not Available ");
        }
        paymentmethod = (LinearLayout) findViewById(R.id.paymentmethod);
        second = (RelativeLayout) findViewById(R.id.second);
        webView = (android.webkit.WebView) findViewById(R.id.webview);
        third = (RelativeLayout) findViewById(R.id.third);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        textView = (TextView) findViewById(R.id.textView);
        textView.setText("");
        contiunenext = (Button) findViewById(R.id.contiunenext);
        contiunenext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While paymentMethod is still null, both equalsIgnoreCase checks are false, so
                // pressing continue before choosing does nothing.
                if ("PayuMoney Gateway".equalsIgnoreCase(paymentMethod)) {
                    Intent startPayUMoneyActivity = new Intent(PaymentMode.this, PayUMoneyActivity.class);
                    startPayUMoneyActivity.putExtra("email", mEmailId);
                    startPayUMoneyActivity.putExtra("name", mFirstName);
                    startPayUMoneyActivity.putExtra("amount", mAmount);
                    startPayUMoneyActivity.putExtra("phone", mPhone);
                    startPayUMoneyActivity.putExtra("paymentmode", paymentMethod);
                    startPayUMoneyActivity.putExtra("id", mId);
                    startActivity(startPayUMoneyActivity);
                } else if ("Cash On Delivery".equalsIgnoreCase(paymentMethod)) {
                    // Replacing the field makes onDestroy and onFinish act on this order dialog
                    // rather than the loading one.
                    progressDialog = new ProgressDialog(PaymentMode.this);
                    progressDialog.setTitle("Placing Order");
                    progressDialog.setMessage("Please Wait ..");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    Random random = new Random();
                    int num = random.nextInt(51) + 50;
                    System.err.println("random " + num);
                    System.err.println("error  outside" + flag);
                    // Ten-second countdown with no per-tick work: the order requests start only in
                    // onFinish, while the dialog keeps the user waiting.
                    CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {

                            System.err.println("error " + flag);
                            progressDialog.dismiss();

                            // Place the cash-on-delivery order: sale, transaction update, then sale items

                            String txnid;
                            // The seed is a random int followed by the current epoch seconds, e.g.
                            // "-42" plus the seconds. Its SHA-256 hex has 64 characters, and the
                            // first 20 become the transaction id shared by all three requests and
                            // the success screen.
                            String hashData = Integer.toString(new Random().nextInt()) + (System.currentTimeMillis() / 1000L);
                            txnid = hashCal("SHA-256", hashData).substring(0, 20);

                            // One map serves all three calls. formSubmit turns it into a URL at
                            // call time, so later puts do not change earlier requests, but each
                            // later request also carries every key put before it, such as
                            // paymentmode in the last two.
                            Map<String, String> map = new HashMap<>();
                            map.put("tid", mEmailId);
                            map.put("amount", String.valueOf(mAmount));
                            map.put("phone", mPhone);
                            map.put("mid", mId);
                            map.put("mtxtid", txnid);
                            map.put("paymentmode", "Cash On Delivery");

                            PaymentModeFormDataSubmitWithLoading paymentModeFormDataSubmitWithLoading = new PaymentModeFormDataSubmitWithLoading();
                            // formSubmit only queues the request and returns, so the three
                            // requests can finish in any order.
                            paymentModeFormDataSubmitWithLoading.formSubmit("sale.php", map);

                            map.put("tid", mEmailId);
                            map.put("amount", String.valueOf(mAmount));
                            map.put("phone", mPhone);
                            map.put("mid", mId);
                            map.put("status", "Success");
                            map.put("mtxtid", txnid);

                            paymentModeFormDataSubmitWithLoading.formSubmit("updatetransaction.php", map);

                            map.put("tid", mEmailId);
                            map.put("phone", mPhone);
                            map.put("mid", mId);
                            map.put("mtxtid", txnid);
                            map.put("appid", Config.APP_ID);

                            paymentModeFormDataSubmitWithLoading.formSubmit("saleitem.php", map);


                            Intent intent = new Intent(
                                    PaymentMode.this,
                                    SuccessActivity.class);
                            intent.putExtra("status", true);
                            intent.putExtra("transaction_id", txnid);
                            intent.putExtra("amount", String.valueOf(mAmount));
                            intent.putExtra("phone", "" + mPhone);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Assigning next after the three submits still works: onPostExecute
                            // runs on the main thread, which stays busy in this onFinish until it
                            // returns, so no completion can check next before it is set.
                            paymentModeFormDataSubmitWithLoading.next = intent;

                        }
                    }.start();

                }
            }
        });
        finalprice1 = (TextView) findViewById(R.id.finalprice1);
        // Shows the Double's string form, e.g. an amount of 250 appears as "250.0".
        finalprice1.setText("" + mAmount);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.RGroup);


        // Maps the checked button to the label the continue button compares case-insensitively;
        // other ids leave paymentMethod unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.payumoney) {
                    paymentMethod = "PayuMoney Gateway";
                    System.err.println("paymentMethod " + paymentMethod);
                } else if (checkedId == R.id.cashondelivery) {
                    paymentMethod = "Cash On Delivery";
                    System.err.println("paymentMethod " + paymentMethod);
                }
            }
        });

        // Starts the status check whose result dismisses the loading dialog shown above.
        new FormDataFetchSatus().execute(Config.HOST + "fetchpaymentstatus.php");
    }

    /**
     * Groups one order's requests: pending counts queued requests not yet answered, failed records
     * whether any reply came back null, and next is checked after each answer.
     */
    public class PaymentModeFormDataSubmitWithLoading {

        Context context;
        Map<String, String> map;
        /** Opened once every call of the order has answered, and only if none of them failed. */
        Intent next;
        int pending;
        boolean failed;

        public String formSubmit(String string, Map<String, String> map) {
            this.map = map;

            Uri.Builder builder = new Uri.Builder();

            builder.scheme(getResources().getString(R.string.scheme))
                    .authority(getResources().getString(R.string.authority))
                    .appendPath(getResources().getString(R.string.appendPath))
                    .appendPath(string);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }

            String myUrl = builder.build().toString();

            System.err.println("myUrl" + myUrl);
            try {
                pending++;
                new FormData().execute(myUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        class FormData extends AsyncTask<String, String, String> {

            private ProgressDialog dialog = new ProgressDialog(PaymentMode.this);

            /**
             * Returns the body with its lines joined without separators, or null on any exception.
             * HttpURLConnection's getInputStream throws for error status codes, so a 4xx or 5xx
             * reply also yields null; the error stream is only logged.
             */
            protected String doInBackground(String... strings) {
                String results = null;
                try {
                    URL url = new URL(strings[0]);
                    System.err.println("url   " + url);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", "");
                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                    connection.setRequestProperty("Accept", "*/*");

                    connection.connect();

                    int status = connection.getResponseCode();

                    System.err.println("status " + status);
                    InputStream error = connection.getErrorStream();
                    System.err.println("error " + error);
                    InputStream in = connection.getInputStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    results = sb.toString();
                    reader.close();
                    connection.disconnect();

                } catch (final Exception e) {
                    e.printStackTrace();
                    results = null;
                }
                System.err.println("results " + results);
                return results;
            }

            @Override
            protected void onPostExecute(String results) {
                // failed is sticky: once any reply is null it stays true. Example: three submits
                // raise pending to 3; only the third answer brings it to 0 and triggers the choice
                // between the toast and next.
                failed = failed || results == null;
                if (--pending == 0 && next != null) {
                    if (failed) {
                        Toast.makeText(PaymentMode.this, "Please Try Again", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(next);
                    }
                }
            }
        }
    }

    /**
     * Fetches which payment methods the server enables, using the same POST-and-read steps as
     * FormData with no query parameters.
     */
    class FormDataFetchSatus extends AsyncTask<String, String, String> {

        protected String doInBackground(String... strings) {
            String status = null;
            try {

                URL url = new URL(strings[0]);
                System.err.println("url   " + url);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "");
                connection.setRequestMethod("POST");

                connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                connection.setRequestProperty("Accept", "*/*");

                connection.connect();

                int responseCode = connection.getResponseCode();


                System.err.println("status " + responseCode);
                InputStream error = connection.getErrorStream();
                System.err.println("error " + error);
                InputStream in = connection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                status = sb.toString();
                reader.close();
                connection.disconnect();
            } catch (final Exception e) {
                e.printStackTrace();
                status = null;
            }
            System.err.println("results " + status);
            return status;
        }

        @Override
        protected void onPostExecute(String results) {
            // Acts only while the loading dialog is showing. It expects
            // {"status":[{"id":"1","status":...},{"id":"2","status":...}]}: entry 0 with id 1
            // controls cash on delivery, entry 1 with id 2 controls PayUMoney, and a status of "0"
            // disables that button.
            if (progressDialog.isShowing()) {
                try {
                    // A null body or any shape mismatch throws and is swallowed, and the dialog is
                    // still dismissed below. A failure at entry 1 keeps any change already made
                    // for entry 0.
                    JSONObject json = new JSONObject(results);

                    JSONArray result = json.getJSONArray("status");

                    JSONObject jo = result.getJSONObject(0);

                    if ("1".equals(jo.getString("id")) && "0".equals(jo.getString("status"))) {
                        cashondelivery.setClickable(false);
                    }

                    jo = result.getJSONObject(1);

                    if ("2".equals(jo.getString("id")) && "0".equals(jo.getString("status"))) {
                        payumoney.setClickable(false);
                    }
                } catch (Exception e) {

                }
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Hashes the string's bytes in the platform default charset with the named MessageDigest and
     * writes each byte as two lowercase hex digits. Masking with 0xFF turns a negative byte such
     * as -1 into 255 ("ff"), and 0x0A gives "a", which is padded to "0a". An unknown algorithm
     * name returns an empty string.
     */
    public String hashCal(String type, String str) {
        byte[] hashseq = str.getBytes();
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest algorithm = MessageDigest.getInstance(type);
            algorithm.reset();
            algorithm.update(hashseq);
            byte messageDigest[] = algorithm.digest();
            for (byte aMessageDigest : messageDigest) {
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                if (hex.length() == 1) hexString.append("0");
                hexString.append(hex);
            }

        } catch (NoSuchAlgorithmException nsae) {
        }

        return hexString.toString();
    }
}
