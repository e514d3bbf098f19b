/*
 * Drives the category and shop product screens under Robolectric against the local shop server,
 * checking row contents, paging, both sort popups and the card's cart buttons. Each test opens an
 * activity through open with the category name and id extras. It then idles the main looper
 * through waitFor until the adapter reaches the expected count, and only then reads rows with row
 * and text. Paging is triggered by scrolling far past the end, after which the adapter must grow
 * from 10 to 11. Cart effects are confirmed on the server itself by polling fetchhomecart.php for
 * the email that ShopTest signs in before each test.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The product lists of a category (SeeAllMain) and of a shop (SeeAllMainCoffee): pages, sort, cart buttons. */
@RunWith(RobolectricTestRunner.class)
public class SeeAllTest extends ShopTest {

    /** Grocery lists its 11 products: the first page of 10, then the 11th when the list is scrolled. */
    @Test
    public void categoryListsItsProductsPageByPage() throws Exception {
        RecyclerView rv = open(SeeAllMain.class, "Grocery", "1").findViewById(R.id.rv);
        // The adapter is filled from the server's answer on another thread, so the count is polled
        // with the looper running rather than read straight after setup.
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 10);
        assertEquals("Grocery", ((TextView) rv.getRootView().findViewById(R.id.toolbar_title)).getText().toString());
        // row lays the list out at 1080 by 4000 first, so the holder exists even before any frame
        // has been drawn.
        View first = row(rv, 0);
        assertEquals("Basmati Rice 5kg", text(first, R.id.item_name));
        assertEquals("560", text(first, R.id.price));
        assertEquals("650", text(first, R.id.oldprice));
        // The expected text matches (650 - 560) / 650 = 13.846 percent, shown to one decimal
        // place.
        assertEquals("13.8% off", text(first, R.id.discount_per1));

