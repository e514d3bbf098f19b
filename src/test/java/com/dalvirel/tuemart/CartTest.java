/*
 * Robolectric tests exercise the cart, both as the MainActivity cart tab and as FinalCart, and the
 * SaveLater screen against the shop server. Each test first fills the server cart through
 * addToCart and sometimes addAddress, then opens a screen through cartTab or finalCart. Those open
 * the screen, record it in the screen field and wait in loaded until both the cart part and the
 * address part are shown. The shared checks changeRows and continueRules run unchanged on either
 * screen's root view. They compare on-screen totals with worked prices and compare the server rows
 * read back through quantities.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cart (the cart tab and FinalCart) and the saved items (SaveLater) against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends ShopTest {

    /**
     * Product ids on the server; the tests expect rice at 560, oil at 165 and the prepaid-only
     * speaker at 1799.
     */
    private static final String RICE = "1", OIL = "2", SPEAKER = "4";

    /**
     * Set by cartTab or finalCart and read by the checks that assert which activity was started
     * next. Each check must run after one of those openers.
     */
    private Activity screen;

    /**
     * Adding rice twice gives one rice row with quantity 2 rather than two rows.
     */
    @Test
    public void cartTabShowsRowsAndChangesThemOnServer() throws Exception {
        addToCart(RICE, RICE, OIL);
        changeRows(cartTab());
    }

    @Test
    public void finalCartShowsRowsAndChangesThemOnServer() throws Exception {
        addToCart(RICE, RICE, OIL);
        changeRows(finalCart());
    }

    /**
     * The first opening shows no address. The screen is opened again after addAddress so that it
     * loads the new address before the continue rules are checked.
     */
    @Test
    public void cartTabContinueNeedsAddressAndAllowsCashOnlyWithoutPrepaidRows() throws Exception {
        addToCart(SPEAKER, RICE);
        asksForAddress(cartTab());
        addAddress();
        continueRules(cartTab());
    }

    @Test
    public void finalCartContinueNeedsAddressAndAllowsCashOnlyWithoutPrepaidRows() throws Exception {
        addToCart(SPEAKER, RICE);
        asksForAddress(finalCart());
        addAddress();
        continueRules(finalCart());
    }

    /**
     * savelater.php takes cart row ids, not product ids, so rowIds reads them from the cart first.
     * Both items then appear on SaveLater in the order they were added.
     */
    @Test
    public void saveLaterMovesRowsToCartAndRemovesThem() throws Exception {
        addToCart(RICE, OIL);
        for (String row : rowIds("fetchhomecart.php?id=")) {
            server("savelater.php?id=" + row);
        }
        Activity saved = Robolectric.buildActivity(SaveLater.class).setup().get();
        RecyclerView rv = saved.findViewById(R.id.rv);
        waitFor("saved rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertEquals("Basmati Rice 5kg", text(row(rv, 0), R.id.prodcut_title));
        assertEquals("560", text(row(rv, 0), R.id.discount_price));
        assertEquals("Sunflower Oil 1L", text(row(rv, 1), R.id.prodcut_title));

        // savefl here moves rice back to the cart. The row goes at once, and the server is awaited
        // until rice is in the cart and only oil is saved.
        row(rv, 0).findViewById(R.id.savefl).performClick();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Sunflower Oil 1L", text(row(rv, 0), R.id.prodcut_title));
        waitFor("rice back in the cart", () -> Map.of(RICE, "1").equals(quantities("fetchhomecart.php?id="))
                && Map.of(OIL, "1").equals(quantities("fetchsavelater.php?id=")));

        row(rv, 0).findViewById(R.id.remove).performClick();
        assertEquals(0, rv.getAdapter().getItemCount());
        waitFor("oil gone from saved items", () -> quantities("fetchsavelater.php?id=").isEmpty());
        assertEquals(Map.of(RICE, "1"), quantities("fetchhomecart.php?id="));
    }

    /** Cart: rice x2 (560 + 40 delivery) and oil x1 (165 + 20 delivery). */
    private void changeRows(View root) throws Exception {
        // Totals trace as follows. The rice row is 2×560+40=1160 and the oil row is 165+20=185,
        // giving 1345. Delivery is added once per row, not per unit.
        RecyclerView rv = root.findViewById(R.id.rv);
        TextView total = root.findViewById(R.id.finalprice1);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("1345", total.getText().toString());
        View rice = row(rv, 0);
        assertEquals("Basmati Rice 5kg", text(rice, R.id.prodcut_title));
        assertEquals("2", text(rice, R.id.integer_number));
        assertEquals("1160", text(rice, R.id.total_prince));
        assertEquals("Sunflower Oil 1L", text(row(rv, 1), R.id.prodcut_title));

        // At quantity 3 the rice row becomes 3×560+40=1720 and the cart total becomes
        // 1720+185=1905.
        rice.findViewById(R.id.increase).performClick();
        assertEquals("3", text(rice, R.id.integer_number));
        assertEquals("Price ( 3 items )", text(rice, R.id.price_count_item));
        assertEquals("1720", text(rice, R.id.total_prince));
        assertEquals("1905", total.getText().toString());
        waitFor("quantity 3 on the server", () -> "3".equals(quantities("fetchhomecart.php?id=").get(RICE)));

        // Three decreases from 3 give 2, then 1, then 1: quantity stops at 1. That leaves a rice
        // row of 600 and a total of 785.
        for (int i = 0; i < 3; i++) {
            rice.findViewById(R.id.decrease).performClick();
        }
        assertEquals("1", text(rice, R.id.integer_number));
        assertEquals("600", text(rice, R.id.total_prince));
        assertEquals("785", total.getText().toString());

        // Saving rice for later drops its row and leaves oil's 185. On the server, rice keeps its
        // quantity of 1 in the saved list.
        rice.findViewById(R.id.savefl).performClick();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("185", total.getText().toString());
        waitFor("rice saved for later with quantity 1",
                () -> Map.of(RICE, "1").equals(quantities("fetchsavelater.php?id=")));
        assertEquals(Map.of(OIL, "1"), quantities("fetchhomecart.php?id="));

        // Removing the last row swaps the first view for the second and sets the total to "0".
        // Continue must then refuse with a toast and start nothing.
        row(rv, 0).findViewById(R.id.remove).performClick();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals("0", total.getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.second).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.first).getVisibility());
        waitFor("cart empty on the server", () -> quantities("fetchhomecart.php?id=").isEmpty());

        root.findViewById(R.id.contiunenext).performClick();
        assertEquals("Please Add Item to Cart First", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Cart: speaker (1799, prepaid only) and rice (560 + 40); the screen opened before without an address. */
    private void continueRules(View root) throws Exception {
        // The address fields come from addAddress: flat, locality and city on the first line,
        // state and pin on the second.
        assertEquals(View.VISIBLE, root.findViewById(R.id.linear1).getVisibility());
        assertEquals("Asha Verma", text(root, R.id.username));
        assertEquals("12B,Old Town,Riverside", text(root, R.id.address1));
        assertEquals("Punjab,152024", text(root, R.id.address2));

        // 1799 for the speaker plus 600 for rice gives 2399. cod is "no" because the prepaid
        // speaker is in the cart, and the phone is the address's mobile number.
        root.findViewById(R.id.contiunenext).performClick();
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentMode.class.getName(), pay.getComponent().getClassName());
        assertEquals(2399.0, pay.getDoubleExtra("amount", 0), 0);
        assertEquals("9876543210", pay.getStringExtra("phone"));
        assertEquals(email, pay.getStringExtra("email"));
        assertTrue(pay.getStringExtra("id").matches("\\d{14}"));
        assertEquals("no", pay.getStringExtra("cod"));

        // Row 0 is the speaker, added first. Without it only rice's 600 remains and cash on
        // delivery becomes "yes".
        RecyclerView rv = root.findViewById(R.id.rv);
        row(rv, 0).findViewById(R.id.remove).performClick();
        root.findViewById(R.id.contiunenext).performClick();
        pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(600.0, pay.getDoubleExtra("amount", 0), 0);
        assertEquals("yes", pay.getStringExtra("cod"));
    }

    private View cartTab() throws Exception {
        // From the profile tab: the store tab's answers would find it detached.
        screen = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("action", "profileFragment")).setup().get();
        // Selecting the cart item only schedules the fragment swap. executePendingTransactions
        // commits it so the frame holds the cart fragment's view before it is searched.
        BottomNavigationView navigation = screen.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_cart);
        MainActivity main = (MainActivity) screen;
        main.getSupportFragmentManager().executePendingTransactions();
        return loaded(main.getSupportFragmentManager().findFragmentById(R.id.frame).getView());
    }

    private View finalCart() throws Exception {
        screen = Robolectric.buildActivity(FinalCart.class).setup().get();
        // FinalCart's layout sits under the content root, so the same ids resolve as in the cart
        // tab.
        return loaded(screen.findViewById(android.R.id.content));
    }

    /**
     * The cart and the address load separately. The wait holds until each has settled into one of
     * its two states: items or empty, and address or none.
     */
    private View loaded(View root) throws Exception {
        waitFor("cart and address", () -> (root.findViewById(R.id.first).getVisibility() == View.VISIBLE
                || root.findViewById(R.id.second).getVisibility() == View.VISIBLE)
                && (root.findViewById(R.id.linear1).getVisibility() == View.VISIBLE
                || root.findViewById(R.id.noaddress).getVisibility() == View.VISIBLE));
        return root;
    }

    /**
     * With no address, continue must refuse even though the cart has items.
     */
    private void asksForAddress(View root) {
        assertEquals(View.VISIBLE, root.findViewById(R.id.noaddress).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.linear1).getVisibility());
        root.findViewById(R.id.contiunenext).performClick();
        assertEquals("Please Select Or Add Address", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private void addToCart(String... products) throws Exception {
        for (String product : products) {
            // Each call adds one unit; a repeated product id raises that row's quantity.
            server("savedatacart.php?userpid=" + email + "&itempid=" + product + "&appid=1");
        }
    }

    private void addAddress() throws Exception {
        server("savedataaddress.php?userpid=" + email + "&scity=Riverside&slocality=Old%20Town&sflatno=12B"
                + "&sstate=Punjab&spin=152024&sname=Asha%20Verma&smobilenumber=9876543210"
                + "&saltermobilenumber=9123456780&addresstype=Home");
    }

    /** Product id to quantity of the user's rows in the server's cart or saved list. */
    private Map<String, String> quantities(String call) throws Exception {
        JSONArray rows = new JSONObject(server(call + email)).getJSONArray("ids");
        Map<String, String> quantities = new LinkedHashMap<>();
        for (int i = 0; i < rows.length(); i++) {
            quantities.put(rows.getJSONObject(i).getString("uid"), rows.getJSONObject(i).getString("qty"));
        }
        return quantities;
    }

    /**
     * Unlike quantities, this reads each row's own "id", which is what savelater.php expects.
     */
    private String[] rowIds(String call) throws Exception {
        JSONArray rows = new JSONObject(server(call + email)).getJSONArray("ids");
        String[] ids = new String[rows.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = rows.getJSONObject(i).getString("id");
        }
        return ids;
    }
}
