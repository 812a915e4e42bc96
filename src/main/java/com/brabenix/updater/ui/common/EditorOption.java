/*
 * Holds one editor row: its type, label, colors and a single seek value. Options are created only
 * through static factories, which fix how many colors each type has: 1 for a color, 2 for a
 * gradient, the caller's array for an array, and none otherwise. Colors change in place through
 * changeColor. The seek value sits in a one-element array so the final field can still change.
 * createColorBitmap draws the circular swatch the adapter shows.
 */
package com.brabenix.updater.ui.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

public class EditorOption {

    public final static int TYPE_COLOR = 1;
    public final static int TYPE_ARRAY_COLORS = 2;
    public final static int TYPE_GRADIENT = 3;
    public final static int TYPE_SEEK_BAR = 4;
    public final static int TYPE_DIVIDER = 5;
    public final static int TYPE_LABEL = 6;

    private final int type;
    private final String name;
    private final String desc;
    private final int[] colors;
    private final int[] seekValue;

    private EditorOption(String name, String desc, int type, int[] colors, int seek) {
        this.type = type;
        this.colors = colors;
        this.seekValue = new int[]{seek};
        this.name = name;
        this.desc = desc;
    }

    public static EditorOption createSeekBar(String name, int seek) {
        return new EditorOption(name, "", TYPE_SEEK_BAR, new int[]{}, seek);
    }

    public static EditorOption createColor(String name, int color) {
        return new EditorOption(name, "", TYPE_COLOR, new int[]{color}, 0);
    }

    public static EditorOption createGradient(String name, int color, int gradient) {
        return new EditorOption(name, "", TYPE_GRADIENT, new int[]{color, gradient}, 0);
    }

    /**
     * Keeps the caller's array itself, so later changeColor calls also write into that array.
     */
    public static EditorOption createArrayColors(String name, String desc, int[] colors) {
        return new EditorOption(name, desc, TYPE_ARRAY_COLORS, colors, 0);
    }

    public static EditorOption createLabel(String name) {
        return new EditorOption(name, null, TYPE_LABEL, new int[]{}, 0);
    }

    public static EditorOption createDivider() {
        return new EditorOption(null, null, TYPE_DIVIDER, new int[]{}, 0);
    }

    /**
     * No bounds check: an index outside the colors array throws ArrayIndexOutOfBoundsException.
     */
    public void changeColor(int num, int color) {
        colors[num] = color;
    }

    public int getSeekValue() {
        return seekValue[0];
    }

    public int getType() {
        return type;
    }

    /**
     * Throws for seek bar, label and divider options, whose colors array is empty.
     */
    public int getOneColor() {
        return colors[0];
    }

    /**
     * Out-of-range indices return 0 instead of throwing.
     */
    public int getColor(int num) {
        return (num >= 0 && num < colors.length ? colors[num] : 0);
    }

    /**
     * Clamps to 0..255, so 300 becomes 255 and -5 becomes 0. Every call is logged at error level.
     */
    public void setSeekValue(int value) {
        Log.e("SEEK", "setSeekValue: " + value);
        if (value < 0) {
            value = 0;
        }
        if (value > 255) {
            value = 255;
        }
        seekValue[0] = value;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Draws on a 200x200 bitmap a filled circle of radius 80, that is 100 minus 20, centred in the
     * bitmap. This leaves a 20 px margin for the shadow blur, and the circle then gets a 1 px
     * white outline.
     */
    public static Bitmap createColorBitmap(int color, int divColor) {
        int size = 200;
        int shadow = 20;

        Bitmap outputBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(outputBitmap, 0, 0, null);

        Paint shadowPaint = new Paint();
        shadowPaint.setShadowLayer(shadow, 0, 0, Color.argb(50, 0, 0, 0));
        shadowPaint.setColor(color);
        shadowPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - shadow, shadowPaint);

        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setStrokeWidth(1);
        shadowPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - shadow, shadowPaint);

        return outputBitmap;
    }

    /**
     * Returns 0 when colors is null.
     */
    public int getColorsCount() {
        return (colors == null ? 0 : colors.length);
    }
}
