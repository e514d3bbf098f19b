/*
 * Drives the order screens end to end: placeOrder pushes cart rows, an address and a
 * cash-on-delivery sale through server() calls, then OrderListMain and OrdersDetails are built
 * with Robolectric and polled with waitFor until their lists fill. The intent a list card starts
 * is the one the details screen is built from, so firstOrderItem must read the same id the list
 * passes on. Cancel and return each go through an AlertDialog whose positive button is pressed.
 * The test then waits for the status list to grow by one row and checks that the server's order
 * answer carries the new status.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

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

/** The user's orders (OrderListMain) and one order item's details, cancel and return (OrdersDetails). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends ShopTest {

    /** Puts the products in the cart, saves a selected address and orders the cart as cash on delivery. */
    private String placeOrder(String... products) throws Exception {
        // The address goes into query strings, so it is URL-encoded; a '+' in it would otherwise
        // be read as a space.
        String user = URLEncoder.encode(email, StandardCharsets.UTF_8);
        // Each id adds one cart entry; passing the same id twice, as listOpensDetails does with
        // "1", "1", ends as one row with quantity 2.
        for (String product : products) {
            server("savedatacart.php?userpid=" + user + "&itempid=" + product + "&appid=1");
        }
        server("savedataaddress.php?userpid=" + user + "&scity=Springfield&slocality=Park+St&sflatno=4B"
                + "&sstate=Punjab&spin=152024&sname=Asha&smobilenumber=9800000009&saltermobilenumber=&addresstype=Home");
        // nanoTime gives each call its own order id, so several orders placed in one run do not
        // collide.
        String order = "M" + System.nanoTime();
        // The same tid, phone, mid and mtxtid go to all three sale calls below, so all three refer
        // to one order.
        String common = "tid=" + user + "&phone=9800000009&mid=" + order + "&mtxtid=T" + order;
        // The amount is fixed at 1160 whatever products are passed.
        server("sale.php?" + common + "&amount=1160&paymentmode=Cash+On+Delivery");
        server("updatetransaction.php?" + common + "&amount=1160&status=Success");
        server("saleitem.php?" + common + "&appid=1");
        return order;
    }

    private String firstOrderItem() throws Exception {
        // (?s) lets .*? cross line breaks and, being lazy, stops at the first orderitemid;
        // replaceFirst then swaps the whole answer for that number. If no orderitemid is present,
        // the answer comes back unchanged.
        return server("fetchhomeorder.php?id=" + email + "&data=0").replaceFirst("(?s).*?\"orderitemid\":\"(\\d+)\".*", "$1");
    }

    private static RecyclerView rows(Activity activity, int id, int count) throws Exception {
        RecyclerView rv = activity.findViewById(id);
        // Waits for exactly count rows, not at least count, so a list that loads more keeps the
        // wait going.
        waitFor(count + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    /** The list shows the user's order items; a tap opens the details with amounts, address, payment mode and status history. */
    @Test
    public void listOpensDetails() throws Exception {
        String order = placeOrder("1", "1");
        Activity list = Robolectric.buildActivity(OrderListMain.class).setup().get();
        RecyclerView rv = rows(list, R.id.ordereycle, 1);
        assertEquals("Basmati Rice 5kg", text(row(rv, 0), R.id.titleitem));
        assertEquals("Ordered", text(row(rv, 0), R.id.status));

        row(rv, 0).findViewById(R.id.orderscard).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so it is read once and
        // kept.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(OrdersDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(firstOrderItem(), opened.getStringExtra("orderitemid"));

        // Built from the very intent the list started, so the screen uses the orderitemid the card
        // carried.
        Activity details = Robolectric.buildActivity(OrdersDetails.class, opened).setup().get();
        View screen = details.getWindow().getDecorView();
        RecyclerView statuses = rows(details, R.id.rv, 1);
        assertEquals(order, text(screen, R.id.orderid));
        assertEquals("Basmati Rice 5kg", text(screen, R.id.titleitem));
        // The figures agree with each other: quantity 2 at 560 plus 40 delivery gives 2 × 560 + 40
        // = 1160, the total and the amount paid.
        assertEquals("2", text(screen, R.id.item_qty));
        assertEquals("560", text(screen, R.id.price_item));
        assertEquals("40", text(screen, R.id.deliverycharge));
        assertEquals("1160", text(screen, R.id.total_prince));
        assertEquals("1160", text(screen, R.id.amt));
        assertEquals("Asha", text(screen, R.id.username));
        // The address lines join flat, locality and city, then state and pin, each separated by a
        // bare comma.
        assertEquals("4B,Park St,Springfield", text(screen, R.id.address1));
        assertEquals("Punjab,152024", text(screen, R.id.address2));
        assertEquals("9800000009", text(screen, R.id.mobileno));
        assertEquals("Cash On Delivery", text(screen, R.id.paymentmodeid));
        assertEquals("Ordered", text(row(statuses, 0), R.id.name));
        // A just-ordered item can be cancelled but not yet returned; deliveredItemCanBeReturned
        // shows the reverse.
        assertEquals(View.VISIBLE, details.findViewById(R.id.cancelorder).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.returnorder).getVisibility());
    }

    /** Scrolling the list loads the next page of ten. */
    @Test
    public void scrollLoadsNextPage() throws Exception {
        // Eleven distinct products make eleven rows, one more than the first page of ten.
        placeOrder("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11");
        Activity list = Robolectric.buildActivity(OrderListMain.class).setup().get();
        RecyclerView rv = rows(list, R.id.ordereycle, 10);
        // The list gets a real 1080 × 800 size so it has laid-out rows to scroll past; without a
        // layout, scrollBy has nothing to move.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 800);
        rv.scrollBy(0, 10000);
        // Eleven rows means the scroll fetched the second page and appended it.
        rows(list, R.id.ordereycle, 11);
        // Product 1, put in the cart first, is now the last row, at position 10.
        assertEquals("Non-stick Pan", text(row(rv, 0), R.id.titleitem));
        assertEquals("Basmati Rice 5kg", text(row(rv, 10), R.id.titleitem));
    }

    /** Without orders the list shows its empty note. */
    @Test
    public void noOrdersShowsEmptyNote() throws Exception {
        Activity list = Robolectric.buildActivity(OrderListMain.class).setup().get();
        // Waits on the note itself, since an empty answer never fills the list that rows() would
        // wait for.
        waitFor("the answer", () -> list.findViewById(R.id.noitem).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.ordereycle).getVisibility());
    }

    /** Signed in as the seeded user, Return on her delivered item asks, then requests the return. */
    @Test
    public void deliveredItemCanBeReturned() throws Exception {
        // Signing in as the seeded user makes the list below load her two orders instead of the
        // test's own.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.name)).setText("Meena");
        ((EditText) login.findViewById(R.id.email)).setText("meena@mail.example");
        login.findViewById(R.id.signin).performClick();
        Activity list = Robolectric.buildActivity(OrderListMain.class).setup().get();
        RecyclerView rv = rows(list, R.id.ordereycle, 2);
        // Row 0 is her delivered item; its history has two statuses, the second one Delivered.
        assertEquals("Delivered", text(row(rv, 0), R.id.status));
        row(rv, 0).findViewById(R.id.orderscard).performClick();
        Activity details = Robolectric.buildActivity(OrdersDetails.class, shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView statuses = rows(details, R.id.rv, 2);
        assertEquals("Delivered", text(row(statuses, 1), R.id.name));
        // A delivered item can no longer be cancelled.
        assertEquals(View.GONE, details.findViewById(R.id.cancelorder).getVisibility());

        details.findViewById(R.id.returnorder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming appends a third status, Return Requested, and the wait watches for that
        // growth.
        waitFor("the refreshed statuses", () -> statuses.getAdapter().getItemCount() == 3);
        assertEquals("Return Requested", ShadowToast.getTextOfLatestToast());
        assertEquals("Return Requested", text(row(statuses, 2), R.id.name));
        assertEquals(View.GONE, details.findViewById(R.id.returnorder).getVisibility());
        // The server's own copy of the order now carries the new status.
        assertTrue(server("fetchhomeorder.php?id=meena@mail.example&data=0").contains("\"statusname\":\"Return Requested\""));
    }

    /** Cancel asks, then tells the server and shows the new status; the buttons hide once used. */
    @Test
    public void cancelAsksThenCancels() throws Exception {
        placeOrder("1");
        Activity details = Robolectric.buildActivity(OrdersDetails.class,
                new Intent().putExtra("orderitemid", firstOrderItem())).setup().get();
        RecyclerView statuses = rows(details, R.id.rv, 1);

        details.findViewById(R.id.cancelorder).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Negative first: dismissing the question must not cancel, which the later count of
        // exactly two statuses proves.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The second click shows a new dialog, which getLatestDialog now returns.
        details.findViewById(R.id.cancelorder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Ordered plus Cancelled: one row more than before.
        waitFor("the refreshed statuses", () -> statuses.getAdapter().getItemCount() == 2);
        assertEquals("Order Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancelled", text(row(statuses, 1), R.id.name));
        assertEquals(View.GONE, details.findViewById(R.id.cancelorder).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.returnorder).getVisibility());
        assertTrue(server("fetchhomeorder.php?id=" + email + "&data=0").contains("\"statusname\":\"Cancelled\""));
    }

    /** Without a connection the details end their wait and say so; a cancel that fails says so too and changes nothing. */
    @Test
    public void failedCallsEndTheWaitAndSayTryAgain() throws Exception {
        placeOrder("1");
        Intent intent = new Intent().putExtra("orderitemid", firstOrderItem());
        // The details are built after offline(), so their first load fails.
        offline();
        Robolectric.buildActivity(OrdersDetails.class, intent).setup();
        waitForTryAgain();
        // The loading dialog must be closed even though the load failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        online();
        Activity details = Robolectric.buildActivity(OrdersDetails.class, intent).setup().get();
        rows(details, R.id.rv, 1);
        // Clears earlier toasts, so the count check below sees only the cancel's answer.
        ShadowToast.reset();
        offline();
        details.findViewById(R.id.cancelorder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm posted on the main thread while still offline.
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps the connection off for a second of real time before online() restores it for the
        // server check.
        Thread.sleep(1000);
        online();
        waitFor("the answer", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("Please Try Again", ShadowToast.getTextOfLatestToast());
        // No status on the server reads Cancelled, so the failed call changed nothing.
        assertFalse(server("fetchhomeorder.php?id=" + email + "&data=0").contains("Cancelled"));
    }
}
