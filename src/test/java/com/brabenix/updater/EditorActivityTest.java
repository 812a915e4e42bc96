package com.brabenix.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import com.brabenix.updater.ui.palettes.PaletteEditorActivityContract;
import com.brabenix.updater.ui.themes.ThemeEditorActivityContract;
import com.brabenix.v8.decoration.Palette;
import com.brabenix.v8.decoration.Theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /** Renames through the menu's action_edit and the name_editor dialog. */
    static void rename(Activity activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themeEditorSaveReturnsEditedTheme() {
        ThemeEditorActivityContract contract = new ThemeEditorActivityContract();
        Theme theme = new Theme("Синяя");
        ThemeEditActivity activity = Robolectric.buildActivity(ThemeEditActivity.class,
                contract.createIntent(RuntimeEnvironment.getApplication(), theme)).setup().get();
        assertEquals("Синяя", activity.getTitle());

        rename(activity, "Красная");
        activity.onColorSelected(0, Color.RED); // row 0, the background colour
        activity.findViewById(R.id.save_button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        Theme edited = contract.parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("Красная", edited.getName());
        assertEquals(Color.RED, edited.backColor);
        assertEquals(theme.focusFontColor, edited.focusFontColor);
    }

    @Test
    public void paletteEditorSaveReturnsEditedPalette() {
        PaletteEditorActivityContract contract = new PaletteEditorActivityContract();
        Palette palette = new Palette("Ночь");
        PaletteEditActivity activity = Robolectric.buildActivity(PaletteEditActivity.class,
                contract.createIntent(RuntimeEnvironment.getApplication(), palette)).setup().get();

        rename(activity, "День");
        activity.onColorSelected(2 * 100 + 3, Color.GREEN); // row 2, the fourth surface colour
        activity.findViewById(R.id.save_button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        Palette edited = contract.parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("День", edited.getName());
        assertEquals(Color.GREEN, edited.intervals[3].v);
        assertEquals(palette.scaleColor, edited.scaleColor);
    }

    @Test
    public void editorWithoutSaveReturnsNothing() {
        ThemeEditorActivityContract contract = new ThemeEditorActivityContract();
        ThemeEditActivity activity = Robolectric.buildActivity(ThemeEditActivity.class,
                contract.createIntent(RuntimeEnvironment.getApplication(), new Theme("A"))).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(contract.parseResult(shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent()));
    }
}
