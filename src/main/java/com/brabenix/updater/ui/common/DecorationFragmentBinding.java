/*
 * Holds the widgets the decoration screen reads: two save buttons, phone and device lists each
 * with an empty-state label, the device title, a loader and an add button. Nothing here fills the
 * fields.
 */
package com.brabenix.updater.ui.common;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class DecorationFragmentBinding {
    public Button buttonSaveOptions;
    public Button buttonSaveToDevice;
    public TextView onSmartphoneEmpty;
    public LinearLayout onSmartphoneList;
    public TextView titleOnDevice;
    public TextView onDeviceEmpty;
    public LinearLayout onDeviceList;
    public ProgressBar deviceLoader;
    public FloatingActionButton fab;
}
