/*
 * Runs the feed screens Home and NewMain and the cart screen CardBuy under Robolectric, against
 * the server data of the ShopTest base. Local helpers lay out a RecyclerView at a fixed size, read
 * texts and find buttons by their label. The feed tests count adapter items as pages arrive and
 * read the rows once they are bound. The cart tests first add a product through savedatacart.php,
 * then open CardBuy and check its fields as the quantity changes.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home feeds (Home, NewMain) from fetchhome.php and the cart item screen CardBuy. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest extends ShopTest {

    /** Home lists the first page of fetchhome.php. */
    @Test
    public void homeListsFirstPageOfFeed() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView rv = home.findViewById(R.id.rv);
        waitFor("home feed", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        // Exactly 10 items means only the first page of the feed is shown, not all of it.
        assertEquals(10, rv.getAdapter().getItemCount());
        // Rows are bound only after a measure and layout pass, so layout runs before the child
        // count is read.
        layout(rv);
        assertTrue(rv.getChildCount() > 0);
    }

    /** NewMain shows the newest products first with price and date, and pages on by ten on scroll until the feed ends. */
    @Test
    public void newMainShowsNewestFirstAndLoadsNextPagesOnScroll() throws Exception {
        NewMain main = Robolectric.buildActivity(NewMain.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rv);
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 10);
        layout(rv);
        assertRow(rv, 0, "Green Chilli Pickle", "220", "2024-05-19 09:00:00");
        assertEquals("ShopApp Has addded New item", text(row(rv, 0), R.id.title));

        // Paging trace: the first page holds 10 items and the second brings the total to 20. The
        // third adds only 3 more, giving 23, so the feed has ended.
        scrollToEnd(rv);
        waitFor("second page", () -> rv.getAdapter().getItemCount() == 20);
        layout(rv);
        assertRow(rv, 10, "The Village Cook Book", "450", "2024-04-25 17:00:00");

        scrollToEnd(rv);
        waitFor("last page", () -> rv.getAdapter().getItemCount() == 23);
        layout(rv);
        assertRow(rv, 22, "Basmati Rice 5kg", "650", "2024-01-05 10:00:00");

        scrollToEnd(rv);
        // A fourth scroll past the end must add nothing. The sleep and the always-true waitFor
        // give any late page a chance to arrive before the count is read.
        Thread.sleep(500);
        waitFor("settled", () -> true);
        assertEquals(23, rv.getAdapter().getItemCount());
    }

    /** CardBuy shows the product last added to the cart: title, struck price, discount price and percentage off. */
    @Test
    public void cardBuyShowsLastAddedCartItem() throws Exception {
        assertEquals("Item Added To Cart", server("savedatacart.php?userpid=" + email + "&itempid=4&appid=1"));
        Activity cart = openCardBuy();
        assertEquals("Bluetooth Speaker", text(cart, R.id.prodcut_title));
        TextView price = cart.findViewById(R.id.product_price);
        assertEquals("2499", price.getText().toString());
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("1799", text(cart, R.id.discount_price));
        // The struck price is 2499 and the discount price is 1799. That gives 700 / 2499 ≈ 0.2801,
        // shown as 28.0 with one decimal place.
        assertEquals("28.0 % off", text(cart, R.id.discount_per));
        assertEquals("1", text(cart, R.id.integer_number));
        assertEquals("Price (1 Items)", text(cart, R.id.price_count_item));
        assertEquals("1799", text(cart, R.id.price_item));
    }

    /** The + and - buttons change the quantity and the total by the discount price, never below one. */
    @Test
    public void cardBuyPlusAndMinusChangeQuantityDownToOne() throws Exception {
        server("savedatacart.php?userpid=" + email + "&itempid=7&appid=1");
        Activity cart = openCardBuy();
        View content = cart.findViewById(android.R.id.content);
        Button plus = button(content, "+");
        Button minus = button(content, "-");

        plus.performClick();
        plus.performClick();
        // The discount price of this product is 349. Two presses of + give a quantity of 3, and 3
        // × 349 = 1047. One press of - gives 2 × 349 = 698. Two more presses stop at 1, not 0, so
        // the total is 349.
        assertQuantity(cart, 3, "1047");
        minus.performClick();
        assertQuantity(cart, 2, "698");
        minus.performClick();
        minus.performClick();
        assertQuantity(cart, 1, "349");
    }

    /** Without a connection CardBuy says so, and + still counts, with no price to multiply. */
    @Test
    public void cardBuyWithoutConnectionSaysTryAgain() throws Exception {
        offline();
        Activity cart = Robolectric.buildActivity(CardBuy.class).setup().get();
        waitForTryAgain();
        button(cart.findViewById(android.R.id.content), "+").performClick();
        // With no price loaded, only the quantity and the count text change: one press of + from 1
        // gives 2.
        assertEquals("Price (2 Items)", text(cart, R.id.price_count_item));
    }

    private Activity openCardBuy() throws Exception {
        Activity cart = Robolectric.buildActivity(CardBuy.class,
                new Intent(RuntimeEnvironment.getApplication(), CardBuy.class)).setup().get();
        // price_item stays empty until the cart answer is applied. Waiting on it keeps the asserts
        // from reading a blank screen.
        waitFor("the cart item", () -> !text(cart, R.id.price_item).isEmpty());
        return cart;
    }

    private static void assertQuantity(Activity cart, int qty, String total) {
        assertEquals(String.valueOf(qty), text(cart, R.id.integer_number));
        assertEquals("Price (" + qty + " Items)", text(cart, R.id.price_count_item));
        assertEquals(total, text(cart, R.id.price_item));
    }

    private static void assertRow(RecyclerView rv, int position, String title, String price, String datetime) {
        View row = row(rv, position);
        assertEquals(title, text(row, R.id.producttitle));
        assertEquals(price, text(row, R.id.price));
        assertEquals(datetime, text(row, R.id.titlereview));
    }

    private static void scrollToEnd(RecyclerView rv) {
        // 100000 pixels is far beyond the height of any page, so the last row comes into view and
        // the next page is asked for.
        rv.scrollBy(0, 100000);
        layout(rv);
    }

    private static void layout(RecyclerView rv) {
        // A fixed size of 1080 by 1200 gives the RecyclerView room to place its rows, since the
        // test has no real window to size it.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1200);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Button button(View view, String label) {
        // Searches the view tree depth-first and returns the first Button whose text equals label.
        // contentEquals compares the CharSequence text without converting it. The method returns
        // null when no button matches.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = button(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