        // 20000 pixels is far beyond the 4000-pixel layout, so the list reaches its end and is
        // expected to fetch the next page, which holds the one remaining product.
        rv.scrollBy(0, 20000);
        waitFor("next page", () -> rv.getAdapter().getItemCount() == 11);
        assertEquals("Green Chilli Pickle", text(row(rv, 10), R.id.item_name));
    }

    /** Applying "Price: Low to High" after scrolling refills the list from the first row in that order, and pages on again. */
    @Test
    public void sortRefetchesFromTheStartInTheChosenOrder() throws Exception {
        Activity activity = open(SeeAllMain.class, "Grocery", "1");
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 10);
        // Reading row 0 and then row 10 leaves the list scrolled onto the second page, so the sort
        // below has to restart from the first row rather than append.
        row(rv, 0);
        rv.scrollBy(0, 20000);
        waitFor("next page", () -> rv.getAdapter().getItemCount() == 11);
        row(rv, 10);

        // popupOf clicks the button and takes the latest popup Robolectric recorded, asserting
        // that it is showing.
        PopupWindow popup = popupOf(activity, R.id.sort);
        ((RadioButton) popup.getContentView().findViewById(R.id.radioButton)).performClick();
        popup.getContentView().findViewById(R.id.submit).performClick();
        assertFalse(popup.isShowing());
        // Only a non-empty adapter is awaited here; the exact rows are checked after scrolling
        // back to the top.
        waitFor("sorted list", () -> rv.getAdapter().getItemCount() > 0);
        // The list was left scrolled down before sorting, so it is brought back to make row 0
        // reachable in the layout.
        rv.scrollToPosition(0);
        View first = row(rv, 0);
        // In low-to-high order the cheapest product, at 105, comes first.
        assertEquals("Brown Sugar 1kg", text(first, R.id.item_name));
        assertEquals("105", text(first, R.id.price));
        assertEquals("Red Lentils 1kg", text(row(rv, 1), R.id.item_name));

        // Almonds is the 11th and last item in this order, and it is the first item in the
        // high-to-low test below, so the two orders agree.
        rv.scrollBy(0, 20000);
        waitFor("next sorted page", () -> rv.getAdapter().getItemCount() == 11);
        assertEquals("Almonds 500g", text(row(rv, 10), R.id.item_name));
    }

    /** The filter button's popup applies its own choice too: "Price: High to Low" puts the dearest first. */
    @Test
    public void filterPopupSortsPriceHighToLow() throws Exception {
        Activity activity = open(SeeAllMain.class, "Grocery", "1");
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 10);

        // The filter button opens a separate popup whose radioButton4 is the high-to-low choice.
        PopupWindow popup = popupOf(activity, R.id.filter);
        ((RadioButton) popup.getContentView().findViewById(R.id.radioButton4)).performClick();
        popup.getContentView().findViewById(R.id.submit).performClick();
        waitFor("sorted list", () -> rv.getAdapter().getItemCount() > 0);
        assertEquals("Almonds 500g", text(row(rv, 0), R.id.item_name));
        assertEquals("Basmati Rice 5kg", text(row(rv, 1), R.id.item_name));
    }

    /** Applying with no option chosen only shows a Toast: the popup stays open and the list is kept. */
    @Test
    public void sortWithoutChoiceAsksForOne() throws Exception {
        Activity activity = open(SeeAllMain.class, "Grocery", "1");
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 10);

        PopupWindow popup = popupOf(activity, R.id.sort);
        // Submit is clicked with no radio button checked.
        popup.getContentView().findViewById(R.id.submit).performClick();
        assertEquals("Please Select Any Option First", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        // The count and first row are unchanged, so no refetch happened.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("Basmati Rice 5kg", text(row(rv, 0), R.id.item_name));

        // The close button dismisses the popup without applying anything.
        popup.getContentView().findViewById(R.id.close).performClick();
        assertFalse(popup.isShowing());
    }

    /** Add puts the product in the server's cart; + and - set its quantity there, and the card keeps it when redrawn. */
    @Test
    public void cardButtonsChangeTheServersCart() throws Exception {
        RecyclerView rv = open(SeeAllMain.class, "Grocery", "1").findViewById(R.id.rv);
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 10);
        View card = row(rv, 0);

        // The card switches to its quantity view and shows the toast right away, while the server
        // is updated later; that is why each step then waits on waitForCart.
        card.findViewById(R.id.addToCartBtn).performClick();
        assertEquals("Item Added Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, card.findViewById(R.id.cartQty).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.addToCart).getVisibility());
        waitForCart("\"qty\":\"1\"");
        // The cart entry carries the product id in uid, the same id that savedatacart.php takes as
        // itempid.
        assertTrue(server("fetchhomecart.php?id=" + email).contains("\"uid\":\"1\""));

        card.findViewById(R.id.cartQtyInc).performClick();
        assertEquals("2", text(card, R.id.cartQtyText));
        waitForCart("\"qty\":\"2\"");

        card.findViewById(R.id.cartQtyDec).performClick();
        assertEquals("1", text(card, R.id.cartQtyText));
        assertEquals("Quantity Decreased Successfully", ShadowToast.getTextOfLatestToast());
        waitForCart("\"qty\":\"1\"");

        // Loading the next page redraws the list, and row 0 must still show quantity 1 afterwards.
        rv.scrollBy(0, 20000);
        waitFor("next page", () -> rv.getAdapter().getItemCount() == 11);
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.cartQty).getVisibility());
        assertEquals("1", text(row(rv, 0), R.id.cartQtyText));
    }

    /** A product already in the cart shows its quantity; - at 1 removes it from the cart and shows Add again. */
    @Test
    public void decreasingTheLastOneRemovesTheProduct() throws Exception {
        // The cart is filled directly on the server before the screen opens, so the first page is
        // bound with these quantities already in place.
        server("savedatacart.php?userpid=" + email + "&itempid=1&appid=1");
        server("savedatacart.php?userpid=" + email + "&itempid=2&appid=1");
        RecyclerView rv = open(SeeAllMain.class, "Grocery", "1").findViewById(R.id.rv);
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 10);
        View card = row(rv, 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.cartQty).getVisibility());
        assertEquals("1", text(card, R.id.cartQtyText));
        // Row 2 must still show Add.
        assertEquals(View.VISIBLE, row(rv, 2).findViewById(R.id.addToCart).getVisibility());

        // At quantity 1, minus removes the product instead of lowering its count.
        card.findViewById(R.id.cartQtyDec).performClick();
        assertEquals("Item Removed From Cart", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, card.findViewById(R.id.addToCart).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.cartQty).getVisibility());
        // Removal reaches the server asynchronously, so the cart is polled until product 1
        // disappears, while product 2 must stay.
        waitFor("product 1 removed", () -> !server("fetchhomecart.php?id=" + email).contains("\"uid\":\"1\""));
        assertTrue(server("fetchhomecart.php?id=" + email).contains("\"uid\":\"2\""));
    }

    /** A category without products shows "No Items Found" instead of the list. */
    @Test
    public void emptyCategoryShowsNoItems() throws Exception {
        // The server holds no products for this category id.
        Activity activity = open(SeeAllMain.class, "Music", "12");
        waitFor("no-items panel", () -> activity.findViewById(R.id.noitem).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.firstone).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    /** A favourite shop's card opens SeeAllMainCoffee, which lists that shop's products, page by page. */
    @Test
    public void shopScreenListsTheShopsProducts() throws Exception {
        // A bare host activity holds the favourite-shops list, because FavAdapter starts the shop
        // screen from a card click.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FavData shop = new FavData();
        shop.mname = "Tuemart Store";
        shop.mtotal = "3";
        shop.mid = "1";
        List<FavData> shops = new ArrayList<>();
        shops.add(shop);
        RecyclerView favs = new RecyclerView(host);
        favs.setLayoutManager(new LinearLayoutManager(host));
        favs.setAdapter(new FavAdapter(shops));
        // The size matches the 1080 by 4000 layout used by row.
        host.setContentView(favs, new FrameLayout.LayoutParams(1080, 4000));
        row(favs, 0).findViewById(R.id.cv).performClick();
        // Robolectric records the started intent instead of launching it, so the intent can be
        // checked and reused.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SeeAllMainCoffee.class.getName(), intent.getComponent().getClassName());

        // The shop screen is built from the recorded intent, so it reads exactly the extras
        // FavAdapter put there.
        Activity activity = Robolectric.buildActivity(SeeAllMainCoffee.class, intent).setup().get();
        assertEquals("Tuemart Store", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 10);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            titles.add(text(row(rv, i), R.id.item_name));
        }
        // The shop lists products from several categories, and the titles are passed as the
        // failure message.
        assertTrue(titles.toString(), titles.contains("Bluetooth Speaker") && titles.contains("Stories for Children"));
        // Green Tea 100g must not be among the first ten rows.
        assertFalse(titles.toString(), titles.contains("Green Tea 100g"));
        rv.scrollBy(0, 20000);
        waitFor("next page", () -> rv.getAdapter().getItemCount() == 11);
        assertEquals("Almonds 500g", text(row(rv, 10), R.id.item_name));
    }

    /**
     * setup takes the activity through create, start and resume, so its first server request is
     * already sent when this returns.
     */
    private static Activity open(Class<? extends Activity> type, String name, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("categories_name", name).putExtra("categories_id", id);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static PopupWindow popupOf(Activity activity, int button) {
        activity.findViewById(button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Each poll makes a fresh HTTP call to the server's cart for the test user and matches raw
     * JSON text.
     */
    private void waitForCart(String part) throws Exception {
        waitFor("cart with " + part, () -> server("fetchhomecart.php?id=" + email).contains(part));
    }
}
