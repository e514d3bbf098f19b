/*
 * Exercises the status feed. popularTab() opens MainActivity on the Popular tab, whose grid pages
 * statuses from the server ten at a time; a card starts StoryMainActivity for its poster, which
 * plays one progress bar per picture; NewStatus picks an image and posts it. The tests read the
 * server's own pages with server() to know what the grid should hold. upload() posts pictures
 * straight to the server to make a second page. Timing is driven by idling the main looper, with
 * waitFor polling for answers that arrive later.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Popular tab's status grid, the story viewer and posting a new status. */
@RunWith(RobolectricTestRunner.class)
public class PopularTest extends ShopTest {

    /**
     * Read once for the class and reused by every upload.
     */
    private static final byte[] PNG = readPicture();

    private static byte[] readPicture() {
        try {
            // A relative path, so it resolves against the directory the tests run in.
            return Files.readAllBytes(Paths.get("stubs/server/images/s2.png"));
        } catch (Exception e) {
            // A static initializer cannot throw a checked exception, so the IO failure is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /** The grid shows the district's newest statuses, 1 column per 180 dp, and a card opens its poster's stories. */
    @Test
    @Config(qualifiers = "w360dp")
    public void gridShowsDistrictStatusesAndOpensPosterStories() throws Exception {
        // The server's first page, fetched separately, is what the grid is compared with.
        JSONArray statuses = new JSONObject(server("fetchstatushome.php?data=0&email=" + email)).getJSONArray("status");
        MainActivity main = popularTab().get();
        RecyclerView rv = main.findViewById(R.id.rv);
        waitFor("statuses", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);

        assertTrue(rv.getAdapter().getItemCount() >= statuses.length());
        // At w360dp the grid has 360 / 180 = 2 columns.
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.second).getVisibility());
        View card = card(rv, 0);
        assertEquals(statuses.getJSONObject(0).getString("post_office_name"),
                ((TextView) card.findViewById(R.id.locationsname)).getText().toString());
        card.performClick();
        Intent story = shadowOf(main).getNextStartedActivity();
        assertEquals(StoryMainActivity.class.getName(), story.getComponent().getClassName());
        assertEquals(statuses.getJSONObject(0).getString("uid"), story.getStringExtra("uid"));

        // At w720dp a freshly built tab has 720 / 180 = 4 columns; the earlier activity is not
        // reused.
        RuntimeEnvironment.setQualifiers("w720dp");
        RecyclerView wide = popularTab().get().findViewById(R.id.rv);
        assertEquals(4, ((GridLayoutManager) wide.getLayoutManager()).getSpanCount());
    }

    /** A user whose district has no statuses sees the empty placeholder instead of the grid. */
    @Test
    public void districtWithoutStatusesShowsPlaceholder() throws Exception {
        // Moving the user to pincode 110001 puts her in a district with no statuses.
        assertEquals("Area Updated", server("updatearea.php?email=" + email + "&pincode=110001"));
        MainActivity main = popularTab().get();
        View placeholder = main.findViewById(R.id.second);
        waitFor("empty state", () -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rv).getVisibility());
        // The adapter exists but is empty.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    /** Without a connection the first page fails: the progress ends and the user is told. */
    @Test
    public void failedFirstPageEndsTheProgress() throws Exception {
        offline();
        MainActivity main = popularTab().get();
        waitForTryAgain();
        // The progress bar is hidden even though the load failed.
        assertEquals(View.GONE, main.findViewById(R.id.mainprogressbar).getVisibility());
    }

    /** Scrolling the grid appends the next page of 10 statuses. */
    @Test
    public void scrollingLoadsNextPage() throws Exception {
        // Eleven posts by this user ensure more than one page of ten.
        for (int i = 0; i < 11; i++) {
            assertEquals("Status Posted", upload(email));
        }
        // The expected total is the server's first page (data=0) plus its second (data=10), so it
        // makes no assumption about how many other statuses exist.
        int expected = new JSONObject(server("fetchstatushome.php?data=0&email=" + email)).getJSONArray("status").length()
                + new JSONObject(server("fetchstatushome.php?data=10&email=" + email)).getJSONArray("status").length();
        // A non-empty second page is what gives the scroll below something to load.
        assertTrue(expected > 10);
        RecyclerView rv = popularTab().get().findViewById(R.id.rv);
        waitFor("first page", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 10);
        layout(rv);
        // Scrolling 5000 px against a 4000 px laid-out height reaches the last rows, after which
        // the second page is awaited.
        rv.scrollBy(0, 5000);
        waitFor("second page", () -> rv.getAdapter().getItemCount() > 10);
        // Exactly the two pages, with nothing duplicated.
        assertEquals(expected, rv.getAdapter().getItemCount());
    }

