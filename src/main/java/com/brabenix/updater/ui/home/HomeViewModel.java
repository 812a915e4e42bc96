/*
 * A ViewModel that holds one LiveData string set to a fixed placeholder text about the home screen
 * and exposes it read-only through getText.
 */
package com.brabenix.updater.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {

    private final MutableLiveData<String> mText;

    public HomeViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("Здесь будет статус подключения и инструкция как это сделать, и возможно кнопки \"обновить ПО\" и \"ключ для pro\" ");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
