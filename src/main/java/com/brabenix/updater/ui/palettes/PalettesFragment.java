/*
 * Shows palettes held on the device and on the phone through the shared DecorationFragment logic,
 * and supplies what is palette-specific: the layout views, the PaletteReader conversions between
 * firmware section bytes and DecoratorItems, the storage type, the firmware section and Russian
 * user messages. Editing goes out through editorLauncher and comes back into onEditorResult.
 * Palette bytes passed in the "import" argument enter that same onEditorResult path once the user
 * confirms them.
 */
package com.brabenix.updater.ui.palettes;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.brabenix.updater.databinding.FragmentPalettesBinding;
import com.brabenix.updater.ui.common.DecorationFragment;
import com.brabenix.updater.ui.common.DecorationFragmentBinding;
import com.brabenix.v8.decoration.DecorationStorage;
import com.brabenix.v8.decoration.Decorator;
import com.brabenix.v8.decoration.DecoratorItem;
import com.brabenix.v8.decoration.Palette;
import com.brabenix.v8.decoration.PaletteReader;
import com.brabenix.v8.firmware.FirmwareSection;

import java.util.ArrayList;

public class PalettesFragment extends DecorationFragment {

    /**
     * Registered as a field initializer because the Activity Result API only accepts registration
     * before the fragment is started; each edited palette, or null on cancel, is delivered to
     * onEditorResult.
     */
    private final ActivityResultLauncher<Palette> editorLauncher = registerForActivityResult(
            new PaletteEditorActivityContract(), this::onEditorResult);

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        FragmentPalettesBinding palettesBinding =
                FragmentPalettesBinding.inflate(inflater, container, false);
        View view = palettesBinding.getRoot();
        // Each view of the palette layout is copied into the layout-neutral
        // DecorationFragmentBinding held by the base class before initUI runs, so that one base
        // class field can hold views from either the palette or the theme layout.
        binding = new DecorationFragmentBinding();
        binding.fab = palettesBinding.fab;
        binding.buttonSaveOptions = palettesBinding.buttonSaveOptions;
        binding.buttonSaveToDevice = palettesBinding.buttonSaveToDevice;
        binding.deviceLoader = palettesBinding.deviceLoader;
        binding.onDeviceEmpty = palettesBinding.onDeviceEmpty;
        binding.onDeviceList = palettesBinding.onDeviceList;
        binding.onSmartphoneEmpty = palettesBinding.onSmartphoneEmpty;
        binding.onSmartphoneList = palettesBinding.onSmartphoneList;
        binding.titleOnDevice = palettesBinding.titleOnDevice;

        initUI(inflater);

        // при флаге импорта запросить разрешение и вызвать метод импорта
        if (getArguments() != null) {
            byte[] data = getArguments().getByteArray("import");
            // The dialog cannot be cancelled, so only Yes or No closes it, and either answer fires
            // the dismiss listener that clears the import bytes.
            if (data != null) { // при наличии данных - импортировать палитру
                (new AlertDialog.Builder(requireActivity()))
                        .setMessage("Импортировать новую палитру?").setCancelable(false)
                        .setPositiveButton("Да", (dialog, id) -> importPalette(data))
                        .setNegativeButton("Нет", null)
                        // Once answered, a view made again later must not offer the same import.
                        .setOnDismissListener(dialog -> getArguments().remove("import")).show();
            }
        }

        return view;
    }

    /**
     * Builds a Palette from the imported bytes starting at offset 2, then hands it to
     * onEditorResult, the same route an edited palette takes, and finally shows the palette's name
     * in a toast.
     */
    private void importPalette(byte[] data) {
        Palette palette = new Palette(data, 2);
        onEditorResult(palette);
        Toast.makeText(getContext(), "Добавлено палитра: " + palette.getName(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses the raw bytes of the device's palette section and wraps each palette as a
     * DecoratorItem with the given placement.
     */
    @Override
    public ArrayList<DecoratorItem> updateDeviceListFromReader(byte[] data, int placement) {
        return PaletteReader.palettesToDecorators(
                PaletteReader.readPalettesFromSectionData(data), placement);
    }

    /**
     * Does the reverse of updateDeviceListFromReader: it unwraps the items into Palettes and
     * serializes them into palette section bytes.
     */
    @Override
    public byte[] getDecoratorSectionData(ArrayList<DecoratorItem> paletteList) {
        return PaletteReader.writePalettesForSectionData(
                PaletteReader.decoratorsToPalettes(paletteList));
    }

    /**
     * Maps the base class message ids to Russian palette wording; any other id yields null.
     */
    @Override
    public String getDecoratorNames(String id) {
        switch (id) {
            case "Select to replace":
                return "Выберите какую палитру заменить";
            case "Wrong file":
                return "Файл не содержит палитры";
            default:
                return null;
        }
    }

    /**
     * Selects the palette storage type, which DecorationStorage keeps in palettes.bin.
     */
    @Override
    public int getDecoratorStorageType() {
        return DecorationStorage.TYPE_PALETTE;
    }

    /**
     * The decorator must be a Palette, or the cast throws ClassCastException.
     */
    @Override
    public void editorLaunch(Decorator decorator) {
        editorLauncher.launch((Palette) decorator);
    }

    @Override
    public int getFirmwareSection() {
        return FirmwareSection.PALETTE_PROFILE;
    }
}
