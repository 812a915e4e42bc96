/*
 * Runs a decoration screen with two lists: items read from a connected device or an opened
 * firmware file, and items kept on the phone through DecorationStorage. initUI wires the buttons,
 * starts a DeviceManager and loads the phone list. Device callbacks then clear and refill the
 * device list, and every change redraws a list by rebuilding all its rows through
 * DecorationArrayAdapter. Row taps come back as actions run by makeAction, and the editor reports
 * back through onEditorResult using a target position and placement saved just before
 * editorLaunch. Subclasses supply the storage type, section id, parsing, encoding, editor and
 * texts for one decoration kind.
 */
package com.brabenix.updater.ui.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.brabenix.v8.decoration.DecorationStorage;
import com.brabenix.v8.decoration.Decorator;
import com.brabenix.v8.decoration.DecoratorItem;
import com.brabenix.v8.decoration.Palette;
import com.brabenix.v8.decoration.Theme;
import com.brabenix.v8.firmware.Firmware;
import com.brabenix.v8.firmware.FirmwareSection;
import com.brabenix.v8.source.FileSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A subclass must assign binding before calling initUI, because initUI attaches listeners to it
 * and draws the phone list at once.
 */
public abstract class DecorationFragment extends Fragment implements DecorationFragmentInterface, DeviceEventsInterface{

    protected DecorationFragmentBinding binding;
    DeviceManager deviceManager;
    DecorationStorage storage;
    private LayoutInflater inflater;

