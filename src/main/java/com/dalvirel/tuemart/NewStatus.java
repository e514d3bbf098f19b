/*
 * Lets the user pick one image, shows a preview, and uploads it with the stored name and email in
 * the query string. onActivityResult keeps the picked Uri, and the post button refuses to send
 * until one is set. Posting builds the URL and starts UploadStatus, which reads the whole picture
 * into memory off the main thread, posts it, and hands the server's reply back to the main thread.
 * A reply closes the screen; a failure leaves it open for another try.
 */
package com.dalvirel.tuemart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a new status picture. The picture is picked from the device, shown, and its bytes are
 * sent as the body of a POST to uploadstatus.php. Popular refetches when this screen closes.
 */
public class NewStatus extends AppCompatActivity {
    /**
     * Request code matched in onActivityResult to recognise the picker's answer.
     */
    private static final int PICK_IMAGE = 1;
    private SharedPreferences pref;
    private String name, email;
    private ImageView statusimage;
    private Button choose, post;
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstatus);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // These defaults apply when no login has stored the keys.
        name = pref.getString("name", "Guest");
        email = pref.getString("email", "Guest@store.example");

        statusimage = (ImageView) findViewById(R.id.statusimage);
        choose = (Button) findViewById(R.id.choose);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT with an image type lets any installed picker return a content
                // Uri.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        post = (Button) findViewById(R.id.post);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUri == null) {
                    Toast.makeText(NewStatus.this, "Please Choose Picture", Toast.LENGTH_SHORT).show();
                    return;
                }
                String url;
                // URLEncoder turns spaces into "+" and escapes "@" and "&", so a name such as "Ann
                // Lee" becomes "Ann+Lee" and cannot break the query.
                try {
                    url = getResources().getString(R.string.host) + "uploadstatus.php?email="
                            + URLEncoder.encode(email, "UTF-8")
                            + "&name=" + URLEncoder.encode(name, "UTF-8");
                } catch (Exception e) {
                    // The checked exception has to be caught; if it is thrown, nothing is sent.
                    e.printStackTrace();
                    return;
                }
                new UploadStatus(imageUri).execute(url);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, keeps the previous choice if there was one.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            statusimage.setImageURI(imageUri);
        }
    }

    class UploadStatus extends AsyncTask<String, String, String> {
        private Uri uri;

        UploadStatus(Uri uri) {
            this.uri = uri;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays null on any exception, and onPostExecute turns that into a retry message.
            String result = null;
            HttpURLConnection conn = null;
            try {
                InputStream picture = getContentResolver().openInputStream(uri);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks until read returns -1, so the whole picture is in memory
                // before the request opens.
                while ((read = picture.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                picture.close();
                byte[] body = bytes.toByteArray();

                URL url = new URL(strings[0]);
                System.err.println("status upload url " + url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "");
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setDoOutput(true);
                // Fixed-length mode sends a Content-Length equal to body.length and streams
                // without buffering; writing any other number of bytes makes the request fail.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();

                // getInputStream throws on an error status such as 404 or 500, so a server error
                // also ends with a null result.
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, so a two-line reply of "OK" and "Saved"
                    // reads as "OKSaved".
                    sb.append(line);
                }
                result = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, so the connection is always released.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(NewStatus.this, "Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            // Any non-null reply is shown as it is and closes the screen; its content is not
            // checked.
            Toast.makeText(NewStatus.this, result, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
