/*
 * Reads the stored email and the incoming action when the screen opens. On each save tap it
 * encodes the trimmed pincode into an updatearea.php query and sends it with an AddressList.OtpGen
 * subclass. That subclass's onPostExecute shows the reply and, only on exact confirmation, stores
 * the pincode and passes the action on to MainActivity.
 */
package com.dalvirel.tuemart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

/**
 * Lets the user change the delivery pincode. The new pincode is sent to the server; once the
 * server answers "Area Updated" it is stored and MainActivity is opened with the "action" extra
 * this screen was started with.
 */
public class SelectArea extends AppCompatActivity {
    private SharedPreferences pref;
    private String email, action;
    private EditText pincode;
    private Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectarea);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        email = pref.getString("email", "Guest@store.example");
        // May be null when the starting screen set no action; it is passed on unchanged, and
        // MainActivity then opens the store tab.
        action = getIntent().getStringExtra("action");

        pincode = (EditText) findViewById(R.id.pincode);
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so the anonymous task saves exactly the value that was sent.
                final String entered = pincode.getText().toString().trim();
                String url;
                try {
                    // Both values are URL-encoded, so the "@" in the email becomes "%40" in the
                    // query.
                    url = getResources().getString(R.string.host) + "updatearea.php?email="
                            + URLEncoder.encode(email, "UTF-8")
                            + "&pincode=" + URLEncoder.encode(entered, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Same GET as AddressList.OtpGen; only the answer handling is added here.
                new AddressList.OtpGen() {
                    @Override
                    protected void onPostExecute(String result) {
                        // A null result keeps the screen open so the user can tap save again.
                        if (result == null) {
                            Toast.makeText(SelectArea.this, "Please Try Again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(SelectArea.this, result, Toast.LENGTH_SHORT).show();
                        // Only this exact text counts; any other reply, such as an error message,
                        // is shown but changes nothing.
                        if ("Area Updated".equals(result)) {
                            // The pincode is stored only after the server confirms it, so the
                            // preference never holds a rejected pincode.
                            pref.edit().putString("pincode", entered).apply();
                            Intent intent = new Intent(SelectArea.this, MainActivity.class);
                            // Example: if this screen was started with "profileFragment", the user
                            // returns to the profile tab.
                            intent.putExtra("action", action);
                            startActivity(intent);
                            finish();
                        }
                    }
                }.execute(url);
            }
        });
    }
}
