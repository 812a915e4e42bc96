/*
 * Drives the theme and palette editor activities under Robolectric the way a user would. Each test
 * builds an editor from its contract's intent and changes it through shared static helpers that
 * click menu items, confirm dialogs, pick colours and move seek bars. It then presses save or back
 * and reads the outcome through the same contract's parseResult. The checks cover which fields an
 * edit changes, which come back as given, whether the preview image is replaced, and when back
 * asks before leaving.
 */
package com.brabenix.updater;

import static com.brabenix.updater.DeviceJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brabenix.updater.ui.palettes.PaletteEditorActivityContract;
import com.brabenix.updater.ui.themes.ThemeEditorActivityContract;
import com.brabenix.v8.decoration.Palette;
import com.brabenix.v8.decoration.Theme;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /** Renames through the menu's action_edit and the name_editor dialog. */
    static void rename(Activity activity, String name) {
        // The dialog is taken as the latest alert dialog right after the menu click, so the name
        // editor must be the most recent dialog shown; its positive button then applies the text
        // put into R.id.editText.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Asks the options list adapter for a fresh row view at the position instead of taking a
     * laid-out child of the ListView. In the theme test rows 0 and 3 hold colour swatches; in the
     * palette test row 1 holds a seek bar and row 2 the colour swatches.
     */
    static View optionRow(Activity editor, int position) {
        ListView options = editor.findViewById(R.id.theme_options_list);
        return options.getAdapter().getView(position, null, options);
    }

    /** Taps a colour swatch and picks color in the colour picker that it opens. */
    static void pickColor(FragmentActivity editor, View swatch, int color) {
        swatch.performClick();
        idle();
        // Every ColorPickerDialog fragment present gets the colour and is confirmed. If the swatch
        // opened no picker, the loop does nothing and only the caller's later assertion shows it.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof ColorPickerDialog)) continue;
            androidx.appcompat.app.AlertDialog dialog =
                    (androidx.appcompat.app.AlertDialog) ((ColorPickerDialog) fragment).getDialog();
            dialog.<ColorPickerView>findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_picker_view)
                    .setColor(color, true);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress on its own reports the change with fromUser false, so the listener is called
        // again with true to imitate a drag; code that reacts only to user changes then runs as
        // well.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void themeEditorSaveReturnsEditedTheme() {
        ThemeEditorActivityContract contract = new ThemeEditorActivityContract();
        Theme theme = new Theme("Синяя");
        // Starting from the contract's intent hands the theme to the activity as the app would,
        // and the title starts as the theme name.
        ThemeEditActivity activity = Robolectric.buildActivity(ThemeEditActivity.class,
                contract.createIntent(RuntimeEnvironment.getApplication(), theme)).setup().get();
        assertEquals("Синяя", activity.getTitle());
        ImageView preview = activity.findViewById(R.id.imagePreview);
        // Kept so that assertNotSame can show, by identity, that a colour change installs a new
        // preview drawable.
        Drawable before = preview.getDrawable();

        // Row 0's first swatch sets backColor and row 3's second swatch sets focusBackColorDown,
        // as the parsed result shows. focusFontColor is not touched and must come back as the
        // theme had it.
        pickColor(activity, optionRow(activity, 0).findViewById(R.id.optionColorA), Color.RED);
        pickColor(activity, optionRow(activity, 3).findViewById(R.id.optionColorB), Color.BLUE);
        assertNotSame(before, preview.getDrawable());
        rename(activity, "Красная");
        assertEquals("Красная", activity.getTitle());
        activity.findViewById(R.id.save_button).performClick();

        // Saving finishes the activity; the result code and intent recorded on the shadow are what
        // parseResult turns back into a Theme.
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        Theme edited = contract.parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("Красная", edited.getName());
        assertEquals(Color.RED, edited.backColor);
        assertEquals(Color.BLUE, edited.focusBackColorDown);
        assertEquals(theme.focusFontColor, edited.focusFontColor);
    }

    @Test
    public void paletteEditorSaveReturnsEditedPalette() {
        PaletteEditorActivityContract contract = new PaletteEditorActivityContract();
        Palette palette = new Palette("Ночь");
        PaletteEditActivity activity = Robolectric.buildActivity(PaletteEditActivity.class,
                contract.createIntent(RuntimeEnvironment.getApplication(), palette)).setup().get();
        ImageView preview = activity.findViewById(R.id.imagePreview);
        Drawable before = preview.getDrawable();

        // Sensitivity has its own seek bar outside the option list, and moving it also redraws the
        // preview.
        slide(activity.findViewById(R.id.sensitivitySeekBar), 3);
        assertNotSame(before, preview.getDrawable());
        slide(optionRow(activity, 1).findViewById(R.id.seekBar), 70);
        // Row 1's bar sets the surface bounds, and row 2 holds the swatches, where child 2 * 3 is
        // the one whose colour ends up in intervals[3].v.
        LinearLayout swatches = optionRow(activity, 2).findViewById(R.id.colorsContainer);
        pickColor(activity, swatches.getChildAt(2 * 3), Color.GREEN); // the fourth surface colour
        activity.findViewById(R.id.save_button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        Palette edited = contract.parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(3, edited.getSensitivity());
        assertEquals(Color.GREEN, edited.intervals[3].v);
        // Seek value 70 spreads the surface bounds evenly: 0, 30, 60, 90, 120, 255
        assertEquals(30, edited.intervals[1].a);
        assertEquals(120, edited.intervals[4].a);
        // Fields the editor was not asked to change, such as a1 and scaleColor, must pass through
        // unchanged.
        assertEquals(palette.intervals[1].a1, edited.intervals[1].a1);
        assertEquals(palette.scaleColor, edited.scaleColor);
    }

    @Test
    public void editorsStartedWithoutExtrasMakeANewItem() {
        // A plain intent without the contract's extras makes each editor create a new item. The
        // theme is named after the editor title, and both items come back active.
        ThemeEditActivity themeEditor = Robolectric.buildActivity(ThemeEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ThemeEditActivity.class)).setup().get();
        themeEditor.findViewById(R.id.save_button).performClick();
        Theme theme = new ThemeEditorActivityContract().parseResult(shadowOf(themeEditor).getResultCode(),
                shadowOf(themeEditor).getResultIntent());
        assertEquals(themeEditor.getTitle(), theme.getName());
        assertTrue(theme.isActive());

        PaletteEditActivity paletteEditor = Robolectric.buildActivity(PaletteEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaletteEditActivity.class)).setup().get();
        paletteEditor.findViewById(R.id.save_button).performClick();
        assertTrue(new PaletteEditorActivityContract().parseResult(shadowOf(paletteEditor).getResultCode(),
                shadowOf(paletteEditor).getResultIntent()).isActive());
    }

    @Test
    public void backAsksFirstOnlyWhenThereAreChanges() {
        ThemeEditorActivityContract contract = new ThemeEditorActivityContract();
        ThemeEditActivity unchanged = Robolectric.buildActivity(ThemeEditActivity.class,
                contract.createIntent(RuntimeEnvironment.getApplication(), new Theme("A"))).setup().get();
        // An untouched editor finishes at once on back, with no dialog.
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());

        ThemeEditActivity changed = Robolectric.buildActivity(ThemeEditActivity.class,
                contract.createIntent(RuntimeEnvironment.getApplication(), new Theme("A"))).setup().get();
        rename(changed, "B");
        changed.onBackPressed();
        // After a rename, back shows a confirmation and keeps the activity open. Its negative
        // button discards the change, finishing with a result that parseResult turns into null.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertTrue(!changed.isFinishing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(changed.isFinishing());
        assertNull(contract.parseResult(shadowOf(changed).getResultCode(), shadowOf(changed).getResultIntent()));
    }
}
