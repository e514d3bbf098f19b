/*
 * Search screen that shows live matches from a Retrofit API while the user types and hands a
 * submitted query on to SearchListMain. fetchContact sends each request with the current gb value,
 * which the switch toggles between "0" and "1". It cancels the previous call held in the call
 * field, so only the latest answer replaces the list. The first request runs from onCreate with an
 * empty query against the "search" path; later ones use "users" with the typed text. Back, whether
 * from the key or from collapsing the search field, leads to MainActivity.
 */
package com.dalvirel.tuemart;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchMainActivity extends AppCompatActivity {
    private Adapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private List<Contact> contacts;
    ProgressBar progressBar;
    private ApiInterface apiInterface;
    private SharedPreferences pref;
    String name,email,imgurl,pincode;
    String[] item;
    TextView search;
    private String searched;
    /**
     * Sent as gb with every request and passed on to SearchListMain; it stays "0" until the switch
     * is turned on.
     */
    private String gb="0";
    private Call<List<Contact>> call;
    private RelativeLayout togglerelative;
    private TextView toggletext;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // The back key is routed through onBackPressed, which finishes this screen and then
            // starts MainActivity, clearing the activities above it.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies from the start.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_main);
        toggletext = (TextView)findViewById(R.id.toggletext);
        SwitchCompat simpleSwitch = (SwitchCompat) findViewById(R.id.togglebutton);
        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)
            {
                gb = "1";
                // Repeats the last typed text with the new gb; before any typing, searched is
                // still null.
                fetchContact("users", searched,email,pincode);
                toggletext.setText("Global Level Search On");

            }
            else
            {
                gb = "0";
                fetchContact("users", searched,email,pincode);
                toggletext.setText("District Level Serach On");
            }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.prograss);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@store.example");
        imgurl = pref.getString("imageurl", "Guest");
        // Fallback values used when nothing is saved for the user.
        pincode = pref.getString("pincode", "152024");
        System.err.println("name = " + name);
        System.err.println("email = " + email);
        System.err.println("imgurl = " + imgurl);
        System.err.println("imgurl = " + pincode);
        // First load uses the "search" path with an empty query, before anything is typed.
        fetchContact("search", "",email,pincode);
    }

    public void fetchContact(String url, String query, String email, String pincode) {
        try{
            apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        } catch (Exception e) {
            System.err.println("eeee" + e.getMessage());
            e.printStackTrace();
        }
        // Builds a second Call only to print its request; that Call is never enqueued.
        System.err.println("apiInterface "+apiInterface.getContact(url, query,email,pincode,gb).request());

        // Only the newest query's answer is shown, so the one still on its way is cancelled.
        if (call != null) {
            call.cancel();
        }
        call = apiInterface.getContact(url, query,email,pincode,gb);
        System.err.println("call "+call.toString());
        call.enqueue(new Callback<List<Contact>>() {
            @Override
            public void onResponse(Call<List<Contact>> call, Response<List<Contact>> response) {
                System.err.println("fetchContact conatct "+ "");
                progressBar.setVisibility(View.GONE);
                contacts = response.body();
                System.err.println("response "+ String.valueOf(response.body()));
                // An error answer has no body; the previous results stay, as on failure.
                if (contacts == null) {
                    return;
                }
                if(contacts.size()>0){
                    for(Contact con: contacts){
                        System.err.println("getName "+ con.getName());
                        System.err.println("getEmail "+ con.getEmail());
                        System.err.println("getId "+ con.getId());
                        System.err.println("getgb "+ con.getGb());
                    }
                }



                // Any non-null body, even an empty list, replaces the adapter, so an empty answer
                // clears the shown results.
                adapter = new Adapter(contacts, SearchMainActivity.this);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();


            }

            @Override
            public void onFailure(Call<List<Contact>> call, Throwable t) {
                // Also runs for a call cancelled by a newer fetchContact, so the only effect is
                // hiding the progress bar while the old results stay.
                progressBar.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem search = menu.findItem(R.id.search);
        // Opens the search field as soon as the menu is built; collapsing it later starts
        // MainActivity.
        search.expandActionView();
        MenuItemCompat.setOnActionExpandListener(search,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true; // Return true to expand action view
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        startActivity(new Intent(SearchMainActivity.this,MainActivity.class));
                        return true; // Return true to collapse action view
                    }
                });
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query goes in as both searchbody and searchname; no sortkey or marchantid is
                // sent, so SearchListMain reads null for both. Returning true marks the submit as
                // handled.
                Intent intent = new Intent(SearchMainActivity.this,SearchListMain.class);
                intent.putExtra("searchbody",query);
                intent.putExtra("searchname",query);
                intent.putExtra("gb",gb);
                startActivity(intent);
                return  true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searched=newText;
                // Each keystroke sends a request; returning false leaves the SearchView's own
                // handling in place.
                fetchContact("users", newText,email,pincode);
                return false;
            }
        });

        return true;
    }
}
