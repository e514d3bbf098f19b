/*
 * Waits for connectivity to come back. onCreate registers this activity with
 * InternetAvailabilityChecker, and the first connected callback unregisters it and starts
 * MainActivity; onDestroy unregisters it as well. Back must be pressed twice, with the first press
 * only showing a toast, before the home screen is brought forward.
 */
package com.dalvirel.tuemart;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;

public class NoInternetActivity extends AppCompatActivity implements InternetConnectivityListener {
    private InternetAvailabilityChecker mInternetAvailabilityChecker;
    /**
     * Counts back presses since the last exit. It only holds 0 or 1, because the second press
     * resets it.
     */
    Integer backcount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        // Sets up the checker with this context ahead of the getInstance call below.
        InternetAvailabilityChecker.init(NoInternetActivity.this);
        //Getting default instance of the checker
        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
//add the new connectivity listener
        mInternetAvailabilityChecker.addInternetConnectivityListener(this);
    }
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            Intent i = new Intent(NoInternetActivity.this, MainActivity.class);
            // Unregistering first keeps later connected callbacks from starting MainActivity
            // again.
            mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
            startActivity(i);
        }
    }
    @Override
    protected void onDestroy() {
        mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        if (backcount>0){
            Intent a = new Intent(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
              backcount=0;
        }else{
            backcount=backcount+1;
            Toast.makeText(NoInternetActivity.this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        }
    }
}
