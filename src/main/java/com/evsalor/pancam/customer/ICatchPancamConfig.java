package com.evsalor.pancam.customer;

import com.evsalor.pancam.core.jni.JPancamConfig;
import com.evsalor.pancam.customer.stream.ICatchIStreamAudioDecoder;
import com.evsalor.pancam.customer.stream.ICatchIStreamVideoDecoder;
import com.evsalor.reliant.customer.exception.IchNoSuchPathException;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.exception.IchPermissionDeniedException;

/**
 * Singleton façade over JPancamConfig. No native call here takes a session ID, so these settings
 * are not tied to any ICatchPancamSession.
 */
public class ICatchPancamConfig {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static ICatchPancamConfig instance = new ICatchPancamConfig();


    /**
     * The private constructor keeps the eager instance as the only one.
     */
    private ICatchPancamConfig() {
    }

    /**
     * See {@link ICatchPancamConfig ICatchPancamConfig}
     *
     * @return ICatchPancamConfig
     *
     */
    public static ICatchPancamConfig getInstance() {
        return instance;
    }

    /**
     * Not supported yet, always throws {@link IchNotSupportedException}.
     *
     * @param videoDecoder  customized video decoder, see {@link ICatchIStreamVideoDecoder}
     */
    public void setVideoDecoder(ICatchIStreamVideoDecoder videoDecoder) throws IchNotSupportedException {
        // Always throws and ignores the argument, so callers must handle IchNotSupportedException.
        throw new IchNotSupportedException("This API currently supported by SDK, will coming soon.");
    }

    /**
     * Not supported yet, always throws {@link IchNotSupportedException}.
     *
     * @param audioDecoder  customized audio decoder, see {@link ICatchIStreamAudioDecoder}
     */
    public void setAudioDecoder(ICatchIStreamAudioDecoder audioDecoder) throws IchNotSupportedException {
        // Same as setVideoDecoder: always throws and ignores the argument.
        throw new IchNotSupportedException("This API currently supported by SDK, will coming soon.");
    }

    /**
     * This API is used to set the preview cache time and the frame dropping threshold.
     *
     * @param cacheTimeInMs      used to set the preview cache time, in millisecond
     * @param dropFrameTimeOverMs  frame dropping threshold, in millisecond
     * @return boolean value, true : the operation is successful, false : the operation failed.
     */
    public boolean setPreviewCacheParam(int cacheTimeInMs, int dropFrameTimeOverMs) {
        // Both values go to native code without range checks here. A rejected value shows up only
        // as a false return.
        return JPancamConfig.setPreviewCacheParam_Jni(cacheTimeInMs, dropFrameTimeOverMs);
    }


    /**
     * This API is used to get the preview buffer in ms.
     *
     * @return int value, preview buffer, in millisecond
     */
    public int getPreviewCacheTime() {
        return JPancamConfig.getPreviewCacheTime_Jni();
    }


    /**
     * This API is used to set whether to use the software or hardware decoding.
     *
     * @param softwareDecoder true will use the software decoding, false will use the hardware decoding.
     * @return boolean value, true : the operation is successful, false : the operation failed.
     */
    public boolean setSoftwareDecoder(boolean softwareDecoder) {
        // Returns the native result as-is; false means the decoder choice was not applied.
        return JPancamConfig.setSoftwareDecoder_Jni(softwareDecoder);
    }

    /**
     * This API is used to set the output codec for a codec.
     *
     * @param codec           the codec
     * @param outputCodec     the output codec
     * @return boolean value, true : the operation is successful, false : the operation failed.
     */
    public boolean setOutputCodec(int codec, int outputCodec) {
        // codec and outputCodec are passed as raw ints, and no constants for them are defined in this class.
        return JPancamConfig.setOutputCodec_Jni(codec, outputCodec);
    }


    /**
     * This API is used to dump the transport stream to a file.
     *
     * @param videoStream selects the stream to dump, true for the video stream
     * @param path   The path to dump the transport stream
     * @return boolean value, true : the operation is successful, false : the operation failed.
     * @throws IchNoSuchPathException
     * @throws IchPermissionDeniedException
     */
    public boolean enableDumpTransportStream(boolean videoStream, String path) throws IchNoSuchPathException, IchPermissionDeniedException {
        // The path is not checked in Java. Path and permission problems come back as the declared
        // exceptions, and other failures as false.
        return JPancamConfig.enableDumpTransportStream_Jni(videoStream, path);
    }

    /**
     * This API is used to stop dumping the transport stream.
     *
     * @param videoStream selects the stream, true for the video stream
     * @return boolean value, true : the operation is successful, false : the operation failed.
     */
    public boolean disableDumpTransportStream(boolean videoStream) {
        // Takes the same videoStream flag used in enableDumpTransportStream to pick which dump to
        // stop.
        return JPancamConfig.disableDumpTransportStream_Jni(videoStream);
    }
}
