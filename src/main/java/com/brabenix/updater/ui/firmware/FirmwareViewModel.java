/*
 * A ViewModel that holds one LiveData string set to a fixed placeholder and exposes it read-only
 * through getText.
 */
package com.brabenix.updater.ui.firmware;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class FirmwareViewModel extends ViewModel {

    private final MutableLiveData<String> mText;

    public FirmwareViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is firmware fragment");

    }

    public LiveData<String> getText() {
        return mText;
    }
}
