/*
 * Wires the login layout's two fields and button. A tap trims both entries and stops if either is
 * blank. Otherwise it saves them under the "name" and "email" keys and replaces this screen with
 * the home screen.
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

/**
 * Plain sign-in form: stores the entered name and email in the default shared preferences and
 * opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText name, email;
    private Button signin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        signin = (Button) findViewById(R.id.signin);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an entry of only spaces count as empty.
                String mName = name.getText().toString().trim();
                String mEmail = email.getText().toString().trim();
                if (mName.isEmpty() || mEmail.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please Enter Name And Email", Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // apply() writes to disk in the background, but later reads in this process
                // already see the new values.
                pref.edit().putString("name", mName).putString("email", mEmail).apply();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing removes the form from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        });
    }
}
