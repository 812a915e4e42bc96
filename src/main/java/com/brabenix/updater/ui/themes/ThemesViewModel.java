/*
 * Keeps one LiveData string that is set in the constructor and handed out read-only by getText.
 */
package com.brabenix.updater.ui.themes;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ThemesViewModel extends ViewModel {

    private final MutableLiveData<String> mText;

    public ThemesViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is themes fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
