/*
 * Holds an x and a y float as given; there are no setters, so a point never changes.
 */
package com.evsalor.pancam.customer.type;

/**
 * A point on the view.
 */
public class ICatchGLPoint {
    private float x;
    private float y;

    public ICatchGLPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
