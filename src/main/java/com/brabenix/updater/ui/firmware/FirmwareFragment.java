/*
 * Lets the user choose a firmware source (a local file or the update server), shows the file,
 * server and USB device versions, and starts FirmwareActivity to flash the device. onCreateView
 * builds one transfer and a FirmwareUploader on that same transfer, wires the buttons, registers a
 * USB attach/detach receiver and checks the connection once. The screen state lives in fields: the
 * chosen file and its version, the latest server version, and the device descriptor with its
 * connected flag. Most handlers change one of these fields and then call updateUI, which redraws
 * the whole screen from them. onDestroyView unregisters the receiver, closes the transfer and
 * nulls the binding, and the server callback checks for that null.
 */
package com.brabenix.updater.ui.firmware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.R;
import com.brabenix.updater.FirmwareActivity;
import com.brabenix.updater.databinding.FragmentFirmwareBinding;
import com.brabenix.updater.ui.common.DeviceManager;
import com.brabenix.updater.ui.common.FileActivityContract;
import com.brabenix.v8.firmware.Firmware;
import com.brabenix.v8.firmware.FirmwareSection;
import com.brabenix.v8.firmware.FirmwareUploader;
import com.brabenix.v8.source.FileSource;
import com.brabenix.v8.source.SiteSource;
import com.brabenix.v8.transfer.TransferFactory;
import com.brabenix.v8.transfer.TransferInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FirmwareFragment extends Fragment {
    private FragmentFirmwareBinding binding;
    /**
     * Queried only when the update button is pressed; its callback stores the answer in
     * latestVersion.
     */
    private SiteSource source;

    private FirmwareUploader firmwareUploader;
    private TransferInterface transfer;
    private BroadcastReceiver usbReceiver;

    /**
     * userFileVersion stays null both before a file is picked and when readFileVersion rejects it,
     * so updateUI also checks userFileUri to tell these cases apart.
     */
    private Uri userFileUri = null;         // Выбранный пользователем файл
    private String userFileVersion = null;  // Версия файла, если он верный
    /**
     * Null until the server answers, and the "from site" radio stays hidden while it is null.
     */
    private String latestVersion = null;    // Cервер обновлений
    private String deviceDescriptor = "";   // Подключенное устройство
    private boolean deviceConnected = false;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        FirmwareViewModel firmwareViewModel = new ViewModelProvider(this).get(FirmwareViewModel.class);

        binding = FragmentFirmwareBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        source = new SiteSource(null);
        transfer = TransferFactory.createByName(DeviceManager.DEFAULT_TRANSFER, getActivity());
        // The uploader uses the same transfer object, so the connection opened in
        // checkDeviceConnection is the one getDescriptor and getPublicKey read through.
        firmwareUploader = new FirmwareUploader(transfer);
        source.setOnUpdateVersions(result -> {
            // An answer that comes after the view is gone has nothing to show.
            if (binding == null) return;
            // The update button was disabled and the progress bar shown when the request started;
            // both are restored here.
            latestVersion = result;
            binding.availableProgress.setVisibility(View.GONE);
            binding.availableVersionView.setVisibility(View.VISIBLE);
            binding.updateButton.setEnabled(true);
            updateUI();
        });


        // Вот что будет, если нажать на кнопку прошивки
        binding.firmwareButton.setOnClickListener(v -> {
            // Flashing happens in FirmwareActivity, which gets the source and its file or version
            // as extras; "path" is null when no file was picked.
            Intent i = new Intent(getActivity(), FirmwareActivity.class);
            i.putExtra("transfer", DeviceManager.DEFAULT_TRANSFER);
            i.putExtra("version", latestVersion);
            i.putExtra("path", userFileUri == null ? null : userFileUri.toString());
            i.putExtra("source", binding.radioFromFile.isChecked() ? "file" : "site");
            startActivity(i);
        });

        // Поделиться публичным ключом
        binding.publicKeyView.setOnClickListener(view -> sharePublicKey());

        // Переключение источника. Нужно просто обновить интерфейс
        View.OnClickListener listener = v -> updateUI();
        binding.radioFromFile.setOnClickListener(listener);
        binding.radioFromSite.setOnClickListener(listener);

        // Нажатие на кнопу обновления с сервера.
        binding.updateButton.setOnClickListener(view -> {
            // The button stays disabled until the version callback runs, so the user cannot start
            // another check while one is pending.
            source.checkAvailableVersions();
            binding.availableProgress.setVisibility(View.VISIBLE);
            binding.availableVersionView.setVisibility(View.GONE);
            binding.updateButton.setEnabled(false);
        });

        // Нажатие на кнопку "выбрать файл"
        binding.fileSelector.setOnClickListener(view -> fileLauncher.launch(""));

        // Менять состояние "Подключено / Не подключено" при вставлении  отсоединении USB
        usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On detach the flag is cleared and the connection closed before the re-check, so
                // checkDeviceConnection has to reopen the connection, and the screen shows "not
                // connected" if no device is present.
                if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                    deviceConnected = false;
                    transfer.closeConnection();
                    checkDeviceConnection();
                }
                if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                    checkDeviceConnection();
                }
            }
        };

        // Start listening USB state
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // Registered on the activity, not on the fragment, so onDestroyView has to unregister it
        // or the activity keeps a receiver that points at a dead view.
        requireActivity().registerReceiver(usbReceiver, filter);

        // При открытии страницы один раз проверяем подключение
        checkDeviceConnection();

        return root;
    }

    /**
     * Opens the connection if it is not open, then sets the descriptor and flag only from
     * transfer.isConnected(). A failed attempt therefore still leaves the fields consistent, with
     * an empty descriptor and the flag false.
     */
    private void checkDeviceConnection() {
        if (!transfer.isConnected()) {
            try {
                transfer.startConnection();
            } catch (SecurityException e) {
                // A SecurityException here means the app has no USB permission yet, so the user
                // gets a toast asking to grant it.
                Toast toast = Toast.makeText(getContext(), "Разрешите доступ к USB", Toast.LENGTH_SHORT);

                View view = toast.getView();
                // getView() can return null for text toasts on newer Android versions; the toast
                // is then shown without the error tint.
                if (view != null) {
                    int color = getResources().getColor(R.color.design_default_color_error);
                    view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    TextView text = view.findViewById(android.R.id.message);
                    text.setTextColor(color);
                }

                toast.show();
            } catch (Exception e) {
            }
        }
        if (transfer.isConnected()) {
            deviceDescriptor = firmwareUploader.getDescriptor().getName();
            deviceConnected = true;
        } else {
            deviceDescriptor = "";
            deviceConnected = false;
        }
        updateUI();
    }

    /**
     * registerForActivityResult must be called before the fragment is created, which this field
     * initializer ensures. The picked file is parsed before updateUI runs, so the label shows the
     * version or the error text at once.
     */
    private final ActivityResultLauncher<String> fileLauncher =
            registerForActivityResult(new FileActivityContract(), result -> {
                userFileVersion = readFileVersion(result);
                userFileUri = result;
                updateUI();
            });

    /**
     * Чтение версии файла. Если файл поврежден или не является прошивкой, вернуть null
     * @param uri ~путь к файлу
     * @return версия
     */
    private String readFileVersion(Uri uri) {
        // Reads the whole file into memory and parses it as firmware; a failed checksum rejects
        // the file before any section is read.
        FileSource source = FileSource.fromUri(uri, getContext());
        byte[] data = source.getData();

        Firmware firmware = new Firmware(data);

        if (!firmware.checksum()) return null;

        // Секция 12 содержит строку версии
        FirmwareSection section = firmware.getSectionById(FirmwareSection.SOFTWARE_VERSION_ID);

        if (section != null) {
            // The version section exists, so its bytes become the version string.
            data = section.getData();
        } else if (firmware.isHasResources() && firmware.getSectionsCount() <= 2) {
            // В этом файле только ресурсы
            return "Ресурсы";
        } else {
            return null;
        }

        if (data == null) return null;

        // Decodes with the platform default charset.
        return new String(data);
    }

    // Поделиться публичным ключом

    /**
     * Создание всплывающего меню для отправки публичного ключа
     */
    private void sharePublicKey() {

        // Re-checks first so that a freshly attached device can be used; this may also show the
        // USB permission toast.
        checkDeviceConnection();
        if (!transfer.isConnected()) {
            Toast.makeText(getContext(),
                    "Устройство не подключено",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String key = firmwareUploader.getPublicKey();
        if (key == null) {
            Toast.makeText(getContext(), "Ошибка чтения", Toast.LENGTH_SHORT).show();
            return;
        }

        // Создать файл для отправки
        File dir = new File(requireActivity().getCacheDir() + "/public/");
        if (!dir.exists()) dir.mkdirs();
        // The same file name is used on every share, so each share overwrites the previous key.
        File file = new File(dir.getAbsolutePath() + "/pk8.key");

        Intent intent = new Intent(Intent.ACTION_SEND);

        // Записываем туда данные
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(key.getBytes());
        } catch (IOException exc) {
            Toast.makeText(getContext(), "Не удалось создать файл", Toast.LENGTH_SHORT).show();
            return;
        }

        if (file.exists()) {

            // The authority must match a FileProvider declared with the package name plus
            // ".fileprovider", and that provider's paths must cover the cache public folder, or
            // this call throws.
            Uri uri = FileProvider.getUriForFile(requireContext(),
                    requireActivity().getPackageName() + ".fileprovider",
                    file);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Публичный ключ Практик 8");
            intent.putExtra(Intent.EXTRA_TEXT, "Публичный ключ Практик 8");

            // The chooser lets the user pick which app receives the key file.
            startActivity(Intent.createChooser(intent, "Отправить ключ"));
        }

    }

    /**
     * Rebuilds the screen from the fields alone, in a fixed order: the file section first, then
     * the server section, then the device section. The device section runs last and disables the
     * firmware button when nothing is connected, which overrides the earlier steps.
     */
    private void updateUI() {
        TextView selectFileTextView = binding.fileSelector;
        TextView updateText = binding.availableVersionView;

        RadioButton fromFile = binding.radioFromFile;
        RadioButton fromSite = binding.radioFromSite;

        if (fromFile.isChecked()) {
            if (userFileUri != null) {
                // The button follows only the connection state here, while the text below shows
                // whether the file was accepted.
                binding.firmwareButton.setEnabled(deviceConnected);
                if (userFileVersion == null) {
                    selectFileTextView.setText("Выбран неверный файл");

                } else {
                    String newText = getResources()
                            .getString(com.brabenix.updater.R.string.file_version);
                    // The file_version resource is a format string that takes the version as its
                    // argument.
                    selectFileTextView.setText(String.format(newText, userFileVersion));
                }
            } else {
                binding.firmwareButton.setEnabled(false);
                selectFileTextView.setText("Нажмите, чтобы выбрать файл");
            }
            selectFileTextView.setVisibility(View.VISIBLE);

        }

        if (latestVersion != null) {
            if (fromSite.isChecked()) {
                binding.firmwareButton.setEnabled(deviceConnected);
                // The file label is hidden only when the site source is selected and a server
                // version is known.
                selectFileTextView.setVisibility(View.GONE);
            }

            fromSite.setVisibility(View.VISIBLE);

            // For example, the server value "1.2.pnc" is shown as "1.2" and the radio reads
            // "Обновить до 1.2".
            String newText = latestVersion.replace(".pnc", "");

            fromSite.setText(String.format("Обновить до %1$s", newText));
            updateText.setText(newText);
        } else {
            if (fromSite.isChecked()) {
                // With no server version, the site source has nothing to flash, so the button is
                // disabled.
                binding.firmwareButton.setEnabled(false);
            }
            fromSite.setVisibility(View.GONE);

            updateText.setText("Нет информации");
        }

        TextView deviceText = binding.deviceVersionView;
        if (deviceConnected) {

            deviceText.setText(String.format("Подключено. %1$s", deviceDescriptor));
            deviceText.setTextColor(getResources().getColor(com.brabenix.updater.R.color.connected));

            binding.howConnect.setVisibility(View.GONE);
            binding.moreTitle.setVisibility(View.GONE);

        } else {
            deviceText.setText(com.brabenix.updater.R.string.device_not_connected);
            deviceText.setTextColor(getResources().getColor(com.brabenix.updater.R.color.disconnected));

            // Without a device, the button is disabled whatever source is chosen.
            binding.firmwareButton.setEnabled(false);

            binding.howConnect.setVisibility(View.VISIBLE);
            binding.moreTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep a repeated call from unregistering the receiver twice.
        if (usbReceiver != null) {
            requireActivity().unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
        // The next view opens its own connection.
        transfer.closeConnection();
        // Cleared last; the server callback returns early on null, because an answer can arrive
        // after this point.
        binding = null;
    }
}
