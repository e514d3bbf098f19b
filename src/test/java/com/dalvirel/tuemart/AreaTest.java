/*
 * Robolectric tests cover changing the delivery area through SelectArea, reached from the profile
 * tab's updatels button and Discover's hometab bar. They also cover how the shown district follows
 * the server. saveArea types a pincode, saves, and returns the intent SelectArea starts; a fresh
 * MainActivity is then built from that intent to see the result. A known pincode moves the profile
 * district, the stored "pincode" preference and Discover's rows, while an unknown one changes
 * nothing. Two tests change the area directly on the server with updatearea.php and check that
 * Discover refetches on return or on pull-to-refresh.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** Changing the delivery area with SelectArea, from the profile and Discover tabs, and Discover's refresh. */
@RunWith(RobolectricTestRunner.class)
public class AreaTest extends ShopTest {

    /**
     * The seeded profile starts in Riverside, and pincode 160017 is expected to map to Hillview.
     * The result is checked in four places: the toast, the default shared preferences, the server
     * profile, and the district shown after reopening.
     */
    @Test
    public void knownPincodeMovesTheProfileToItsDistrict() throws Exception {
        MainActivity main = main("profileFragment");
        TextView district = main.findViewById(R.id.district);
        waitFor("the profile", () -> district.getText().length() > 0);
        assertEquals("Riverside", district.getText().toString());
        main.findViewById(R.id.updatels).performClick();

        Intent moved = saveArea(shadowOf(main).getNextStartedActivity(), "160017");

        assertEquals(MainActivity.class.getName(), moved.getComponent().getClassName());
        assertEquals("profileFragment", moved.getStringExtra("action"));
        assertEquals("Area Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("160017", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("pincode", null));
        assertTrue(server("fetchprofile.php?email=" + email).contains("\"district\":\"Hillview\""));
        MainActivity after = Robolectric.buildActivity(MainActivity.class, moved).setup().get();
        TextView shown = after.findViewById(R.id.district);
        waitFor("the new district", () -> "Hillview".equals(shown.getText().toString()));
    }

    /**
     * Pincode 110001 is expected to map to Metro City. The action extra routes the reopened
     * MainActivity back to the Discover tab.
     */
    @Test
    public void knownPincodeMovesDiscoverToItsDistrict() throws Exception {
        MainActivity main = main("discoverFragment");
        TextView label = main.findViewById(R.id.pincode);
        waitFor("the discover rows", () -> label.getText().length() > 0);
        assertEquals("Riverside", label.getText().toString());
        main.findViewById(R.id.hometab).performClick();

        Intent moved = saveArea(shadowOf(main).getNextStartedActivity(), "110001");

        assertEquals("discoverFragment", moved.getStringExtra("action"));
        MainActivity after = Robolectric.buildActivity(MainActivity.class, moved).setup().get();
        TextView shown = after.findViewById(R.id.pincode);
        waitFor("the new district", () -> "Metro City".equals(shown.getText().toString()));
    }

    /**
     * SelectArea is opened directly with a hand-built intent. 999999 must yield the toast and
     * nothing else: no next screen, no finish, no stored pincode, and a server profile string
     * equal to the one read before.
     */
    @Test
    public void unknownPincodeShowsTheAnswerAndChangesNothing() throws Exception {
        String before = server("fetchprofile.php?email=" + email);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectArea.class)
                .putExtra("action", "discoverFragment");
        SelectArea select = Robolectric.buildActivity(SelectArea.class, intent).setup().get();
        ((EditText) select.findViewById(R.id.pincode)).setText("999999");
        select.findViewById(R.id.save).performClick();

        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Pincode Not Found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
        assertFalse(select.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(select).contains("pincode"));
        assertEquals(before, server("fetchprofile.php?email=" + email));
    }

    /**
     * An ActivityController is kept so the lifecycle can be driven by hand. The area changes on
     * the server while the activity is stopped, and restart/start/resume must trigger the refetch:
     * 5 rows in Riverside become 3 in Hillview.
     */
    @Test
    public void discoverRefetchesOnReturnFromTheAreaBar() throws Exception {
        ActivityController<MainActivity> controller = start("discoverFragment");
        MainActivity main = controller.get();
        RecyclerView rows = main.findViewById(R.id.rv);
        TextView label = main.findViewById(R.id.pincode);
        waitFor("all discover rows", () -> rows.getAdapter().getItemCount() == 5);

        // The bar click only records a SelectArea launch; that screen is never built here, and
        // pause/stop stands in for leaving MainActivity.
        main.findViewById(R.id.hometab).performClick();
        controller.pause().stop();
        server("updatearea.php?email=" + email + "&pincode=160017");
        controller.restart().start().resume();

        waitFor("the refetched rows", () -> "Hillview".equals(label.getText().toString()));
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    /**
     * SwipeRefreshLayout needs real measuring and drawing for the drag to register, hence native
     * graphics and real draw traversals. The flag is static and global, so the finally block
     * resets it even when the test fails.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullToRefreshRefetchesDiscover() throws Exception {
        ShadowView.setUseRealDrawTraversals(true);
        try {
            pullToRefresh();
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    /**
     * The server area changes before the pull, so only the refresh the gesture triggers can bring
     * Hillview and 3 rows.
     */
    private void pullToRefresh() throws Exception {
        MainActivity main = main("discoverFragment");
        RecyclerView rows = main.findViewById(R.id.rv);
        TextView label = main.findViewById(R.id.pincode);
        waitFor("all discover rows", () -> rows.getAdapter().getItemCount() == 5);
        server("updatearea.php?email=" + email + "&pincode=160017");

        pullDown(main.findViewById(R.id.sr_layout));

        waitFor("the refetched rows", () -> "Hillview".equals(label.getText().toString()));
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    /**
     * setup() takes the activity through create, start and resume. The action extra selects the
     * tab MainActivity opens on.
     */
    private static ActivityController<MainActivity> start(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("action", action);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static MainActivity main(String action) {
        return start(action).get();
    }

    /** Types the pincode into the SelectArea opened by this intent, saves, and returns the screen it opens. */
    private Intent saveArea(Intent selectArea, String pincode) throws Exception {
        // Guards that the caller passed a SelectArea intent before it is used to build the
        // activity.
        assertEquals(SelectArea.class.getName(), selectArea.getComponent().getClassName());
        SelectArea select = Robolectric.buildActivity(SelectArea.class, selectArea).setup().get();
        ((EditText) select.findViewById(R.id.pincode)).setText(pincode);
        select.findViewById(R.id.save).performClick();
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // result out. The intent is stored in the same call that detects it, because
        // getNextStartedActivity removes it.
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(select).getNextStartedActivity()) != null);
        assertTrue(select.isFinishing());
        return next[0];
    }

    /** A finger drags the list down from its top and lifts; frames are drawn until the spinner settles. */
    private static void pullDown(SwipeRefreshLayout layout) {
        // The down event lands 10 px from the top at the horizontal centre. Twenty moves follow in
        // 50 px steps down to y=1000, each timed y ms after the down, and the up comes at 1100 ms.
        // One second of looper time then lets the spinner animation and the refresh callback run.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 50; y <= 1000; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
