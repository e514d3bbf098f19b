/*
 * Stand-in for the InternetAvailabilityChecker library, which no registry here serves: a
 * singleton that listens for ConnectivityManager.CONNECTIVITY_ACTION on the application context,
 * reads getActiveNetworkInfo().isConnected() and tells its listeners when that state changes.
 * A newly added listener is told the current state at once.
 */
package com.treebo.internetavailabilitychecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class InternetAvailabilityChecker {
    private static InternetAvailabilityChecker instance;

    private final Context context;
    private final List<InternetConnectivityListener> listeners = new ArrayList<>();
    private boolean connected;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            boolean now = isConnected();
            if (now != connected) {
                connected = now;
                for (InternetConnectivityListener l : new ArrayList<>(listeners)) {
                    l.onInternetConnectivityChanged(now);
                }
            }
        }
    };

    private InternetAvailabilityChecker(Context appContext) {
        context = appContext;
        connected = isConnected();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Creates the checker for this application; later calls for the same application keep it. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) app = context;
        if (instance != null) {
            if (instance.context == app) return;
            try {
                instance.context.unregisterReceiver(instance.receiver);
            } catch (RuntimeException ignored) {
                // the old application is gone
            }
        }
        instance = new InternetAvailabilityChecker(app);
    }

    public static InternetAvailabilityChecker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("InternetAvailabilityChecker.init(context) was not called");
        }
        return instance;
    }

    public void addInternetConnectivityListener(InternetConnectivityListener listener) {
        if (listener == null) return;
        if (!listeners.contains(listener)) listeners.add(listener);
        connected = isConnected();
        listener.onInternetConnectivityChanged(connected);
    }

    public void removeInternetConnectivityChangeListener(InternetConnectivityListener listener) {
        listeners.remove(listener);
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
