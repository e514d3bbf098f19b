/*
 * Shows one cart item fetched from fetchcart.php and lets the user change its quantity. onCreate
 * binds the views, then starts a CartFetch. Its onPostExecute parses the reply, fills in the
 * title, prices, discount percentage and image, and stores the discounted price in dprice. The
 * quantity buttons change minteger and call setValue, which redraws the count and, once dprice is
 * set, the line total.
 */
package com.dalvirel.tuemart;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;


import org.json.JSONException;
import org.json.JSONObject;

public class CardBuy extends AppCompatActivity {
    /**
     * Quantity shown on screen; it starts at 1, and decreaseInteger never takes it below 1.
     */
    int minteger = 1;
    TextView integer_number, price_count_item, price_item;

    TextView product_title;
    TextView product_price;
    TextView discount_price;
    TextView discount_per;
    ImageView product_img;
/**
 * Discounted unit price kept as text and parsed as an int each time the total is recomputed.
 */
String dprice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartitem);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView t = (TextView)findViewById(R.id.toolbar_title);
        t.setText("Your Cart");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CardBuy.this, SearchMainActivity.class);
                // Returns to an existing SearchMainActivity in the task and closes the activities
                // above it, instead of stacking another copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        product_title = (TextView) findViewById(R.id.prodcut_title);
        product_price = (TextView) findViewById(R.id.product_price);
        discount_price = (TextView) findViewById(R.id.discount_price);
        product_img = (ImageView) findViewById(R.id.product_img);
        discount_per = (TextView) findViewById(R.id.discount_per);
        integer_number = (TextView) findViewById(R.id.integer_number);
        price_count_item = (TextView) findViewById(R.id.price_count_item);
        price_item = (TextView) findViewById(R.id.price_item);
        // The cart is read off the main thread and shown once its answer is in.
        CartFetch c = new CartFetch() {
            @Override
            protected void onPostExecute(String result) {
                // A screen closed before the answer shows nothing.
                if (isDestroyed()) {
                    return;
                }
                // CartFetch returns null for any connection or read failure. An empty reply is not
                // null, so it reaches the JSON parser and throws there.
                if (result == null) {
                    Toast.makeText(CardBuy.this, "Please Try Again", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);

                    // The reply must be one JSON object with product_title, product_price,
                    // discount_price and cover_image. A missing key throws before any view is set,
                    // so the screen stays as it was.
                    String pTitle = json.getString("product_title");
                    String pPrice = json.getString("product_price");
                    String dPrice = json.getString("discount_price");
                    dprice = dPrice;
                    String cimage = json.getString("cover_image");

                    String percentage = calculatePercentage(pPrice, dPrice);
                    String nod = (String) integer_number.getText();

                    product_title.setText(pTitle);
                    discount_price.setText(dPrice);
                    product_price.setText(pPrice);
                    product_price.setPaintFlags(product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    discount_per.setText(percentage + " % off");
                    price_count_item.setText("Price (" + nod + " Items)");
                    price_item.setText(dPrice);
                    System.err.println("cimage " + cimage);

                    // cover_image is a path under the admin folder; thumbnail(0.5f) shows a
                    // half-size load first while the full image loads.
                    Glide.with(CardBuy.this).load("http://shop.example/admin/" + cimage).thumbnail(0.5f).into(product_img);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        c.execute("http://shop.example/android_application/fetchcart.php");


    }

    /**
     * Gives the discount as a percentage of the original price, rounded to one decimal. For "500"
     * and "400", diff is 100, 100 * 1000.0 / 500 is 200, which rounds to 200 and divides by 10.0
     * to give "20.0"; "999" and "666" give "33.3". An original price of 0 yields "0.0". Both
     * strings must be whole numbers, or Integer.parseInt throws NumberFormatException.
     */
    private String calculatePercentage(String pPrice, String dPrice) {
        int diff = Integer.parseInt(pPrice) - Integer.parseInt(dPrice);
        System.err.println("diff " + diff);
        double x = Integer.parseInt(pPrice) == 0 ? 0 : Math.round(diff * 1000.0 / Integer.parseInt(pPrice)) / 10.0;
        String percentage = "" + x;
        return percentage;
    }

    /**
     * No upper bound; the View parameter matches the click-handler signature and is unused.
     */
    public void increaseInteger(View view) {
        minteger = minteger + 1;
        setValue();
    }

    /**
     * This method decreases the quantity by 1
     */
    public void decreaseInteger(View view) {
        if (minteger > 1) {
            minteger = minteger - 1;
        }

        setValue();
    }

    /**
     * Shows the total as quantity times unit price: 3 units at "400" shows "1200".
     */
    public void setValue() {
        integer_number.setText(Integer.toString(minteger));
        price_count_item.setText("Price (" + minteger + " Items)");
        // No price is known until the cart's answer has been read.
        if (dprice != null) {
            price_item.setText(Integer.toString(minteger * Integer.parseInt(dprice)));
        }
    }
}
