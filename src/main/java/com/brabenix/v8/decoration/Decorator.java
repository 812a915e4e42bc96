/*
 * Sets the common contract through which storage and the fragments name, serialize, preview,
 * activate and duplicate a theme or palette.
 */
package com.brabenix.v8.decoration;

import android.content.Context;
import android.graphics.Bitmap;

public interface Decorator {

    public String getName();
    public void setName(String name);
    public byte[] getByteData();
    public String getType();
    public Bitmap getPreview(Context context);
    public int[] getColors();

    public boolean isActive();
    public void setActive(boolean active);

    public Decorator duplicate();
}
