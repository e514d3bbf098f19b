/*
 * Shows one product, chosen by the "productid" intent extra, and lets the user add it to the cart
 * or buy it at once. onCreate binds the views and listeners, then fetchStores sends a Volley
 * request. Its reply goes to showStores, which fills in the seller name, gallery thumbnails,
 * prices, discount percentage, and delivery and payment labels, then loads description and review
 * pages into two WebViews. The postlist field carries image URLs from showStores to the thumbnail
 * click handlers. Both cart buttons send the same GET query to savedatacart.php through inner
 * helpers that run an AsyncTask behind a progress dialog; add-to-cart then toasts the reply, while
 * buy-now opens FinalCart.
 */
package com.dalvirel.tuemart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails extends AppCompatActivity
{
    private TextView item_name;
    private TextView price1;
    private TextView dprice1;
    private TextView totaloff;
    private TextView delivery_status;
    private TextView cod_status;
    private ImageView imgshow;
    private ImageView show1;
    private ImageView show2;
    private ImageView show3;
    private ImageView showall;
    private LinearLayout addtocart;
    private LinearLayout buynows;
    private android.webkit.WebView webdesc;
    private android.webkit.WebView webrel;
    /**
     * Read from the launching intent in onCreate. The same value, unencoded, goes into the fetch
     * URL, the cart submissions and both WebView URLs, so a missing extra puts the text null into
     * the concatenated URLs.
     */
    private String productid=null;
    private SharedPreferences pref;
    /**
     * email is sent as the user id on cart submissions and in the WebView URLs; without saved
     * values the defaults set in onCreate are used.
     */
    private String name,email,imgurl;
    private TextView seller_name;
    private String dataoffset="0";
    /**
     * Holds the main image URL in url1 and up to three gallery URLs in url2 to url4. showStores
     * fills it and the thumbnail click handlers read it, skipping any URL that is still null.
     */
    private ProductDetailsData postlist=new ProductDetailsData();
    /**
     * Gallery entries parsed from the "images" array, appended in reply order; showStores uses the
     * list's size to decide how many thumbnails to fill.
     */
    private List<ProductImageData> imglist=new ArrayList<ProductImageData>();
    private String descriptionurl=Config.HOST;
    private RelativeLayout product_detail_btn;
    /**
     * marchantid and shop_name are set while parsing the reply and passed on to
     * HomeActivityClient; both stay null until showStores has read them.
     */
    private String marchantid;
    private String shop_name;
    /**
     * Finds every view and wires the listeners before calling fetchStores last, because showStores
     * writes into these views when the reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyAppTheme);
        setContentView(R.layout.productdetail_imagelayout);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@store.example");
        imgurl = pref.getString("imageurl", "Guest");
        product_detail_btn=(RelativeLayout)findViewById(R.id.product_detail_btn);
        product_detail_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Opens the seller's shop screen with the merchant id and shop name taken from the
                // product reply.
                Intent i = new Intent(ProductDetails.this, HomeActivityClient.class);
                i.putExtra("marchantid",marchantid);
                i.putExtra("shopname",shop_name);
                startActivity(i);
            }
        });

        seller_name=(TextView)findViewById(R.id.seller_name);
        delivery_status=(TextView)findViewById(R.id.delivery_status);
        cod_status=(TextView)findViewById(R.id.cod_status);
        productid =  getIntent().getStringExtra("productid");
        addtocart=(LinearLayout)findViewById(R.id.addtocart);
        buynows=(LinearLayout)findViewById(R.id.buynows);
        buynows.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Buy-now and add-to-cart send identical parameters to the same endpoint; they
                // differ only in what happens after the reply.
                Map<String,String> data= new HashMap<String,String>();
                data.put("userpid",email);
                data.put("itempid",productid);
                data.put("appid",Config.APP_ID);
                new BuyNowFormDataSubmitWithLoading().formSubmit("savedatacart.php",data);
            }
        });

        addtocart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Map<String,String> data= new HashMap<String,String>();
                data.put("userpid",email);
                data.put("itempid",productid);
                data.put("appid",Config.APP_ID);
                new ProductDetailsFormDataSubmitWithLoading().formSubmit("savedatacart.php",data);
            }
        });

        show1=(ImageView)findViewById(R.id.show1);
        imgshow=(ImageView)findViewById(R.id.imgshow);
        item_name=(TextView) findViewById(R.id.item_name);
        price1=(TextView)findViewById(R.id.price);
        dprice1=(TextView)findViewById(R.id.dprice);
        totaloff=(TextView)findViewById(R.id.totaloff);
        webdesc=(android.webkit.WebView)findViewById(R.id.webdesc);
        // JavaScript is enabled for both WebViews; their pages are loaded only at the end of
        // showStores.
        webdesc.getSettings().setJavaScriptEnabled(true);
        webrel=(android.webkit.WebView)findViewById(R.id.webrel);
        webrel.getSettings().setJavaScriptEnabled(true);
        show2=(ImageView)findViewById(R.id.show2);
        show3=(ImageView)findViewById(R.id.show3);
        showall=(ImageView)findViewById(R.id.showall);

        show1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // url1 holds the main product image; the null check ignores taps made before the
                // reply has been parsed.
                if(postlist!=null&&postlist.getUrl1()!=null)
                {
                    Glide.with(ProductDetails.this).load(postlist.getUrl1()).thumbnail(0.5f).into(imgshow);
                }

            }
        });
        // The three smaller thumbnails show gallery images one to three, kept in url2 to url4.
        show2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(postlist!=null&&postlist.getUrl2()!=null)
                {
                    Glide.with(ProductDetails.this).load(postlist.getUrl2()).thumbnail(0.5f).into(imgshow);
                }

            }
        });
        show3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                if(postlist!=null&&postlist.getUrl3()!=null)
                {
                    Glide.with(ProductDetails.this).load(postlist.getUrl3()).thumbnail(0.5f).into(imgshow);
                }

            }
        });
        // showall loads url4, the third gallery image, into the main view.
        showall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(postlist!=null&&postlist.getUrl4()!=null)
                {
                    Glide.with(ProductDetails.this).load(postlist.getUrl4()).thumbnail(0.5f).into(imgshow);
                }

            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        mTitle.setText("Product Details");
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
        fetchStores();

    }

    /**
     * Builds the savedatacart request URL and submits it, then toasts the raw server text.
     * formSubmit always returns null, so the outcome shows only through the toast.
     */
    public class ProductDetailsFormDataSubmitWithLoading
    {
        Context c;
        Map<String, String> m;


        public String formSubmit(String path, Map<String, String> map)
        {

            this.m = map;

            // Scheme, host and base path come from string resources, with path added as the last
            // segment; Uri.Builder percent-encodes each part.
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(getResources().getString(R.string.scheme))
                    .authority(getResources().getString(R.string.authority))
                    .appendPath(getResources().getString(R.string.appendPath))
                    .appendPath(path);

            // The map is a HashMap, so the order of the query parameters in the URL is not fixed;
            // only the names and values carry meaning.
            for (Map.Entry<String, String> entry : map.entrySet())
            {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            String myUrl = builder.build().toString();
            System.err.println("myUrl" + myUrl);

            try
            {
                // A fresh AsyncTask is needed for each call, because one instance can run execute
                // only once.
                ProductDetailsFormDataSubmitWithLoading.FormData f = new FormData();
                 f.execute(myUrl);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
        class FormData extends AsyncTask<String, String, String>
        {
            /**
             * Created with the activity as its context when the task object is built on the UI
             * thread; onPreExecute shows it and onPostExecute dismisses it.
             */
            private ProgressDialog dialog = new ProgressDialog(ProductDetails.this);

            @Override
            protected void onPreExecute()
            {
                this.dialog.setMessage("Please wait");
                this.dialog.show();
            }
            @Override
            protected String doInBackground(String... params)
            {
                // Runs off the UI thread: it issues a plain GET, reads the whole body and returns
                // it. Any failure returns null, including an error status that makes
                // getInputStream throw.
                StringBuilder buffer = null;
                String result = null;
                try
                {
                    URL url = new URL(params[0]);
                    System.err.println("url" + url);
                    HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();
                    // Replaces the default User-Agent header with an empty one.
                    httpClient.setRequestProperty("User-Agent", "");
                    httpClient.setRequestMethod("GET");
                    httpClient.connect();
                    InputStream inputStream = httpClient.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    buffer = new StringBuilder();
                    String line = null;
                    // readLine drops line breaks, so a reply of several lines comes back joined
                    // into one string.
                    while ((line = reader.readLine()) != null)
                    {
                        buffer.append(line);
                    }
                    result = buffer.toString();
                    reader.close();
                    httpClient.disconnect();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    result = null;
                }
                System.err.println("results " + result);
                return result;
            }

            /**
             * Runs on the UI thread. The toast appears only while the dialog is still showing, and
             * it shows the raw reply text, which is null after a failed request.
             */
            protected void onPostExecute(String result)
            {
                if (this.dialog.isShowing())
                {
                    this.dialog.dismiss();
                    Toast.makeText(ProductDetails.this,result,Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Builds the same savedatacart URL as the add-to-cart helper and runs it behind a progress
     * dialog, but its task ends by opening FinalCart.
     */
    public class BuyNowFormDataSubmitWithLoading
    {
        Context c;
        Map<String, String> m;


        public String formSubmit(String path, Map<String, String> map)
        {

            this.m = map;

            Uri.Builder builder = new Uri.Builder();
            builder.scheme(getResources().getString(R.string.scheme))
                    .authority(getResources().getString(R.string.authority))
                    .appendPath(getResources().getString(R.string.appendPath))
                    .appendPath(path);

            for (Map.Entry<String, String> entry : map.entrySet())
            {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            String myUrl = builder.build().toString();
            System.err.println("myUrl" + myUrl);

            try
            {
                FormData f = new FormData();
                f.execute(myUrl);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
        class FormData extends AsyncTask<String, String, String>
        {
            private ProgressDialog dialog = new ProgressDialog(ProductDetails.this);

            @Override
            protected void onPreExecute()
            {
                this.dialog.setMessage("Please wait");
                this.dialog.show();
            }
            @Override
            protected String doInBackground(String... params)
            {
                StringBuilder buffer = null;
                String result = null;
                try
                {
                    URL url = new URL(params[0]);
                    System.err.println("url" + url);
                    HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();
                    httpClient.setRequestProperty("User-Agent", "");
                    httpClient.setRequestMethod("GET");
                    httpClient.connect();
                    InputStream inputStream = httpClient.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    buffer = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null)
                    {
                        buffer.append(line);
                    }
                    result = buffer.toString();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    result = null;
                }
                System.err.println("results " + result);
                return result;
            }

            protected void onPostExecute(String result)
            {
                // result is not checked, so FinalCart opens on success and on failure alike, as
                // long as the dialog is still up.
                if (this.dialog.isShowing())
                {
                    this.dialog.dismiss();
                    Intent i=new Intent(ProductDetails.this,FinalCart.class);
                    startActivity(i);
                }
            }

        }
    }



    /**
     * Returns the discount of newprice against old as a percentage rounded to one decimal. Take
     * old "1,200" and new "900": stripping commas gives 1200 and 900, the diff is 300,
     * 300*1000/1200 = 250, which rounds to 250 and divided by 10 gives "25.0". Likewise 999 and
     * 499 give 500*1000/999 ≈ 500.5, which rounds to 501, giving "50.1". An old price of zero
     * yields "0.0". Unparseable text throws NumberFormatException, which showStores catches.
     */
    private String calculatePercentage(String old, String newprice)
    {

        // Removes minus, plus, caret, colon and comma characters but keeps the decimal point, so
        // "12.50" still parses.
        String old1=old.replaceAll("[-+^:,]","");
        String new1=newprice.replaceAll("[-+^:,]","");
        double diff=Double.parseDouble(old1)-Double.parseDouble(new1);
        System.err.println("diff "+diff);
        // Multiplying by 1000 before Math.round and then dividing by 10.0 keeps one decimal place;
        // a new price above the old one gives a negative percentage.
        Double per=Double.parseDouble(old1)==0?0.0:Math.round(diff*1000/Double.parseDouble(old1))/10.0;
        System.err.println("divied "+per);
        String persentage=""+per;

        System.err.println("multi "+persentage);

        return persentage;
    }


    /**
     * Queues a Volley POST with no body to fetchhomedetails.php, with the product id in the query
     * string. Volley hands the reply to showStores on the main thread. Errors are only logged,
     * which leaves the layout's default text in place.
     */
    private void fetchStores()
    {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,getResources().getString(R.string.host)+"fetchhomedetails.php?id="+productid,null, new Response.Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject jsonObject)
            {
                System.err.println(getResources().getString(R.string.host)+"fetchhomedetails.php?id="+productid);
                showStores(jsonObject);
                System.err.println("data set changed fetchStores");
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                Log.d("", "Fetch Stores Error: " + volleyError.getMessage());
            }
        }
        );
        // The activity serves as the tag, so onDestroy can cancel this request by it.
        request.setTag(this);
        ApplicationController.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onDestroy()
    {
        // An answer that comes after the screen closed is not shown.
        ApplicationController.getInstance().cancelPendingRequests(this);
        super.onDestroy();
    }

    /**
     * Reads three arrays from the reply, in this order: "marchant", "images" and "ids". A missing
     * key or a non-integer number throws, and the catch only logs it. Every later step is then
     * skipped, including loading both WebViews.
     */
    private void showStores(JSONObject response)
    {
        try
        {
            System.err.println("inside showstores ");
            JSONArray merchantarray= response.getJSONArray("marchant");
            // With several merchant entries, the last one wins for the seller name and for
            // shop_name.
            for (int i1 = 0; i1 < merchantarray.length(); i1++)
            {
                JSONObject jObject = merchantarray.getJSONObject(i1);
                String id_marchant = jObject.getString("id");
                String name_marchant = jObject.getString("name");
                shop_name = jObject.getString("shop_name");
                seller_name.setText(name_marchant);
            }
            JSONArray imagesarray = response.getJSONArray("images");
            for (int i1 = 0; i1 < imagesarray.length(); i1++)
            {
                JSONObject jObject = imagesarray.getJSONObject(i1);
                final String iamgid = jObject.getString("imgid");
                final String imgurl = jObject.getString("image_path");
                final ProductImageData pimgdata= new ProductImageData();
                pimgdata.setImagesid(iamgid);
                pimgdata.setImagesurl(imgurl);
                imglist.add(pimgdata);
            }

            System.err.println("hhhhhhhhhhhh"+imglist.size());
            // Only counts of one, two or three fill the gallery, placing each URL in the next slot
            // from url2 on. For example, two images set url2 and url3 and the show2 and show3
            // thumbnails, leaving showall untouched. Zero, or more than three, images fill none.
            if(imglist.size()==3)
            {
                postlist.setUrl2(imglist.get(0).getImagesurl());
                postlist.setUrl3(imglist.get(1).getImagesurl());
                postlist.setUrl4(imglist.get(2).getImagesurl());
                Glide.with(ProductDetails.this).load(imglist.get(0).getImagesurl()).thumbnail(0.5f).into(show2);
                Glide.with(ProductDetails.this).load(imglist.get(1).getImagesurl()).thumbnail(0.5f).into(show3);
                Glide.with(ProductDetails.this).load(imglist.get(2).getImagesurl()).thumbnail(0.5f).into(showall);
            }
            if(imglist.size()==2)
            {
                postlist.setUrl2(imglist.get(0).getImagesurl());
                postlist.setUrl3(imglist.get(1).getImagesurl());
                Glide.with(ProductDetails.this).load(imglist.get(0).getImagesurl()).thumbnail(0.5f).into(show2);
                Glide.with(ProductDetails.this).load(imglist.get(1).getImagesurl()).thumbnail(0.5f).into(show3);
            }
            if(imglist.size()==1)
            {
                postlist.setUrl2(imglist.get(0).getImagesurl());
                Glide.with(ProductDetails.this).load(imglist.get(0).getImagesurl()).thumbnail(0.5f).into(show2);
            }

            // Each "ids" entry overwrites postlist and the views, so with several entries the last
            // one is what shows.
            JSONArray data= response.getJSONArray("ids");
            for(int i=0;i<data.length();i++)
            {
                JSONObject jsonObject = data.getJSONObject(i);
                final String id = jsonObject.getString("id");
                final String title= jsonObject.getString("title");
                final String desc= jsonObject.getString("desc");
                final String price= jsonObject.getString("price");
                final String url= jsonObject.getString("url");
                final String profileurl= jsonObject.getString("profileurl");
                final String discount_price= jsonObject.getString("dprice");
                final String datatime= jsonObject.getString("datetime");
                final String shipping_charge= jsonObject.getString("shipping_charge");
                final String cod= jsonObject.getString("cod");
                marchantid=jsonObject.getString("merchant_id");
                // shipping_charge must parse as a whole number; a value of zero or less leaves
                // delivery_status with its layout text.
                if(Integer.parseInt(shipping_charge)>0)
                {
                    delivery_status.setText("Delivery Charges \u20b9 "+shipping_charge);
                }
                System.err.println("cash on " +cod);
                // A cod of 1 shows cash on delivery, Config.PREPAID shows prepaid, and any other
                // value shows both options; the checks run in that order.
                if(Integer.parseInt(cod)==1)
                {
                    cod_status.setText("Cash on Delivery");
                }
                else if(Integer.parseInt(cod)==Config.PREPAID)
                {
                    cod_status.setText("Prepaid Item");
                }
                else
                {
                    cod_status.setText("Prepaid Item\nCash on Delivery");
                }

                postlist.setId(id);
                postlist.setDesc(desc);
                postlist.setPrice(price);
                // The main image URL goes into url1 and is shown both in the main view and in the
                // first thumbnail.
                postlist.setUrl1(url);
                postlist.setProfileurl(profileurl);
                postlist.setDiscountprice(discount_price);
                Glide.with(ProductDetails.this).load(url).thumbnail(0.5f).into(show1);
                Glide.with(ProductDetails.this).load(url).thumbnail(0.5f).into(imgshow);
                item_name.setText(title);
                price1.setText(price);
                dprice1.setText(discount_price);

                // OR-ing the flag strikes through the original price while keeping the view's
                // other paint flags.
                price1.setPaintFlags(price1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                totaloff.setText(calculatePercentage(price,discount_price)+"% off");
                System.err.println("data is "+desc);


            }
            // Reached only if all the parsing above succeeded; email is URL-encoded here, but
            // productid is appended as is.
            webrel.setWebChromeClient(new WebChromeClient());
            webrel.loadUrl(Config.REVIEWS+"?productid="+productid+"&userid="+Uri.encode(email));
            webdesc.setWebChromeClient(new WebChromeClient());
            webdesc.loadUrl(Config.HOST+"description/?id="+productid+"&userid="+Uri.encode(email));
            System.err.println("data is "+Config.REVIEWS+"?productid="+productid+"&userid="+email);
        }
        catch (JSONException | NumberFormatException e)
        {
            Log.d("", "Show Stores: " + e.getMessage());
        }
    }
}
