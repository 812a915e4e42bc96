/*
 * Builds one row per decoration item, showing its name, its icon and, only for items on the
 * device, a status line. Taps on a row's parts are passed to a DecorationFragmentInterface along
 * with the item and its position. Each row is bound by position into the array given at
 * construction. A reused view gets its child lookups back from the holder stored in its tag
 * instead of searching again.
 */
package com.brabenix.updater.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brabenix.updater.R;
import com.brabenix.v8.decoration.DecoratorItem;

public class DecorationArrayAdapter extends ArrayAdapter<DecoratorItem> {
    /**
     * Child views of one row, kept in the row's tag so that a reused row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        public TextView titleView;
        public TextView statusView;
        public ImageView iconView;
        public Button button;
    }

    private final DecorationFragmentInterface context;
    private final LayoutInflater inflater;
    /**
     * The same array handed to ArrayAdapter; getView reads it by position, so position must be a
     * valid index into it.
     */
    private final DecoratorItem[] items;

    public DecorationArrayAdapter(DecorationFragmentInterface context, LayoutInflater inflater, DecoratorItem[] items) {
        super(context.getContext(), R.layout.row_decoration_layout, items);
        this.context = context;
        this.inflater = inflater;
        this.items = items;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

        // ui setup
        if (view == null) {
            // With a null root the attach flag has no effect, so the row comes back detached and
            // the caller adds it to its own parent.
            view = inflater.inflate(R.layout.row_decoration_layout, null, true);
            viewHolder = new ViewHolder();

            viewHolder.titleView = view.findViewById(R.id.optionName);
            viewHolder.statusView = view.findViewById(R.id.divider_label);
            viewHolder.iconView = view.findViewById(R.id.optionColor);
            viewHolder.button = view.findViewById(R.id.decorationButton);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // ui data
        viewHolder.titleView.setText(items[position].getName());

        // item status
        if (items[position].isOnDevice()) {
            // Only device items show a status, so a reused row always gets its visibility set one
            // way or the other.
            viewHolder.statusView.setText(items[position].getStatus());
            viewHolder.statusView.setVisibility(TextView.VISIBLE);
        }
        else {
            // GONE rather than INVISIBLE, so a phone row takes no space for the missing status.
            viewHolder.statusView.setVisibility(TextView.GONE);
        }

        // image
        viewHolder.iconView.setImageBitmap(items[position].getIcon());

        // listeners
        viewHolder.iconView.setOnClickListener(v -> context.onItemIconClick(items[position], position));
        // Listeners are replaced on every bind, so a reused view reports its current position. The
        // status label goes to the title handler, like the title.
        viewHolder.titleView.setOnClickListener(v -> context.onItemTitleClick(items[position], position));
        viewHolder.statusView.setOnClickListener(v -> context.onItemTitleClick(items[position], position));
        viewHolder.button.setOnClickListener(v -> context.onItemButtonClick(items[position], position));
        return view;
    }
}
