/*
 * Holds one color interval as two int colors, v and v2, plus two further values, a and a1.
 * ColorReader reads and writes it as eight bytes, and the rv through bv2 getters split each color
 * into red, green and blue channels from 0 to 255.
 */
package com.brabenix.v8.decoration;

import android.graphics.Color;

import java.io.Serializable;

public class ColorInterval implements Serializable {

    public int a;

    // цвета интервала
    public int v;
    public int v2;

    public int a1;

    public ColorInterval(int a, int v, int v2, int a1) {
        this.a = a;
        this.v = v;
        this.v2 = v2;
        this.a1 = a1;
    }

    /**
     * Here a1 defaults to 0, which putInterval writes as the interval's last byte.
     */
    public ColorInterval(int a, int v, int v2) {
        this.a = a;
        this.v = v;
        this.v2 = v2;
        this.a1 = 0;
    }

    public int rv() {
        return Color.red(v);
    }
    public int gv() {
        return Color.green(v);
    }
    public int bv() {
        return Color.blue(v);
    }
    public int rv2() {
        return Color.red(v2);
    }
    public int gv2() {
        return Color.green(v2);
    }
    public int bv2() {
        return Color.blue(v2);
    }
}