    /** The viewer shows the poster, plays a story per picture, pauses while held, and closes after the last. */
    @Test
    public void storyViewerPlaysPostersPictures() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryMainActivity.class)
                .putExtra("uid", "meena@mail.example");
        StoryMainActivity activity = Robolectric.buildActivity(StoryMainActivity.class, intent).setup().get();
        StoriesProgressView stories = activity.findViewById(R.id.stories);
        waitFor("stories", () -> stories.getChildCount() > 0);
        assertEquals("Meena Sharma", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("09:15", ((TextView) activity.findViewById(R.id.datetime)).getText().toString());
        // Two bars, one per picture the poster has.
        assertEquals(2, stories.getChildCount());
        ProgressBar first = (ProgressBar) stories.getChildAt(0), second = (ProgressBar) stories.getChildAt(1);

        ImageView image = activity.findViewById(R.id.image);
        // Waits for the picture to load as a bitmap before checking that the first bar advances.
        waitFor("first picture", () -> image.getDrawable() instanceof BitmapDrawable);
        idle(500);
        assertTrue(first.getProgress() > 0);

        View skip = activity.findViewById(R.id.skip);
        // Holding the skip area pauses the first bar: a second of looper time changes nothing.
        skip.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        int held = first.getProgress();
        idle(1000);
        assertEquals(held, first.getProgress());
        // Real time passes between press and release, on top of the looper time.
        Thread.sleep(600);
        skip.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        idle(1000);
        assertTrue(first.getProgress() > held);
        // Releasing resumes the first story without skipping to the second.
        assertEquals(0, second.getProgress());

        skip.performClick();
        idle(1000);
        // A click on skip fills the first bar and starts the second.
        assertEquals(first.getMax(), first.getProgress());
        assertTrue(second.getProgress() > 0);
        activity.findViewById(R.id.reverse).performClick();
        // Reverse empties the second bar and restarts the first below full, without closing the
        // viewer.
        assertEquals(0, second.getProgress());
        assertTrue(first.getProgress() < first.getMax());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("friendsFragment", next.getStringExtra("action"));

        // From the first story, one skip moves to the second and the next goes past the last,
        // which closes the viewer.
        skip.performClick();
        skip.performClick();
        assertTrue(activity.isFinishing());
    }

    /** A poster with no statuses closes the viewer, and a viewer closed before the answer plays nothing. */
    @Test
    public void storyViewerWithoutStoriesOrClosedEarlyPlaysNothing() throws Exception {
        // The test user has posted nothing, so her stories are empty and the viewer closes on its
        // own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryMainActivity.class).putExtra("uid", email);
        StoryMainActivity empty = Robolectric.buildActivity(StoryMainActivity.class, intent).setup().get();
        waitFor("the viewer to close", empty::isFinishing);

        intent.putExtra("uid", "meena@mail.example");
        // Destroyed right after create, before the server answers; after settle() no progress bars
        // may have been added.
        StoryMainActivity closed = Robolectric.buildActivity(StoryMainActivity.class, intent).create().destroy().get();
        settle();
        assertEquals(0, ((StoriesProgressView) closed.findViewById(R.id.stories)).getChildCount());
    }

    /** The status tile opens NewStatus; a picked picture is posted, the screen closes and Popular shows it. */
    @Test
    public void newStatusPostsPickedPicture() throws Exception {
        // The controller is kept so Popular can be stopped while NewStatus runs and resumed
        // afterwards to refetch.
        ActivityController<MainActivity> controller = popularTab();
        MainActivity main = controller.get();
        RecyclerView rv = main.findViewById(R.id.rv);
        waitFor("statuses", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        main.findViewById(R.id.relative_status).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewStatus.class.getName(), opened.getComponent().getClassName());
        // Stopping MainActivity mirrors it going to the background behind NewStatus.
        controller.pause().stop();

        NewStatus status = Robolectric.buildActivity(NewStatus.class, opened).setup().get();
        status.findViewById(R.id.post).performClick();
        // Posting before a picture is chosen is refused with a toast.
        assertEquals("Please Choose Picture", ShadowToast.getTextOfLatestToast());
        status.findViewById(R.id.choose).performClick();
        Intent chooser = shadowOf(status).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("image/*", chooser.getType());
        // An android.resource address of a bundled drawable serves as the picked picture.
        Uri picture = Uri.parse("android.resource://" + status.getPackageName() + "/" + R.drawable.aa_portrait);
        // receiveResult delivers the picker's answer the way onActivityResult would after a real
        // pick.
        shadowOf(status).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(((ImageView) status.findViewById(R.id.statusimage)).getDrawable() != null);
        status.findViewById(R.id.post).performClick();
        waitFor("post", status::isFinishing);
        assertEquals("Status Posted", ShadowToast.getTextOfLatestToast());
        // Exactly one status on the server for this user.
        assertEquals(1, new JSONObject(server("fetchstatusdetails.php?email=" + email)).getJSONArray("status").length());

        // Resuming Popular makes it fetch again, and the test waits for this user's new status at
        // position 0.
        controller.start().resume();
        waitFor("refetch", () -> rv.getAdapter().getItemCount() > 0 && email.equals(poster(main, rv, 0)));
    }

    private ActivityController<MainActivity> popularTab() {
        // The action extra popularFragment makes MainActivity open on the Popular tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("action", "popularFragment");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    /**
     * Lays out, scrolls the position into view, then lays out again, so the holder at that
     * position is bound before it is looked up.
     */
    private static View card(RecyclerView rv, int position) {
        layout(rv);
        rv.scrollToPosition(position);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String poster(MainActivity main, RecyclerView rv, int position) {
        // Identifies a card's poster by clicking the card and reading the uid the story intent
        // carries.
        card(rv, position).performClick();
        return shadowOf(main).getNextStartedActivity().getStringExtra("uid");
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, at a point near the view's top-left corner.
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String upload(String poster) throws Exception {
        // Fully qualified because org.robolectric.annotation.Config is imported under the name
        // Config.
        HttpURLConnection connection = (HttpURLConnection) new URL(com.dalvirel.tuemart.Config.HOST + "uploadstatus.php?email=" + poster).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The picture goes as the raw request body, not as a form upload.
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(PNG);
        }
        // The server's reply text, for example Status Posted.
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }
}
