/*
 * Lets a fragment open PaletteEditActivity with a palette and get the edited palette back:
 * createIntent puts the Palette under the "palette" extra, and parseResult reads the same key from
 * the returned intent.
 */
package com.brabenix.updater.ui.palettes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brabenix.updater.PaletteEditActivity;
import com.brabenix.v8.decoration.Palette;

public class PaletteEditorActivityContract extends ActivityResultContract<Palette, Palette> {
    @Override
    public Intent createIntent(@NonNull Context context, Palette palette) {
        return new Intent(context, PaletteEditActivity.class)
                .putExtra("palette", palette);
    }

    @Override
    public Palette parseResult(int resultCode, @Nullable Intent intent) {
        // Any result other than RESULT_OK, such as the user backing out, yields null instead of a
        // palette.
        if (resultCode != Activity.RESULT_OK)
            return null;
        return (Palette) intent.getExtras().getSerializable("palette");
    }
}
