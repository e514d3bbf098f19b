/*
 * Robolectric tests drive the address screens AddressList, ContestsList and NewAddress against the
 * shop server, reached through the inherited server call. Each test seeds addresses for the
 * inherited email with savedataaddress.php and builds the activity. It waits until the
 * RecyclerView holds the expected number of rows, then acts on row views. It checks both the
 * screen and what the server returns afterwards. The assertions expect the most recently saved
 * address to come back selected. They also expect a change made on screen to reach the server only
 * later, so server checks go through waitFor conditions.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address list (AddressList, ContestsList) and NewAddress against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends ShopTest {

    /**
     * Only the name and city vary. Locality, flat, state, pin and mobile are fixed, the alternate
     * mobile is sent empty and the type is always Home, so tests can assert on those fixed values,
     * such as flat "4B" and mobile "9800000009".
     */
    private void saveAddress(String name, String city) throws Exception {
        server("savedataaddress.php?userpid=" + enc(email) + "&scity=" + enc(city) + "&slocality=Park+St&sflatno=4B"
                + "&sstate=Punjab&spin=152024&sname=" + enc(name) + "&smobilenumber=9800000009&saltermobilenumber="
                + "&addresstype=Home");
    }

    /**
     * Encodes with form encoding, so a space becomes '+' and '@' in the email becomes "%40";
     * without it a name with spaces or a special character would break the query string.
     */
    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * The adapter may still be null while the address response is pending, so the condition checks
     * it first. The count must match exactly: a list still loading or holding a stale extra row
     * keeps waiting.
     */
    private static RecyclerView loadedList(Activity activity, int rows) throws Exception {
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor(rows + " addresses", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        return rv;
    }

    /**
     * Idling the main looper runs the work an AlertDialog button click posts, such as its listener
     * and the dismissal, before the caller asserts. A bare performClick would leave that pending.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each row's selection state lives in its myaddress RadioButton; the cast fails if that id is
     * ever bound to another view type.
     */
    private static boolean checked(View row) {
        return ((RadioButton) row.findViewById(R.id.myaddress)).isChecked();
    }

    /** The list shows every address with the selected one checked; tapping a card selects it on the server. */
    @Test
    public void listChecksSelectedAndTapSelectsOnServer() throws Exception {
        // Ravi is saved after Asha, and the assertions below expect row 1 (Ravi) checked and row 0
        // (Asha) unchecked.
        saveAddress("Asha", "Springfield");
        saveAddress("Ravi", "Shelbyville");
        Activity activity = Robolectric.buildActivity(AddressList.class).setup().get();
        RecyclerView rv = loadedList(activity, 2);

        assertEquals("Asha", text(row(rv, 0), R.id.name));
        assertEquals("Springfield", text(row(rv, 0), R.id.city));
        assertEquals("4B", text(row(rv, 0), R.id.flatno));
        assertEquals("9800000009", text(row(rv, 0), R.id.mobilenumber));
        assertFalse(checked(row(rv, 0)));
        assertTrue(checked(row(rv, 1)));

        // The radio buttons flip at once on the tap, with no wait. The server only reflects the
        // choice later, so fetchaddress.php is awaited until it names Asha.
        row(rv, 0).findViewById(R.id.cardtop).performClick();
        assertTrue(checked(row(rv, 0)));
        assertFalse(checked(row(rv, 1)));
        waitFor("Asha selected on the server", () -> server("fetchaddress.php?emailid=" + email).contains("\"Asha\""));

        // The choose button is visible once addresses exist, and it starts FinalCart.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choose).getVisibility());
        activity.findViewById(R.id.choose).performClick();
        assertEquals(FinalCart.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Delete asks first: "no" keeps the address, "yes" removes it from the list and the server. */
    @Test
    public void deleteAsksThenRemoves() throws Exception {
        saveAddress("Asha", "Springfield");
        saveAddress("Ravi", "Shelbyville");
        Activity activity = Robolectric.buildActivity(AddressList.class).setup().get();
        RecyclerView rv = loadedList(activity, 2);

        // Delete must not remove anything before the dialog is answered. The negative button
        // leaves both rows, checked right after the looper is idled.
        row(rv, 0).findViewById(R.id.deleteaddres).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, rv.getAdapter().getItemCount());

        // A second delete click opens a new dialog, which is fetched again as the latest one. On
        // the positive answer, Ravi moves up to position 0 at once, while the server side is
        // awaited.
        row(rv, 0).findViewById(R.id.deleteaddres).performClick();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Ravi", text(row(rv, 0), R.id.name));
        waitFor("Asha deleted on the server", () -> !server("fetchadresslist.php?id=" + email).contains("\"Asha\""));
        assertTrue(server("fetchadresslist.php?id=" + email).contains("\"Ravi\""));
    }

    /** Add new opens NewAddress; saving posts the address, which then shows in the list, selected. */
    @Test
    public void addNewSavesAndReturnsToList() throws Exception {
        saveAddress("Asha", "Springfield");
        Activity list = Robolectric.buildActivity(AddressList.class).setup().get();
        loadedList(list, 1);
        list.findViewById(R.id.addnew).performClick();
        // getNextStartedActivity consumes the recorded intent, so it is kept and passed on to
        // build NewAddress exactly as the list launched it.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(NewAddress.class.getName(), opened.getComponent().getClassName());

        Activity form = Robolectric.buildActivity(NewAddress.class, opened).setup().get();
        // ids and values are parallel arrays: index i types values[i] into the field ids[i], for
        // example "160017" into pin.
        int[] ids = {R.id.name, R.id.mobilenumber, R.id.altermobilenumber, R.id.flatno, R.id.locality, R.id.city,
                R.id.state, R.id.pin};
        String[] values = {"Meena", "9811111111", "9822222222", "12", "Mall Road", "Hillview", "Chandigarh", "160017"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        // Choosing the office button makes the server store addresstype as lowercase "office",
        // which the check below asserts.
        form.findViewById(R.id.officebtn).performClick();
        form.findViewById(R.id.save).performClick();
        // peek does not consume the intent, so the later getNextStartedActivity call can still
        // read and assert it.
        waitFor("the list reopened", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals("Address Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(AddressList.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
        // fetchaddress.php returns the selected address, so this shows the new address both saved
        // and selected, with its pin, type and alternate mobile.
        String selected = server("fetchaddress.php?emailid=" + email);
        assertTrue(selected, selected.contains("\"sname\":\"Meena\"") && selected.contains("\"spin\":\"160017\"")
                && selected.contains("\"addresstype\":\"office\"") && selected.contains("\"saltermobilenumber\":\"9822222222\""));

        // A fresh list shows the new address appended after the seeded one at position 1, and it
        // is the checked row.
        RecyclerView rv = loadedList(Robolectric.buildActivity(AddressList.class).setup().get(), 2);
        assertEquals("Meena", text(row(rv, 1), R.id.name));
        assertEquals("Mall Road", text(row(rv, 1), R.id.locality));
        assertTrue(checked(row(rv, 1)));
        assertFalse(checked(row(rv, 0)));
    }

    /** Saving without a connection keeps the form open with what was typed, and says so. */
    @Test
    public void failedSaveKeepsTheForm() throws Exception {
        // Built without an intent, with only the name filled in. Going offline before Save makes
        // the request fail, so the form must stay open and start nothing.
        Activity form = Robolectric.buildActivity(NewAddress.class).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText("Meena");
        offline();
        form.findViewById(R.id.save).performClick();
        // Any toast counts as the answer arriving; its text is checked next.
        waitFor("the answer", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("Please Try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** Without addresses the list shows its empty note and no continue button. */
    @Test
    public void noAddressesShowsEmptyNote() throws Exception {
        // No address is seeded, so the adapter ends up empty. The wait is only for the adapter to
        // be set, because a count condition could not tell "loaded" from "not yet loaded".
        Activity activity = Robolectric.buildActivity(AddressList.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor("the answer", () -> rv.getAdapter() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noitem).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.choose).getVisibility());
    }

    /** ContestsList, the same screen, lists the addresses with the selected one checked and leads on. */
    @Test
    public void contestsListShowsAddressesAndLeadsOn() throws Exception {
        // The same two seeds as the AddressList test, so Ravi, saved last, is expected checked at
        // row 1.
        saveAddress("Asha", "Springfield");
        saveAddress("Ravi", "Shelbyville");
        Activity activity = Robolectric.buildActivity(ContestsList.class).setup().get();
        RecyclerView rv = loadedList(activity, 2);
        assertEquals("Ravi", text(row(rv, 1), R.id.name));
        assertTrue(checked(row(rv, 1)));
        assertFalse(checked(row(rv, 0)));

        // Both buttons are clicked on the same activity; each getNextStartedActivity reads and
        // removes one recorded intent in order. Add new also finishes ContestsList.
        activity.findViewById(R.id.choose).performClick();
        assertEquals(FinalCart.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.addnew).performClick();
        assertEquals(NewAddress.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
