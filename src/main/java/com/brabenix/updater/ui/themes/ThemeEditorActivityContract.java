/*
 * Lets a fragment open ThemeEditActivity with a theme and receive the edited theme: the Theme
 * travels under the "theme" extra both ways, once in createIntent and again in the returned
 * intent.
 */
package com.brabenix.updater.ui.themes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brabenix.updater.ThemeEditActivity;
import com.brabenix.v8.decoration.Theme;

public class ThemeEditorActivityContract extends ActivityResultContract<Theme, Theme> {
    @Override
    public Intent createIntent(@NonNull Context context, Theme theme) {
        return new Intent(context, ThemeEditActivity.class)
                .putExtra("theme", theme);
    }

    @Override
    public Theme parseResult(int resultCode, @Nullable Intent intent) {
        // Cancelling, or any code other than RESULT_OK, gives null rather than a theme.
        if (resultCode != Activity.RESULT_OK)
            return null;
        return (Theme) intent.getExtras().getSerializable("theme");
    }
}
