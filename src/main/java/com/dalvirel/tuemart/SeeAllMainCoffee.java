/*
 * Shows a scrolling, paged list of items for one category and merchant, loaded as JSON from the
 * server script fetchseeallcoffee.php into a RecyclerView. onCreate reads saved preferences and
 * intent extras, sets up the toolbar, the recycler with an endless-scroll listener and two sort
 * popups, then calls fetchStores for the first page. fetchStores requests the current dataoffset,
 * while loadNextDataFromApi first adds 10 to it and appends the next page. Both responses go
 * through showStores, which appends rows to postlist, the list the adapter reads. Choosing a sort
 * option clears postlist, resets the offset to "0" and calls fetchStores again.
 */
package com.dalvirel.tuemart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeAllMainCoffee extends AppCompatActivity {
	private ProgressDialog progressDialog;
	RelativeLayout linearLayout1;
	private SharedPreferences pref;
	PopupWindow popupWindow;
	private ImageView closePopupBtn;
	private ImageView showPopupBtn;
	/**
	 * Backing list handed to the adapter by reference: showStores appends to it, a sort choice
	 * clears it, and notifyDataSetChanged makes the recycler show those changes.
	 */
	private List<HomeItemData> postlist = new ArrayList<HomeItemData>();
	private String name, email, imgurl, pcode;
	private RelativeLayout noitem, firstone;
	private String categories_name = null, categories_id = null;
	String mno = null, jsonphoto = null, mobileno = null;
	private RecyclerView MyRecyclerView;
	/**
	 * Static, so it belongs to the class rather than to one screen; each onCreate replaces it with
	 * an adapter over that instance's postlist.
	 */
	static SearchFirstAdapter adapter;
	private LinearLayoutManager mLayoutManager;
	private EndlessRecyclerViewScrollListener scrollListener;
	private LinearLayout sort, filter;
	private RadioGroup radioGroup;
	private RadioButton radioButton, radioButton1, radioButton2, radioButton3;
	/**
	 * Paging offset kept as text because it is pasted into the URL; it starts at "0", grows by 10
	 * per extra page and returns to "0" whenever a sort option is chosen.
	 */
	String dataoffset = "0";
	/**
	 * sortkey is null until the user picks an option, so string concatenation sends the text
	 * "null" as the sort value on the first requests.
	 */
	private String sortkey, marchantid;
	private LinearLayout submit;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.cartmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both menu actions only start another activity, and the call still falls through to the
		// superclass for every item.
		int id = item.getItemId();
		System.err.println("item option   "+ item.getItemId());
		if (id == R.id.searchitem) {
			startActivity(new Intent(this, SearchMainActivity.class));
		}

		if (id == R.id.cartitem) {
			startActivity(new Intent(this, FinalCart.class));
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyAppTheme);
		setContentView(R.layout.test);

		// Retrieve the saved data
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The defaults apply only when no value was stored; of these four values only email goes
		// into the server requests.
		name = pref.getString("name", "Guest");
		email = pref.getString("email", "Guest@storely.example");
		imgurl = pref.getString("imageurl",
				"https://graph.facebook.com/0000000000000000/picture?type=large");
		pcode = pref.getString("pincode", "152024");
		System.err.println("name = " + name);
		System.err.println("email = " + email);
		System.err.println("imgurl = " + imgurl);
		noitem = (RelativeLayout) findViewById(R.id.noitem);
		firstone = (RelativeLayout) findViewById(R.id.firstone);
		Intent intent = getIntent();
		// The extras are read once here and reused by every later request, so a sort or a scroll
		// always stays within the same category and merchant.
		categories_name = intent.getStringExtra("categories_name");
		categories_id = intent.getStringExtra("categories_id");
		marchantid = intent.getStringExtra("marchantid");
		Toast.makeText(this, "Hello Coffee", Toast.LENGTH_SHORT).show();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView title = (TextView) findViewById(R.id.toolbar_title);
		// The categories_name extra must be present, because calling toString on a null value
		// throws NullPointerException before the screen is set up.
		title.setText(categories_name.toString());
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The framework title is hidden because the toolbar's own TextView already shows the
		// category name.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		MyRecyclerView = (RecyclerView) findViewById(R.id.rv);
		mLayoutManager = new LinearLayoutManager(this);
		MyRecyclerView.setLayoutManager(mLayoutManager);
		adapter = new SearchFirstAdapter(postlist);
		// The page number passed in is ignored by loadNextDataFromApi; the position comes from
		// dataoffset instead.
		scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount,
					RecyclerView view) {
				// Triggered only when new data needs to be appended to the
				// list
				loadNextDataFromApi(page);
			}
		};
		// Adds the scroll listener to RecyclerView
		MyRecyclerView.addOnScrollListener(scrollListener);

		MyRecyclerView.setAdapter(adapter);
		linearLayout1 = (RelativeLayout) findViewById(R.id.linearLayout1);
		sort = (LinearLayout) findViewById(R.id.sort);
		filter = (LinearLayout) findViewById(R.id.filter);
		// Filter and sort open the same sortpopup layout and handle it identically, so both
		// buttons end up choosing a sortkey.
		filter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// popup menu
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View customView = layoutInflater.inflate(
						R.layout.sortpopup, null);
				// A new full-screen popup is built on every click and overwrites the popupWindow
				// field; the dismiss handlers act on whichever popup was created last.
				popupWindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				popupWindow.showAtLocation(linearLayout1, Gravity.CENTER, 0, 0);
				closePopupBtn = (ImageView) customView
						.findViewById(R.id.close);
				submit = (LinearLayout) customView.findViewById(R.id.submit);
				RelativeLayout close = (RelativeLayout) customView
						.findViewById(R.id.main);
				// Tapping the popup's root view closes it without changing the sort.
				close.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				submit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Views are looked up when Submit is pressed, so the check below reads the
						// selection made at that moment.
						radioGroup = (RadioGroup) customView
								.findViewById(R.id.radioGroup);
						radioButton = (RadioButton) customView
								.findViewById(R.id.radioButton);
						radioButton1 = (RadioButton) customView
								.findViewById(R.id.radioButton2);
						radioButton2 = (RadioButton) customView
								.findViewById(R.id.radioButton3);
						radioButton3 = (RadioButton) customView
								.findViewById(R.id.radioButton4);

						// The four buttons map to sortkey "1" to "4" in order. Each branch clears
						// postlist and resets the offset before fetchStores, so the sorted first
						// page replaces the old rows instead of being appended after them.
						// Example: picking the third button sends sort=3 with data=0.
						if (radioGroup.getCheckedRadioButtonId() == radioButton
								.getId()) {
							sortkey = "1";
							dataoffset = "0";
							postlist.clear();
							fetchStores();
							popupWindow.dismiss();

						} else if (radioGroup.getCheckedRadioButtonId() == radioButton1
								.getId()) {
							sortkey = "2";
							dataoffset = "0";
							postlist.clear();
							fetchStores();
							popupWindow.dismiss();
						} else if (radioGroup.getCheckedRadioButtonId() == radioButton2
								.getId()) {
							sortkey = "3";
							dataoffset = "0";
							postlist.clear();
							fetchStores();
							popupWindow.dismiss();
						} else if (radioGroup.getCheckedRadioButtonId() == radioButton3
								.getId()) {
							sortkey = "4";
							dataoffset = "0";
							postlist.clear();
							fetchStores();
							popupWindow.dismiss();
						} else {
							Toast.makeText(SeeAllMainCoffee.this,
									"Please Select Any Option First",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

				closePopupBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
			}
		});

		// Same popup and the same sortkey mapping as the filter button above.
		sort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// popup menu
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View customView = layoutInflater.inflate(
						R.layout.sortpopup, null);
				popupWindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				popupWindow.showAtLocation(linearLayout1, Gravity.CENTER, 0, 0);
				closePopupBtn = (ImageView) customView
						.findViewById(R.id.close);
				submit = (LinearLayout) customView.findViewById(R.id.submit);
				RelativeLayout close = (RelativeLayout) customView
						.findViewById(R.id.main);
				close.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				submit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						radioGroup = (RadioGroup) customView
								.findViewById(R.id.radioGroup);
						radioButton = (RadioButton) customView
								.findViewById(R.id.radioButton);
						radioButton1 = (RadioButton) customView
								.findViewById(R.id.radioButton2);
						radioButton2 = (RadioButton) customView
								.findViewById(R.id.radioButton3);
						radioButton3 = (RadioButton) customView
								.findViewById(R.id.radioButton4);

						if (radioGroup.getCheckedRadioButtonId() == radioButton
								.getId()) {
							sortkey = "1";
							dataoffset = "0";
							postlist.clear();
							fetchStores();
							popupWindow.dismiss();

						} else if (radioGroup.getCheckedRadioButtonId() == radioButton1
								.getId()) {
							sortkey = "2";
							dataoffset = "0";
							postlist.clear();
							fetchStores();
							popupWindow.dismiss();
						} else if (radioGroup.getCheckedRadioButtonId() == radioButton2
								.getId()) {
							sortkey = "3";
							dataoffset = "0";
							postlist.clear();
							fetchStores();
							popupWindow.dismiss();
						} else if (radioGroup.getCheckedRadioButtonId() == radioButton3
								.getId()) {
							sortkey = "4";
							dataoffset = "0";
							postlist.clear();
							fetchStores();
							popupWindow.dismiss();
						} else {
							Toast.makeText(SeeAllMainCoffee.this,
									"Please Select Any Option First",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

				closePopupBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
			}
		});
		// The first load runs with offset "0" and no sort key chosen yet.
		fetchStores();
	}

	/**
	 * The offset is raised by 10 before the request is sent, so pages arrive in order 10, 20, 30.
	 * The caller needs the list to be non-empty; the scroll listener provides this by asking only
	 * near the end of the loaded rows.
	 */
	public void loadNextDataFromApi(int page) {
		// Append the next page of data into the adapter
		String host = getResources().getString(R.string.host);
		
			// dataint is assigned once and never changed, which lets the anonymous listeners below
			// read the offset this request used.
			Integer dataint = Integer.parseInt(dataoffset) + 10;
			dataoffset = dataint.toString();
			JsonObjectRequest req = new JsonObjectRequest(
					Method.POST,
					host + "fetchseeallcoffee.php?email=" + Uri.encode(email) + "&catgoriesid="
							+ categories_id + "&data="
							+ dataint.toString() + "&sort=" + sortkey
							+ "&marchantid="+marchantid, null,
					new Response.Listener<JSONObject>() {
						

						@Override
						public void onResponse(JSONObject response) {
							// Logs the same URL as the request, but with the email not encoded.
							System.err.println("more data query : "
									+ getResources().getString(R.string.host)
									+ "fetchseeallcoffee.php?email=" + email + "&catgoriesid="
									+ categories_id + "&data="
									+ dataint.toString() + "&sort=" + sortkey
									+ "&marchantid="+marchantid);
							System.err.println("Fetch Stores: " + response);
							// New rows are appended to the end of postlist, and the whole data set
							// is redrawn rather than only the inserted range.
							showStores(response);
							System.err.println("adpter attached");
							adapter.notifyDataSetChanged();
							System.err.println("data set changed attached");
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// On a failed request the offset steps back by 10, unless a sort has
							// reset it meanwhile, and the list is left unchanged.
							if (dataoffset.equals(dataint.toString())) {
								dataoffset = String.valueOf(dataint - 10);
							}
							Log.d("",
									"Fetch Stores Error: " + error.getMessage());
						}
					});
			// Adding request to request queue
			req.setTag(this);
			ApplicationController.getInstance().addToRequestQueue(req);

		
	}

	/**
	 * Reads the "ids" array and turns each element into a HomeItemData. Every element needs all
	 * twelve keys, because getString throws on a missing one. The catch sits outside the loop, so
	 * items parsed before a bad element stay in postlist and the rest of the array is dropped. A
	 * response without "ids" adds nothing.
	 */
	private void showStores(JSONObject jsonlist) {

		try {
			System.err.println("inside showstores ");
			JSONArray jArray = jsonlist.getJSONArray("ids");
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject obj = jArray.getJSONObject(i);
				String id = obj.getString("id");
				String title = obj.getString("title");
				String desc = obj.getString("desc");
				String price = obj.getString("price");
				String url = obj.getString("url");
				String profileurl = obj.getString("profileurl");
				String dprice = obj.getString("dprice");
				String datetime = obj.getString("datetime");
				String cart_qty = obj.getString("cart_qty");
				String area = obj.getString("post_office_name");
				String city = obj.getString("city");
				String pincode = obj.getString("pincode");

				// set it to your bean from where it will be fetched by your
				// adapter.
				HomeItemData app = new HomeItemData();
				app.setId(id);
				app.setTitle(title);
				// Every item gets the same fixed name string; nothing in the JSON sets it.
				app.setName("Storely Has addded New item");
				app.setDesc(desc);
				app.setPrice(price);
				app.setProfileurl(profileurl);
				app.setUrl(url);
				app.setDiscountprice(dprice);
				app.setDatetime(datetime);
				app.setCartQty(cart_qty);
				app.setCity(city);
				app.setArea(area);
				app.setPincode(pincode);

				System.err.println("data is " + i);
				postlist.add(app);
			}

		} catch (JSONException e) {
			Log.d("", "Show Stores: " + e.getMessage());
		}
	}

	/**
	 * Starts a fresh first-page load at the current dataoffset and sortkey. Resetting the scroll
	 * listener lets endless paging trigger again from the top. Notifying right away keeps the
	 * recycler from holding positions for rows that a sort has just cleared. Callers that want a
	 * fresh list must clear postlist and set dataoffset to "0" first, as the sort handlers do.
	 */
	private void fetchStores() {
		scrollListener.resetState();
		adapter.notifyDataSetChanged();
		// Passes this activity, the same object the load-more requests use as their tag, so their
		// replies are not appended onto the new list.
		ApplicationController.getInstance().cancelPendingRequests(this);
		String host = getResources().getString(R.string.host);
		System.err.println("fetchStores coffee called");
		JsonObjectRequest req = new JsonObjectRequest(Method.POST, host
				+ "fetchseeallcoffee.php?sort=" + sortkey + "&email=" + Uri.encode(email)
				+ "&catgoriesid=" + categories_id + "&data="
				+ dataoffset
				+ "&marchantid="+marchantid, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.err.println(getResources()
								.getString(R.string.host)
								+ "fetchseeallcoffee.php?email="
								+ email
								+ "&catgoriesid="
								+ categories_id
								+ "&data="
								+ dataoffset
								+ "&sort="
								+ sortkey
								+ "&marchantid="+marchantid);
						showStores(response);
						// Attaching the adapter again makes the recycler rebuild from the
						// refreshed postlist.
						MyRecyclerView.setAdapter(adapter);
						System.err.println("adpter attached");

						adapter.notifyDataSetChanged();
						// Chooses between the empty-state view and the list, using how many rows
						// postlist holds after parsing, so a reply with zero items shows noitem.
						if (postlist.size() > 0) {
							noitem.setVisibility(RelativeLayout.GONE);
							firstone.setVisibility(RelativeLayout.VISIBLE);
						} else {
							noitem.setVisibility(RelativeLayout.VISIBLE);
							firstone.setVisibility(RelativeLayout.GONE);
						}

						System.err.println("data set changed fetchStores");
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.err.println("Fetch Stores coffee Error: "
								+ error.getMessage());
					}
				});
		// Adding request to request queue
		ApplicationController.getInstance().addToRequestQueue(req);
	}
}
