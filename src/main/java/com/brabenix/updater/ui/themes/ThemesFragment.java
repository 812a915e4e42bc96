/*
 * Shows themes on the device and on the phone using the shared DecorationFragment behaviour, and
 * fills in the theme-specific parts: layout views, ThemeReader conversions between firmware
 * section bytes and DecoratorItems, the storage type, the firmware section and Russian messages.
 * Edited themes return through editorLauncher into onEditorResult. Theme bytes passed under the
 * "import" argument join that same path after the user agrees.
 */
package com.brabenix.updater.ui.themes;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.brabenix.updater.databinding.FragmentThemesBinding;
import com.brabenix.updater.ui.common.DecorationFragment;
import com.brabenix.updater.ui.common.DecorationFragmentBinding;
import com.brabenix.v8.decoration.DecorationStorage;
import com.brabenix.v8.decoration.Decorator;
import com.brabenix.v8.decoration.DecoratorItem;
import com.brabenix.v8.decoration.Theme;
import com.brabenix.v8.decoration.ThemeReader;
import com.brabenix.v8.firmware.FirmwareSection;

import java.util.ArrayList;

public class ThemesFragment extends DecorationFragment {

    /**
     * Created during construction because the Activity Result API only allows registration before
     * the fragment starts; every result, including null after a cancel, goes to onEditorResult.
     */
    private final ActivityResultLauncher<Theme> editorLauncher = registerForActivityResult(
            new ThemeEditorActivityContract(), this::onEditorResult);

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        FragmentThemesBinding themesBinding =
                FragmentThemesBinding.inflate(inflater, container, false);
        View view = themesBinding.getRoot();
        // The theme layout's views are copied one by one into the layout-neutral
        // DecorationFragmentBinding before initUI runs, so one base class field can serve both
        // theme and palette layouts.
        binding = new DecorationFragmentBinding();
        binding.fab = themesBinding.fab;
        binding.buttonSaveOptions = themesBinding.buttonSaveOptions;
        binding.buttonSaveToDevice = themesBinding.buttonSaveToDevice;
        binding.deviceLoader = themesBinding.deviceLoader;
        binding.onDeviceEmpty = themesBinding.onDeviceEmpty;
        binding.onDeviceList = themesBinding.onDeviceList;
        binding.onSmartphoneEmpty = themesBinding.onSmartphoneEmpty;
        binding.onSmartphoneList = themesBinding.onSmartphoneList;
        binding.titleOnDevice = themesBinding.titleOnDevice;

        initUI(inflater);

        // при флаге импорта запросить разрешение и вызвать метод импорта
        if (getArguments() != null) {
            byte[] data = getArguments().getByteArray("import");
            // The prompt cannot be cancelled, so it only closes through Yes or No, and both
            // answers trigger the dismiss listener that clears the import bytes.
            if (data != null) { // при наличии данных - импортировать тему
                (new AlertDialog.Builder(requireActivity()))
                        .setMessage("Импортировать новую тему?").setCancelable(false)
                        .setPositiveButton("Да", (dialog, id) -> importTheme(data))
                        .setNegativeButton("Нет", null)
                        // Once answered, a view made again later must not offer the same import.
                        .setOnDismissListener(dialog -> getArguments().remove("import")).show();
            }
        }

        return view;
    }

    /**
     * Parses a Theme from the imported bytes starting at offset 2, passes it to onEditorResult as
     * if it had just come back from the editor, and then toasts its name.
     */
    private void importTheme(byte[] data) {
        Theme theme = new Theme(data, 2);
        onEditorResult(theme);
        Toast.makeText(getContext(), "Добавлена тема: " + theme.getName(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses the device's theme section bytes and wraps each theme as a DecoratorItem with the given
     * placement.
     */
    @Override
    public ArrayList<DecoratorItem> updateDeviceListFromReader(byte[] data, int placement) {
        return ThemeReader.themesToDecorators(
                ThemeReader.readThemesFromSectionData(data), placement);
    }

    /**
     * Reverses updateDeviceListFromReader: the items are unwrapped into Themes and serialized into
     * theme section bytes.
     */
    @Override
    public byte[] getDecoratorSectionData(ArrayList<DecoratorItem> themes) {
        return ThemeReader.writeThemesForSectionData(
                ThemeReader.decoratorsToThemes(themes));
    }

    /**
     * Turns the base class message ids into Russian theme wording; unknown ids give null.
     */
    @Override
    public String getDecoratorNames(String id) {
        switch (id) {
            case "Select to replace":
                return "Выберите какую тему заменить";
            case "Wrong file":
                return "Файл не содержит темы";
            default:
                return null;
        }
    }

    /**
     * Selects the theme storage type, which DecorationStorage stores in themes.bin.
     */
    @Override
    public int getDecoratorStorageType() {
        return DecorationStorage.TYPE_THEME;
    }

    /**
     * Only a Theme may be passed here; any other decorator makes the cast throw
     * ClassCastException.
     */
    @Override
    public void editorLaunch(Decorator decorator) {
        editorLauncher.launch((Theme) decorator);
    }

    @Override
    public int getFirmwareSection() {
        return FirmwareSection.MENU_THEMES;
    }

}
