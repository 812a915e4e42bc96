/*
 * Binds the home screen layout, which has a linear layout root, to typed fields for its eight
 * child views: the button row, the buttons themselves and the texts about the connected device.
 * Inflating, optional attaching and binding follow the same sequence as the other bindings. The
 * layout is inflated detached, added to the parent if asked, and then bound. bind checks each
 * child by ID in a fixed order and reports the first absent one by its resource name, so nothing
 * here can hold a null view.
 */
package com.brabenix.updater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabenix.updater.R;

/**
 * Binding for fragment_home: the device state texts and the action buttons shown while a device is
 * connected.
 */
public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The tests expect this container to be GONE while no device is attached and VISIBLE once one
   * is. The buttons are searched from the root, so their lookups don't depend on them sitting
   * inside this layout.
   */
  @NonNull
  public final LinearLayout buttonsLayout;

  /**
   * The home test reads this text to follow each attach and detach of the device.
   */
  @NonNull
  public final TextView deviceVersionView;

  @NonNull
  public final TextView howConnect;

  /**
   * In the tests, clicking this button shares the device's public key through a chooser.
   */
  @NonNull
  public final Button keyButton;

  @NonNull
  public final TextView moreTitle;

  @NonNull
  public final Button palettesButton;

  @NonNull
  public final Button themesButton;

  @NonNull
  public final Button updateButton;

  private FragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout buttonsLayout,
      @NonNull TextView deviceVersionView, @NonNull TextView howConnect, @NonNull Button keyButton,
      @NonNull TextView moreTitle, @NonNull Button palettesButton, @NonNull Button themesButton,
      @NonNull Button updateButton) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.deviceVersionView = deviceVersionView;
    this.howConnect = howConnect;
    this.keyButton = keyButton;
    this.moreTitle = moreTitle;
    this.palettesButton = palettesButton;
    this.themesButton = themesButton;
    this.updateButton = updateButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then adding the view by hand keeps every path going through bind. A
    // true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      // The lookups run in the order of the constructor's parameters. Reordering them changes only
      // which name is reported when several views are missing.
      id = R.id.buttonsLayout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.deviceVersionView;
      TextView deviceVersionView = ViewBindings.findChildViewById(rootView, id);
      if (deviceVersionView == null) {
        break missingId;
      }

      id = R.id.how_connect;
      TextView howConnect = ViewBindings.findChildViewById(rootView, id);
      if (howConnect == null) {
        break missingId;
      }

      id = R.id.keyButton;
      Button keyButton = ViewBindings.findChildViewById(rootView, id);
      if (keyButton == null) {
        break missingId;
      }

      id = R.id.more_title;
      TextView moreTitle = ViewBindings.findChildViewById(rootView, id);
      if (moreTitle == null) {
        break missingId;
      }

      id = R.id.palettesButton;
      Button palettesButton = ViewBindings.findChildViewById(rootView, id);
      if (palettesButton == null) {
        break missingId;
      }

      id = R.id.themesButton;
      Button themesButton = ViewBindings.findChildViewById(rootView, id);
      if (themesButton == null) {
        break missingId;
      }

      id = R.id.updateButton;
      Button updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      // The cast comes last, so a root that isn't a LinearLayout passes every lookup and then
      // fails with ClassCastException.
      return new FragmentHomeBinding((LinearLayout) rootView, buttonsLayout, deviceVersionView,
          howConnect, keyButton, moreTitle, palettesButton, themesButton, updateButton);
    }
    // id still holds the lookup that broke out. For example, if keyButton is missing,
    // buttonsLayout, deviceVersionView and howConnect have passed, and the message names
    // keyButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
