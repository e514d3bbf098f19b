/*
 * Shows one merchant's storefront page in a WebView and, below it, a two-column grid of that
 * merchant's products fetched as JSON. onCreate builds the page URL from the "marchantid" extra
 * and the stored email, then starts webViewLoad and fetchStores. webViewLoad installs a
 * WebViewClient whose shouldOverrideUrlLoading hands each link to urlShouldOveride. That method
 * sends category, featured, new-arrival and discount links to other activities, mail and phone
 * links to system apps, and foreign hosts to an external viewer. Fetched items are appended to
 * postlist, which the adapter reads directly, so a notifyDataSetChanged after each append is
 * enough to redraw the grid.
 */
package com.dalvirel.tuemart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivityClient extends AppCompatActivity {
    private SharedPreferences pref;
    private EndlessRecyclerViewScrollListener scrollListener;
    private RecyclerView MyRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private Runnable runnable = null;
    private Handler handler;
    /**
     * Shared by reference with the adapter. Items are only ever appended, so each completed fetch
     * adds to what earlier fetches left.
     */
    private List<HomeItemDataClient> postlist = new ArrayList<>();
    private String imgurl, email, name, pcode, categories_name = null, categories_id = "1";
    private AVLoadingIndicatorView avi;
    private Button retry_btn, exit_btn;
    private RelativeLayout progress_layout;
    private LinearLayout error_internet_layout;
    private LinearLayout no_internet_layout;
    android.webkit.WebView webView2;
    static HomeActivityClientAdapter adapter;
    private String marchant;

    /**
     * Static, so the value assigned in onCreate replaces the default for every instance.
     * HIDE_ELEMENT_BY_ID is the id of the page element removed after each page load.
     * webPage_Must_contain is the host whose links stay inside the WebView.
     */
    public static String URL = "https://storefront.example/clients/front/", HIDE_ELEMENT_BY_ID = "nav", webPage_Must_contain = "studio.example", Downloadable_Type = ".docx", title = "MadMoney";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webviewmainclient);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@storefront.example");
        imgurl = pref.getString("imageurl", "Guest");
        Intent intent = getIntent();
        marchant = intent.getStringExtra("marchantid");
        setTitle(intent.getStringExtra("shopname"));
        // Uri.encode percent-escapes the email, so characters such as "+" or "@" cannot break the
        // query string. It uses the email read just above; the preference read further down does
        // not rebuild the URL.
        URL = "https://storefront.example/clients/front/?appid=" + marchant + "&id=" + Uri.encode(email);
        webView2 = (android.webkit.WebView) findViewById(R.id.webview_main);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        retry_btn = findViewById(R.id.retry_btn);
        exit_btn = findViewById(R.id.exit_btn);
        error_internet_layout = findViewById(R.id.error_layout);
        no_internet_layout = findViewById(R.id.no_internet_layout);
        progress_layout = findViewById(R.id.progress_layout);
        startAnim();
        webViewLoad();
        // Back is consumed only on key-up, and only while the WebView has history. Otherwise false
        // is returned and the activity gets the key, so Back leaves the screen once history is
        // empty.
        webView2.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView2.canGoBack()) {
                    Log.e("HomeFragment", "back key and webview canGoBack");
                    // Going back goes through handler1's message 1, which runs goBack on the
                    // handler's thread rather than inside the key callback.
                    handler1.sendEmptyMessage(1);
                    return true;
                }
                return false;
            }
        });


        // Preferences are read a second time, here with a different image default and the pincode.
        // These values only affect the logging below.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@storefront.example");
        imgurl = pref.getString("imageurl", "https://graph.facebook.com/1000000000000000/picture?type=large");
        pcode = pref.getString("pincode", "152024");
        System.err.println("name = " + name);
        System.err.println("email = " + email);
        System.err.println("imgurl = " + imgurl);
        System.err.println("new url " + URL);
        MyRecyclerView = (RecyclerView) findViewById(R.id.homeProductsRecycler);
        mLayoutManager = new LinearLayoutManager(this);
        // Two columns. The LinearLayoutManager created just above is kept in a field but is not
        // the one set on the RecyclerView.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        MyRecyclerView.setLayoutManager(manager);
        adapter = new HomeActivityClientAdapter(postlist);
        MyRecyclerView.setAdapter(adapter);
        fetchStores();
    }

    void startAnim() {
        avi.smoothToShow();
    }

    /**
     * Hides the spinner and also collapses the whole progress layout, so callers do not need to
     * hide it separately.
     */
    void stopAnim() {
        avi.smoothToHide();
        progress_layout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void webViewLoad() {
        startAnim();
        progress_layout.setVisibility(View.VISIBLE);
        no_internet_layout.setVisibility(View.GONE);
        webView2.setVisibility(View.VISIBLE);
        if (checkInternet()) {
            WebSettings webSettings = webView2.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setMinimumFontSize(1);
            webSettings.setMinimumLogicalFontSize(1);
            webSettings.setSupportZoom(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);

            webView2.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(HomeActivityClient.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                    System.err.println("view : " + view + "\nerrorCode : " + errorCode + "\n description : " + description + "\nfailingUrl : " + failingUrl);
                    errorHandle();
                }

                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                    // Returning true stops the WebView loading the URL itself. When offline,
                    // navigation is blocked and the no-internet layout is shown instead.
                    if (checkInternet()) {
                        return urlShouldOveride(view, url);
                    } else {
                        handle_layout();
                    }
                    return true;
                }

                @Override
                public void onPageFinished(android.webkit.WebView view, String url) {
                    stopAnim();
                    progress_layout.setVisibility(View.GONE);
                    System.err.println("Page Finished");
                    // Runs after every finished page and removes the element whose id is
                    // HIDE_ELEMENT_BY_ID. If the page has no such element, getElementById returns
                    // null and the script's removal call fails inside the page.
                    webView2.loadUrl("javascript:" +
                            "var con = document.getElementById('" + HIDE_ELEMENT_BY_ID + "'); " +
                            "con.parentNode.removeChild(con); ");
                    super.onPageFinished(view, url);
                }
            });
            // Exposes the activity's @JavascriptInterface methods to page scripts under the name
            // "MyAdvanceWebView".
            webView2.addJavascriptInterface(HomeActivityClient.this, "MyAdvanceWebView");
            System.err.println("loading Url " + URL);
            webView2.loadUrl(URL);
        } else {
            handle_layout();
        }
    }

    /**
     * Swaps the WebView for the error layout. The exit button here only shows a toast; it does not
     * close the activity.
     */
    private void errorHandle() {
        error_internet_layout.setVisibility(View.VISIBLE);
        no_internet_layout.setVisibility(View.GONE);
        webView2.setVisibility(View.GONE);
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(HomeActivityClient.this, "What to do?", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network means there is no connection at all. A network that is still
        // connecting already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void webViewGoBack() {
        webView2.goBack();
    }

    /**
     * Created with the looper of the thread that constructs the activity. Only the message code 1
     * is acted on; any other code is ignored.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                webViewGoBack();
            }
        }
    };

    /**
     * Shows the no-internet layout only after 3000 ms, so the spinner stays visible for that time
     * even when the check failed at once. Each call posts another delayed task and resets the
     * retry listener.
     */
    public void handle_layout() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAnim();
                progress_layout.setVisibility(View.GONE);
                no_internet_layout.setVisibility(View.VISIBLE);
                webView2.setVisibility(View.GONE);
            }
        }, 3000);
        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webViewLoad();
            }
        });
    }

    /**
     * Returns false only when the WebView should load the URL itself. Every true branch has
     * already handed the URL to another activity or app.
     */
    private boolean urlShouldOveride(android.webkit.WebView view, String url) {
        System.err.println("shouldOverrideUrlLoading has url : " + url);
        // MailTo.parse splits the address, subject, body and cc into separate intent extras. The
        // "message/rfc822" type limits choosers to email apps. If no app is found, the exception
        // is only printed, and the link is still reported as handled.
        if (url.startsWith("mailto:")) {
            MailTo mt = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
            i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
            i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
            i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{mt.getCc()});
            i.setType("message/rfc822");
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.startsWith("tel:")) {
            // Only the "tel:" prefix is removed. Uri.fromParts then re-encodes the number, so
            // characters such as "#" survive into the dialer.
            String tel = url.replace("tel:", "");
            Intent callDial = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", tel, null));
            try {
                startActivity(callDial);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.endsWith("category")) {
            // URL path ends with .../<id>/<name>/category
            String[] mySplit = url.split("/");
            // Counted from the end of the path. For ".../front/12/Home%20Decor/category", the id
            // is "12" and the name is "Home%20Decor", which decodes to "Home Decor". The URL must
            // have at least two "/"-separated parts before "category".
            String categoryId = mySplit[mySplit.length - 3], categoryName = mySplit[mySplit.length - 2];
            try {
                // If decoding fails, the catch is empty and the name is passed on still encoded.
                categoryName = URLDecoder.decode(categoryName, StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
            }
            Log.e("CATEGORY NAME", categoryName);
            Log.e("CATEGORY ID", categoryId);
            Intent int2 = new Intent(HomeActivityClient.this, SeeAllMain.class);
            int2.putExtra("categories_name", categoryName);
            int2.putExtra("categories_id", categoryId);
            int2.putExtra("marchantid", marchant);
            startActivity(int2);
            return true;
        } else if (url.endsWith("featured")) {
            Intent int2 = new Intent(HomeActivityClient.this, SearchListMain.class);
            // SearchListMain receives a sort key with an empty search body. Featured uses "2", new
            // arrivals "3" and heavy discounts "5"; the display name becomes the list title.
            int2.putExtra("sortkey", "2");
            int2.putExtra("searchbody", "");
            int2.putExtra("searchname", "Featured Products");
            int2.putExtra("marchantid", marchant);
            startActivity(int2);
            return true;
        } else if (url.endsWith("newarrivals")) {
            Intent int2 = new Intent(HomeActivityClient.this, SearchListMain.class);
            int2.putExtra("sortkey", "3");
            int2.putExtra("searchbody", "");
            int2.putExtra("searchname", "New Arrivals");
            int2.putExtra("marchantid", marchant);
            startActivity(int2);
            return true;
        } else if (url.endsWith("heavydiscount")) {
            Intent int2 = new Intent(HomeActivityClient.this, SearchListMain.class);
            int2.putExtra("sortkey", "5");
            int2.putExtra("searchbody", "");
            int2.putExtra("searchname", "Heavy Discounts");
            int2.putExtra("marchantid", marchant);
            startActivity(int2);
            return true;
        } else {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // The host matches either exactly or as a subdomain; the leading dot is required. For
            // example, "shop.studio.example" passes, but "mystudio.example" does not.
            if (host != null && (host.equalsIgnoreCase(webPage_Must_contain)
                    || host.toLowerCase().endsWith("." + webPage_Must_contain.toLowerCase()))) {
                // The margin script runs on the page still showing, because the new URL has not
                // started loading yet when this returns.
                webView2.loadUrl("javascript:document.getElementsByTagName('body')[0].style.margin = '0px'");
                return false;
            }

            // Any other host, or a URL without a host, goes to whichever app handles ACTION_VIEW.
            // If no app is found, the link is swallowed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Like showStores, but also reads "cart_qty". getString throws when a key is missing; that
     * ends the loop, keeps the items added so far and logs the error.
     */
    private void showStoresNew(JSONObject response) {
        try {
            System.err.println("inside showstores ");
            JSONArray jsonArray1 = response.getJSONArray("ids");
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject json_data = jsonArray1.getJSONObject(i);
                String id = json_data.getString("id");
                String title = json_data.getString("title");
                String desc = json_data.getString("desc");
                String price1 = json_data.getString("price");
                String url1 = json_data.getString("url");
                String profileurl = json_data.getString("profileurl");
                String dprice1 = json_data.getString("dprice");
                String datetime = json_data.getString("datetime");
                String cartquantity = json_data.getString("cart_qty");

                HomeItemDataClient item = new HomeItemDataClient();
                item.setId(id);
                item.setTitle(title);
                // Every item gets the same fixed name string; no name is read from the JSON.
                item.setName("Storefront Has addded New item");
                item.setDesc(desc);
                item.setPrice(price1);
                item.setProfileurl(profileurl);
                item.setUrl(url1);
                item.setDiscountprice(dprice1);
                item.setDatetime(datetime);
                item.setCartQty(cartquantity);
                System.err.println("data is " + i);
                System.err.println("data is " + item.getName());
                postlist.add(item);
            }
            System.err.println("data is ");
        } catch (JSONException e) {
            Log.d("", "Show Stores: " + e.getMessage());
        }
    }

    /**
     * dataoffset is sent as the "data" paging value and sortkey as "sort". Both keep their initial
     * values in this class.
     */
    String mno = null, jsonphoto = null, mobileno = null, dataoffset = "0";
    private String sortkey = "1";

    private void fetchStoresNew() {
        // The query is built by concatenation, so the string starts "fetchhomeall.php?&data=...".
        // Only the email is URL-encoded.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Config.HOST + "fetchhomeall.php?" + "&data=" + dataoffset + "&sort=" + sortkey +
                "&appid=" + Config.APP_ID + "&email=" + Uri.encode(email), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.err.println(Config.HOST + "fetchhomeall.php?" + "&data=" + dataoffset + "&sort=" + sortkey +
                        "&appid=" + Config.APP_ID + "&email=" + email);
                showStoresNew(response);
                // Volley delivers responses on the main thread, so the adapter and list can be
                // touched here directly. The adapter is already attached in onCreate; setting it
                // again rebinds the grid.
                MyRecyclerView.setAdapter(adapter);
                System.err.println("adpter attached");
                adapter.notifyDataSetChanged();
                System.err.println("data set changed fetchStores");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("", "Fetch Stores Error: " + error.getMessage());
            }
        });
        ApplicationController.getInstance().addToRequestQueue(req);
    }

    private Activity activity;
    private ProgressDialog progressDialog;
    private ImageView closePopupBtn, showPopupBtn;
    private LinearLayout filter, sort, submit;
    LinearLayout linearLayout1;
    PopupWindow popupWindow;
    private RadioButton radioButton, radioButton1, radioButton2, radioButton3;
    private RadioGroup radioGroup;

    /**
     * Parses the "ids" array into items and appends them to postlist. All eight keys must exist in
     * each entry. The first missing key raises JSONException, which stops parsing but keeps the
     * entries already added.
     */
    private void showStores(JSONObject response) {
        try {
            System.err.println("inside showstores ");
            JSONArray jsonArray1 = response.getJSONArray("ids");
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject json_data = jsonArray1.getJSONObject(i);
                String id = json_data.getString("id");
                String title = json_data.getString("title");
                String desc = json_data.getString("desc");
                String price1 = json_data.getString("price");
                String url1 = json_data.getString("url");
                String profileurl = json_data.getString("profileurl");
                String dprice1 = json_data.getString("dprice");
                String datetime = json_data.getString("datetime");
                HomeItemDataClient item = new HomeItemDataClient();
                item.setId(id);
                item.setTitle(title);
                item.setName("Storefront Has addded New item");
                item.setDesc(desc);
                item.setPrice(price1);
                item.setProfileurl(profileurl);
                item.setUrl(url1);
                item.setDiscountprice(dprice1);
                item.setDatetime(datetime);
                System.err.println("data is " + i);
                postlist.add(item);
            }
        } catch (JSONException e) {
            Log.d("", "Show Stores: " + e.getMessage());
        }
    }

    private void fetchStores() {
        // Unlike fetchStoresNew, it uses a fixed host and sends only the offset and the merchant
        // id from the intent. A failed request is logged, and the grid stays as it was.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://storefront.example/clients/fetchhomeall.php?" + "data=" + dataoffset +
                "&appid=" + marchant, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.err.println("cleint cate https://storefront.example/clients/fetchhomeall.php?" + "data=" + dataoffset + "&appid=" + marchant);
                showStores(response);
                MyRecyclerView.setAdapter(adapter);
                System.err.println("adpter attached");
                adapter.notifyDataSetChanged();
                System.err.println("data set changed fetchStores");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("", "Fetch Stores Error: " + error.getMessage());
            }
        });
        // The request runs through the application-wide Volley queue, so it can finish after the
        // activity is gone.
        ApplicationController.getInstance().addToRequestQueue(req);
    }
}
