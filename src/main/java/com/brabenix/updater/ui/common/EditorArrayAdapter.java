/*
 * Renders EditorOption rows from one layout, showing only the widgets that fit each option's type
 * and wiring them to edit the option in place. Tapping a color swatch opens a ColorPickerDialog
 * whose dialog id encodes the row and the color index. The host must route the picker's result to
 * onColorSelected, which decodes that id, changes the color and redraws. Seek bar drags write
 * straight into the option and call onHaveChanges; color changes made here do not call it.
 */
package com.brabenix.updater.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorShape;
import com.brabenix.updater.R;

public class EditorArrayAdapter extends ArrayAdapter<EditorOption> {

    private final FragmentActivity context;
    private final EditorActivityInterface editorActivity;
    private final LayoutInflater inflater;
    private final EditorOption[] items;
    /**
     * Dialog id is position * 100 + index, so a color index must stay below 100. For example, row
     * 3 with color 2 gives id 302.
     */
    private final static int SHIFT = 100;
    /**
     * Number of swatches built for each row, with one fewer Space between them.
     */
    private final static int ARRAY_COLORS = 6;

    public EditorArrayAdapter(EditorActivityInterface editor, LayoutInflater inflater, @NonNull EditorOption[] items) {
        super(editor.getFragmentActivity(), R.layout.row_option_layout, items);
        this.context = editor.getFragmentActivity();
        this.editorActivity = editor;
        this.inflater = inflater;
        this.items = items;
    }

