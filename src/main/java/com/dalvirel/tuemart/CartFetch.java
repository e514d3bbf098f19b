/*
 * Reads a URL's body on a background thread and hands it to onPostExecute, which callers such as
 * CardBuy override. Only params[0] is used, and with no method set the request is a GET. Lines are
 * rejoined with newlines and trimmed. Any exception, including an HTTP error status that makes
 * getInputStream throw, gives null.
 */
package com.dalvirel.tuemart;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CartFetch extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... params) {
        String st = "";

        try {
            URL url = new URL(params[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            StringBuilder str = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            while (true) {
                String ss = reader.readLine();
                if (ss == null) {
                    break;
                }
                str.append(ss + "\n");

            }
            st = str.toString().trim();
            reader.close();
            connection.disconnect();
            return st;
        } catch (Exception e) {
            return null;
        }

    }
}
