/*
 * Builds components directly in Robolectric, without the app's navigation. SearchBar and tabc are
 * created in their hosts and checked for their views. Three adapters are fed hand-made data and
 * hosted by show(), which lays out a RecyclerView tall enough to bind every row so each position
 * can be looked up. The data helpers fill only the fields each check needs.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The parts no screen reaches, used directly the way a caller would. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void searchBarShowsItsLayout() {
        Activity bar = Robolectric.buildActivity(SearchBar.class).setup().get();
        // The content frame's first child is the inflated layout, and that layout's first child is
        // the Search label.
        ViewGroup layout = (ViewGroup) ((ViewGroup) bar.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Search", ((TextView) layout.getChildAt(0)).getText().toString());
    }

    @Test
    public void tabcShowsItsLayout() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tabc tab = new tabc();
        // commitNow attaches the fragment synchronously, so getView() is ready on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertNotNull(tab.getView().findViewById(R.id.rv));
        assertNotNull(tab.getView().findViewById(R.id.hometab));
    }

    /** A tapped shop opens SeeAllMainCoffee with that shop's name and id. */
    @Test
    public void favAdapterOpensTheTappedShop() {
        FavData first = fav("Green Grocer", "12 orders", "5");
        FavData second = fav("Coffee Corner", "3 orders", "7");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = show(activity, new FavAdapter(Arrays.asList(first, second)));

        // Position 1 rather than 0 shows that the row and its click use that row's own data.
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Coffee Corner", ((TextView) row.findViewById(R.id.shopname)).getText().toString());
        assertEquals("3 orders", ((TextView) row.findViewById(R.id.shoporders)).getText().toString());
        // The click starts the shop screen from the host activity, where shadowOf records the
        // intent.
        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeeAllMainCoffee.class.getName(), opened.getComponent().getClassName());
        assertEquals("Coffee Corner", opened.getStringExtra("categories_name"));
        assertEquals("7", opened.getStringExtra("categories_id"));
    }

    @Test
    public void searchAdapterShowsEachItem() {
        HomeItemData shirt = item("Blue Shirt", "499");
        HomeItemData shoes = item("Running Shoes", "1299");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = show(activity, new SearchAdapter(Arrays.asList(shirt, shoes)));

        assertEquals(2, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Running Shoes", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("1299", ((TextView) row.findViewById(R.id.price)).getText().toString());
        // item() sets no color or extra text, yet the row is expected to show Red and fast
        // delivery.
        assertEquals("Red", ((TextView) row.findViewById(R.id.color)).getText().toString());
        assertEquals("fast delivery", ((TextView) row.findViewById(R.id.others)).getText().toString());
    }

    @Test
    public void addressListAdapterNamesEachAddress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = show(activity, new AddressListAdapter(
                Arrays.asList(address("Home", "Meena Sharma"), address("Office", "Ravi Kumar")), activity));

        assertEquals(2, rv.getAdapter().getItemCount());
        // The radio button's label is the person's name, not the address type.
        RadioButton second = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.myaddress);
        assertEquals("Ravi Kumar", second.getText().toString());
    }

    /**
     * Measuring to 1080 × 4000 and laying out binds view holders for every row in these short
     * lists; without it, findViewHolderForAdapterPosition would return null.
     */
    private static RecyclerView show(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        // Attaching the list as the activity's content gives it a window, as on a real screen.
        activity.setContentView(rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * Sets the fields directly; mid is what the tapped row passes on as categories_id.
     */
    private static FavData fav(String name, String total, String id) {
        FavData fav = new FavData();
        fav.mname = name;
        fav.mtotal = total;
        fav.mid = id;
        return fav;
    }

    private static HomeItemData item(String title, String price) {
        HomeItemData item = new HomeItemData();
        item.setTitle(title);
        item.setPrice(price);
        // Every item gets the same image address; nothing here checks the image.
        item.setUrl("https://shop.example/images/none.png");
        return item;
    }

    private static AddressData address(String type, String name) {
        AddressData address = new AddressData();
        address.setAddresstype(type);
        address.setSname(name);
        address.setSflatno("12");
        address.setSlocality("Old Town");
        address.setScity("Riverside");
        address.setSstate("Punjab");
        address.setSpin("152024");
        // Both addresses are marked selected with "1".
        address.setSelected("1");
        return address;
    }
}
