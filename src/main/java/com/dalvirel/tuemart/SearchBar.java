/*
 * Activity that shows the searchbar layout and, on Lollipop (API 21) and later, paints the status
 * and navigation bars in the tuemart colour; the version check is needed because those Window
 * setters exist only from API 21.
 */
package com.dalvirel.tuemart;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mancj.materialsearchbar.MaterialSearchBar;

public class SearchBar extends AppCompatActivity {

    MaterialSearchBar searchBar;

    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //This sets navigation bar and status bar color
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.tuemart));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.tuemart));

        }
    }
}
