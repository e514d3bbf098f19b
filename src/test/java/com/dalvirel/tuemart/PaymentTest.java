/*
 * Drives checkout from the cart to the result screens. paymentIntent stocks the cart and address
 * through server(), lets FinalCart load and clicks continue to capture the PaymentMode intent;
 * paymentMode then builds that screen once its loading dialog closes. Cash on delivery places the
 * order after a delay the tests skip with idleFor, then starts SuccessActivity. Online payment
 * goes through PayUMoneyActivity, whose outcome follows PaymentGateway's static paid flag. Each
 * test then checks the server: on success the order is present and the cart emptied, on failure
 * the cart is untouched.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import payment.PaymentGateway;

/** Choosing the payment method for the cart and placing the order, cash on delivery or online. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends ShopTest {

    /**
     * Resets the static flag after every test, so paidOnlinePaymentPlacesOrder's true does not
     * carry into the next test.
     */
    @After
    public void unpaid() throws Exception {
        setPaid(false);
    }

    /** The gateway stand-in answers its private paid field; only this test sets it, by reflection. */
    private static void setPaid(boolean paid) throws Exception {
        // The field is static, hence setBoolean with a null instance; setAccessible lifts the
        // private access check.
        Field field = PaymentGateway.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    /** Cart rows of the given products and a selected address, then the intent FinalCart's continue opens. */
    private Intent paymentIntent(String... products) throws Exception {
        for (String product : products) {
            server("savedatacart.php?userpid=" + enc(email) + "&itempid=" + product + "&appid=1");
        }
        server("savedataaddress.php?userpid=" + enc(email) + "&scity=Springfield&slocality=Park+St&sflatno=4B"
                + "&sstate=Punjab&spin=152024&sname=Asha&smobilenumber=9800000009&saltermobilenumber=&addresstype=Home");
        Activity cart = Robolectric.buildActivity(FinalCart.class).setup().get();
        TextView name = cart.findViewById(R.id.username);
        // Continue is clicked only once both the cart rows (first visible) and the saved address
        // (name Asha) are on screen.
        waitFor("cart and address", () -> cart.findViewById(R.id.first).getVisibility() == View.VISIBLE
                && "Asha".equals(name.getText().toString()));
        cart.findViewById(R.id.contiunenext).performClick();
        // The intent is captured rather than followed; the caller builds PaymentMode itself,
        // reading its amount and cod extras.
        Intent intent = shadowOf(cart).getNextStartedActivity();
        assertEquals(PaymentMode.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** PaymentMode once the server's payment switches have arrived. */
    private static Activity paymentMode(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(PaymentMode.class, intent).setup().get();
        // PaymentMode shows a dialog while it loads; this waits for that dialog to close. It needs
        // one to have been shown, since getLatestDialog is null otherwise.
        waitFor("payment switches", () -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** A finger's tap: touch down and up on the view, as the screen delivers it. */
    private static void tap(View view) {
        // Sends real touch events instead of performClick, so the radio button reacts only as it
        // would to a finger; prepaidItemDisablesCashOnDelivery relies on that.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Runs whatever the touches posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the activity starts another screen, and returns what it started. */
    private static Intent nextStarted(Activity activity) throws Exception {
        // A one-slot array lets the lambda keep the intent, since getNextStartedActivity removes
        // it from the queue when read.
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Cash on delivery places the order after the wait and opens SuccessActivity, which shows the address and leads to the orders or home. */
    @Test
    public void cashOnDeliveryPlacesOrder() throws Exception {
        // The '+' makes the address one that must be URL-encoded, which is why this test's queries
        // go through enc().
        email = "asha+" + email;
        // Saves the changed address under the preference key email before any screen is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("email", email).commit();
        Intent intent = paymentIntent("1");
        // One of product 1 comes to 600.0, passed as a double; cod is yes because nothing in the
        // cart is prepaid-only.
        assertEquals(600.0, intent.getDoubleExtra("amount", 0), 0);
        assertEquals("yes", intent.getStringExtra("cod"));
        Activity payment = paymentMode(intent);
        // The double prints as 600.0, not 600.
        assertEquals("600.0", text(payment, R.id.finalprice1));

        tap(payment.findViewById(R.id.cashondelivery));
        assertTrue(((RadioButton) payment.findViewById(R.id.cashondelivery)).isChecked());
        payment.findViewById(R.id.contiunenext).performClick();
        // Nothing starts at once; the order is placed only after the wait.
        assertNull(shadowOf(payment).getNextStartedActivity());
        // Advancing the main looper's clock by 11 seconds runs the delayed step without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent success = nextStarted(payment);
        assertEquals(SuccessActivity.class.getName(), className(success));
        assertEquals("600.0", success.getStringExtra("amount"));
        assertEquals("9800000009", success.getStringExtra("phone"));

        assertTrue(server("fetchhomeorder.php?id=" + enc(email) + "&data=0").contains("Basmati Rice 5kg"));
        // An empty ids array means placing the order cleared the cart.
        assertTrue(server("fetchhomecart.php?id=" + enc(email)).contains("\"ids\":[]"));
        // The greedy leading .* picks the last orderitemid in the answer; with one item ordered,
        // there is only one.
        String orderItem = server("fetchhomeorder.php?id=" + enc(email) + "&data=0").replaceAll(".*\"orderitemid\":\"(\\d+)\".*", "$1");
        String details = server("fetchhomeorderdetails.php?orderitemid=" + orderItem);
        assertTrue(details, details.contains("\"paymentmode\":\"Cash On Delivery\"") && details.contains("\"sname\":\"Asha\""));

        Activity done = Robolectric.buildActivity(SuccessActivity.class, success).setup().get();
        // The address arrives after setup, so the test waits for the name before reading the other
        // lines.
        waitFor("the address", () -> "Asha".equals(text(done, R.id.username)));
        assertEquals("4B,Park St,Springfield", text(done, R.id.address1));
        assertEquals("Punjab,152024", text(done, R.id.address2));
        assertEquals("9800000009", text(done, R.id.mobilenumber1));
        done.findViewById(R.id.viewdetails).performClick();
        // Each button's intent is read off the queue right after its click, so the two checks
        // don't mix.
        assertEquals(OrderListMain.class.getName(), className(shadowOf(done).getNextStartedActivity()));
        done.findViewById(R.id.homebtn).performClick();
        assertEquals(MainActivity.class.getName(), className(shadowOf(done).getNextStartedActivity()));
    }

    /** Cash on delivery without a connection opens no success screen: the user is told, and the cart stays. */
    @Test
    public void cashOnDeliveryThatFailsSaysTryAgain() throws Exception {
        Activity payment = paymentMode(paymentIntent("1"));
        tap(payment.findViewById(R.id.cashondelivery));
        payment.findViewById(R.id.contiunenext).performClick();
        // offline() comes after the click but before the delay is run, so only the order request
        // itself meets the lost connection.
        offline();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitForTryAgain();
        assertNull(shadowOf(payment).getNextStartedActivity());
        online();
        // The cart still holds the item because no order went through.
        assertTrue(server("fetchhomecart.php?id=" + email).contains("Basmati Rice 5kg"));
    }

    /** A prepaid-only item in the cart makes cash on delivery unavailable: tapping it chooses nothing. */
    @Test
    public void prepaidItemDisablesCashOnDelivery() throws Exception {
        Intent intent = paymentIntent("1", "4");
        // The cart now also holds product 4, the prepaid-only item, so cod is no.
        assertEquals("no", intent.getStringExtra("cod"));
        Activity payment = paymentMode(intent);
        RadioButton cod = payment.findViewById(R.id.cashondelivery);
        // The label is replaced, and the comparison requires its trailing space exactly.
        assertEquals("Cash on Delivery Not Available ", cod.getText().toString());

        tap(cod);
        assertFalse(cod.isChecked());
        payment.findViewById(R.id.contiunenext).performClick();
        // Even after the 11-second delay, continue with nothing chosen starts no screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(payment).getNextStartedActivity());

        // Online payment stays available.
        tap(payment.findViewById(R.id.payumoney));
        assertTrue(((RadioButton) payment.findViewById(R.id.payumoney)).isChecked());
    }

    /** Online payment the gateway leaves unpaid opens FailedActivity with the transaction; no order is placed. */
    @Test
    public void unpaidOnlinePaymentFails() throws Exception {
        Activity payment = paymentMode(paymentIntent("1"));
        tap(payment.findViewById(R.id.payumoney));
        payment.findViewById(R.id.contiunenext).performClick();
        Intent online = shadowOf(payment).getNextStartedActivity();
        assertEquals(PayUMoneyActivity.class.getName(), className(online));

        Activity gateway = Robolectric.buildActivity(PayUMoneyActivity.class, online).setup().get();
        // With paid false, the gateway screen fails straight away during setup and finishes
        // itself.
        Intent failed = shadowOf(gateway).getNextStartedActivity();
        assertEquals(FailedActivity.class.getName(), className(failed));
        assertTrue(gateway.isFinishing());

        Activity shown = Robolectric.buildActivity(FailedActivity.class, failed).setup().get();
        String txnid = text(shown, R.id.transationvalue);
        // The transaction id shown is 20 lowercase hex characters.
        assertTrue(txnid, txnid.matches("[0-9a-f]{20}"));
        assertEquals("600.0", text(shown, R.id.amount));
        assertEquals("9800000009", text(shown, R.id.mobilenumber));
        // The time matches digits laid out as 00-00-0000 00:00:00.
        assertTrue(text(shown, R.id.time).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));

        shown.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(txnid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast has no space after the colon.
        assertEquals("Copied :" + txnid, ShadowToast.getTextOfLatestToast());
        shown.findViewById(R.id.retry).performClick();
        assertEquals(FinalCart.class.getName(), className(shadowOf(shown).getNextStartedActivity()));
        shown.findViewById(R.id.homebtn).performClick();
        assertEquals(MainActivity.class.getName(), className(shadowOf(shown).getNextStartedActivity()));

        // The failed payment placed no order and left the cart as it was.
        assertTrue(server("fetchhomeorder.php?id=" + email + "&data=0").contains("\"ids\":[]"));
        assertTrue(server("fetchhomecart.php?id=" + email).contains("Basmati Rice 5kg"));
    }

    /** Online payment the gateway accepts places the order as paid online and opens SuccessActivity. */
    @Test
    public void paidOnlinePaymentPlacesOrder() throws Exception {
        setPaid(true);
        Activity payment = paymentMode(paymentIntent("1"));
        tap(payment.findViewById(R.id.payumoney));
        payment.findViewById(R.id.contiunenext).performClick();
        Activity gateway = Robolectric.buildActivity(PayUMoneyActivity.class, shadowOf(payment).getNextStartedActivity())
                .setup().get();
        // With paid true, the gateway screen starts SuccessActivity during setup and carries the
        // amount along.
        Intent success = shadowOf(gateway).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), className(success));
        assertEquals("600.0", success.getStringExtra("amount"));

        // Polls until the order appears on the server instead of checking once.
        waitFor("the order on the server", () -> server("fetchhomeorder.php?id=" + email + "&data=0").contains("Basmati Rice 5kg"));
        String orderItem = server("fetchhomeorder.php?id=" + email + "&data=0").replaceAll(".*\"orderitemid\":\"(\\d+)\".*", "$1");
        // The recorded payment mode tells this order apart from a cash-on-delivery one.
        assertTrue(server("fetchhomeorderdetails.php?orderitemid=" + orderItem).contains("\"paymentmode\":\"PayuMoney Gateway\""));
        assertTrue(server("fetchhomecart.php?id=" + email).contains("\"ids\":[]"));
    }
}
