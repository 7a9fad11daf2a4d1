package com.evsalor.pancam.customer.type;

/**
 * Pixels per inch of the display, across and down.
 */
public class ICatchGLDisplayPPI {
    private float xdpi;
    private float ydpi;

    /**
     * The across and down densities can differ, so each axis keeps its own value.
     */
    public ICatchGLDisplayPPI(float xdpi, float ydpi) {
        this.xdpi = xdpi;
        this.ydpi = ydpi;
    }

    public float getXdpi() {
        return xdpi;
    }

    public float getYdpi() {
        return ydpi;
    }
}
