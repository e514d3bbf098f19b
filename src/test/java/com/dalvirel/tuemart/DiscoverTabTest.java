/*
 * Opens MainActivity on its Discover tab under Robolectric and checks the screen against the
 * served data: which of the home and empty panels shows, the district name, each category row with
 * its product names, and that both area buttons start SelectArea with the same action back. open
 * must run first, because the text helpers and assertOpensSelectArea read the activity and list
 * that it stores.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Discover tab: the categories with products in the user's district, or the empty panel. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest extends ShopTest {

    private MainActivity activity;
    private RecyclerView list;

    private void open() {
        // The action extra picks the tab to show. setup() takes the activity through create, start
        // and resume, so findViewById then finds its views.
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra("action", "discoverFragment")).setup().get();
        list = activity.findViewById(R.id.rv);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String text(int position, int id) {
        // Rows that are off screen have no view holder, so the list is scrolled to the position
        // and then measured and laid out at its own size. Without that layout pass
        // findViewHolderForAdapterPosition returns null and the cast chain throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private void assertOpensSelectArea(int id) {
        activity.findViewById(id).performClick();
        // Robolectric records started intents instead of launching them, so the intent from the
        // click is read back here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectArea.class.getName(), started.getComponent().getClassName());
        assertEquals("discoverFragment", started.getStringExtra("action"));
    }

    /** The default district's categories with their products, four a slice, the next on scrolling. */
    @Test
    public void showsTheDistrictsCategoriesWithTheirProducts() throws Exception {
        open();
        waitFor("the first slice", () -> list.getAdapter().getItemCount() >= 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.second).getVisibility());
        assertEquals("Riverside", text(R.id.pincode));
        assertEquals("Grocery", text(0, R.id.catname));
        assertEquals("Basmati Rice 5kg", text(0, R.id.item1));
        assertEquals("Wheat Flour 10kg", text(0, R.id.item4));
        assertEquals("Electronics", text(1, R.id.catname));
        assertEquals("Wireless Mouse", text(1, R.id.item3));

        // Scrolling past the four rows of the first slice asks for the next slice. A count of
        // exactly 5 means the next slice added one category: 4 + 1 = 5.
        list.scrollBy(0, 10000);
        waitFor("the next slice", () -> list.getAdapter().getItemCount() == 5);
        assertEquals("Home & Kitchen", text(4, R.id.catname));
        assertEquals("Non-stick Pan", text(4, R.id.item2));

        assertOpensSelectArea(R.id.hometab);
    }

    /** A district without products shows the empty panel with the district's name from "dis". */
    @Test
    public void districtWithoutProductsShowsTheEmptyPanel() throws Exception {
        // The user's pincode is changed on the server before open, so the activity reads the new
        // district. Checking the reply ends the test at once if the update failed.
        assertEquals("Area Updated", server("updatearea.php?email=" + email + "&pincode=110001"));
        open();
        waitFor("the empty panel", () -> activity.findViewById(R.id.second).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.home).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("Metro City", text(R.id.pincode));

        assertOpensSelectArea(R.id.change);
    }
}
