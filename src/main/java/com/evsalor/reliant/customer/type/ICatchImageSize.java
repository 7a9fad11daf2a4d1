package com.evsalor.reliant.customer.type;

/**
 * One image size a stream supports, in pixels.
 */
public class ICatchImageSize {
    private int imageW;
    private int imageH;

    /**
     * No range check is made; width and height are kept as the native layer sent them.
     */
    public ICatchImageSize(int imageW, int imageH) {
        this.imageW = imageW;
        this.imageH = imageH;
    }

    public int getImageW() {
        return imageW;
    }

    public int getImageH() {
        return imageH;
    }
}
