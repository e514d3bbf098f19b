/*
 * Drives the profile tab of MainActivity, opened through the "profileFragment" action, and checks
 * the text it shows, the preferences it writes and the activities its rows start. openProfile
 * clears every activity started during setup, so each later getNextStartedActivity sees only what
 * a tap started. Name and number are kept in the default shared preferences under "name" and
 * "number". submitPopup fills and submits the edit popup, and the tests then read both the
 * preferences and the labels. The area labels come from the server, so their test first stores a
 * pincode there through the inherited server helper and then waits for the label.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The profile tab: the user's details and area, the edit popup, the rows that open screens, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ShopTest {

    private MainActivity openProfile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("action", "profileFragment");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Without this clear, any intent started during setup would be returned first by
        // getNextStartedActivity, and the row tests would compare against the wrong screen.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Shows name, email, the ask for a number when none is stored, and the user's own area from the server. */
    @Test
    public void showsUserAndArea() throws Exception {
        // Stores the user's pincode on the server before the tab opens, so the area labels have a
        // known answer. The call must answer "Area Updated".
        assertEquals("Area Updated", server("updatearea.php?email=" + email + "&pincode=160017"));
        MainActivity main = openProfile();
        assertEquals("Test User", text(main, R.id.prodcut_title));
        assertEquals(email, text(main, R.id.profile_email));
        // No number is stored in the preferences yet, so the label shows Config.UPDATE_MOBILE_TEXT
        // in place of a number.
        assertEquals(Config.UPDATE_MOBILE_TEXT, text(main, R.id.profile_mobile));

        // The area arrives after the tab opens, so the pincode label is waited on first and the
        // other four labels are read after it.
        waitFor("profile area", () -> "160017".equals(text(main, R.id.pincode)));
        assertEquals("India", text(main, R.id.country));
        assertEquals("Chandigarh", text(main, R.id.state));
        assertEquals("Hillview", text(main, R.id.district));
        assertEquals("Sector 17", text(main, R.id.area));
    }

    /** Submitting the popup stores and shows what was typed, keeps what was left empty, and the tab shows it again. */
    @Test
    public void editPopupStoresNameAndNumber() throws Exception {
        MainActivity main = openProfile();

        // First call: an empty name with a new number. The stored and shown name must stay as
        // before while the number changes.
        submitPopup(main, "", "9876543210");
        assertEquals("Test User", prefs().getString("name", null));
        assertEquals("Test User", text(main, R.id.prodcut_title));
        assertEquals("9876543210", prefs().getString("number", null));
        assertEquals("9876543210", text(main, R.id.profile_mobile));

        // Second call, the other way round: a new name with an empty mobile field, so the number
        // from the first call must survive.
        submitPopup(main, "Asha Verma", "");
        assertEquals("Asha Verma", prefs().getString("name", null));
        assertEquals("Asha Verma", text(main, R.id.prodcut_title));
        assertEquals("9876543210", prefs().getString("number", null));
        assertEquals("9876543210", text(main, R.id.profile_mobile));

        // A fresh MainActivity must show the same values, proving they were stored and not only
        // set on the labels.
        MainActivity again = openProfile();
        assertEquals("Asha Verma", text(again, R.id.prodcut_title));
        assertEquals("9876543210", text(again, R.id.profile_mobile));
    }

    /**
     * Takes the popup from the application shadow as its latest PopupWindow, so it must be the one
     * the editname tap opened. The email field must come prefilled with the profile's email; the
     * test only reads it and never types into it. Submitting must dismiss the popup.
     */
    private static void submitPopup(MainActivity main, String name, String mobile) {
        main.findViewById(R.id.editname).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View layout = popup.getContentView();
        assertEquals(text(main, R.id.profile_email), ((EditText) layout.findViewById(R.id.email)).getText().toString());
        ((EditText) layout.findViewById(R.id.name)).setText(name);
        ((EditText) layout.findViewById(R.id.mobileno)).setText(mobile);
        layout.findViewById(R.id.submit).performClick();
        assertFalse(popup.isShowing());
    }

    /** Each row opens its screen: the area rows SelectArea for the profile, orders, addresses (flag 1), saved items. */
    @Test
    public void rowsOpenTheirScreens() {
        MainActivity main = openProfile();
        // All six area rows lead to SelectArea with the same "profileFragment" action.
        // getNextStartedActivity removes each intent from the queue, so each loop pass checks only
        // the intent of its own tap.
        for (int row : new int[] {R.id.second, R.id.fifth, R.id.seven, R.id.ninth, R.id.th11, R.id.updatels}) {
            main.findViewById(row).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(SelectArea.class.getName(), opened.getComponent().getClassName());
            assertEquals("profileFragment", opened.getStringExtra("action"));
        }
        main.findViewById(R.id.th14).performClick();
        assertEquals(OrderListMain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.th18).performClick();
        Intent addresses = shadowOf(main).getNextStartedActivity();
        assertEquals(AddressList.class.getName(), addresses.getComponent().getClassName());
        // The address list must be opened with the flag extra "1".
        assertEquals("1", addresses.getStringExtra("flag"));
        main.findViewById(R.id.th20).performClick();
        assertEquals(SaveLater.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Without a connection the area does not load: the wait ends and the user is told. */
    @Test
    public void failedFetchEndsTheWait() throws Exception {
        // offline and waitForTryAgain come from ShopTest. Afterwards getLatestDialog must return a
        // dialog, and that dialog must no longer be showing.
        offline();
        openProfile();
        waitForTryAgain();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Log out forgets the user and opens the login screen. */
    @Test
    public void logOutClearsPreferences() {
        MainActivity main = openProfile();
        main.findViewById(R.id.th22).performClick();
        // An empty getAll means every preference has been removed, not only the ones this tab
        // writes.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
