/*
 * Tracks whether a device is reachable through the named transfer, reads its descriptor, resources
 * and public key through a FirmwareReader built on that transfer, and reports connection changes
 * to the owner. The constructor creates the transfer and reader and registers a USB attach/detach
 * receiver on the owner's activity, so release must follow once per manager. Both broadcasts lead
 * into checkDeviceConnection, which updates deviceConnected and deviceDescriptor together and then
 * calls the owner back. Flashing is not done here: upload hands the transfer name and file details
 * to FirmwareActivity.
 */
package com.brabenix.updater.ui.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brabenix.updater.FirmwareActivity;
import com.brabenix.v8.firmware.DeviceDescriptor;
import com.brabenix.v8.firmware.FirmwareReader;
import com.brabenix.v8.firmware.FirmwareSection;
import com.brabenix.v8.transfer.TransferFactory;
import com.brabenix.v8.transfer.TransferInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class DeviceManager {

    public final static String DEFAULT_TRANSFER = "usb";

    FirmwareReader firmwareReader;
    /**
     * Set only in checkDeviceConnection and cleared on detach; readResources refuses to run while
     * it is false.
     */
    boolean deviceConnected = false;
    DeviceDescriptor deviceDescriptor = null;
    TransferInterface transfer;

    private final Activity activity;
    private final DeviceEventsInterface owner;
    private final String transferName;
    private BroadcastReceiver usbReceiver;

    /**
     * The owner must already have an activity, because the transfer, the reader and the receiver
     * registration all use it at once.
     */
    public DeviceManager(String transferName, DeviceEventsInterface owner) {
        this.transferName = transferName;
        this.owner = owner;
        activity = owner.getActivity();
        transfer = TransferFactory.createByName(transferName, activity);
        firmwareReader = new FirmwareReader(transfer);
        initReceiver();
    }

    /**
     * Only starts FirmwareActivity with extras: "source" is "file" when fromStorage is true,
     * otherwise "site". Nothing here checks that a device is connected.
     */
    public void upload(String versionCode, String path, boolean fromStorage) {
        Intent intent = new Intent(activity, FirmwareActivity.class);
        intent.putExtra("transfer", transferName);
        intent.putExtra("version", versionCode);
        intent.putExtra("path", path);
        intent.putExtra("source", fromStorage ? "file" : "site");
        activity.startActivity(intent);
    }

    public boolean isDeviceConnected() {
        return deviceConnected;
    }

    /**
     * Called from the constructor; the receiver stays registered on the activity until release.
     */
    public void initReceiver() {
        usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On detach the flag is cleared and the connection closed before rechecking, so
                // the recheck makes a fresh startConnection attempt and tells the owner false if
                // the device is gone.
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
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        activity.registerReceiver(usbReceiver, filter);
    }

    /**
     * Stops listening for attach and detach and closes the connection. The owner calls this when
     * its view goes, as a new view makes a new manager.
     */
    public void release() {
        activity.unregisterReceiver(usbReceiver);
        transfer.closeConnection();
    }

    /**
     * Opens the connection only when it is not already open. A SecurityException shows a toast
     * asking for USB access; any other exception is swallowed, so the result rests only on
     * isConnected afterwards. The owner is notified on every call, even when nothing changed.
     */
    public void checkDeviceConnection() {
        if (!transfer.isConnected()) {
            try {
                transfer.startConnection();
            } catch (SecurityException e) {
                Toast.makeText(activity, "Разрешите доступ к USB", Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        }
        if (transfer.isConnected()) {
            // The descriptor is read again on every check while connected, not only on the first
            // connect.
            deviceDescriptor = firmwareReader.getDescriptor();
            deviceConnected = true;
        } else {
            deviceDescriptor = null;
            deviceConnected = false;
        }
        owner.onDeviceConnectionChange(transfer.isConnected());
    }

    /**
     * Returns silently when no device is connected, so the owner gets no onResourcesLoaded
     * callback. Otherwise it replaces the reader's done listener and starts a read; the listener
     * copies 512 bytes starting at the resource's offset, e.g. offset 1024 gives bytes 1024 to
     * 1535. ByteBuffer.put throws if the firmware is shorter than offset plus 512.
     */
    public void readResources(int resourceId) {
        if (!deviceConnected) {
            return;
        }
        firmwareReader.setOnDoneListener((firmware) -> {
            ByteBuffer resources = ByteBuffer.allocate(512);
            resources.put(firmware, FirmwareSection.getResourceOffsetById(resourceId), 512);
            owner.onResourcesLoaded(resources.array());
        });
        firmwareReader.start();
    }

    public DeviceDescriptor getDescriptor() {
        return deviceDescriptor;
    }

    /**
     * Rechecks the connection first, which also notifies the owner. It then writes the key text to
     * public/pk8.key in the cache dir, replacing any earlier file, and offers it through a share
     * chooser.
     */
    public void sharePublicKey() {
        checkDeviceConnection();

        if (!transfer.isConnected()) {
            Toast.makeText(activity, "Устройство не подключено", Toast.LENGTH_SHORT).show();
            return;
        }

        String content = firmwareReader.getPublicKey();

        if (content == null) {
            Toast.makeText(activity, "Ошибка чтения", Toast.LENGTH_SHORT).show();
            return;
        }

        // Built from the cache dir, so the FileProvider declared for this authority must cover the
        // cache "public" path, or getUriForFile throws.
        File dir = new File(activity.getCacheDir() + "/public/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File fileWithinMyDir = new File(dir.getAbsolutePath() + "/pk8.key");
        Intent intent = new Intent(Intent.ACTION_SEND);

        try (FileOutputStream out = new FileOutputStream(fileWithinMyDir)) {
            // getBytes uses the platform default charset.
            out.write(content.getBytes());
        } catch (IOException e) {
            Toast.makeText(activity, "Не удалось создать файл", Toast.LENGTH_SHORT).show();
            return;
        }

        if (fileWithinMyDir.exists()) {
            Uri contentUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileprovider",
                    fileWithinMyDir);

            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Публичный ключ Практик 8");
            intent.putExtra(Intent.EXTRA_TEXT, "Публичный ключ Практик 8");
            activity.startActivity(Intent.createChooser(intent, "Отправить ключ"));
        }
    }

}
