/*
 * Binds the row_decoration_layout layout, with a ConstraintLayout root holding a button, a divider
 * label, a LinearLayout, an image view and a name label. Inflation, optionally under a parent,
 * leads to bind, which finds the five children in a fixed order and builds the binding only if all
 * exist. Otherwise it throws with the resource name of the first absent child.
 */
package com.brabenix.updater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabenix.updater.R;

public final class RowDecorationLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout, the type the layout's root must have.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button decorationButton;

  @NonNull
  public final TextView dividerLabel;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ImageView optionColor;

  @NonNull
  public final TextView optionName;

  /**
   * Only bind calls this constructor, after each of the five lookups has succeeded.
   */
  private RowDecorationLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button decorationButton, @NonNull TextView dividerLabel,
      @NonNull LinearLayout linearLayout, @NonNull ImageView optionColor,
      @NonNull TextView optionName) {
    this.rootView = rootView;
    this.decorationButton = decorationButton;
    this.dividerLabel = dividerLabel;
    this.linearLayout = linearLayout;
    this.optionColor = optionColor;
    this.optionName = optionName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowDecorationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's XML layout attributes are not applied, and the caller must add
    // the root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowDecorationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, shapes the root's layout parameters, but the false flag leaves
    // attaching to the check below.
    View root = inflater.inflate(R.layout.row_decoration_layout, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowDecorationLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id set to the ID that failed, skipping the
    // constructor call.
    missingId: {
      id = R.id.decorationButton;
      Button decorationButton = ViewBindings.findChildViewById(rootView, id);
      if (decorationButton == null) {
        break missingId;
      }

      id = R.id.divider_label;
      TextView dividerLabel = ViewBindings.findChildViewById(rootView, id);
      if (dividerLabel == null) {
        break missingId;
      }

      // Example: if decorationButton and divider_label are found but linearLayout is not, id
      // equals R.id.linearLayout when the break runs, and optionColor and optionName are never
      // looked up.
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.optionColor;
      ImageView optionColor = ViewBindings.findChildViewById(rootView, id);
      if (optionColor == null) {
        break missingId;
      }

      id = R.id.optionName;
      TextView optionName = ViewBindings.findChildViewById(rootView, id);
      if (optionName == null) {
        break missingId;
      }

      // Reached only when all five views exist; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new RowDecorationLayoutBinding((ConstraintLayout) rootView, decorationButton,
          dividerLabel, linearLayout, optionColor, optionName);
    }
    // Turns the failing numeric ID into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
