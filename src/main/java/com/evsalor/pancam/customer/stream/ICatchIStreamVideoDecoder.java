package com.evsalor.pancam.customer.stream;

import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

/**
 * <p>Video Decode interface
 */
public interface ICatchIStreamVideoDecoder {

    /**
     * <p> prepare the Video Decoder
     *
     * @param videoFormat  input Video Format
     * @param yuvVideoFormat  output YUV Format
     */
    boolean prepareDecoder(ICatchVideoFormat videoFormat,
                           ICatchVideoFormat yuvVideoFormat);

    /**
     * <p> Decode the next video frame
     *
     * @param inputFrame   input frame
     * @param outputFrame output frame after decoder.
     */
    boolean processNext(ICatchFrameBuffer inputFrame,
                        ICatchFrameBuffer outputFrame);

    /**
     * <p> destroy decoder
     */
    boolean destroyDecoder();
}
