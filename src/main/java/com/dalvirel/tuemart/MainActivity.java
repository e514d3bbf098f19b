/*
 * Swaps one fragment at a time into the frame according to the bottom navigation, and watches
 * connectivity while the screen is in the foreground. Both the selection listener and the starting
 * action lead into show, which maps a menu id to a fresh fragment; any unknown id falls through to
 * MainHomeFragment. The connectivity listener is added in onResume and removed in onPause.
 */
package com.dalvirel.tuemart;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;

/**
 * The launcher: the five tabs in the frame above a bottom navigation. The action extra picks the
 * tab shown first; any other value opens the store tab. Losing the connection opens
 * NoInternetActivity.
 */
public class MainActivity extends AppCompatActivity implements InternetConnectivityListener {

    private InternetAvailabilityChecker mInternetAvailabilityChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // The listener is set before the action check so that setSelectedItemId below triggers it
        // and the chosen tab's fragment gets shown.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                show(item.getItemId());
                return true;
            }
        });

        String action = getIntent().getStringExtra("action");
        // Example: the action "popularFragment" selects navigation_popular, the listener calls
        // show, and Popular is placed in the frame.
        if ("discoverFragment".equals(action)) {
            navigation.setSelectedItemId(R.id.navigation_discover);
        } else if ("popularFragment".equals(action)) {
            navigation.setSelectedItemId(R.id.navigation_popular);
        } else if ("profileFragment".equals(action)) {
            navigation.setSelectedItemId(R.id.navigation_profile);
        } else {
            // With no action, or any other value, the store fragment is shown directly and the
            // selected item is not changed.
            show(R.id.navigation_store);
        }

        // init must run before getInstance, and both must run before onResume uses the checker.
        InternetAvailabilityChecker.init(this);
        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInternetAvailabilityChecker.addInternetConnectivityListener(this);
    }

    /**
     * A new fragment is built on every call, so switching tabs does not keep the previous tab's
     * state.
     */
    private void show(int itemId) {
        Fragment fragment;
        if (itemId == R.id.navigation_discover) {
            fragment = new Discover();
        } else if (itemId == R.id.navigation_popular) {
            fragment = new Popular();
        } else if (itemId == R.id.navigation_cart) {
            fragment = new FinalCartFragment();
        } else if (itemId == R.id.navigation_profile) {
            fragment = new profile();
        } else {
            fragment = new MainHomeFragment();
        }
        // replace drops whatever fragment the frame held, and commit carries out the swap later
        // rather than before show returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        // Only a lost connection gets a response; getting the connection back does nothing here.
        if (!isConnected) {
            startActivity(new Intent(this, NoInternetActivity.class));
        }
    }

    @Override
    protected void onPause() {
        mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
        super.onPause();
    }
}
