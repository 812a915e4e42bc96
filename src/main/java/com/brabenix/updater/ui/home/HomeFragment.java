/*
 * The home screen shows the USB device status and, once a device is connected, buttons to the
 * firmware, themes and palettes screens and to sharing the public key. A DeviceManager built with
 * this fragment as its DeviceEventsInterface listener does the connection work. It reports back
 * through onDeviceConnectionChange, which redraws the status. onDestroyView releases the manager
 * and drops the binding, and the callback ignores events that come after that.
 */
package com.brabenix.updater.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.brabenix.updater.MainActivity;
import com.brabenix.updater.R;
import com.brabenix.updater.databinding.FragmentHomeBinding;
import com.brabenix.updater.ui.common.DeviceEventsInterface;
import com.brabenix.updater.ui.common.DeviceManager;

public class HomeFragment extends Fragment implements DeviceEventsInterface {

    NavController navController;
    DeviceManager deviceManager;
    MainActivity mainActivity;

    private FragmentHomeBinding binding;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        HomeViewModel homeViewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);

        binding = FragmentHomeBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Created again for each view, with this fragment as the listener, so connection events
        // arrive in onDeviceConnectionChange.
        deviceManager = new DeviceManager(DeviceManager.DEFAULT_TRANSFER, this);
        // The result is reported through the callback; this call does not change the views
        // directly.
        deviceManager.checkDeviceConnection();

        binding.updateButton.setOnClickListener(v -> openFragment(R.id.nav_firmware));
        binding.themesButton.setOnClickListener(v -> openFragment(R.id.nav_themes));
        binding.palettesButton.setOnClickListener(v -> openFragment(R.id.nav_palletes));

        binding.keyButton.setOnClickListener(view -> deviceManager.sharePublicKey());

        return root;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            // mainActivity stays null if the host activity is not a MainActivity.
            mainActivity = (MainActivity) context;
        }
    }

    /**
     * Pops back through nav_home, including nav_home itself with its state saved, and then opens
     * the target single-top. The target therefore replaces the home screen instead of stacking on
     * top of it, and a second tap does not push a duplicate.
     */
    public void openFragment(int id) {
        NavController navController = NavHostFragment.findNavController(HomeFragment.this);
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.nav_home, true, true)
                .setLaunchSingleTop(true)
                .build();
        navController.navigate(id, null, navOptions);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released before the binding is cleared; the callback also returns early when the binding
        // is null.
        deviceManager.release();
        binding = null;
    }

    @Override
    public void onResourcesLoaded(byte[] data) {
    }



    @Override
    public void onDeviceConnectionChange(boolean success) {
        if (binding == null) return;

        TextView deviceText = binding.deviceVersionView;
        if (deviceText == null) return;

        // Reads the manager's current state instead of the success argument.
        if (deviceManager.isDeviceConnected()) {
            // Подключение завершено, показываем настроечный бар

            deviceText.setText(String.format("Подключено. %1$s", deviceManager.getDescriptor().getName()));
            deviceText.setTextColor(getResources().getColor(R.color.connected));

            binding.moreTitle.setText(R.string.more_actions_title);
            binding.howConnect.setVisibility(View.GONE);
            binding.buttonsLayout.setVisibility(View.VISIBLE);
        } else {
            // Устройство не подключено, показываем инфу

            deviceText.setText(R.string.device_not_connected);
            deviceText.setTextColor(getResources().getColor(R.color.disconnected));

            binding.moreTitle.setText(R.string.how_connect_title);
            binding.howConnect.setVisibility(View.VISIBLE);
            binding.buttonsLayout.setVisibility(View.GONE);
        }
    }
}
