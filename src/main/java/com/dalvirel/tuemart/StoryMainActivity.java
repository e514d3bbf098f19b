/*
 * Plays a poster's status images as a full-screen story sequence. onCreate reads the "uid" extra
 * and calls fetchStores, which posts it to the server; showStores fills img with image URLs from
 * the reply, shows the first entry's poster details, and starts the progress bar paused until the
 * first image loads. The StoriesProgressView callbacks onNext and onPrev then move counter through
 * img and load that URL into image, and onComplete leaves the screen. Touches on the reverse and
 * skip areas pause the progress while held, and the button sends the first poster's uid to
 * MainActivity.
 */
package com.dalvirel.tuemart;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryMainActivity extends AppCompatActivity implements StoriesProgressView.StoriesListener {
    /**
     * Story image URLs in server order; an index here matches both counter and the progress bar
     * segment.
     */
    ArrayList<String> img;
    private static final int PROGRESS_COUNT = 6;
    /**
     * Index into img of the story on screen, kept in step with the progress bar by onNext and
     * onPrev.
     */
    private int counter = 0;

    private ImageView image, picimage;
    private StoriesProgressView storiesProgressView;
    private final int[] resources = new int[]{
            R.drawable.aa_portrait,
            R.drawable.aa_portrait,
            R.drawable.aa_portrait,
            R.drawable.aa_portrait,
            R.drawable.aa_portrait,
            R.drawable.aa_portrait
    };
    private TextView toolbar_title;
    /**
     * uid is the poster key from the launching intent; adduid is the first status entry's uid,
     * which stays null until showStores runs.
     */
    private String uid,adduid;
    private TextView personname,datetime;
    private CircleImageView profilepic;
    private final long[] durations = new long[]{
            500L, 1000L, 1500L, 4000L, 5000L, 1000L
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Hides the status bar so the story fills the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(R.style.MyAppTheme);
        setContentView(R.layout.story_layout);
        img=new ArrayList<>();

        personname=(TextView)findViewById(R.id.name);
        datetime=(TextView)findViewById(R.id.datetime);
        profilepic=(CircleImageView)findViewById(R.id.profilepic);


        uid=getIntent().getStringExtra("uid");
        // The request is asynchronous, so the progress view and listeners below are set up before
        // any reply can reach showStores.
        fetchStores();

        storiesProgressView = (StoriesProgressView) findViewById(R.id.stories);

        final View reverse = findViewById(R.id.reverse);
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesProgressView.reverse();
            }
        });
        // Sharing one touch listener lets a long press on this area pause the story without also
        // triggering the reverse click.
        reverse.setOnTouchListener(onTouchListener);

        final View skip = findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesProgressView.skip();
            }
        });
        skip.setOnTouchListener(onTouchListener);
        floatButton = (FloatingActionButton) findViewById(R.id.fab);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StoryMainActivity.this,MainActivity.class);
                intent.putExtra("action","friendsFragment");
                // Before the status reply arrives adduid is still null, so that is what gets sent.
                intent.putExtra("addfirend",adduid);
                startActivity(intent);
            }
        });

    }
    private FloatingActionButton floatButton;
    @Override
    public void onNext() {
        // Moves to the next story as the progress bar advances; for example, after story 0
        // finishes, counter becomes 1 and img.get(1) is loaded.
        counter++;
        Glide.with(this)
                .load(img.get(counter))
                .thumbnail(0.5f)
                .into(image);
    }

    @Override
    public void onPrev() {

        // At the first story there is nothing earlier, so the image and counter are left as they
        // are.
        if ((counter - 1) < 0) return;

        Glide.with(this)
                .load(img.get(--counter))
                .thumbnail(0.5f)
                .into(image);
    }

    @Override
    public void onComplete() {

        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Very important !
        storiesProgressView.destroy();
        // Cancels any request still queued under this activity's tag, set in fetchStores, so no
        // reply reaches a destroyed screen.
        ApplicationController.getInstance().cancelPendingRequests(this);
        super.onDestroy();
    }

    private void fetchStores() {
        System.err.println("inside n fetchstore");
        // The email goes as a URL-encoded query parameter on a POST with no body.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                getResources().getString(R.string.host) + "fetchstatusdetails.php?email="+Uri.encode(uid), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.err.println(getResources().getString(R.string.host) + "fetchstatusdetails.php?email="+uid);
                        showStores(response);
                        System.err.println("data set changed fetchStores");

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged; the progress bar is never started and the
                // screen stays on its layout content.
                Log.d("", "Fetch Stores Error: " + error.getMessage());
            }
        });


        // The tag is what onDestroy uses to cancel this request.
        jsonObjReq.setTag(this);
        ApplicationController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /*
     * Collects the status image URLs, shows the first poster's details
     * and starts the stories with the first image
     */

    private void showStores(JSONObject response) {

        try {
            System.err.println("inside showstores ");
            JSONArray response_array = response.getJSONArray("status");
            for (int i = 0; i < response_array.length(); i++) {

                JSONObject object = response_array.getJSONObject(i);
                object.getString("id");
                // This local shadows the field uid, so the key the request was sent with is
                // untouched.
                String uid = object.getString("uid");
                String url = object.getString("url");
                // Values that are read and then dropped still have to be present: getString throws
                // JSONException for a missing key, which skips all remaining entries and the whole
                // story setup below.
                object.getString("pincode");
                object.getString("distcode");
                object.getString("datetime");
                String stime = object.getString("stime");

                object.getString("etime");
                String name = object.getString("name");
                String image = object.getString("image");
                img.add(url);
                // Only the first entry supplies the poster's photo, name, time and the uid used by
                // the button.
                if(i==0)
                {
                    adduid=uid;
                    Glide.with(this)
                            .load(image)
                         .into(profilepic);

                    personname.setText(name);
                    datetime.setText(stime);
                }
            }
            System.err.println("img "+img.size());
            // A poster with no statuses left has nothing to play, so the viewer closes.
            if (img.isEmpty()) {
                finish();
                return;
            }
            // One progress segment per URL, each lasting 3000 ms, with this activity receiving the
            // advance, back and finish callbacks.
            storiesProgressView.setStoriesCount(img.size());
            storiesProgressView.setStoryDuration(3000L);
            storiesProgressView.setStoriesListener(this);
            counter = 0;
            storiesProgressView.startStories(counter);

            image = (ImageView) findViewById(R.id.image);
            // Fills the view at once; Glide then shows its placeholder and finally the loaded
            // image.
            image.setImageResource(R.drawable.aa_portrait);

            // Hold the progress until the first image has loaded
            storiesProgressView.pause();
            Glide.with(this)
                    .load(img.get(counter))
                    .apply(new RequestOptions()
                            .placeholder(R.color.colorPrimary)
                            .dontAnimate()

                            .skipMemoryCache(true))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // The first image is on screen, so the progress bar paused above may
                            // start counting.
                            storiesProgressView.resume();
                            // Returning false lets Glide still place the drawable into image.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            // Returning false keeps Glide's own failure handling; this listener
                            // does not resume the progress here.
                            return false;
                        }
                    })
                    .into(image);
        } catch (JSONException e) {

            Log.d("", "Show Stores: " + e.getMessage());
        }

    }


    /**
     * Detect user press and release to pause/resume the stories
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records when the press began and stops the progress while the finger is
                    // down.
                    pressTime = System.currentTimeMillis();
                    storiesProgressView.pause();
                    // Returning false lets the view go on handling the press, which it needs in
                    // order to detect a click.
                    return false;
                case MotionEvent.ACTION_UP:
                    long now = System.currentTimeMillis();
                    storiesProgressView.resume();
                    // A press longer than limit is consumed, so no skip or reverse click fires:
                    // held 800 ms, 500 < 800 is true and the story just resumes; held 300 ms, the
                    // check is false and the click goes through.
                    return limit < now - pressTime;
            }
            return false;
        }
    };
    /**
     * Time of the last ACTION_DOWN in milliseconds, compared against limit on release.
     */
    long pressTime = 0L;
    /**
     * Press length in milliseconds beyond which a release is treated as a pause and not a tap.
     */
    long limit = 500L;
}