    /**
     * Stored on each row with setTag, so findViewById runs only when a row is inflated; colorViews
     * and spaces are created in code rather than taken from the layout.
     */
    static class ViewHolder {
        public ImageView colorA = null;
        public ImageView colorB = null;
        public TextView topNameView = null;
        public SeekBar seekBar = null;
        public TextView leftNameView = null;
        public TextView dividerLabel = null;
        public View divider = null;
        public LinearLayout colorsLayout = null;
        public ImageView[] colorViews = new ImageView[ARRAY_COLORS];
        public Space[] spaces = new Space[ARRAY_COLORS - 1];
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View itemView, @NonNull ViewGroup parent) {
        final EditorOption item = items[position];
        ViewHolder holder;

        if (itemView == null) {
            holder = new ViewHolder();
            itemView = inflater.inflate(R.layout.row_option_layout, null, true);
            holder.colorA = itemView.findViewById(R.id.optionColorA);
            holder.colorB = itemView.findViewById(R.id.optionColorB);
            holder.leftNameView = itemView.findViewById(R.id.colorName);
            holder.topNameView = itemView.findViewById(R.id.optionName);
            holder.seekBar = itemView.findViewById(R.id.seekBar);
            holder.dividerLabel = itemView.findViewById(R.id.divider_label);
            holder.divider = itemView.findViewById(R.id.editor_divider);
            holder.colorsLayout = itemView.findViewById(R.id.colorsContainer);

            // Makes 6 ImageViews and 5 Spaces with width 0 and weight 1, so the swatches in an
            // array row are spread evenly across the width.
            for (int i = 0; i < ARRAY_COLORS; ++i) {
                if (i > 0) {
                    holder.spaces[i - 1] = new Space(itemView.getContext());
                    holder.spaces[i-1].setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1.0f));
                }
                holder.colorViews[i] = new ImageView(itemView.getContext());
            }
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder)itemView.getTag();
        }

        // Every widget is hidden next and only those for the item's type are shown again, because
        // a recycled row may still show widgets of another type.
        ImageView colorA = holder.colorA;
        ImageView colorB = holder.colorB;
        TextView leftNameView = holder.leftNameView;
        TextView topNameView = holder.topNameView;
        SeekBar seekBar = holder.seekBar;
        TextView dividerLabel = holder.dividerLabel;
        View divider = holder.divider;
        LinearLayout colorsLayout = holder.colorsLayout;

        // default settings
        colorA.setVisibility(View.GONE);
        colorB.setVisibility(View.GONE);
        leftNameView.setVisibility(View.GONE);
        topNameView.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        dividerLabel.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        colorsLayout.setVisibility(View.GONE);

        // custom options
        switch (item.getType()) {
            // TYPE_COLOR and any unknown type share this branch: one swatch that edits color 0.
            case EditorOption.TYPE_COLOR:
            default: {
                leftNameView.setText(item.getName());
                leftNameView.setVisibility(View.VISIBLE);
                colorA.setVisibility(View.VISIBLE);
                colorA.setImageBitmap(EditorOption.createColorBitmap(item.getOneColor(),
                        context.getResources().getColor(R.color.black)));
                colorA.setOnClickListener(view -> showColorDialog(position, 0));
                break;
            }
            // Two swatches, bound to color indices 0 and 1.
            case EditorOption.TYPE_GRADIENT: {
                leftNameView.setText(item.getName());
                leftNameView.setVisibility(View.VISIBLE);
                colorA.setVisibility(View.VISIBLE);
                colorB.setVisibility(View.VISIBLE);
                colorA.setImageBitmap(EditorOption.createColorBitmap(item.getColor(0),
                        context.getResources().getColor(R.color.black)));
                colorB.setImageBitmap(EditorOption.createColorBitmap(item.getColor(1),
                        context.getResources().getColor(R.color.black)));
                colorA.setOnClickListener(view -> showColorDialog(position, 0));
                colorB.setOnClickListener(view -> showColorDialog(position, 1));
                break;
            }
            case EditorOption.TYPE_ARRAY_COLORS: {
                topNameView.setText(item.getName());
                topNameView.setVisibility(View.VISIBLE);
                colorsLayout.setVisibility(View.VISIBLE);
                // The swatch side is 40dp in pixels; for example, density 2.0 gives 80 px.
                float density = itemView.getContext().getResources().getDisplayMetrics().density;
                int size = (int)(density * 40);
                // The holder's swatches and spaces are added again on each bind, so they are first
                // detached here, since a view that already has a parent cannot be added again.
                colorsLayout.removeAllViews();
                for (int i = 0; i < holder.colorViews.length; ++i) {
                    ImageView image = holder.colorViews[i];
                    if (image == null) {
                        break;
                    }
                    if (i > 0) {
                        colorsLayout.addView(holder.spaces[i-1]);
                    }
                    colorsLayout.addView(image, size, size);
                    // Copied into a local so the lambda captures this iteration's index.
                    int colorNum = i;
                    image.setOnClickListener(v -> showColorDialog(position, colorNum));
                    // getColor returns 0 for indices past the option's colors, so an option with
                    // fewer than 6 colors still shows 6 swatches, the extra ones drawn with color
                    // 0.
                    image.setImageBitmap(EditorOption.createColorBitmap(item.getColor(i),
                            context.getResources().getColor(R.color.black)));
                }
                break;
            }
            case EditorOption.TYPE_SEEK_BAR: {
                topNameView.setText(item.getName());
                topNameView.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                // setProgress from code reports fromUser as false, so it records no change. The
                // listener is replaced on every bind, so a recycled row edits the current item.
                seekBar.setProgress(item.getSeekValue());
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            item.setSeekValue(progress);
                            editorActivity.onHaveChanges();
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                break;
            }

            case EditorOption.TYPE_DIVIDER: {
                divider.setVisibility(View.VISIBLE);
                break;
            }

            case EditorOption.TYPE_LABEL: {
                dividerLabel.setText(item.getName());
                dividerLabel.setVisibility(View.VISIBLE);
                break;
            }
        }
        return itemView;
    }

    /**
     * Shown on the FragmentActivity, whose color-picker callback is expected to pass the id on to
     * onColorSelected.
     */
    public void showColorDialog(int position, int index) {
        EditorOption item = items[position];
        ColorPickerDialog.newBuilder()
                .setColor(item.getColor(index))
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowCustom(true)
                .setAllowPresets(false)
                .setColorShape(ColorShape.CIRCLE)
                .setDialogId(position * SHIFT + index)
                .show(context);
    }

    /**
     * Reverses the id encoding: id 302 gives position 302 / 100 = 3 and index 302 - 300 = 2.
     * notifyDataSetChanged redraws the swatch with its new color.
     */
    public void onColorSelected (int id, int color) {
        int position = id / SHIFT;
        int index = id - position * SHIFT;
        EditorOption item = items[position];
        item.changeColor(index, color);
        notifyDataSetChanged();
    }

}
