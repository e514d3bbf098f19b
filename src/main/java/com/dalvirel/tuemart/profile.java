/*
 * Shows the signed-in user's profile screen. Name, email, phone and picture come from the default
 * shared preferences, while country, state, district, area, pincode and flag are filled from a
 * server response. onCreateView wires each row's click handler, reads the preferences, shows a
 * progress dialog and calls fetchStores. onResume and swipe-to-refresh call fetchStores again.
 * fetchStores posts a request carrying the email and hands the JSON to showStores, and both of its
 * listeners close the dialog and stop the refresh spinner. Editing opens a popup whose submit
 * writes changed values back to preferences and the visible text, then passes an update URL to
 * AddressList.OtpGen.
 */
package com.dalvirel.tuemart;

import com.dalvirel.tuemart.AddressList.OtpGen;
import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is assigned in onCreateView, and the network callbacks and click handlers read them
 * later, so they depend on that method having run first.
 */
public class profile extends Fragment{
    private RelativeLayout second;
    private RelativeLayout logout;
    private RelativeLayout fifth;
    private RelativeLayout seven;
    private RelativeLayout ninth;
    private RelativeLayout th11;
    private RelativeLayout th14;
    private RelativeLayout th18;
    private RelativeLayout th20;
    private RelativeLayout updatels;
    RelativeLayout linearLayout1;
    /**
     * A new window replaces this on each edit click, and the submit and close handlers dismiss
     * whatever window the field holds at that moment.
     */
    PopupWindow popupWindow;
    private SwipeRefreshLayout swiperefresh;
    private LinearLayout editname;
    private ImageView showPopupBtn, closePopupBtn;
    private TextView country;
    private TextView state;
    private TextView district;
    private TextView area;
    private TextView pincode;
    private ImageView flag;
    /**
     * Kept from onCreateView so fetchStores can build the host URL and show toasts through it,
     * while showStores checks getActivity() before loading the flag image.
     */
    private Activity activity;
    TextView profile_email;
    private TextView profile_mobile;
    CircleImageView profile_pic;
    TextView prodcut_title;
    private SharedPreferences pref;
    private LinearLayout submit;
    /**
     * These are read from preferences only in onCreateView. email is also the query value for
     * fetchStores, so a later change to the stored email is not seen until the view is created
     * again.
     */
    private String name;
    private String email;
    private String imgurl;
    private String number;
    private ProgressDialog progressDialog;

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        // On first display this runs after onCreateView, so activity, email, progressDialog and
        // swiperefresh are already set when the request is built.
        fetchStores();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.profile, container, false );
        logout = (RelativeLayout) view.findViewById(R.id.th22);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pref is assigned further down in onCreateView, but this handler only runs on a
                // click, after that assignment. commit removes every stored key, including name,
                // email and number, before the login screen starts.
                pref.edit().clear().commit();
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        activity = getActivity();
        profile_mobile = (TextView)view.findViewById(R.id.profile_mobile);

        swiperefresh = (SwipeRefreshLayout)view.findViewById(R.id.swiperefresh);
        // A pull reloads the location details, and either listener in fetchStores stops the
        // spinner.
        swiperefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        fetchStores();
                    }
                }
        );

        // This row and the rows second, fifth, seven, ninth and th11 all open SelectArea with the
        // same action extra, profileFragment.
        updatels = (RelativeLayout)view.findViewById(R.id.updatels);
        updatels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getActivity(),SelectArea.class);
                i.putExtra("action","profileFragment");
                startActivity(i);
            }
        });

        second = (RelativeLayout) view.findViewById(R.id.second);
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getActivity(),SelectArea.class);
                i.putExtra("action","profileFragment");
                startActivity(i);
            }
        });
        linearLayout1 = (RelativeLayout) view.findViewById(R.id.parents);
        editname = (LinearLayout)view.findViewById(R.id.editname);

        editname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater2.inflate(R.layout.profilepopup, null);
                // A new full-screen focusable popup is built on every click and stored in the
                // field so the nested handlers can dismiss it.
                popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.showAtLocation(linearLayout1, Gravity.CENTER, 0, 0);
                popupWindow.setFocusable(true);
                closePopupBtn = (ImageView)layout.findViewById(R.id.close);
                submit=(LinearLayout)layout.findViewById(R.id.submit);
                // This local shadows the name field, so inside the submit handler name means this
                // EditText, not the stored string.
                final EditText name=(EditText)layout.findViewById(R.id.name);
                // The name currently displayed becomes the hint, and submit falls back to that
                // hint when the field is left empty.
                if(!prodcut_title.getText().toString().isEmpty() || !prodcut_title.getText().toString().equals("")){
                    name.setHint(prodcut_title.getText().toString());
                }
                name.setFocusable(true);
                InputMethodManager mgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is requested only when the activity already has a focused view, and
                // it is requested for the clicked row rather than for the popup's field.
                if(getActivity().getCurrentFocus() != null) {
                    //Show the keyboard
                    mgr.showSoftInput(view, 0);
                }


                EditText email=(EditText)layout.findViewById(R.id.email);
                // Submit sends profile_email's text, not this field's contents.
                email.setText(profile_email.getText().toString());
                final EditText mobileno=(EditText)layout.findViewById(R.id.mobileno);
                // When no number is stored, profile_mobile shows Config.UPDATE_MOBILE_TEXT, so
                // that text becomes the hint here.
                if(!profile_mobile.getText().toString().isEmpty() || !profile_mobile.getText().toString().equals("")){
                    mobileno.setHint(profile_mobile.getText().toString());
                }
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mobileno_u;
                        String name_u;

                         // A typed number is saved under number and shown at once. Otherwise the
                         // stored number is sent, which is the empty string when none was saved,
                         // not the hint text.
                         if(!mobileno.getText().toString().isEmpty() && !mobileno.getText().toString().equals(""))
                        {
                            pref.edit().putString("number",mobileno.getText().toString()).commit();
                            profile_mobile.setText(mobileno.getText().toString());
                            mobileno_u=mobileno.getText().toString();}
                         else
                        {
                        mobileno_u=pref.getString("number", "");

                        }

                        // The name follows the same pattern, except that the fallback is the hint
                        // set above, which is the name currently displayed.
                        if(!name.getText().toString().isEmpty() && !name.getText().toString().equals(""))

                        {
                            pref.edit().putString("name",name.getText().toString()).commit();
                            prodcut_title.setText(name.getText().toString());
                            name_u=name.getText().toString();
                        }
                        else
                        {
                        name_u=name.getHint().toString();
                        }
                        // Query values are encoded so spaces or '&' in user input keep the URL intact
                        new OtpGen().execute(Config.UPDATE_PROFILE + "?name=" + Uri.encode(name_u) + "&number=" + Uri.encode(mobileno_u) + "&email=" + Uri.encode(profile_email.getText().toString()));

                        // The popup closes as soon as execute returns, with no result read back
                        // here.
                        popupWindow.dismiss();


                    }
                });
                closePopupBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });



            }

        });

        th14 = (RelativeLayout) view.findViewById(R.id.th14);
        th14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), OrderListMain.class));
            }
        });

        fifth = (RelativeLayout) view.findViewById(R.id.fifth);
        fifth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getActivity(),SelectArea.class);
                i.putExtra("action","profileFragment");
                startActivity(i);
            }
        });
        seven = (RelativeLayout) view.findViewById(R.id.seven);
        seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getActivity(),SelectArea.class);
                i.putExtra("action","profileFragment");
                startActivity(i);
            }
        });
        ninth = (RelativeLayout) view.findViewById(R.id.ninth);
        ninth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getActivity(),SelectArea.class);
                i.putExtra("action","profileFragment");
                startActivity(i);
            }
        });
        th11 = (RelativeLayout) view.findViewById(R.id.th11);
        th11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getActivity(),SelectArea.class);
                i.putExtra("action","profileFragment");
                startActivity(i);
            }
        });

        th18 = (RelativeLayout) view.findViewById(R.id.th18);
        th18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity captured earlier in onCreateView instead of calling
                // getActivity() again, and passes flag as the string "1".
                Intent i=new Intent(activity,AddressList.class);
                i.putExtra("flag","1");

                 startActivity(i);
            }
        });

        th20 = (RelativeLayout) view.findViewById(R.id.th20);
        th20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(activity,SaveLater.class);
                startActivity(i);
            }
        });

         pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        name = pref.getString("name","Guest");
        email = pref.getString("email","Guest@shop.example");
        imgurl = pref.getString("imageurl","Guest");
        number = pref.getString("number","");
        System.err.println("name = "+name);
        System.err.println("email = "+email);
        System.err.println("imgurl = "+imgurl);
        System.err.println("imgurl = "+imgurl);

        country = (TextView) view.findViewById(R.id.country);
        state = (TextView) view.findViewById(R.id.state);
        district = (TextView) view.findViewById(R.id.district);
        area = (TextView) view.findViewById(R.id.area);
        pincode = (TextView) view.findViewById(R.id.pincode);
        flag = (ImageView) view.findViewById(R.id.flag);
        profile_email = (TextView)view.findViewById(R.id.profile_email);
        prodcut_title = (TextView)view.findViewById(R.id.prodcut_title);
        profile_pic = (CircleImageView) view.findViewById(R.id.profile_pic);
        prodcut_title.setText(name);
        profile_email.setText(email);
        // An empty stored number shows Config.UPDATE_MOBILE_TEXT as a prompt instead of a blank
        // line.
        if(number.isEmpty() || number.equals("")) {
            profile_mobile.setText(Config.UPDATE_MOBILE_TEXT);
        }
        else {
            profile_mobile.setText(number);
        }
        Glide.with(getActivity())
                .load("https://"+imgurl)
                .thumbnail(  0.5f )
                .into(profile_pic);
        // Shown before the first request, and both the success and error listeners dismiss it.
        // onResume also calls fetchStores, so dismiss can run more than once.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        fetchStores();
        return  view;
    }

    // Loads the user's location details from the server
    private void fetchStores() {

        // This is a POST with no JSON body. The email goes in the query string, encoded so
        // characters such as '+' or '@' stay intact, and the prefix comes from the string resource
        // host.
        JsonObjectRequest storeReq = new JsonObjectRequest(Request.Method.POST,
                activity.getResources().getString(R.string.host) + "fetchprofile.php?email="+Uri.encode(email),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        System.err.println(activity.getResources().getString(R.string.host) + "fetchprofile.php?email="+email);

                        showStores(response);

                        System.err.println("adpter attached");
                        // Dismissing here and again in the error listener means the dialog and
                        // spinner come down whichever way the request ends.
                        progressDialog.dismiss();
                        swiperefresh.setRefreshing(false);
                        System.err.println("data set changed fetchStores");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error is only logged and shown as a toast, and the location views keep
                // whatever they showed before.
                Log.d("", "Fetch Stores Error: " + error.getMessage());
                progressDialog.dismiss();
                swiperefresh.setRefreshing(false);
                Toast.makeText(activity, "Please Try Again", Toast.LENGTH_SHORT).show();
            }
        });

        //  adding the volley request in the queue
        ApplicationController.getInstance().addToRequestQueue(storeReq);
    }

    /**
     * Reads the profile array and writes each entry into the location views. When there are
     * several entries, the last one's values are the ones left on screen.
     */
    private void showStores(JSONObject response) {

                try {
                    System.err.println("inside showstores ");
                    JSONArray stores = response.getJSONArray("profile");

                    for (int i = 0; i < stores.length(); i++) {
                        JSONObject obj = stores.getJSONObject(i);

                        // The values of id and country_code are discarded, but getString still
                        // throws JSONException if either key is missing. That ends the loop and
                        // leaves any views already set as they are.
                        obj.getString("id");
                        String country_n = obj.getString("country");
                        String state_n = obj.getString("state");
                        String area_n = obj.getString("area");
                        String pincode_n = obj.getString("pincode");
                        obj.getString("country_code");
                        String flag_n = obj.getString("flag");
                        String district_n = obj.getString("district");

                        country.setText(country_n);
                        state.setText(state_n);
                        area.setText(area_n);
                        pincode.setText(pincode_n);
                        district.setText(district_n);

                        // The response can arrive after the fragment is detached, when
                        // getActivity() returns null and Glide has no context to use. The text
                        // views above are still updated in that case.
                        if(getActivity() != null){
                            Glide.with(getActivity())
                                    .load(flag_n)
                                    .thumbnail(  0.5f )
                                    .into(flag);
                        }
                    }

                } catch (JSONException e) {
                    Log.d("", "Show Stores: " + e.getMessage());
                }

    }
}
