/*
 * Checks MainActivity's navigation: it opens on the home destination with its title, and each of
 * the four drawer items leads to its own destination and fragment class. shownFragment finds the
 * fragment the navigation host currently shows.
 */
package com.brabenix.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.brabenix.updater.databinding.ActivityMainBinding;
import com.brabenix.updater.ui.firmware.FirmwareFragment;
import com.brabenix.updater.ui.home.HomeFragment;
import com.brabenix.updater.ui.palettes.PalettesFragment;
import com.brabenix.updater.ui.themes.ThemesFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static Fragment shownFragment(MainActivity activity) {
        // The navigation host keeps its destinations in its child fragment manager, where the
        // current one is the primary navigation fragment; the activity's own manager holds only
        // the host.
        return activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void startsOnHomeAndDrawerOpensEachScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment_content_main);
        assertEquals(R.id.nav_home, navController.getCurrentDestination().getId());
        assertTrue(shownFragment(activity) instanceof HomeFragment);
        assertEquals("Главная", activity.getSupportActionBar().getTitle());

        NavigationView navView = activity.findViewById(R.id.nav_view);
        assertEquals(4, navView.getMenu().size());
        // Home comes last, so the loop also checks going back to the start screen from another
        // one. Both arrays must stay in the same order.
        int[] items = {R.id.nav_firmware, R.id.nav_themes, R.id.nav_palletes, R.id.nav_home};
        Class<?>[] screens = {FirmwareFragment.class, ThemesFragment.class, PalettesFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            navView.getMenu().performIdentifierAction(items[i], 0);
            // The main looper is run before each assertion so that the destination change has
            // taken place.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(items[i], navController.getCurrentDestination().getId());
            assertTrue(screens[i].isInstance(shownFragment(activity)));
        }
    }
}
