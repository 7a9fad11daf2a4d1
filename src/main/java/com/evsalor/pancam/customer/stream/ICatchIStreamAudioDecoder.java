package com.evsalor.pancam.customer.stream;

import com.evsalor.reliant.customer.type.ICatchAudioFormat;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;

/**
 *<p> Audio Decode interface.
 */
public interface ICatchIStreamAudioDecoder {

    /**
     * <p> prepare the Audio Decoder
     *
     * @param audioFormat input Audio format
     * @param pcmAudioFormat  output PCM Audio format
     */
    boolean prepareDecoder(ICatchAudioFormat audioFormat, ICatchAudioFormat pcmAudioFormat);

    /**
     * <p> Decode the next audio frame
     *
     * @param inputFrame    input frame
     * @param outputFrame  output frame after decoder.
     */
    boolean processNext(ICatchFrameBuffer inputFrame, ICatchFrameBuffer outputFrame);

    /**
     * Destroy the Audio Decoder.
     *
     */
    boolean destroyDecoder();
}
