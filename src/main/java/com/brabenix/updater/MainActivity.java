/*
 * Hosts drawer navigation across four top-level destinations. When started by ImportActivity, it
 * also opens the destination named in the extras and hands it the imported bytes. The import runs
 * only on a fresh start. It needs a non-zero destination id and more than two bytes of data.
 */
package com.brabenix.updater;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.brabenix.updater.databinding.ActivityMainBinding;

public class MainActivity extends AppCompatActivity {

    private AppBarConfiguration mAppBarConfiguration;
    private ActivityMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.appBarMain.toolbar);

        DrawerLayout drawer = binding.drawerLayout;
        NavigationView navigationView = binding.navView;

        // Navigation destinations
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home,
                R.id.nav_firmware,
                R.id.nav_themes,
                R.id.nav_palletes
        ).setOpenableLayout(drawer).build();

        NavController navController = Navigation.findNavController(
                this, R.id.nav_host_fragment_content_main);

        NavigationUI.setupActionBarWithNavController(
                this, navController, mAppBarConfiguration
        );
        NavigationUI.setupWithNavController(navigationView, navController);

        // Check for import-intent
        Intent intent = getIntent();
        Bundle bundle = (intent != null) ? intent.getExtras() : null;

        // A recreated activity has its screen back from the saved state and does not import again.
        if (bundle != null && savedInstanceState == null) {
            // getInt gives 0 when "fragment" is absent, and the check below treats 0 as no import.
            int fragmentId = bundle.getInt("fragment");
            byte[] data = bundle.getByteArray("data");

            // More than the two header bytes are required. ImportActivity would forward the two
            // bytes '~', 0 alone, but they are dropped here.
            if (fragmentId != 0 && data != null && data.length > 2) {
                importDecorator(fragmentId, data);
            }
        }
    }

    /**
     * Открывает нужный фрагмент и передаёт ему импортируемые данные
     */
    private void importDecorator(int fragmentId, byte[] data) {
        NavController navController = Navigation.findNavController(this,
                R.id.nav_host_fragment_content_main);
        // The target fragment receives the bytes under the key "import".
        Bundle bundle = new Bundle();
        bundle.putByteArray("import", data);

        // Pops the back stack up to and including nav_home, so the imported screen sits at the
        // bottom. Single top avoids stacking a second copy when that destination is already on
        // top.
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.nav_home, true)
                .setLaunchSingleTop(true)
                .build();

        navController.navigate(fragmentId, bundle, navOptions);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        // Opens the drawer from top-level destinations or goes up otherwise. The super call
        // handles the case NavigationUI does not.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }
}
