/*
 * Opens ProductDetails the way a product list would, with only a "productid" extra, and checks
 * what it shows and what it starts against fixed expected values. Every test builds the activity
 * through open, which hands the inherited waitFor the condition that the title is no longer empty.
 * Only after that do the tests read the product's facts. Pictures are compared by colour: colour
 * renders an ImageView's drawable and reads one pixel, and showsPicture taps a thumbnail and waits
 * for the big view to reach an expected value. The cart and buy-now tests read the server cart
 * through the inherited server helper, before and after the tap.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** ProductDetails as the adapters open it: the product's facts, its pictures, cart, buy now and seller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductDetailsTest extends ShopTest {

    /**
     * Expected ARGB values of the centre pixel of each product picture. The P1 group covers
     * product 1's main picture and three extra pictures, the P4 group product 4's three pictures,
     * and the P7 group product 7's two. Every value has alpha FF, so none can equal the 0 that
     * colour returns when no picture is loaded.
     */
    private static final int P1 = 0xFF3CF2D3, P1B = 0xFF6229A5, P1C = 0xFF0CF231, P1D = 0xFFA54A56;
    private static final int P4 = 0xFF2EA529, P4B = 0xFF3C88F2, P4C = 0xFF78A508, P7 = 0xFFE3F23C, P7B = 0xFFF16DF2;

    private static ProductDetails open(String productid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetails.class)
                .putExtra("productid", productid);
        ProductDetails activity = Robolectric.buildActivity(ProductDetails.class, intent).setup().get();
        // Every test that reads the product's facts relies on this wait, which passes only once
        // item_name has some text.
        waitFor("product " + productid, () -> text(activity, R.id.item_name).length() > 0);
        return activity;
    }

    private static String text(ProductDetails activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap and returns the pixel at
     * its centre, so a 200 by 100 picture is read at (100, 50). A missing drawable, or one with no
     * intrinsic width, yields 0 and never reaches createBitmap, which rejects a zero width.
     */
    private static int colour(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // A drawable draws into its bounds, which start out empty, so without setBounds the bitmap
        // would stay transparent.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * The check goes through waitFor instead of an immediate assertion, so a picture that arrives
     * some time after the tap is still accepted. The label carries the expected colour as eight
     * hex digits for the failure message.
     */
    private static void showsPicture(ProductDetails activity, int thumbnail, int expected) throws Exception {
        ImageView big = activity.findViewById(R.id.imgshow);
        activity.findViewById(thumbnail).performClick();
        waitFor(String.format("big picture %08X", expected), () -> colour(big) == expected);
    }

    /** Title, prices, discount, delivery charge, cash-on-delivery "both" and the seller of product 1. */
    @Test
    public void showsTheProductFromTheServer() throws Exception {
        ProductDetails activity = open("1");
        assertEquals("Basmati Rice 5kg", text(activity, R.id.item_name));
        assertEquals("560", text(activity, R.id.dprice));
        assertEquals("650", text(activity, R.id.price));
        // The list price must be drawn struck through, which the test checks by masking the view's
        // paint flags with STRIKE_THRU_TEXT_FLAG.
        assertTrue((((TextView) activity.findViewById(R.id.price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Worked discount: (650 - 560) / 650 = 0.13846, shown to one decimal as 13.8% off.
        assertEquals("13.8% off", text(activity, R.id.totaloff));
        assertEquals("Delivery Charges \u20b9 40", text(activity, R.id.delivery_status));
        // Product 1 allows both payment modes, shown as two lines joined by a newline.
        assertEquals("Prepaid Item\nCash on Delivery", text(activity, R.id.cod_status));
        assertEquals("Tuemart", text(activity, R.id.seller_name));
    }

    /** cod 1 is cash on delivery only, cod 2 prepaid only; free shipping shows no delivery charge. */
    @Test
    public void codAndShippingRules() throws Exception {
        ProductDetails cashOnly = open("2");
        assertEquals("Cash on Delivery", text(cashOnly, R.id.cod_status));
        assertEquals("Delivery Charges \u20b9 20", text(cashOnly, R.id.delivery_status));

        ProductDetails prepaid = open("4");
        assertEquals("Prepaid Item", text(prepaid, R.id.cod_status));
        // For product 4 the delivery text is empty, not a charge of 0.
        assertEquals("", text(prepaid, R.id.delivery_status));
    }

    /** With three extra pictures every thumbnail puts its own picture in the big view. */
    @Test
    public void thumbnailsSwitchTheBigPicture() throws Exception {
        ProductDetails activity = open("1");
        // The main picture is waited for first, so each following tap starts from a known big
        // picture.
        waitFor("main picture", () -> colour(activity.findViewById(R.id.imgshow)) == P1);
        // The taps go out of order and end at show1. Each tap must change the big picture to a
        // colour different from the one before, and the big view already held P1 at the start.
        showsPicture(activity, R.id.show3, P1C);
        showsPicture(activity, R.id.showall, P1D);
        showsPicture(activity, R.id.show2, P1B);
        showsPicture(activity, R.id.show1, P1);
    }

    /** Two and one extra pictures fill the first thumbnails; empty thumbnails leave the big picture. */
    @Test
    public void fewerPicturesFillTheFirstThumbnails() throws Exception {
        ProductDetails two = open("4");
        showsPicture(two, R.id.show3, P4C);
        showsPicture(two, R.id.show2, P4B);
        // Product 4 has no picture for showall. The wait's condition is true at once, and the big
        // picture must still hold P4B from the previous tap.
        two.findViewById(R.id.showall).performClick();
        waitFor("nothing more", () -> true);
        assertEquals(P4B, colour(two.findViewById(R.id.imgshow)));
        showsPicture(two, R.id.show1, P4);

        ProductDetails one = open("7");
        // The show2 thumbnail itself must already carry product 7's single extra picture before it
        // is tapped.
        waitFor("thumbnail 2", () -> colour(one.findViewById(R.id.show2)) == P7B);
        showsPicture(one, R.id.show2, P7B);
        // show3 is empty for product 7, so the big view must keep P7B.
        one.findViewById(R.id.show3).performClick();
        waitFor("nothing more", () -> true);
        assertEquals(P7B, colour(one.findViewById(R.id.imgshow)));
        showsPicture(one, R.id.show1, P7);
    }

    /** Add to cart puts the product in the user's cart on the server and says so. */
    @Test
    public void addToCartGrowsTheServerCart() throws Exception {
        ProductDetails activity = open("5");
        // The cart must start empty ("ids":[]), so the uid 5 and qty 1 found later can only come
        // from this tap.
        assertTrue(server("fetchhomecart.php?id=" + email).contains("\"ids\":[]"));
        activity.findViewById(R.id.addtocart).performClick();
        // The server cart is read only after the toast text has appeared.
        waitFor("toast", () -> "Item Added To Cart".equals(ShadowToast.getTextOfLatestToast()));
        String cart = server("fetchhomecart.php?id=" + email);
        assertTrue(cart, cart.contains("\"uid\":\"5\""));
        assertTrue(cart, cart.contains("\"qty\":\"1\""));
    }

    /** Buy now puts the product in the cart and opens the cart screen. */
    @Test
    public void buyNowOpensTheCartWithTheProduct() throws Exception {
        ProductDetails activity = open("6");
        activity.findViewById(R.id.buynows).performClick();
        // peekNextStartedActivity leaves the intent queued, so the wait does not use it up and
        // getNextStartedActivity below still returns it.
        waitFor("cart screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FinalCart.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the cart screen alone does not prove the item was added, so the server cart is
        // also checked for uid 6.
        assertTrue(server("fetchhomecart.php?id=" + email).contains("\"uid\":\"6\""));
    }

    /** The seller button opens that merchant's shop. */
    @Test
    public void sellerButtonOpensTheMerchantsShop() throws Exception {
        ProductDetails activity = open("3");
        assertEquals("Asha Verma", text(activity, R.id.seller_name));
        // No wait follows the click, so the intent must already be started when performClick
        // returns. Its extras carry the merchant id and the shop name as strings.
        activity.findViewById(R.id.product_detail_btn).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivityClient.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("marchantid"));
        assertEquals("Green Basket", shop.getStringExtra("shopname"));
    }
}
