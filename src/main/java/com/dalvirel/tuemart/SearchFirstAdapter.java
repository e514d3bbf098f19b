/*
 * Lists products as cards with a price, the old price struck through, a discount, a location and
 * an in-card cart counter. Tapping the title or the card opens ProductDetails with the product id.
 * The count lives both in each holder and in the item's cartQty string. The add button posts
 * through the nested form-submit helper, while increment and decrement pass update or delete URLs
 * to AddressList.OtpGen. Every request identifies the user by the email that onCreateViewHolder
 * reads from default SharedPreferences, so a row must be created before any click can send it.
 */
package com.dalvirel.tuemart;

import com.dalvirel.tuemart.AddressList.OtpGen;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFirstAdapter extends RecyclerView.Adapter<SearchFirstAdapter.MyViewHolder> {

    /**
     * Preference values are cached in adapter fields, refreshed on each onCreateViewHolder call
     * and read by the click listeners at click time.
     */
    private SharedPreferences pref;
    private String name;
    private String email;
    private String imgurl;

    private List<HomeItemData> postlist;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public Button addToCartBtn,cartQtyInc,cartQtyDec;
        public RelativeLayout addToCart;
        public CardView cardview;
        public LinearLayout cartQty;
        /**
         * Per-holder copy of the item's cart count; each bind overwrites it from the item, so a
         * recycled holder doesn't carry the previous row's count.
         */
        public Integer cartQuantity;
        public TextView cartQtyText;

        public ImageView imgshow;

        // text view
        public TextView item_name, price, oldprice, discount_per1, locationsname;


        public MyViewHolder(View view) {
            super(view);

            discount_per1 = (TextView) view.findViewById(R.id.discount_per1);
            oldprice = (TextView) view.findViewById(R.id.oldprice);

            // image views
            imgshow = (ImageView) view.findViewById(R.id.imgshow);

            // text view
            item_name = (TextView) view.findViewById(R.id.item_name);
            price = (TextView) view.findViewById(R.id.price);

            cardview = view.findViewById(R.id.cardview);

            addToCartBtn = (Button) view.findViewById(R.id.addToCartBtn);
            addToCart = (RelativeLayout) view.findViewById(R.id.addToCart);
            cartQty = (LinearLayout) view.findViewById(R.id.cartQty);
            cartQtyInc = (Button) view.findViewById(R.id.cartQtyInc);
            cartQtyDec = (Button) view.findViewById(R.id.cartQtyDec);
            cartQtyText = (TextView) view.findViewById(R.id.cartQtyText);
            cartQuantity = 0;
            locationsname = (TextView) view.findViewById(R.id.locationsname);

        }
    }


    public SearchFirstAdapter(List<HomeItemData> postlist) {
        this.postlist = postlist;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pre_card_for_all, parent, false);
        pref = PreferenceManager.getDefaultSharedPreferences(parent.getContext());
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "guest@store.example");
        imgurl = pref.getString("imageurl", "Guest");
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final HomeItemData wallData = postlist.get(position);

        // The item keeps its count as a string; parseInt throws NumberFormatException if it isn't
        // a plain integer.
        holder.cartQuantity = Integer.parseInt(wallData.getCartQty());
        Log.e("cart quantity",holder.cartQuantity.toString());
        Log.e("cart quantity",wallData.getCartQty());

        holder.item_name.setText(wallData.getTitle());
        holder.item_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),ProductDetails.class);
                intent.putExtra("productid",wallData.getId());
                v.getContext().startActivity(intent);
            }
        });

        holder.cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(),ProductDetails.class);
                    intent.putExtra("productid",wallData.getId());
                    v.getContext().startActivity(intent);
                }
            });

        holder.price.setText(wallData.getDiscountprice());
        holder.oldprice.setText(wallData.getPrice());
        // A count above zero shows the counter and hides the add button; zero or less shows the
        // add button. The text is set in both branches so a recycled view never shows a stale
        // number.
        if (holder.cartQuantity>0){
            holder.addToCart.setVisibility(View.GONE);
            holder.cartQty.setVisibility(View.VISIBLE);
            holder.cartQtyText.setText(holder.cartQuantity.toString());
        }
        else {
            holder.addToCart.setVisibility(View.VISIBLE);
            holder.cartQty.setVisibility(View.GONE);
            holder.cartQtyText.setText(holder.cartQuantity.toString());
        }
        // First add: swaps to the counter, raises the count from 0 to 1 and writes it back into
        // the item, so a later rebind shows the same count.
        holder.addToCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.addToCart.setVisibility(View.GONE);
                holder.cartQty.setVisibility(View.VISIBLE);
                holder.cartQuantity++;
                holder.cartQtyText.setText(holder.cartQuantity.toString());
                wallData.setCartQty(holder.cartQuantity.toString());
                // add to cart api code
                Map<String, String> postData = new HashMap<String, String>();
                postData.put("userpid",email );
                postData.put("itempid",wallData.getId());
                postData.put("appid", Config.APP_ID);           //APP ID OF TUEMART

                Log.e("ITEM ID",wallData.getId());


                // The context must be set before formSubmit, because FormData's onPostExecute uses
                // it for the failure toast.
                SearchFirstAdapter.ProductDetailsFormDataSubmitWithLoading formdata = new SearchFirstAdapter.ProductDetailsFormDataSubmitWithLoading();
                formdata.context = v.getContext();
                formdata.formSubmit("savedatacart.php", postData);

                // This toast appears at once, before the request finishes; a failed request shows
                // a second toast later.
                Toast.makeText(v.getContext(), "Item Added Successfully", Toast.LENGTH_SHORT).show();

            }
        });
        holder.cartQtyInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increment sends the new absolute quantity, not a delta; the email is Uri-encoded
                // so characters such as '+' or '@' reach the query intact.
                holder.cartQuantity++;
                holder.cartQtyText.setText(holder.cartQuantity.toString());
                wallData.setCartQty(holder.cartQuantity.toString());
                Map<String, String> postData = new HashMap<String, String>();
                postData.put("userpid",email );
                postData.put("itempid",wallData.getId());

                Log.e("ITEM ID",wallData.getId());

                String del_url = Config.HOST + "updatecartbyitid.php?id=" + wallData.getId() + "&qty=" + String.valueOf(holder.cartQuantity) + "&email=" + Uri.encode(email);
                new OtpGen().execute(del_url);


                Toast.makeText(v.getContext(), "Quantity Increased Successfully", Toast.LENGTH_SHORT).show();

            }
        });
        holder.cartQtyDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrementing from 1 reaches 0, which sends the delete URL and brings back the
                // add button; any other result sends the new quantity, e.g. 3 becomes 2 and sends
                // qty=2.
                holder.cartQuantity--;

                if(holder.cartQuantity==0){
                    holder.addToCart.setVisibility(View.VISIBLE);
                    holder.cartQty.setVisibility(View.GONE);
                    holder.cartQtyText.setText(holder.cartQuantity.toString());
                    String del_url = Config.HOST + "deletecartitid.php?id=" + wallData.getId() + "&email=" + Uri.encode(email);
                    new OtpGen().execute(del_url);
                    Toast.makeText(v.getContext(), "Item Removed From Cart", Toast.LENGTH_SHORT).show();
                }
                else {

                    Log.e("cart quantity",holder.cartQuantity.toString());
                    String del_url1 = Config.HOST + "updatecartbyitid.php?id=" + wallData.getId() + "&qty=" + String.valueOf(holder.cartQuantity) + "&email=" + Uri.encode(email);
                    new OtpGen().execute(del_url1);
                    Toast.makeText(v.getContext(), "Quantity Decreased Successfully", Toast.LENGTH_SHORT).show();
                }
                // Done after both branches so the text and the item's stored count match the
                // holder.
                holder.cartQtyText.setText(holder.cartQuantity.toString());
                wallData.setCartQty(holder.cartQuantity.toString());

            }
        });

        // OR-ing keeps the other paint flags; reapplying the flag on a recycled view changes
        // nothing.
        holder.oldprice.setPaintFlags(holder.oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Price is passed as the old price and Discountprice as the new one.
        holder.discount_per1.setText((calculatePercentage(wallData.getPrice(), wallData.getDiscountprice())) + "% off");

        //set images
        Glide
                .with(holder.imgshow.getContext())//passing the context
                .load(wallData.getUrl())//loading the image
                .thumbnail(0.5f) // showing the thumbnail to load first //reducing the size of image to half then only load
                .into(holder.imgshow);


        // Parts are joined with " , "; a null part prints as "null".
        holder.locationsname.setText(wallData.getArea() + " , " + wallData.getCity() + " , " + wallData.getPincode());
    }

    /**
     * Percentage drop from oldPrice to newPrice with one decimal. Example: "500" and "450" give
     * diff 50, 50*1000.0/500 = 100.0, rounded 100, /10.0 gives "10.0". An old price of 0 gives
     * "0.0"; '-', '+', '.', '^', ':' and ',' are stripped first, and any other non-digit left over
     * makes parseInt throw.
     */
    private String calculatePercentage(String oldPrice, String newPrice) {

        String old_replacement = oldPrice.replaceAll("[-+.^:,]", "");
        String new_replacement = newPrice.replaceAll("[-+.^:,]", "");

        int diff = Integer.parseInt(old_replacement) - Integer.parseInt(new_replacement);

        System.err.println("diff " + diff);

        Double divied = Integer.parseInt(old_replacement) == 0 ? 0.0 : Math.round(diff * 1000.0 / Integer.parseInt(old_replacement)) / 10.0;

        System.err.println("divied " + divied);

        String str = String.valueOf(divied);


        System.err.println("multi " + str);

        return str;

    }

    @Override
    public int getItemCount() {
        return postlist.size();
    }

    /**
     * Builds a request URL from a path and parameters and sends it on a background task. As an
     * inner class it holds a reference to the adapter; the caller must set its context field.
     */
    public class ProductDetailsFormDataSubmitWithLoading {
        Map<String, String> map;
        Context context;

        public String formSubmit(String editurls, Map<String, String> mapdata) {
            String results = null; //for storing results returned
            map = mapdata;

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .authority("www.store.example")
                    .appendPath("clients")
                    .appendPath(editurls);

            for (Map.Entry<String, String> entry : map.entrySet()) {

                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            String myUrl = builder.build().toString();
            System.err.println("myUrl" + myUrl);

            try {

                ProductDetailsFormDataSubmitWithLoading.FormData formdata = new ProductDetailsFormDataSubmitWithLoading.FormData();
                // An AsyncTask instance can be executed only once, so each submit creates a new
                // FormData.
                formdata.execute(myUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return results;
        }

        class FormData extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            /**
             * Performs a GET on the first argument and reads the body line by line; line breaks
             * are dropped, so a multi-line reply comes back joined into one string. Any exception
             * (bad URL, network error, or a 4xx/5xx status thrown by getInputStream) is printed
             * and null is returned.
             */
            @Override
            protected String doInBackground(String... uri) {
                String responeString = null;


                try {

                    URL url = new URL(uri[0]);
                    System.err.println("url" + url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Sends an empty User-Agent header in place of the default one.
                    connection.setRequestProperty("User-Agent", "");
                    connection.setRequestMethod("GET");
                    connection.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder buf = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        buf.append(line);
                    }
                    responeString = buf.toString();
                    reader.close();
                    connection.disconnect();


                } catch (Exception e) {
                    e.printStackTrace();
                }

                System.err.println("results " + responeString);

                return responeString;
            }


            /**
             * Runs on the main thread; a null result from any failure in doInBackground is the
             * only case shown to the user, and any non-null body, even an error page, counts as
             * success.
             */
            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    Log.e("add to cart", "Item Added to Cart");
                } else {
                    Toast.makeText(context, "Please Try Again", Toast.LENGTH_SHORT).show();
                }


            }
        }
    }
}
