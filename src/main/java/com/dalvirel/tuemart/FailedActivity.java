/*
 * Shows a failed-transaction screen that fills the transaction id, phone and amount from the
 * launching intent's extras and stamps the current device time. It offers three actions: retry
 * opens FinalCart, the home button opens MainActivity, and copy puts the transaction id on the
 * clipboard.
 */
package com.dalvirel.tuemart;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FailedActivity extends AppCompatActivity {

    private String transaction_id, phone, amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the views inflated from the layout take
        // its attributes.
        setTheme(R.style.MyAppTheme);
        setContentView(R.layout.transactionfailed);

        TextView trans_id = (TextView) findViewById(R.id.transationvalue);
        TextView mobilenumber = (TextView) findViewById(R.id.mobilenumber);
        TextView amount_value = (TextView) findViewById(R.id.amount);
        TextView timeandDate = (TextView) findViewById(R.id.time);
        TextView retry=(TextView) findViewById(R.id.retry);

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both navigation buttons start the next screen without finishing this one and
                // without passing extras, so Back returns here.
                Intent oty = new Intent(FailedActivity.this, FinalCart.class);
                startActivity(oty);
            }
        });

            Button button = (Button) findViewById(R.id.homebtn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Create intent to start the main activity
                    Intent oty = new Intent(FailedActivity.this, MainActivity.class);
                    startActivity(oty);
                }
            });

        TextView copy = (TextView) findViewById(R.id.copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // transaction_id is filled only from the extras read at the end of onCreate;
                // without extras it is null, and the same value serves as both the clip label and
                // the clip text.
                Toast.makeText(FailedActivity.this, "Copied :" + transaction_id, Toast.LENGTH_SHORT).show();
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText(transaction_id, transaction_id);
                myClipboard.setPrimaryClip(myClip);

            }
        });


        String formattedDate = null;
        // The time shown is when this screen was created, not a value from the extras, formatted
        // as day-month-year with 24-hour time in the default locale.
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        formattedDate = s.format(currentTime);

        Bundle extras = getIntent().getExtras();
            // Without extras the four text views keep what the layout gives them; with extras, a
            // missing key yields null from getString.
            if (extras != null) {
                transaction_id = extras.getString("transaction_id");
                amount = extras.getString("amount");
                phone = extras.getString("phone");

                trans_id.setText(transaction_id);
                mobilenumber.setText(phone);
                amount_value.setText(amount);
                timeandDate.setText(formattedDate);

            }

        }
}
