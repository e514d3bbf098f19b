/*
 * Exercises two screens: SearchMainActivity, where typed text drives a suggestion list, and
 * SearchListMain, which lists results in pages of ten. On the search screen, submitting or tapping
 * a suggestion starts SearchListMain. setQuery with false only changes the text, while true
 * submits it. The started intent carries the query as both "searchname" and "searchbody", plus a
 * "gb" scope flag of "0" or "1" that follows the switch. The result tests read rows through count,
 * names, titles and prices. scrollToEnd lays the list out before scrolling so that reaching its
 * end can ask for the next page. Every list check goes through waitFor, because rows arrive after
 * the screen is set up.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The search screen's suggestions, scope switch and submit, and the result list of SearchListMain. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ShopTest {

    @Test
    public void suggestionsFollowTheTypedQuery() throws Exception {
        SearchMainActivity activity = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        // Ten suggestions must show before anything is typed.
        waitFor("first suggestions", () -> count(rv) == 10);

        searchView(activity).setQuery("rice", false);
        // "rice" narrows the suggestions to one product, whose exact name is then read from its
        // row.
        waitFor("rice suggestions", () -> count(rv) == 1);
        assertEquals(List.of("Basmati Rice 5kg"), names(rv));

        searchView(activity).setQuery("oil", false);
        waitFor("oil suggestions", () -> names(rv).equals(List.of("Sunflower Oil 1L")));
    }

    @Test
    public void switchSetsTheScopeOfSuggestionsAndSearch() throws Exception {
        SearchMainActivity activity = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        TextView toggleText = activity.findViewById(R.id.toggletext);
        SwitchCompat toggle = activity.findViewById(R.id.togglebutton);
        waitFor("first suggestions", () -> count(rv) == 10);
        searchView(activity).setQuery("scarf", false);
        // With the switch off, suggestions are limited to the district, where no scarf is listed,
        // so the list empties.
        waitFor("no district scarf", () -> count(rv) == 0);

        // The first tap turns on global scope. The same query now finds the scarf, and a submit
        // carries gb "1".
        toggle.performClick();
        waitFor("global scarf", () -> names(rv).equals(List.of("Woollen Scarf")));
        assertEquals("Global Level Search On", toggleText.getText().toString());
        searchView(activity).setQuery("scarf", true);
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("gb"));

        // A second tap turns global scope off again, so the flag returns to "0".
        toggle.performClick();
        waitFor("district scarf again", () -> count(rv) == 0);
        assertTrue(toggleText.getText().toString().startsWith("District Level"));
        searchView(activity).setQuery("scarf", true);
        assertEquals("0", shadowOf(activity).getNextStartedActivity().getStringExtra("gb"));
    }

    @Test
    public void submittingOpensTheResultList() throws Exception {
        SearchMainActivity activity = Robolectric.buildActivity(SearchMainActivity.class).setup().get();

        searchView(activity).setQuery("green tea", true);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchListMain.class.getName(), started.getComponent().getClassName());
        assertEquals("green tea", started.getStringExtra("searchname"));
        assertEquals("green tea", started.getStringExtra("searchbody"));
        // gb is "0" because the switch was never touched.
        assertEquals("0", started.getStringExtra("gb"));
    }

    @Test
    public void tappingASuggestionOpensItsResults() throws Exception {
        SearchMainActivity activity = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        waitFor("first suggestions", () -> count(rv) == 10);
        searchView(activity).setQuery("rice", false);
        waitFor("rice suggestions", () -> names(rv).equals(List.of("Basmati Rice 5kg")));

        // Tapping a row sends that row's product name, not the typed "rice", as both query extras.
        row(rv, 0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchListMain.class.getName(), started.getComponent().getClassName());
        assertEquals("Basmati Rice 5kg", started.getStringExtra("searchname"));
        assertEquals("Basmati Rice 5kg", started.getStringExtra("searchbody"));
        assertEquals("0", started.getStringExtra("gb"));
    }

    @Test
    public void resultListShowsTheMatchingProducts() throws Exception {
        SearchListMain activity = openList("cooking oil", "0");
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor("results", () -> count(rv) > 0);

        assertEquals("cooking oil", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(List.of("Sunflower Oil 1L"), titles(rv));
        View row = row(rv, 0);
        // Worked discount: (180 - 165) / 180 = 0.0833, shown as 8.3% off.
        assertEquals("165", text(row, R.id.price));
        assertEquals("180", text(row, R.id.oldprice));
        assertEquals("8.3% off", text(row, R.id.discount_per1));
        // The location parts are joined with " , " and end with the pincode.
        assertEquals("Old Town , Riverside , 152024", text(row, R.id.locationsname));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.firstone).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.noitem).getVisibility());
    }

    @Test
    public void queryMatchingNothingShowsTheEmptyState() throws Exception {
        // gb "1" searches globally, so the empty result cannot come from the district limit.
        SearchListMain activity = openList("no such thing", "1");

        waitFor("empty state", () -> activity.findViewById(R.id.noitem).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.firstone).getVisibility());
        assertEquals(0, count(activity.findViewById(R.id.rv)));
    }

    @Test
    public void scrollingLoadsTheNextPage() throws Exception {
        // An empty query with global scope matches 23 products in pages of ten. The second page
        // fills the list to 20 and the third adds only 3.
        SearchListMain activity = openList("", "1");
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor("first page", () -> count(rv) == 10);

        scrollToEnd(rv);
        waitFor("second page", () -> count(rv) == 20);
        assertEquals("Non-stick Pan", titles(rv).get(10));

        scrollToEnd(rv);
        waitFor("last page", () -> count(rv) == 23);
        assertEquals("Green Chilli Pickle", titles(rv).get(22));
    }

    @Test
    public void sortChoiceRefetchesSortedFromTheStart() throws Exception {
        SearchListMain activity = openList("", "1");
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor("first page", () -> count(rv) == 10);
        scrollToEnd(rv);
        waitFor("second page", () -> count(rv) == 20);

        // Submitting with no option chosen only shows a toast, and the same popup is then used
        // again.
        activity.findViewById(R.id.sort).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.submit).performClick();
        assertEquals("Please Select Any Option First", ShadowToast.getTextOfLatestToast());

        ((RadioButton) popup.findViewById(R.id.radioButton4)).setChecked(true);
        popup.findViewById(R.id.submit).performClick();
        rv.scrollBy(0, -20000);
        waitFor("sorted list", () -> count(rv) == 10);
        assertEquals(List.of(1799, 1499, 1099, 899, 749, 599, 599, 560, 499, 470), prices(rv));
        // The popup must close once a choice is submitted.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void sortkeyExtraSortsTheList() throws Exception {
        // sortkey "1", with an empty query and no gb extra, must give prices from low to high,
        // with 105 first and 329 tenth.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListMain.class)
                .putExtra("sortkey", "1").putExtra("searchbody", "").putExtra("searchname", "Featured Products");
        SearchListMain activity = Robolectric.buildActivity(SearchListMain.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);

        waitFor("results", () -> count(rv) == 10);
        assertEquals(List.of(105, 139, 150, 165, 189, 199, 199, 249, 299, 329), prices(rv));
    }

    /**
     * Builds SearchListMain directly with the same extras the search screen sends, so the list
     * tests do not go through the search screen.
     */
    private static SearchListMain openList(String query, String gb) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListMain.class)
                .putExtra("searchname", query).putExtra("searchbody", query).putExtra("gb", gb);
        return Robolectric.buildActivity(SearchListMain.class, intent).setup().get();
    }

    /** The search field of the action bar's menu (the activity's menu is built by AppCompat). */
    private static SearchView searchView(SearchMainActivity activity) {
        // Pending main-looper work runs first, so a menu built after setup already has its search
        // field in the view tree.
        shadowOf(Looper.getMainLooper()).idle();
        SearchView found = find(activity.getWindow().getDecorView());
        assertTrue("the menu's search field", found != null);
        return found;
    }

    /**
     * Depth-first search: returns the view itself if it is a SearchView, otherwise the first match
     * among its children in order, or null when the subtree has none.
     */
    private static SearchView find(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int count(RecyclerView rv) {
        // Before the first answer the list may have no adapter yet, which counts as zero rows.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * Reads the R.id.name text of each suggestion row, in adapter order.
     */
    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count(rv); i++) {
            names.add(text(row(rv, i), R.id.name));
        }
        return names;
    }

    /**
     * Result rows hold their title in R.id.item_name instead.
     */
    private static List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count(rv); i++) {
            titles.add(text(row(rv, i), R.id.item_name));
        }
        return titles;
    }

    /**
     * Each price is parsed as a whole number, so price text with decimals or symbols would end the
     * test with NumberFormatException.
     */
    private static List<Integer> prices(RecyclerView rv) {
        List<Integer> prices = new ArrayList<>();
        for (int i = 0; i < count(rv); i++) {
            prices.add(Integer.parseInt(text(row(rv, i), R.id.price)));
        }
        return prices;
    }

    /**
     * Gives the list a fixed 1080 by 800 size and a layout pass before scrolling, because a list
     * that has not been laid out has no rows to scroll past. The 100000-pixel scroll is far more
     * than ten rows need, so it carries the list to its end.
     */
    private static void scrollToEnd(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 800);
        rv.scrollBy(0, 100000);
    }
}
