package com.brabenix.updater.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FileActivityContract extends ActivityResultContract<String, Uri> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, String input) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("application/*");
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent data) {
        // Gives null on cancel or any non-OK result, otherwise the Uri carried by the result
        // intent.
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        return data.getData();
    }

}
