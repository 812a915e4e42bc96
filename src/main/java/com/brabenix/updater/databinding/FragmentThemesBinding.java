/*
 * Holds typed references to the views of the fragment_themes layout: two buttons, a progress bar,
 * a floating action button, and an empty label, a list container and a title for each of two
 * sections. Either inflate overload inflates the layout and calls bind. bind can also be called
 * directly on an existing root. It looks up the ten children in a fixed order and constructs the
 * binding only if every one is present. Otherwise it throws, naming the first ID it could not
 * find.
 */
package com.brabenix.updater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brabenix.updater.R;

public final class FragmentThemesBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed as the CoordinatorLayout the layout's root must be.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * All view fields are final and set once by the constructor, so a binding always refers to the
   * same views.
   */
  @NonNull
  public final Button buttonSaveOptions;

  @NonNull
  public final Button buttonSaveToDevice;

  @NonNull
  public final ProgressBar deviceLoader;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView onDeviceEmpty;

  @NonNull
  public final LinearLayout onDeviceList;

  @NonNull
  public final TextView onSmartphoneEmpty;

  @NonNull
  public final LinearLayout onSmartphoneList;

  @NonNull
  public final TextView titleOnDevice;

  @NonNull
  public final TextView titleOnSmartphone;

  /**
   * Only bind calls this, after proving each argument non-null.
   */
  private FragmentThemesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button buttonSaveOptions, @NonNull Button buttonSaveToDevice,
      @NonNull ProgressBar deviceLoader, @NonNull FloatingActionButton fab,
      @NonNull TextView onDeviceEmpty, @NonNull LinearLayout onDeviceList,
      @NonNull TextView onSmartphoneEmpty, @NonNull LinearLayout onSmartphoneList,
      @NonNull TextView titleOnDevice, @NonNull TextView titleOnSmartphone) {
    this.rootView = rootView;
    this.buttonSaveOptions = buttonSaveOptions;
    this.buttonSaveToDevice = buttonSaveToDevice;
    this.deviceLoader = deviceLoader;
    this.fab = fab;
    this.onDeviceEmpty = onDeviceEmpty;
    this.onDeviceList = onDeviceList;
    this.onSmartphoneEmpty = onSmartphoneEmpty;
    this.onSmartphoneList = onSmartphoneList;
    this.titleOnDevice = titleOnDevice;
    this.titleOnSmartphone = titleOnSmartphone;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThemesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment. The root's XML layout attributes are then not turned
    // into layout parameters, and the caller must add the root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThemesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; the false flag keeps the inflater from
    // attaching, so attaching happens solely in the check below.
    View root = inflater.inflate(R.layout.fragment_themes, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThemesBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // On any null lookup, break skips the constructor call and falls to the exception code, where
    // id names the view that was not found.
    missingId: {
      id = R.id.button_save_options;
      Button buttonSaveOptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveOptions == null) {
        break missingId;
      }

      id = R.id.button_save_to_device;
      Button buttonSaveToDevice = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveToDevice == null) {
        break missingId;
      }

      id = R.id.deviceLoader;
      ProgressBar deviceLoader = ViewBindings.findChildViewById(rootView, id);
      if (deviceLoader == null) {
        break missingId;
      }

      // Example: if the first three views are found but fab is not, id is R.id.fab when the break
      // runs, and the message names fab alone.
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.on_device_empty;
      TextView onDeviceEmpty = ViewBindings.findChildViewById(rootView, id);
      if (onDeviceEmpty == null) {
        break missingId;
      }

      id = R.id.on_device_list;
      LinearLayout onDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (onDeviceList == null) {
        break missingId;
      }

      id = R.id.on_smartphone_empty;
      TextView onSmartphoneEmpty = ViewBindings.findChildViewById(rootView, id);
      if (onSmartphoneEmpty == null) {
        break missingId;
      }

      id = R.id.on_smartphone_list;
      LinearLayout onSmartphoneList = ViewBindings.findChildViewById(rootView, id);
      if (onSmartphoneList == null) {
        break missingId;
      }

      id = R.id.title_on_device;
      TextView titleOnDevice = ViewBindings.findChildViewById(rootView, id);
      if (titleOnDevice == null) {
        break missingId;
      }

      id = R.id.title_on_smartphone;
      TextView titleOnSmartphone = ViewBindings.findChildViewById(rootView, id);
      if (titleOnSmartphone == null) {
        break missingId;
      }

      // Runs only when all ten views were found. The cast throws ClassCastException if the
      // layout's root is not a CoordinatorLayout.
      return new FragmentThemesBinding((CoordinatorLayout) rootView, buttonSaveOptions,
          buttonSaveToDevice, deviceLoader, fab, onDeviceEmpty, onDeviceList, onSmartphoneEmpty,
          onSmartphoneList, titleOnDevice, titleOnSmartphone);
    }
    // Converts the failing numeric ID into its resource name, giving a message such as one ending
    // in id/fab.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
