/*
 * Holds four int channels in constructor order alpha, red, green, blue. The values are stored
 * unchecked and never change after construction.
 */
package com.evsalor.pancam.customer.type;

/**
 * An ARGB colour, each channel 0..255.
 */
public class ICatchGLColor {
    /**
     * Alpha 255 makes this black fully opaque.
     */
    public static final ICatchGLColor BLACK = new ICatchGLColor(255, 0, 0, 0);

    private int a;
    private int r;
    private int g;
    private int b;

    public ICatchGLColor(int a, int r, int g, int b) {
        this.a = a;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getA() {
        return a;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }
}