    /**
     * Registered when the fragment is constructed, as the Activity Result API needs registration
     * before the fragment is created. The callback parses the chosen file as firmware and rejects
     * it if it is corrupt or lacks this fragment's section. Otherwise it replaces the device list
     * with that section's items and retitles the device list.
     */
    private final ActivityResultLauncher<String> fileLauncher = registerForActivityResult(new FileActivityContract(),
            uri -> {
                // A null uri leaves both lists and the title unchanged.
                if (uri != null) {
                    FileSource file = FileSource.fromUri(uri, getContext());
                    Firmware firmware = new Firmware(file.getData());
                    if (firmware.isCorrupt()) {
                        Toast.makeText(getContext(), "Неверный формат файла", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    FirmwareSection section = firmware.getSectionById(getFirmwareSection());
                    if (section == null) {
                        Toast.makeText(getContext(), getDecoratorNames("Wrong file"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Device placement matches onResourcesLoaded, so items from a file are
                    // handled like device items.
                    deviceList = updateDeviceListFromReader(section.getData(), DecoratorItem.PLACEMENT_DEVICE);
                    // Marks the device list as coming from a file; the next connection change sets
                    // the device title back.
                    binding.titleOnDevice.setText("В файле");
                    updateDeviceList();
                }
            });

    /**
     * deviceList mirrors the device or the opened file, and storageList is the phone copy that
     * storage persists. Loads and parses replace each list object outright, so a reference to the
     * old list goes stale.
     */
    ArrayList<DecoratorItem> deviceList = new ArrayList<>();
    ArrayList<DecoratorItem> storageList = new ArrayList<>();
    /**
     * Where the editor's output goes. Position -1 means a new phone item; any other value is an
     * index into the list chosen by editorTargetPlacement. Both are set right before each
     * editorLaunch call.
     */
    private int editorTargetPosition = -1;
    private int editorTargetPlacement = -1;

    /**
     * Does nothing for null. A new palette is appended to the phone list and saved. An edit swaps
     * the decorator in place, and storage is written only when the target is a phone item.
     */
    public void onEditorResult(Palette palette) {
        if(palette != null) {
            if (editorTargetPosition == -1) {
                storageList.add(new DecoratorItem(palette, DecoratorItem.PLACEMENT_PHONE, false));
                updateStorageList(true);
            } else {
                if (editorTargetPlacement == DecoratorItem.PLACEMENT_DEVICE) {
                    deviceList.get(editorTargetPosition).setDecorator(palette);
                    updateDeviceList();
                }
                if (editorTargetPlacement == DecoratorItem.PLACEMENT_PHONE) {
                    storageList.get(editorTargetPosition).setDecorator(palette);
                    updateStorageList(true);
                }
            }
        }
    }

    /**
     * Same flow as the palette overload, for a theme.
     */
    public void onEditorResult(Theme theme) {
        if(theme != null) {
            if (editorTargetPosition == -1) {
                storageList.add(new DecoratorItem(theme, DecoratorItem.PLACEMENT_PHONE, false));
                updateStorageList(true);
            } else {
                if (editorTargetPlacement == DecoratorItem.PLACEMENT_DEVICE) {
                    deviceList.get(editorTargetPosition).setDecorator(theme);
                    updateDeviceList();
                }
                if (editorTargetPlacement == DecoratorItem.PLACEMENT_PHONE) {
                    storageList.get(editorTargetPosition).setDecorator(theme);
                    updateStorageList(true);
                }
            }
        }
    }

    /**
     * Passed to DecorationStorage to pick which stored list this screen loads and saves.
     */
    public abstract int getDecoratorStorageType();
    /**
     * Section id used in three places: the device read, the lookup in an opened file, and the
     * section written to firmware files.
     */
    public abstract int getFirmwareSection();
    public abstract void editorLaunch(Decorator decorator);
    /**
     * Its result replaces deviceList outright; each item is built with the placement given.
     */
    public abstract ArrayList<DecoratorItem> updateDeviceListFromReader(byte[] raw_data, int placement);
    /**
     * Encodes a list into section bytes; makeFirmwareFile passes deviceList.
     */
    public abstract byte[] getDecoratorSectionData(ArrayList<DecoratorItem> list);
    /**
     * Maps a key such as Wrong file or Select to replace to the text shown for this decoration
     * kind.
     */
    public abstract String getDecoratorNames(String type);

    /**
     * Call once per view, after binding is set. It loads the phone list and redraws it without
     * saving it back, since it was just read.
     */
    public void initUI(LayoutInflater _inflater) {
        inflater = _inflater;

        binding.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button targets a new phone item: position -1 and no decorator to start
                // from.
                editorTargetPosition = -1;
                editorTargetPlacement = DecoratorItem.PLACEMENT_PHONE;
                editorLaunch(null);
            }
        });

        // The order of the rows sets the index passed to makeSaveAction: 0 opens a file, 1 shares,
        // 2 re-checks the device connection.
        ArrayAdapter<String> saveActionAdapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_item);
        saveActionAdapter.add("Открыть файл");
        saveActionAdapter.add("Поделиться");
        saveActionAdapter.add("Загрузить с эхолота");

        binding.buttonSaveOptions.setOnClickListener(view -> new AlertDialog.Builder(getContext())
                .setAdapter(
                        saveActionAdapter,
                        (dialogInterface, i) -> makeSaveAction(i)
                )
                .show());

        binding.buttonSaveToDevice.setOnClickListener(view -> {
            File file = createFirmwareFile();
            // Uploads the device list as a firmware file. Nothing is sent when the file could not
            // be written, since createFirmwareFile then returns null.
            if(file != null) deviceManager.upload(null, Uri.fromFile(file).toString(), true);
        });


        // One manager per view; onDestroyView releases it.
        deviceManager = new DeviceManager(DeviceManager.DEFAULT_TRANSFER, this);
        deviceManager.checkDeviceConnection();

        storage = new DecorationStorage(getDecoratorStorageType(), getActivity());
        storageList = storage.load();
        updateStorageList(false);
    }

    @Override
    public void onDeviceConnectionChange(boolean connected) {
        // Callbacks can arrive after onDestroyView has cleared binding, and are dropped then.
        if (binding == null) return;
        binding.titleOnDevice.setText("На устройстве");
        // On connect the list is emptied, both save buttons are disabled and the loader shows. The
        // buttons are enabled again and the list is refilled in onResourcesLoaded.
        if(connected) {
            deviceList.clear();
            updateDeviceList();
            binding.buttonSaveToDevice.setEnabled(false);
            binding.buttonSaveOptions.setEnabled(false);
            binding.onDeviceEmpty.setVisibility(View.GONE);
            binding.deviceLoader.setVisibility(View.VISIBLE);

            deviceManager.readResources(getFirmwareSection());
        }
        else {
            // On disconnect the device list empties, and only the save options stay usable, so a
            // file can still be opened.
            deviceList.clear();
            updateDeviceList();
            binding.buttonSaveToDevice.setEnabled(false);
            binding.buttonSaveOptions.setEnabled(true);
        }
    }

    @Override
    public void onResourcesLoaded(byte[] data) {
        if (binding == null) return;
        // Items are tagged as device items, and both save buttons become usable now that there is
        // data to write.
        deviceList = updateDeviceListFromReader(data, DecoratorItem.PLACEMENT_DEVICE);
        binding.buttonSaveToDevice.setEnabled(true);
        binding.buttonSaveOptions.setEnabled(true);
        updateDeviceList();
    }

    public void updateDeviceList() {
        // Hiding the loader here means any device redraw ends the loading state, including one for
        // a file.
        updateUIList(deviceList, binding.onDeviceList, binding.onDeviceEmpty);
        binding.deviceLoader.setVisibility(View.GONE);
    }

    /**
     * Pass false when the list was just loaded or only redrawn; true writes the whole list back to
     * storage.
     */
    public void updateStorageList(boolean save) {
        updateUIList(storageList, binding.onSmartphoneList, binding.onSmartphoneEmpty);
        if (save) storage.save(storageList);
    }

    /**
     * Rebuilds every row from an array snapshot, using a fresh adapter with no recycled views.
     * Positions reported by taps are therefore indices into from_list as it was at this call.
     * Three items give three rows and hide the empty label; zero items show it.
     */
    public void updateUIList(ArrayList<DecoratorItem> from_list, LinearLayout ui_list, TextView emptyText) {
        DecoratorItem[] array = new DecoratorItem[from_list.size()];
        from_list.toArray(array);

        DecorationArrayAdapter adapter = new DecorationArrayAdapter(this, inflater, array);
        ui_list.removeAllViews();
        for (int i = 0; i < from_list.size(); i++) {
            ui_list.addView(adapter.getView(i, null, ui_list));
        }
        emptyText.setVisibility(from_list.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Encodes deviceList, not the phone list, as one section with this fragment's id. That section
     * is wrapped in a firmware container, and its full bytes replace the file's contents.
     */
    public void makeFirmwareFile(File file) throws IOException {
        ByteBuffer data = ByteBuffer.wrap(getDecoratorSectionData(deviceList));

        Log.d("FIRMWARE FILE", "buffer data size = " + data.limit());

        FirmwareSection section = new FirmwareSection(getFirmwareSection(), data);

        Firmware firmware = new Firmware(section);
        try (FileOutputStream fw = new FileOutputStream(file)) {
            fw.write(firmware.getFullData());
        }
    }

    public File createFirmwareFile() {
        File internalFile = new File(requireActivity().getCacheDir() + "/public/");
        if(!internalFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            internalFile.mkdirs();
        }
        // The path is the cache public folder plus the storage name and .pnc, so each call
        // overwrites the same file.
        File file = new File(internalFile.getAbsolutePath() + "/" + storage.getName() + ".pnc");
        try {
            makeFirmwareFile(file);
        } catch (IOException e) {
            // Returns null after the toast, and callers treat null as nothing to upload or share.
            Toast.makeText(getContext(), "Не удалось создать файл", Toast.LENGTH_SHORT).show();
            return null;
        }

        return file;
    }

    public void makeSaveAction(int action) {
        switch (action) {
            case 0:
                // The chosen file is handled in fileLauncher's callback.
                fileLauncher.launch("");
                break;
            case 1:
                // On failure createFirmwareFile has shown a toast and there is nothing to share.
                File file = createFirmwareFile();
                if (file == null) break;
                // The receiving app is given a content uri from the app's FileProvider, whose
                // authority is the package name plus .fileprovider, not a raw file path.
                Uri uri = FileProvider.getUriForFile(requireActivity(),
                        requireActivity().getPackageName() + ".fileprovider",
                        file);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String title = "Оформление Практик 8";

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                shareIntent.putExtra(Intent.EXTRA_TEXT, title);

                startActivity(Intent.createChooser(shareIntent, "Отправить"));
                break;
            case 2:
                // Reading from the device goes through a connection check instead of a direct
                // read.
                deviceManager.checkDeviceConnection();
                break;
        }
    }

    /**
     * Checks that the item exists and offers the action, then runs it. Position is the row index
     * from the list the item was drawn in.
     */
    public void makeAction(int action, DecoratorItem item, int position) {
        if (item == null) {
            Toast.makeText(getContext(), "Действие не доступно", Toast.LENGTH_SHORT).show();
            return;
        }

        if(!item.isActionsAvailable(action)) {
            Toast.makeText(getContext(), "Действие не доступно", Toast.LENGTH_SHORT).show();
            return;
        }

        switch (action) {
            case DecoratorItem.ACTION_EDIT:
                // Saved so that onEditorResult updates this entry in the list that matches the
                // item's placement.
                editorTargetPosition = position;
                editorTargetPlacement = item.getPlacement();
                editorLaunch(item.getDecorator());
                break;

            case DecoratorItem.ACTION_DELETE:
                // Removes from the phone list by position and saves.
                storageList.remove(position);
                updateStorageList(true);
                break;

            case DecoratorItem.ACTION_ACTIVE:
            case DecoratorItem.ACTION_INACTIVE:
                // Only redraws the list that matches the item's placement; a phone item's new flag
                // is written to storage by the next saving call.
                item.setActive(action == DecoratorItem.ACTION_ACTIVE);
                if(item.getPlacement() == DecoratorItem.PLACEMENT_DEVICE) updateDeviceList();
                else updateStorageList(false);
                break;

            case DecoratorItem.ACTION_VIEW:
                // Previewing
                LinearLayout layout = new LinearLayout(getContext());
                ImageView preview = new ImageView(getContext());
                preview.setImageBitmap(item.getDecorator().getPreview(getContext()));
                // Sizes are dp times density: at density 2.0 the minimum height is 560 px and the
                // top margin 40 px. The 200 dp width is then replaced by MATCH_PARENT.
                float dpi = requireContext().getResources().getDisplayMetrics().density;
                layout.addView(preview, 0, 0);
                layout.setMinimumHeight((int)(280 * dpi));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(200 * dpi), (int)(280 * dpi));
                params.topMargin = (int)(dpi * 20);
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                preview.setLayoutParams(params);
                preview.setBackgroundColor(Color.BLACK);
                new AlertDialog.Builder(getContext())
                        .setTitle(item.getName())
                        .setView(layout)
                        .show();
                break;

            case DecoratorItem.ACTION_CLONE:
                // Copy into storage under a marked name
                Decorator copy = item.getDecorator().duplicate();
                // The copy gets a name suffix and joins the phone list, which is then saved.
                copy.setName(copy.getName() + " (копия)");
                storageList.add(new DecoratorItem(copy, DecoratorItem.PLACEMENT_PHONE, false));
                updateStorageList(true);
                break;

            case DecoratorItem.ACTION_TO_DEVICE:
                // Replacing decorator of given type on device
                if(deviceList.size() == 0) {
                    Toast.makeText(getContext(), "Подключите эхолот или откройте файл", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Only the device items at indices 3 and 4 are offered. Choice i maps back to
                // index i + 3, so picking the second entry replaces index 4.
                final String[] list = {deviceList.get(3).getName(), deviceList.get(4).getName()};
                // Holds the choice shared by the two lambdas; it starts at 0 to match the
                // preselected first entry.
                AtomicInteger selected = new AtomicInteger();

                new AlertDialog.Builder(getContext())
                        .setSingleChoiceItems(list, 0, (dialogInterface, i) -> {
                            selected.set(i);
                        })
                        .setTitle(getDecoratorNames("Select to replace"))
                        .setPositiveButton("Заменить", (dialogInterface, i) -> {
                            // The replacement is an unlocked duplicate placed as a device item.
                            if(selected.get() >= 0 && selected.get() + 3 < deviceList.size()) {
                                // Bounds are checked again because deviceList can be cleared or
                                // replaced while the dialog is open.
                                deviceList.set(selected.get() + 3,
                                        new DecoratorItem(item.getDecorator().duplicate(), DecoratorItem.PLACEMENT_DEVICE, false));
                                updateDeviceList();
                            }
                        })
                        .setNegativeButton("Отмена", null)
                        .show();
                break;
            case DecoratorItem.ACTION_TO_PHONE:
                // A duplicate is appended to the phone list, which is then saved.
                storageList.add(new DecoratorItem(item.getDecorator().duplicate(), 1, false));
                updateStorageList(true);
                break;

            case DecoratorItem.ACTION_SHARE:
                shareDecorator(item.getDecorator());
                break;

            default:
                // Any other action only shows a toast with its name.
                Toast.makeText(getContext(), "Действие " + DecoratorItem.getActionName(action) + " пока не доступно", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes a two-byte header and then the decorator's bytes to the cache public folder, named by
     * type and lowercased name with .pdc.bin. It then shares that file through the FileProvider.
     * The header's second byte is 0 for a theme and 1 otherwise.
     */
    public void shareDecorator(Decorator decorator) {
        boolean isTheme = Objects.equals(decorator.getType(), "theme");

        File internalFile = new File(requireActivity().getCacheDir() + "/public/");
        if (!internalFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            internalFile.mkdirs();
        }

        File file = new File(
                internalFile.getAbsolutePath()
                        + "/"
                        + decorator.getType()
                        + "-"
                        + decorator.getName().toLowerCase()
                        + ".pdc.bin"
        );

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        try (FileOutputStream fw = new FileOutputStream(file)) {
            fw.write(new byte[]{126, (byte) (isTheme ? 0 : 1)});
            fw.write(decorator.getByteData());
        } catch (IOException e) {
            // On a write failure the method returns before any share chooser opens.
            Toast.makeText(requireActivity(), "Не удалось создать файл", Toast.LENGTH_SHORT).show();
            return;
        }

        // Shares only if the file exists after writing.
        if(file.exists()) {
            Uri uri = FileProvider.getUriForFile(requireActivity(),
                    requireActivity().getPackageName() + ".fileprovider",
                    file);

            String title = isTheme ? "Поделиться темой меню" : "Поделиться палитрой";
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TITLE, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, decorator.getName());
            requireActivity().startActivity(Intent.createChooser(shareIntent, title));
        }
    }

    @Override
    public void onItemButtonClick(DecoratorItem item, int position) {
        ArrayAdapter<String> actionsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_item);

        // fill actions list
        int[] availableActions = item.getAvailableActions();
        // Dialog rows follow the order of getAvailableActions, so tapped row i runs
        // availableActions[i].
        for (int action: availableActions) actionsAdapter.add(DecoratorItem.getActionName(action));
        // With no actions no dialog opens.
        if(availableActions.length == 0) return;

        new AlertDialog.Builder(getContext())
                .setAdapter(
                        actionsAdapter,
                        (dialogInterface, i) -> makeAction(availableActions[i], item, position)
                )
                .show();
    }

    @Override
    public void onItemTitleClick(DecoratorItem item, int position) {
        // A title tap runs the edit action, subject to its availability.
        makeAction(DecoratorItem.ACTION_EDIT, item, position);
    }

    @Override
    public void onItemIconClick(DecoratorItem item, int position) {
        // An icon tap runs the preview action.
        makeAction(DecoratorItem.ACTION_VIEW, item, position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view makes its own device manager.
        deviceManager.release();
        // Cleared so that device callbacks arriving after this point hit their null check and
        // return.
        binding = null;
    }
}
