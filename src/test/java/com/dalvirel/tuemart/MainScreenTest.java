/*
 * Drives the launcher MainActivity, NoInternetActivity and LoginActivity under Robolectric. The
 * tab MainActivity shows is read from the fragment held in R.id.frame, whether the action extra or
 * the bottom navigation chose it. setConnected makes each connectivity change by setting the
 * active network and sending the connectivity broadcast. Each test then checks which screen reacts
 * by starting another and which stays quiet. The sign-in tests clear the default shared
 * preferences first, so anything found there afterwards was written by the sign-in.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The launcher's tabs, its hand-over to NoInternetActivity and back, and the sign-in form. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ShopTest {

    @Test
    public void actionExtraOpensItsTab() {
        // Each action pairs with the tab class at the same index. friendsFragment and a missing
        // extra both give MainHomeFragment.
        String[] actions = {"discoverFragment", "popularFragment", "profileFragment", "friendsFragment", null};
        Class<?>[] tabs = {Discover.class, Popular.class, profile.class, MainHomeFragment.class, MainHomeFragment.class};
        for (int i = 0; i < actions.length; i++) {
            MainActivity main = open(actions[i]).get();
            // String.valueOf turns the null action into the text "null", so a failing case is
            // still named in the message.
            assertEquals(String.valueOf(actions[i]), tabs[i], shown(main).getClass());
        }
    }

    /** Tabs switch at once; the answers of the store and Discover tabs then arrive after they were left. */
    @Test
    public void bottomNavigationSwitchesTabsWhileAnswersAreOnTheWay() throws Exception {
        MainActivity main = open(null).get();
        ((EditText) main.findViewById(androidx.appcompat.R.id.search_src_text)).setText("s");
        int[] items = {R.id.navigation_discover, R.id.navigation_cart, R.id.navigation_profile, R.id.navigation_popular};
        Class<?>[] tabs = {Discover.class, FinalCartFragment.class, profile.class, Popular.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(R.id.navigation).findViewById(items[i]).performClick();
            // Fragment transactions are committed asynchronously. Running the pending ones here
            // lets findFragmentById see the new tab at once.
            main.getSupportFragmentManager().executePendingTransactions();
            assertEquals(tabs[i], shown(main).getClass());
        }
        RecyclerView statuses = main.findViewById(R.id.rv);
        // R.id.rv is looked up after the switch to Popular, so the wait is on that tab's list. The
        // extra second of looper time then lets answers still pending for the tabs left earlier
        // come in, and Popular must still be the one shown.
        waitFor("the last tab's answer", () -> statuses.getAdapter() != null && statuses.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Popular.class, shown(main).getClass());
    }

    /** Only the launcher on screen opens NoInternetActivity: one left for another screen does not. */
    @Test
    public void losingTheConnectionOpensNoInternetUntilTheScreenIsLeft() {
        ActivityController<MainActivity> controller = open("profileFragment");
        MainActivity main = controller.get();

        setConnected(false);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The launcher is resumed, so losing the connection starts NoInternetActivity.
        assertEquals(NoInternetActivity.class.getName(), next.getComponent().getClassName());

        setConnected(true);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once paused, the launcher no longer reacts; this is the case where the screen has been
        // left.
        controller.pause();
        setConnected(false);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noInternetOpensMainOnceTheConnectionReturns() {
        setConnected(false);
        NoInternetActivity offline = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        // While offline at creation, NoInternetActivity starts nothing until the connection
        // returns.
        assertNull(shadowOf(offline).getNextStartedActivity());

        setConnected(true);
        Intent next = shadowOf(offline).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // A second drop and return starts nothing more, so MainActivity is opened only once.
        setConnected(false);
        setConnected(true);
        assertNull(shadowOf(offline).getNextStartedActivity());

        setConnected(false);
        // A destroyed NoInternetActivity starts nothing when the connection returns.
        NoInternetActivity closed = Robolectric.buildActivity(NoInternetActivity.class).setup().pause().stop().destroy().get();
        setConnected(true);
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void noInternetLeavesForHomeOnSecondBackPress() {
        setConnected(false);
        NoInternetActivity offline = Robolectric.buildActivity(NoInternetActivity.class).setup().get();

        offline.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());

        offline.onBackPressed();
        // Only the second press starts the home intent. A press after that starts nothing more.
        Intent home = shadowOf(offline).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        offline.onBackPressed();
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void signingInStoresTheUserWhoseProfileIsThenShown() throws Exception {
        // The pincode is changed on the server before sign-in, so the profile shown afterwards has
        // a known district to check.
        server("updatearea.php?email=" + email + "&pincode=160017");
        SharedPreferences pref = preferences();
        pref.edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.name)).setText(" Asha ");
        ((EditText) login.findViewById(R.id.email)).setText(email);
        login.findViewById(R.id.signin).performClick();

        assertEquals("Asha", pref.getString("name", null));
        assertEquals(email, pref.getString("email", null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing is true, so the login screen closes itself after starting MainActivity.
        assertTrue(login.isFinishing());

        // The intent LoginActivity started is reused with the profile action, so MainActivity
        // opens just as it would after a sign-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                next.putExtra("action", "profileFragment")).setup().get();
        TextView district = main.findViewById(R.id.district);
        waitFor("the profile", () -> district.getText().length() > 0);
        assertEquals("Hillview", district.getText().toString());
        assertEquals(email, ((TextView) main.findViewById(R.id.profile_email)).getText().toString());
    }

    @Test
    public void signingInWithAnEmptyFieldStoresNothing() {
        SharedPreferences pref = preferences();
        // Two cases: an empty email, and a name of spaces only, which counts as empty too.
        String[][] entries = {{"Asha", ""}, {"  ", email}};
        for (String[] entry : entries) {
            pref.edit().clear().commit();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.name)).setText(entry[0]);
            ((EditText) login.findViewById(R.id.email)).setText(entry[1]);
            login.findViewById(R.id.signin).performClick();

            assertEquals("Please Enter Name And Email", ShadowToast.getTextOfLatestToast());
            // An empty preference map shows that neither field was written, not even the filled
            // one.
            assertTrue(pref.getAll().isEmpty());
            assertNull(shadowOf(login).getNextStartedActivity());
            assertFalse(login.isFinishing());
        }
    }

    private static ActivityController<MainActivity> open(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // A null action leaves the extra out entirely, the way a plain launch arrives.
        if (action != null) {
            intent.putExtra("action", action);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Sets the active network as the system would and sends the broadcast the checker listens to. */
    private static void setConnected(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Unlike setOnline in the shop tests, the network here is never null, only marked
        // disconnected. Idling the main looper runs the broadcast, so any activity the receiver
        // starts is recorded before this method returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
