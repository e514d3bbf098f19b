/*
 * Stand-in for the InternetAvailabilityChecker library, which no registry here serves: the
 * callback that InternetAvailabilityChecker calls when connectivity changes.
 */
package com.treebo.internetavailabilitychecker;

public interface InternetConnectivityListener {
    void onInternetConnectivityChanged(boolean isConnected);
}
