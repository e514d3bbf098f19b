/*
 * Shows the details of one ordered item and lets the user cancel or return it. onCreate binds the
 * views, reads the user's name, email and image URL from default shared preferences, takes
 * "orderitemid" from the launching intent and calls fetchStores. fetchStores sends a Volley
 * request whose JSON reply showStores spreads over the text views, the cover image and the status
 * list behind the adapter. The cancel and return buttons confirm through a dialog, then formSubmit
 * runs a GET in the FormData task. When that task finishes it clears the status list and calls
 * fetchStores again, so the screen reloads from the server.
 */
package com.dalvirel.tuemart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersDetails extends AppCompatActivity {
	private String email;
	private String name;
	private RecyclerView MyRecyclerView;
	private SharedPreferences pref;
	private TextView tv_username,tv_address1,tv_address2,tv_mobileno,tv_paymentmodeid,tv_deliverycharge,tv_total_prince,tv_items_qty,tv_price_item,tv_amt,tv_item_qty,textView_orderid,textView_titleitem;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Static, so each onCreate replaces it with a new adapter over this instance's listData;
	 * showStores notifies it once the status rows are appended.
	 */
	static OrderDetailsAdapter adapter;
	private String imgurl;
	private ImageView imageView_imgshow;
	/**
	 * order_id, productid and btn_visible stay null until showStores has parsed a response; the
	 * click handlers and the status check read them from here.
	 */
	private String order_id,orderitemid,productid,btn_visible;
	private RelativeLayout orderids;
	private LinearLayout ll_cancelorder;
	/**
	 * Backs the adapter; showStores only appends to it, so FormData clears it before refetching,
	 * otherwise every status row would appear twice after a cancel or return.
	 */
	private List<OrderStatusData> listData = new ArrayList<OrderStatusData>();
	private ProgressDialog dialog_new;
	private LinearLayout returnorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyAppTheme);
		setContentView(R.layout.orders_layout_details);
		// Shown before the request goes out and dismissed by whichever Volley listener fires,
		// success or error.
		dialog_new = new ProgressDialog(OrdersDetails.this);
		dialog_new.setMessage("Please wait");
		dialog_new.show();
		MyRecyclerView = (RecyclerView) findViewById(R.id.rv);
		mLayoutManager = new LinearLayoutManager(this);
		MyRecyclerView.setLayoutManager(mLayoutManager);
		adapter = new OrderDetailsAdapter(listData);
		MyRecyclerView.setAdapter(adapter);
		textView_orderid = (TextView)findViewById(R.id.orderid);
		textView_titleitem = (TextView)findViewById(R.id.titleitem);
		imageView_imgshow = (ImageView)findViewById(R.id.imgshow);
		tv_amt = (TextView)findViewById(R.id.amt);
		tv_item_qty = (TextView)findViewById(R.id.item_qty);
		tv_username = (TextView)findViewById(R.id.username);
		tv_address1 = (TextView)findViewById(R.id.address1);
		tv_address2 = (TextView)findViewById(R.id.address2);
		tv_mobileno = (TextView)findViewById(R.id.mobileno);
		tv_price_item=(TextView)findViewById(R.id.price_item);
		tv_items_qty=(TextView)findViewById(R.id.items_qty);
		tv_deliverycharge=(TextView)findViewById(R.id.deliverycharge);
		tv_total_prince=(TextView)findViewById(R.id.total_prince);
		tv_paymentmodeid=(TextView)findViewById(R.id.paymentmodeid);
		ll_cancelorder=(LinearLayout)findViewById(R.id.cancelorder);
		orderids=(RelativeLayout)findViewById(R.id.linear_title);
		// Tapping the title row opens ProductDetails for productid, which comes from the last
		// element of the "item" array.
		orderids.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrdersDetails.this,ProductDetails.class);
				intent.putExtra("productid",productid);
				startActivity(intent);				
			}
			
		});
		returnorder=(LinearLayout)findViewById(R.id.returnorder);
		returnorder.setOnClickListener(new View.OnClickListener(){
			

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(v.getContext())
				.setTitle("Return Order")
				.setMessage("Do you really want to Return this Order?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
				        Map<String,String> map = new HashMap<String,String>();
				        // "pid" carries the "id" of the last "ordersitem" entry, not the displayed
				        // orderid; "uid" is the email read from preferences.
				        map.put("pid",order_id);
				        map.put("uid",email);
						OrderDetailsFormDataSubmitWithLoading orderDetailsFormDataSubmitWithLoading = new OrderDetailsFormDataSubmitWithLoading();
						// formSubmit returns null, so the server's reply is only seen in
						// FormData.onPostExecute as a toast.
						orderDetailsFormDataSubmitWithLoading.formSubmit("returnorder.php",map);

					}

				}).setNegativeButton(android.R.string.no, null).show();
			}
		});
		ll_cancelorder.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(v.getContext())
				.setTitle("Cancel Order")
				.setMessage("Do you really want to Cancel this Order?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					// Same request as the return path, sent to cancelorder.php instead.
					public void onClick(DialogInterface dialog, int whichButton) {
				        Map<String,String> map = new HashMap<String,String>();
				        map.put("pid",order_id);
				        map.put("uid",email);
						OrderDetailsFormDataSubmitWithLoading orderDetailsFormDataSubmitWithLoading = new OrderDetailsFormDataSubmitWithLoading();
						orderDetailsFormDataSubmitWithLoading.formSubmit("cancelorder.php",map);

					}

				}).setNegativeButton(android.R.string.no, null).show();
			}
		});
		// The defaults apply when nothing has been stored under these keys, so a guest's requests
		// carry the placeholder email as "uid".
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		name = pref.getString("name","Guest");
		email = pref.getString("email","Guest@store.example");
		imgurl = pref.getString("imageurl", "Guest");
			System.err.println("name = "+name);
			System.err.println("email = "+email);
			System.err.println("imgurl = "+imgurl);
		final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		TextView titleTextView = (TextView) findViewById(R.id.toolbar_title);
		titleTextView.setText("Order Details");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent=new Intent(OrdersDetails.this,OrderListMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// orderitemid must be read before fetchStores, because it is concatenated into the
		// request's query string.
		Intent intent = getIntent();
		orderitemid = intent.getStringExtra("orderitemid");
		fetchStores();

	}
	private void fetchStores() {
		// A POST with a null body; the only parameter is orderitemid in the query string. The
		// reply must be a JSON object holding the arrays ordersitem, item, address, orders and
		// orderstatus.
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,getResources().getString(R.string.host) +"fetchhomeorderdetails.php?orderitemid="+orderitemid, null, new com.android.volley.Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject response) {
						System.err.println(getResources().getString(R.string.host) +"fetchhomeorderdetails.php?orderitemid="+orderitemid);
						showStores(response);
						// Dismissed only after showStores has filled the views, so the wait dialog
						// covers the parsing too.
						dialog_new.dismiss();
						System.err.println("data set changed fetchStores");
		            }
		        },
		        new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                Log.d("", "Fetch Stores Error: " + error.getMessage());
		                dialog_new.dismiss();
		                Toast.makeText(OrdersDetails.this, "Please Try Again", Toast.LENGTH_SHORT).show();
		            }
		        }
		);
		
		// Volley delivers both listeners on the main thread, so they may touch views directly.
		ApplicationController.getInstance().addToRequestQueue(req);
			
	}
	/**
	 * Each getJSONArray and getString throws JSONException for a missing key. One catch covers the
	 * whole body, so a single missing key stops the remaining arrays and the adapter notify,
	 * leaving whatever was already set on screen.
	 */
	private void showStores(JSONObject response) {
		try { System.err.println("inside showstores ");
            JSONArray itemobj = response.getJSONArray("ordersitem");
                        
            // Each element overwrites the same views, so with several entries the last one is what
            // stays displayed.
            for (int i = 0; i < itemobj.length(); i++) {
				JSONObject obj = itemobj.getJSONObject(i);
				order_id = obj.getString("id");
				String orderid=obj.getString("orderid");
				textView_orderid.setText(orderid);
				String tamt=obj.getString("total_amt");
				tv_amt.setText(tamt);
				String itemqty=obj.getString("qty");
				tv_item_qty.setText(itemqty);
				String dprice=obj.getString("dprice");
				String shipping_charge=obj.getString("shipping_charge");
				tv_price_item.setText(dprice);
				tv_items_qty.setText(itemqty);
				tv_deliverycharge.setText(shipping_charge);
				tv_total_prince.setText(tamt);
				// "1" hides both action buttons; any other value leaves their visibility as it
				// was.
				btn_visible = obj.getString("btn");
				if("1".equals(btn_visible)){
					ll_cancelorder.setVisibility(View.GONE);
					returnorder.setVisibility(View.GONE);
				    }
			}
			JSONArray itemobj1 = response.getJSONArray("item");
			for (int i = 0; i < itemobj1.length(); i++)
			{
				JSONObject obj = itemobj1.getJSONObject(i);
				productid = obj.getString("id");
				String ptitle=obj.getString("product_title");
				textView_titleitem.setText(ptitle);
				String coverimage=obj.getString("cover_image");
				Glide.with(getApplicationContext())
						.load(coverimage)
						.into(imageView_imgshow);
			}
			JSONArray itemobj2 = response.getJSONArray("address");
			for (int i = 0; i < itemobj2.length(); i++)
			{
				JSONObject obj = itemobj2.getJSONObject(i);
				String addressid = obj.getString("id");
				String emailid=obj.getString("emailid");
				String scity=obj.getString("scity");
				String slocality=obj.getString("slocality");
				String sflatno=obj.getString("sflatno");
				String sstate=obj.getString("sstate");
				String spin=obj.getString("spin");
				String sname=obj.getString("sname");
				String smobilenumber=obj.getString("smobilenumber");
				String saltermobilenumber=obj.getString("saltermobilenumber");
				String addresstype=obj.getString("addresstype");
				String datetime=obj.getString("datetime");
				tv_username.setText(sname);
				// A flat "12", locality "X" and city "Y" display as "12,X,Y"; state and pin go on
				// the second line in the same comma form.
				tv_address1.setText(sflatno+","+slocality+","+scity);
				tv_address2.setText(sstate+","+spin);
				tv_mobileno.setText(smobilenumber);
			}
			JSONArray itemobj3 = response.getJSONArray("orders");
			for (int i = 0; i < itemobj3.length(); i++)
			{
				JSONObject obj = itemobj3.getJSONObject(i);
				String ordersid = obj.getString("id");
				String paymentmode=obj.getString("paymentmode");
				tv_paymentmodeid.setText(paymentmode);
			}
			// Every status entry becomes one OrderStatusData row in listData, in the order the
			// server sends them.
			JSONArray itemobj4 = response.getJSONArray("orderstatus");
			for (int i = 0; i < itemobj4.length(); i++)
			{
				JSONObject obj = itemobj4.getJSONObject(i);
				String id = obj.getString("id");
				String name=obj.getString("name");
				String datetime=obj.getString("datetime");
				String statusid=obj.getString("statusid");
				OrderStatusData osd = new OrderStatusData();

				osd.setId(id);
				osd.setName(name);
				osd.setDatetime(datetime);
				osd.setStatusid(statusid);
				listData.add(osd);
			}
			// Status id "16" together with btn "0" swaps the cancel button for the return button.
			// btn_visible comes from the last ordersitem entry; if that array was empty it keeps
			// its earlier value, null on first load, and nothing changes.
			for(OrderStatusData data1 : listData)
			{
                if("16".equals(data1.getStatusid())&&"0".equals(btn_visible))
				{
					ll_cancelorder.setVisibility(View.GONE);
					returnorder.setVisibility(View.VISIBLE);
				}
			}

			// Required because listData was changed in place behind the adapter.
			adapter.notifyDataSetChanged();

        } catch (JSONException e)
		        {
		    Log.d("", "Show Stores: " + e.getMessage());
		        }
		
	}
	public class OrderDetailsFormDataSubmitWithLoading {
		Context context;
		Map<String, String> map;

		public String formSubmit(String s, Map<String, String> map) {
			this.map = map;
			Uri.Builder builder = new Uri.Builder();
			builder.scheme(getResources().getString(R.string.scheme))
					.authority(getResources().getString(R.string.authority))
					.appendPath(getResources().getString(R.string.appendPath))
					.appendPath(s);
			Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> mapEntry = iterator.next();
				builder.appendQueryParameter(mapEntry.getKey(), mapEntry.getValue());
			}
			String myUrl = builder.build().toString();
			System.err.println("myUrl" + myUrl);
			try {
				FormData formData = new FormData();
				// execute starts the task; it is reached from the dialog buttons, which run on the
				// main thread.
				formData.execute(myUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}


		class FormData extends AsyncTask<String, String, String> {
			/**
			 * Created along with each task, so every submission shows its own wait dialog.
			 */
			private ProgressDialog dialog = new ProgressDialog(OrdersDetails.this);
			@Override
			protected void onPreExecute() {
				dialog.setMessage("Please wait");
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				// Only the first argument is used; formSubmit passes exactly one URL.
				String url = params[0];
				URL obj = null;
				String myResult = null;
				HttpURLConnection con = null;
				try {
					obj = new URL(url);
					System.err.println("url" + obj);
					con = (HttpURLConnection) obj.openConnection();
					// Overrides the default user agent with an empty value before the request is
					// sent.
					con.setRequestProperty("User-Agent", "");
					con.setRequestMethod("GET");
					con.connect();
					InputStream inputStream = con.getInputStream();
					BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
					String inputLine;
					StringBuilder response = new StringBuilder();
					// readLine drops line breaks, so a multi-line reply is joined into one string.
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					myResult = response.toString();
					in.close();

				} catch (Exception e) {
					// Any failure, whether a bad URL, a connection problem or an error status from
					// getInputStream, leaves myResult null.
					e.printStackTrace();
				} finally {
					// Runs on success and on failure, so the connection is released either way.
					if (con != null) con.disconnect();
				}
				System.err.println("results " + myResult);
				return myResult;
			}

			@Override
			protected void onPostExecute(String result) {

				// Toast, clear and refetch happen only if the dialog is still showing; if it was
				// already dismissed, the result is dropped and the screen is not reloaded.
				if (dialog.isShowing()) {
					dialog.dismiss();
					// A null result becomes "Please Try Again"; otherwise the raw response body is
					// shown as the message.
					Toast.makeText(OrdersDetails.this, result == null ? "Please Try Again" : result, Toast.LENGTH_SHORT).show();
					listData.clear();
					fetchStores();

				}
			}
		}
	}
}
