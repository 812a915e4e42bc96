/*
 * Holds typed references to the eleven views of the firmware screen layout, which is rooted in a
 * scroll view. The inflate overloads inflate without attaching, add the view to the parent on
 * request and hand the root to bind. bind checks the children one at a time in a fixed order and
 * stops at the first missing one, so a layout lacking several of them reports only the earliest in
 * that order. The fields are final and set once in the private constructor, so a binding always
 * refers to the views of the single inflation it came from.
 */
package com.brabenix.updater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabenix.updater.R;

/**
 * Binding for fragment_firmware: device state, server version check, source choice and the firmware
 * button.
 */
public final class FragmentFirmwareBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ProgressBar availableProgress;

  @NonNull
  public final TextView availableVersionView;

  @NonNull
  public final TextView deviceVersionView;

  @NonNull
  public final TextView fileSelector;

  @NonNull
  public final Button firmwareButton;

  /**
   * howConnect and moreTitle come from the IDs how_connect and more_title, which use underscores.
   * The other fields match their IDs as written.
   */
  @NonNull
  public final TextView howConnect;

  @NonNull
  public final TextView moreTitle;

  /**
   * The tests click this view on the firmware screen to share the device key, and expect a toast
   * instead once the device is detached.
   */
  @NonNull
  public final TextView publicKeyView;

  @NonNull
  public final RadioButton radioFromFile;

  @NonNull
  public final RadioButton radioFromSite;

  @NonNull
  public final Button updateButton;

  private FragmentFirmwareBinding(@NonNull ScrollView rootView,
      @NonNull ProgressBar availableProgress, @NonNull TextView availableVersionView,
      @NonNull TextView deviceVersionView, @NonNull TextView fileSelector,
      @NonNull Button firmwareButton, @NonNull TextView howConnect, @NonNull TextView moreTitle,
      @NonNull TextView publicKeyView, @NonNull RadioButton radioFromFile,
      @NonNull RadioButton radioFromSite, @NonNull Button updateButton) {
    this.rootView = rootView;
    this.availableProgress = availableProgress;
    this.availableVersionView = availableVersionView;
    this.deviceVersionView = deviceVersionView;
    this.fileSelector = fileSelector;
    this.firmwareButton = firmwareButton;
    this.howConnect = howConnect;
    this.moreTitle = moreTitle;
    this.publicKeyView = publicKeyView;
    this.radioFromFile = radioFromFile;
    this.radioFromSite = radioFromSite;
    this.updateButton = updateButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirmwareBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirmwareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout parameters here; whether the view is added depends on
    // attachToParent alone. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_firmware, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirmwareBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // The labeled block works like a shared exit: each failed lookup breaks out to the single
    // throw below, and only a full run of successful lookups reaches the return.
    missingId: {
      id = R.id.availableProgress;
      ProgressBar availableProgress = ViewBindings.findChildViewById(rootView, id);
      if (availableProgress == null) {
        break missingId;
      }

      id = R.id.availableVersionView;
      TextView availableVersionView = ViewBindings.findChildViewById(rootView, id);
      if (availableVersionView == null) {
        break missingId;
      }

      id = R.id.deviceVersionView;
      TextView deviceVersionView = ViewBindings.findChildViewById(rootView, id);
      if (deviceVersionView == null) {
        break missingId;
      }

      id = R.id.fileSelector;
      TextView fileSelector = ViewBindings.findChildViewById(rootView, id);
      if (fileSelector == null) {
        break missingId;
      }

      id = R.id.firmwareButton;
      Button firmwareButton = ViewBindings.findChildViewById(rootView, id);
      if (firmwareButton == null) {
        break missingId;
      }

      id = R.id.how_connect;
      TextView howConnect = ViewBindings.findChildViewById(rootView, id);
      if (howConnect == null) {
        break missingId;
      }

      id = R.id.more_title;
      TextView moreTitle = ViewBindings.findChildViewById(rootView, id);
      if (moreTitle == null) {
        break missingId;
      }

      id = R.id.publicKeyView;
      TextView publicKeyView = ViewBindings.findChildViewById(rootView, id);
      if (publicKeyView == null) {
        break missingId;
      }

      id = R.id.radioFromFile;
      RadioButton radioFromFile = ViewBindings.findChildViewById(rootView, id);
      if (radioFromFile == null) {
        break missingId;
      }

      id = R.id.radioFromSite;
      RadioButton radioFromSite = ViewBindings.findChildViewById(rootView, id);
      if (radioFromSite == null) {
        break missingId;
      }

      id = R.id.updateButton;
      Button updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      // The root is cast to ScrollView only after all eleven children have been found, so a wrong
      // root type shows up as ClassCastException, not as a missing-ID error.
      return new FragmentFirmwareBinding((ScrollView) rootView, availableProgress,
          availableVersionView, deviceVersionView, fileSelector, firmwareButton, howConnect,
          moreTitle, publicKeyView, radioFromFile, radioFromSite, updateButton);
    }
    // getResourceName gives the package:type/entry form of the failed ID. For example, if only
    // updateButton is absent, every earlier lookup passes and this names updateButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
