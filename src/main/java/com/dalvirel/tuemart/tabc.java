/*
 * Fragment that only inflates R.layout.popular_tab and returns it, with no listeners or data
 * loading.
 */
package com.dalvirel.tuemart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class tabc extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.popular_tab, container, false );

        return  view;
    }
}
