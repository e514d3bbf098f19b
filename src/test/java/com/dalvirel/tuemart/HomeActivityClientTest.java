/*
 * Tests HomeActivityClient, one merchant's shop screen, under Robolectric. The screen has a
 * RecyclerView grid of that merchant's products and a WebView whose WebViewClient decides where
 * each link goes. Most tests open merchant 3 through openShop. They then either lay out the grid
 * with loadedGrid and read its rows, or call the client's shouldOverrideUrlLoading, onPageFinished
 * and onReceivedError directly and read the intent the shop started or the panel it showed.
 * setOnline switches the active network between a connected Wi-Fi network and none, so the offline
 * paths can be reached without a real connection.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A merchant's shop page: its product grid, its web page's links, and its offline and error panels. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityClientTest extends ShopTest {

    /**
     * The ts price of each grid row for merchant 3, in adapter order and joined by single spaces,
     * the same way the first test builds them.
     */
    private static final String HILLVIEW_PRICES = "₹499 ₹299 ₹380 ₹449";

    /** The seller button of a product opens the seller's shop: its name, its page and only its products. */
    @Test
    public void sellerButtonOpensTheMerchantsShop() throws Exception {
        ProductDetails details = Robolectric.buildActivity(ProductDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetails.class).putExtra("productid", "13")).setup().get();
        TextView title = details.findViewById(R.id.item_name);
        // The seller button is pressed only once the product is shown, so it acts on product 13
        // and not on an empty screen.
        waitFor("product details", () -> "The Village Cook Book".contentEquals(title.getText()));
        details.findViewById(R.id.product_detail_btn).performClick();
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(HomeActivityClient.class.getName(), opened.getComponent().getClassName());

        HomeActivityClient shop = Robolectric.buildActivity(HomeActivityClient.class, opened).setup().get();
        assertEquals("Hillview Books", shop.getTitle().toString());
        // The page address carries the merchant id as appid and the user's email as id. Uri.encode
        // escapes the reserved characters of the email.
        assertEquals("https://storefront.example/clients/front/?appid=3&id=" + Uri.encode(email),
                shadowOf((WebView) shop.findViewById(R.id.webview_main)).getLastLoadedUrl());
        RecyclerView grid = loadedGrid(shop);
        StringBuilder prices = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // The separator is added only before the second and later prices, so four rows give
            // three spaces.
            prices.append(i > 0 ? " " : "").append(((TextView) row(grid, i).findViewById(R.id.ts)).getText());
        }
        assertEquals(HILLVIEW_PRICES, prices.toString());
        View first = row(grid, 0);
        assertEquals("₹699", ((TextView) first.findViewById(R.id.dsprice)).getText().toString());
        // The first row's list price is ₹699 and its price is ₹499. That gives 200 / 699 ≈ 0.2861,
        // shown as 28.6.
        assertEquals("28.6", ((TextView) first.findViewById(R.id.disper)).getText().toString());
    }

    /** Tapping a product of the grid opens its details. */
    @Test
    public void tappingAProductOpensItsDetails() throws Exception {
        HomeActivityClient shop = openShop();
        // Row 1 is the second product of the grid. Tapping it passes that product's id, 12, in the
        // productid extra.
        row(loadedGrid(shop), 1).performClick();
        Intent opened = shadowOf(shop).getNextStartedActivity();
        assertEquals(ProductDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals("12", opened.getStringExtra("productid"));
    }

    /** Category links open that category of the merchant; featured, new arrivals and discounts open the sorted search. */
    @Test
    public void shopLinksOpenTheAppsLists() throws Exception {
        HomeActivityClient shop = openShop();
        WebView web = shop.findViewById(R.id.webview_main);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // True means the client handled the link itself instead of loading it. The path holds the
        // category id 5 and the percent-encoded name, which is decoded to Home & Kitchen.
        // marchantid comes from the shop's own intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://storefront.example/clients/front/5/Home%20%26%20Kitchen/category"));
        Intent category = shadowOf(shop).getNextStartedActivity();
        assertEquals(SeeAllMain.class.getName(), category.getComponent().getClassName());
        assertEquals("5", category.getStringExtra("categories_id"));
        assertEquals("Home & Kitchen", category.getStringExtra("categories_name"));
        assertEquals("3", category.getStringExtra("marchantid"));

        // Each row holds a link path, the sortkey expected for it and the list title.
        String[][] lists = {{"featured", "2", "Featured Products"}, {"newarrivals", "3", "New Arrivals"},
                {"heavydiscount", "5", "Heavy Discounts"}};
        for (String[] list : lists) {
            assertTrue(client.shouldOverrideUrlLoading(web, "https://storefront.example/clients/front/" + list[0]));
            Intent search = shadowOf(shop).getNextStartedActivity();
            assertEquals(SearchListMain.class.getName(), search.getComponent().getClassName());
            assertEquals(list[1], search.getStringExtra("sortkey"));
            assertEquals(list[2], search.getStringExtra("searchname"));
            // An empty searchbody means the list is chosen by sortkey and merchant alone, with no
            // query text.
            assertEquals("", search.getStringExtra("searchbody"));
            assertEquals("3", search.getStringExtra("marchantid"));
        }
    }

    /** A shop's Featured Products list holds only that shop's products, featured first. */
    @Test
    public void featuredListHoldsOnlyTheShopsProducts() throws Exception {
        HomeActivityClient shop = openShop();
        WebView web = shop.findViewById(R.id.webview_main);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://storefront.example/clients/front/featured"));
        // SearchListMain is built from the exact intent the link started, so the list checked here
        // is the one the link opens.
        RecyclerView list = Robolectric.buildActivity(SearchListMain.class, shadowOf(shop).getNextStartedActivity()).setup().get()
                .findViewById(R.id.rv);
        waitFor("the featured list", () -> list.getAdapter().getItemCount() > 0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.append(i > 0 ? ", " : "").append(text(row(list, i), R.id.item_name));
        }
        assertEquals("The Village Cook Book, Woollen Scarf, Glass Water Bottle, Learn Java in Ten Days", titles.toString());
    }

    /** The grid holds every product of the shop, the Tuemart store's 11 too. */
    @Test
    public void gridHoldsEveryProductOfTheShop() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivityClient.class)
                .putExtra("marchantid", "1").putExtra("shopname", "Tuemart Store");
        // Merchant 1 is opened with its own shop name, and all 11 of its products must be in the
        // adapter.
        assertEquals(11, loadedGrid(Robolectric.buildActivity(HomeActivityClient.class, intent).setup().get()).getAdapter().getItemCount());
    }

    /** Mail and phone links open the mail and dial apps, studio pages stay in the page, other sites open the browser. */
    @Test
    public void otherLinksLeaveTheApp() throws Exception {
        HomeActivityClient shop = openShop();
        WebView web = shop.findViewById(R.id.webview_main);
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@storefront.example?subject=Order&body=Hello"));
        Intent mail = shadowOf(shop).getNextStartedActivity();
        // The mailto address, subject and body become the recipient, subject and text extras of a
        // send intent with the rfc822 mail type.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"help@storefront.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Order", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:9800000003"));
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:9800000003"), dial.getData());

        // False lets the WebView load the page itself, so no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.studio.example/about"));
        assertNull(shadowOf(shop).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/offer"));
        Intent view = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://other.example/offer"), view.getData());

        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent. The unknown scheme has no such activity, yet the client still
        // returns true and nothing is recorded as started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "unknownscheme://offer"));
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    /** Without a network the no-internet panel replaces the page (also when a link is tapped); Retry reloads it. */
    @Test
    public void offlineShowsThePanelAndRetryReloads() throws Exception {
        // The network is dropped before the shop is created, so the shop starts without a
        // connection.
        setOnline(false);
        HomeActivityClient shop = openShop();
        WebView web = shop.findViewById(R.id.webview_main);
        View panel = shop.findViewById(R.id.no_internet_layout);
        // The panel is read only after three seconds of main-looper time have run, which lets
        // delayed tasks posted during creation complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        setOnline(true);
        // Pressing Retry with the network back hides the panel and loads the same start address
        // again.
        shop.findViewById(R.id.retry_btn).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://storefront.example/clients/front/?appid=3&id=" + Uri.encode(email), shadowOf(web).getLastLoadedUrl());

        setOnline(false);
        // While offline, a tapped link is still claimed with true but starts nothing. The panel
        // takes over again after the delay.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://storefront.example/clients/front/featured"));
        assertNull(shadowOf(shop).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }

    /** A loaded page hides the progress; a page that fails to load shows the error panel and says why. */
    @Test
    public void pageLoadEndsProgressOrShowsTheErrorPanel() throws Exception {
        HomeActivityClient shop = openShop();
        WebView web = shop.findViewById(R.id.webview_main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        View progress = shop.findViewById(R.id.progress_layout);
        // Robolectric's WebView loads no page, so the progress stays visible until onPageFinished
        // is called by hand below.
        assertEquals(View.VISIBLE, progress.getVisibility());

        client.onPageFinished(web, "https://storefront.example/clients/front/?appid=3&id=" + email);
        assertEquals(View.GONE, progress.getVisibility());

        // This four-argument onReceivedError is the older callback. The toast reads "Oh no! "
        // followed by the error description.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://storefront.example/clients/front/");
        assertEquals("Oh no! net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }

    private HomeActivityClient openShop() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivityClient.class)
                .putExtra("marchantid", "3").putExtra("shopname", "Hillview Books");
        return Robolectric.buildActivity(HomeActivityClient.class, intent).setup().get();
    }

    private static RecyclerView loadedGrid(HomeActivityClient shop) throws Exception {
        RecyclerView grid = shop.findViewById(R.id.homeProductsRecycler);
        // getAdapter() is used without a null check, so the grid must have its adapter as soon as
        // setup returns.
        waitFor("the merchant's products", () -> grid.getAdapter().getItemCount() > 0);
        // A height of 4000 pixels lets every row of a small shop be laid out at once, so each row
        // has a view to read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        return grid;
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is a null active network and online is a connected Wi-Fi network. No broadcast
        // is sent, so the shop only sees the change when it next asks ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
