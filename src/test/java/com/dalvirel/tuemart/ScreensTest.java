/*
 * Builds every activity declared in the app manifest, one parameterized run per activity, and
 * checks that its content view has children after setup. activities reads
 * src/main/AndroidManifest.xml relative to the working directory and turns each regex match into
 * one parameter. The runner passes that parameter to the constructor and uses it as the run's
 * name. Every activity receives the same intent with a fixed set of extras. For MainActivity the
 * test also checks the fragment in R.id.frame for the default tab, for the "popularFragment"
 * action and for three bottom navigation tabs.
 */
package com.dalvirel.tuemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest is built and set up with its layout; MainActivity shows each tab. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest extends ShopTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> activities() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
        // Only entries written as <activity android:name=".Name", with a leading dot and the name
        // as the first attribute, match. Group 1 is the simple class name, so ".SearchListMain"
        // gives "SearchListMain".
        Matcher matcher = Pattern.compile("<activity android:name=\"\\.(\\w+)\"").matcher(manifest);
        List<Object[]> names = new ArrayList<>();
        while (matcher.find()) {
            names.add(new Object[] {matcher.group(1)});
        }
        return names;
    }

    private final String name;

    public ScreensTest(String name) {
        this.name = name;
    }

    @Test
    public void opensWithItsLayout() throws Exception {
        // The simple name is joined to the app's package. asSubclass makes the run fail with
        // ClassCastException if the class is not an Activity.
        Class<? extends Activity> type = Class.forName("com.dalvirel.tuemart." + name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("amount", 100.0)
                .putExtra("phone", "9999999999")
                .putExtra("transaction_id", "T1")
                .putExtra("searchname", "shirt")
                .putExtra("searchbody", "shirt")
                .putExtra("categories_name", "Fashion")
                .putExtra("categories_id", "1")
                .putExtra("uid", "meena@mail.example");
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A content view with at least one child shows that setup gave the activity a layout.
        assertTrue(name + " shows its layout", content.getChildCount() > 0);

        if (activity instanceof MainActivity) {
            assertEquals(MainHomeFragment.class, shown((MainActivity) activity).getClass());
            // The other tabs in a second launcher, Discover last: the store and Discover tabs must stay
            // attached for their answers.
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(intent).putExtra("action", "popularFragment")).setup().get();
            assertEquals(Popular.class, shown(main).getClass());
            BottomNavigationView navigation = main.findViewById(R.id.navigation);
            int[] tabs = {R.id.navigation_cart, R.id.navigation_profile, R.id.navigation_discover};
            Class<?>[] fragments = {FinalCartFragment.class, profile.class, Discover.class};
            // executePendingTransactions commits the tab change at once, so findFragmentById sees
            // the new fragment. A non-null view then shows that the fragment's layout was created.
            for (int i = 0; i < tabs.length; i++) {
                navigation.setSelectedItemId(tabs[i]);
                main.getSupportFragmentManager().executePendingTransactions();
                assertEquals(fragments[i], shown(main).getClass());
                assertTrue(shown(main).getView() != null);
            }
        }
    }

    /**
     * Returns the fragment currently held in the R.id.frame container, which every tab uses.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }
}
