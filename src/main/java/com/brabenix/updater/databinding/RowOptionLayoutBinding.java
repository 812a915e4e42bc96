/*
 * Binds the row_option_layout layout: a ConstraintLayout root with two labels, a colors container,
 * a divider view, two image views, a name label and a SeekBar. Both inflate overloads inflate that
 * layout and pass the root to bind. bind finds all eight children in a fixed order and builds the
 * binding only if every one exists. Otherwise the first missing ID is reported by name in an
 * exception.
 */
package com.brabenix.updater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabenix.updater.R;

public final class RowOptionLayoutBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a ConstraintLayout, which the layout's root must be.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView colorName;

  @NonNull
  public final LinearLayout colorsContainer;

  @NonNull
  public final TextView dividerLabel;

  /**
   * Typed as a plain View, so callers get no widget-specific methods on it without a cast.
   */
  @NonNull
  public final View editorDivider;

  @NonNull
  public final ImageView optionColorA;

  @NonNull
  public final ImageView optionColorB;

  @NonNull
  public final TextView optionName;

  @NonNull
  public final SeekBar seekBar;

  /**
   * Private, so bind is the sole creator and every argument has passed its null check.
   */
  private RowOptionLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView colorName, @NonNull LinearLayout colorsContainer,
      @NonNull TextView dividerLabel, @NonNull View editorDivider,
      @NonNull ImageView optionColorA, @NonNull ImageView optionColorB,
      @NonNull TextView optionName, @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.colorName = colorName;
    this.colorsContainer = colorsContainer;
    this.dividerLabel = dividerLabel;
    this.editorDivider = editorDivider;
    this.optionColorA = optionColorA;
    this.optionColorB = optionColorB;
    this.optionName = optionName;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowOptionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the root's XML layout parameters are not applied and the caller
    // attaches the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowOptionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters; the false flag keeps the inflater from attaching,
    // which the check below handles.
    View root = inflater.inflate(R.layout.row_option_layout, parent, false);
    // attachToParent true needs a non-null parent, as addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowOptionLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // The first null lookup breaks out with id holding the failing ID; the views after it are not
    // searched.
    missingId: {
      id = R.id.colorName;
      TextView colorName = ViewBindings.findChildViewById(rootView, id);
      if (colorName == null) {
        break missingId;
      }

      id = R.id.colorsContainer;
      LinearLayout colorsContainer = ViewBindings.findChildViewById(rootView, id);
      if (colorsContainer == null) {
        break missingId;
      }

      id = R.id.divider_label;
      TextView dividerLabel = ViewBindings.findChildViewById(rootView, id);
      if (dividerLabel == null) {
        break missingId;
      }

      // Looked up as a plain View, so the check passes for any widget with this ID; only its
      // absence fails.
      id = R.id.editor_divider;
      View editorDivider = ViewBindings.findChildViewById(rootView, id);
      if (editorDivider == null) {
        break missingId;
      }

      id = R.id.optionColorA;
      ImageView optionColorA = ViewBindings.findChildViewById(rootView, id);
      if (optionColorA == null) {
        break missingId;
      }

      id = R.id.optionColorB;
      ImageView optionColorB = ViewBindings.findChildViewById(rootView, id);
      if (optionColorB == null) {
        break missingId;
      }

      id = R.id.optionName;
      TextView optionName = ViewBindings.findChildViewById(rootView, id);
      if (optionName == null) {
        break missingId;
      }

      // seekBar is searched last, so it is named in the error only when the seven earlier views
      // are all present.
      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // Runs only after all eight lookups succeed. The cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new RowOptionLayoutBinding((ConstraintLayout) rootView, colorName, colorsContainer,
          dividerLabel, editorDivider, optionColorA, optionColorB, optionName, seekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so a layout missing a required view fails at bind time
    // rather than at first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
