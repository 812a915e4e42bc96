/*
 * Callbacks the row adapter uses to report taps on a row's icon, title or button, plus the context
 * used to build rows.
 */
package com.brabenix.updater.ui.common;

import android.content.Context;

import com.brabenix.v8.decoration.DecoratorItem;

public interface DecorationFragmentInterface {
    void onItemButtonClick(DecoratorItem item, int position);
    void onItemTitleClick(DecoratorItem item, int position);
    void onItemIconClick(DecoratorItem item, int position);
    Context getContext();
}
