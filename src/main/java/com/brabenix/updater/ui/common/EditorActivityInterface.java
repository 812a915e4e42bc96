/*
 * Gives editor adapters a host activity and a callback for edited values.
 */
package com.brabenix.updater.ui.common;

import androidx.fragment.app.FragmentActivity;

public interface EditorActivityInterface {
    FragmentActivity getFragmentActivity();

    void onHaveChanges();
}
