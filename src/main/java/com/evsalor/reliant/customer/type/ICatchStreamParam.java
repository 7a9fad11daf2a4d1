package com.evsalor.reliant.customer.type;

/**
 * What a stream is asked to carry. toString is the form the preview hands to the native start.
 */
public interface ICatchStreamParam {
    int getCodec();

    int getWidth();

    int getHeight();

    int getBitRate();

    int getFrameRate();

    /**
     * Gives the same values in query form, for example JPEG?W=1920&H=960&FPS=30&BR=5000000.
     */
    String getCmdLineParam();

    int getTransportType();
}
