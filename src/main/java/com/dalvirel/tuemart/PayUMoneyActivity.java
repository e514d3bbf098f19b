package com.dalvirel.tuemart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import payment.PaymentGateway;

/**
 * Online payment for the order PaymentMode passes in. The payment is asked of the gateway
 * stand-in; when it is paid the order is placed the way PaymentMode places a cash-on-delivery
 * order (sale, transaction update, sale items) and SuccessActivity is opened, otherwise
 * FailedActivity.
 */
public class PayUMoneyActivity extends AppCompatActivity {
    private String email, name, phone, paymentmode, id, txnid;
    private double amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payumoney);
        Intent intent = getIntent();
        email = intent.getStringExtra("email");
        name = intent.getStringExtra("name");
        amount = intent.getDoubleExtra("amount", 0);
        phone = intent.getStringExtra("phone");
        paymentmode = intent.getStringExtra("paymentmode");
        id = intent.getStringExtra("id");
        txnid = newTransactionId();
        pay();
    }

    /** A random id of 20 hex characters. */
    private static String newTransactionId() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    /** Builds the URL of one order call as PaymentMode does. */
    private String buildUrl(String path, Map<String, String> map) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getResources().getString(R.string.scheme))
                .authority(getResources().getString(R.string.authority))
                .appendPath(getResources().getString(R.string.appendPath))
                .appendPath(path);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Asks the gateway for the payment. Paid: the three order calls go out in order on
     * AsyncTask's serial executor, as PaymentMode's do, and SuccessActivity opens.
     */
    private void pay() {
        boolean paid = PaymentGateway.pay(email, name, amount, phone, txnid);
        if (paid) {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("tid", email);
            map.put("amount", "" + amount);
            map.put("phone", phone);
            map.put("mid", id);
            map.put("mtxtid", txnid);
            map.put("paymentmode", paymentmode);
            new AddressList.OtpGen().execute(buildUrl("sale.php", map));

            map.put("status", "Success");
            new AddressList.OtpGen().execute(buildUrl("updatetransaction.php", map));

            Map<String, String> items = new LinkedHashMap<>();
            items.put("tid", email);
            items.put("phone", phone);
            items.put("mid", id);
            items.put("mtxtid", txnid);
            items.put("appid", Config.APP_ID);
            new AddressList.OtpGen().execute(buildUrl("saleitem.php", items));

            Intent intent = new Intent(PayUMoneyActivity.this, SuccessActivity.class);
            intent.putExtra("status", true);
            intent.putExtra("transaction_id", txnid);
            intent.putExtra("amount", "" + amount);
            intent.putExtra("phone", "" + phone);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(PayUMoneyActivity.this, FailedActivity.class);
            intent.putExtra("transaction_id", txnid);
            intent.putExtra("amount", "" + amount);
            intent.putExtra("phone", phone);
            startActivity(intent);
        }
        finish();
    }
}
