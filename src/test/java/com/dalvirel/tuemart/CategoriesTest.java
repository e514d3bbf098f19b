/*
 * Robolectric tests cover the categories tab that a MainActivity opened without an action extra
 * shows. open builds the activity and finds the list and the SearchView's text field, and it waits
 * for the first page of at least ten rows. Row lookups scroll, measure and lay out the list by
 * hand so a view holder exists at the wanted position. The tests check paging from 10 to 12 rows,
 * a tap opening SeeAllMain with the category's id and name, and search replacing the list with
 * only the last query's matches.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The categories tab, MainActivity's default tab: pages from the server, search, opening one. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends ShopTest {

    private MainActivity activity;
    private RecyclerView list;
    private EditText search;

    /**
     * search_src_text is the EditText inside the appcompat SearchView, so setText on it acts as
     * typing a query.
     */
    private void open() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        list = activity.findViewById(R.id.rv);
        search = activity.findViewById(androidx.appcompat.R.id.search_src_text);
        waitFor("the first page", () -> count() >= 10);
    }

    private int count() {
        return list.getAdapter().getItemCount();
    }

    /**
     * After scrolling, a forced measure and layout pass binds a holder at that position. Without
     * it, findViewHolderForAdapterPosition could return null.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.name)).getText().toString();
    }

    /**
     * The 10000 px scroll reaches the end of the first ten rows and triggers the next page, which
     * brings the count to exactly 12.
     */
    private void scrollToTheEnd() throws Exception {
        list.scrollBy(0, 10000);
        waitFor("the next page", () -> count() == 12);
    }

    /** Shows the first ten categories, the last two on scrolling, and a tap opens that category. */
    @Test
    public void listsCategoriesPageByPageAndOpensTheTappedOne() throws Exception {
        open();
        assertEquals(10, count());
        assertEquals("Grocery", name(0));

        scrollToTheEnd();
        assertEquals("Garden", name(9));
        assertEquals("Pet Supplies", name(10));
        assertEquals("Music", name(11));

        // The category at position 10 is expected to carry id "11" and the name "Pet Supplies" in
        // the started intent.
        row(10).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeeAllMain.class.getName(), started.getComponent().getClassName());
        assertEquals("11", started.getStringExtra("categories_id"));
        assertEquals("Pet Supplies", started.getStringExtra("categories_name"));
    }

    /** Each query replaces the list with only the categories whose names contain it; clearing it pages from the start again. */
    @Test
    public void searchShowsOnlyMatchingCategories() throws Exception {
        open();
        scrollToTheEnd();
        search.setText("s");
        // Seven of the twelve names contain "s", and each is checked case-insensitively.
        waitFor("the categories with s", () -> count() == 7);
        for (int i = 0; i < 7; i++) {
            assertTrue(name(i), name(i).toLowerCase().contains("s"));
        }

        search.setText("pet s");
        waitFor("Pet Supplies alone", () -> count() == 1);
        assertEquals("Pet Supplies", name(0));

        // Clearing the query must restart paging from the first ten, with the end scroll again
        // reaching Music at position 11.
        search.setText("");
        waitFor("the first page again", () -> count() >= 10);
        scrollToTheEnd();
        assertEquals("Grocery", name(0));
        assertEquals("Music", name(11));
    }

    /** Typed quickly, only the last query's categories show, and scrolling them brings in no page of all categories. */
    @Test
    public void onlyTheLastQueryShowsAndItIsNotPaged() throws Exception {
        open();
        // Three queries arrive before any answer, and only the last one's results may show.
        search.setText("p");
        search.setText("pe");
        search.setText("pet s");
        waitFor("Pet Supplies", () -> count() > 0);
        assertEquals("Pet Supplies", name(0));
        // Scrolling the single search result must not append a page of all categories; settle lets
        // any such load finish before the count is checked.
        list.scrollBy(0, 10000);
        settle();
        assertEquals(1, count());
    }
}
