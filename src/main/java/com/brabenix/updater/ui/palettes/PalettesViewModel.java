/*
 * Holds a single LiveData string that is set once in the constructor and exposed read-only through
 * getText.
 */
package com.brabenix.updater.ui.palettes;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PalettesViewModel extends ViewModel {

    private final MutableLiveData<String> mText;

    public PalettesViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is slideshow fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
