/*
 * Decodes the strings the native layer hands back to Java, either turning an error payload into a
 * typed checked exception or pulling out a typed value. Each extract method first looks for the
 * error marker. If it is present, NativeValueUtil.getErrValue reads the code and errorToException
 * throws an exception whose message comes from ExceptionUtil, so no value is returned. Otherwise
 * the method checks for its own type marker and hands parsing to the matching NativeValueUtil
 * getter; without that marker it logs through VrLogger and returns a fixed fallback. The methods
 * share no state, so they can be called in any order.
 */
package com.evsalor.pancam.core.jni.extractor;

import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.customer.exception.IchGLAlreadyInitedException;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSpecifiedException;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLNotInitedException;
import com.evsalor.pancam.customer.exception.IchGLPanoramaTypeNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLPictureNotSpecifiedException;
import com.evsalor.pancam.customer.exception.IchGLRenderAlreadyInitedException;
import com.evsalor.pancam.customer.exception.IchGLRenderAlreadyStartedException;
import com.evsalor.pancam.customer.exception.IchGLRenderNotInitedException;
import com.evsalor.pancam.customer.exception.IchGLRenderNotStartedException;
import com.evsalor.pancam.customer.exception.IchGLResourceNotReadyException;
import com.evsalor.pancam.customer.exception.IchGLSurfaceAlreadySetException;
import com.evsalor.pancam.customer.exception.IchGLSurfaceNotSetException;
import com.evsalor.reliant.customer.exception.IchAudioStreamClosedException;
import com.evsalor.reliant.customer.exception.IchBufferTooSmallException;
import com.evsalor.reliant.customer.exception.IchFileNotFoundException;
import com.evsalor.reliant.customer.exception.IchImageSizeNotSpecifiedException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;
import com.evsalor.reliant.customer.exception.IchMuxerAlreadyStartedException;
import com.evsalor.reliant.customer.exception.IchMuxerNotStartedException;
import com.evsalor.reliant.customer.exception.IchMuxerStartFailedException;
import com.evsalor.reliant.customer.exception.IchNotImplementedException;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.exception.IchOutOfMemoryException;
import com.evsalor.reliant.customer.exception.IchPauseFailedException;
import com.evsalor.reliant.customer.exception.IchPbStreamPausedException;
import com.evsalor.reliant.customer.exception.IchResumeFailedException;
import com.evsalor.reliant.customer.exception.IchSeekFailedException;
import com.evsalor.reliant.customer.exception.IchSessionExistsException;
import com.evsalor.reliant.customer.exception.IchSessionNotExistsException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchStreamPlayingEndedException;
import com.evsalor.reliant.customer.exception.IchStreamPublishException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.exception.IchUnknownException;
import com.evsalor.reliant.customer.exception.IchVideoStreamClosedException;

/**
 * Holds only static decoders with no fields. Every public method follows the same sequence, error
 * check first and type marker second, and differs only in the marker, the getter and the fallback
 * value.
 */
public class NativeValueExtractor {
    /**
     * Returns the text carried by a string result. Each marker test is a plain substring search
     * anywhere in content, and a null content fails with NullPointerException at the first
     * contains call.
     */
    public static String extractNativeStringValue(String content)
            throws IchInvalidArgumentException, IchInvalidSessionException,
            IchListenerExistsException, IchListenerNotExistsException,
            IchNotImplementedException, IchGLResourceNotReadyException,
            IchStreamNotRunningException, IchStreamPlayingEndedException,
            IchOutOfMemoryException, IchSessionExistsException, IchSessionNotExistsException,
            IchUnknownException, IchFileNotFoundException, IchNotSupportedException,
            IchGLPictureNotSpecifiedException, IchGLRenderAlreadyStartedException,
            IchGLSurfaceAlreadySetException, IchGLFormatNotSpecifiedException,
            IchGLRenderNotInitedException, IchGLRenderNotStartedException,
            IchGLSurfaceNotSetException, IchGLFormatNotSupportedException,
            IchGLRenderAlreadyInitedException, IchGLPanoramaTypeNotSupportedException,
            IchGLNotInitedException, IchGLAlreadyInitedException,
            IchImageSizeNotSpecifiedException, IchTransportException,
            IchTryAgainException, IchBufferTooSmallException, IchStreamNotSupportException,
            IchVideoStreamClosedException, IchAudioStreamClosedException,
            IchSeekFailedException, IchPauseFailedException, IchResumeFailedException,
            IchPbStreamPausedException, IchMuxerStartFailedException,
            IchMuxerNotStartedException, IchMuxerAlreadyStartedException,
            IchStreamPublishException {
        // The error check runs before the value check, so content holding both the error marker
        // and the string marker still throws. errorToException has no path that returns normally,
        // so past this block content is known not to hold the error marker.
        if (content.contains("RET_ERR")) {

            // Whatever int getErrValue returns selects the exception. A code without a case, such
            // as -1, still throws, as IchUnknownException with the message "device busy".
            int errorID = NativeValueUtil.getErrValue(content);
            errorToException(errorID);
        }

        // null is the fallback when content has neither marker; a caller gets it only after the
        // problem has been logged.
        String retVal = null;
        if (content.contains("RET_STRING")) {
            retVal = NativeValueUtil.getStringValue(content);
        } else {
            // Reached when content lacks RET_STRING, for instance a result that carries RET_INT
            // instead; the whole content is appended to the log line.
            VrLogger.logE("NativeValueExtractor", "Fatal error, invalid data from jni layer."+content);
        }

        return retVal;
    }

    /**
     * Follows the same sequence as extractNativeStringValue, but for the int marker and
     * NativeValueUtil.getIntValue.
     */
    public static int extractNativeIntValue(String content)
            throws IchInvalidArgumentException, IchInvalidSessionException,
            IchListenerExistsException, IchListenerNotExistsException,
            IchNotImplementedException, IchGLResourceNotReadyException,
            IchStreamNotRunningException, IchStreamPlayingEndedException,
            IchOutOfMemoryException, IchSessionExistsException, IchSessionNotExistsException,
            IchUnknownException, IchFileNotFoundException, IchNotSupportedException,
            IchGLPictureNotSpecifiedException, IchGLRenderAlreadyStartedException,
            IchGLSurfaceAlreadySetException, IchGLFormatNotSpecifiedException,
            IchGLRenderNotInitedException, IchGLRenderNotStartedException,
            IchGLSurfaceNotSetException, IchGLFormatNotSupportedException,
            IchGLRenderAlreadyInitedException, IchGLPanoramaTypeNotSupportedException,
            IchGLNotInitedException, IchGLAlreadyInitedException,
            IchImageSizeNotSpecifiedException, IchTransportException,
            IchTryAgainException, IchBufferTooSmallException, IchStreamNotSupportException,
            IchVideoStreamClosedException, IchAudioStreamClosedException,
            IchSeekFailedException, IchPauseFailedException, IchResumeFailedException,
            IchPbStreamPausedException, IchMuxerStartFailedException,
            IchMuxerNotStartedException, IchMuxerAlreadyStartedException,
            IchStreamPublishException {

        // The error marker is checked first, and errorToException always throws, so an error
        // payload never reaches the int parsing below.
        if (content.contains("RET_ERR")) {

            int errorID = NativeValueUtil.getErrValue(content);
            errorToException(errorID);
        }

        // -1 is returned only when the int marker is missing. An int payload can also be -1, so
        // the return value alone does not separate the two cases; only the log shows which
        // happened.
        int retVal = -1;
        // This is a substring test, so the marker may sit anywhere in content. The parsing itself
        // is left entirely to NativeValueUtil.getIntValue.
        if (content.contains("RET_INT")) {
            retVal = NativeValueUtil.getIntValue(content);
        } else {
            VrLogger.logE("NativeValueExtractor", "Fatal error, invalid data from jni layer."+content);
        }

        return retVal;
    }

    /**
     * Follows the same sequence for the long marker, using NativeValueUtil.getLongValue.
     */
    public static long extractNativeLongValue(String content)
            throws IchInvalidArgumentException, IchInvalidSessionException,
            IchListenerExistsException, IchListenerNotExistsException,
            IchNotImplementedException, IchGLResourceNotReadyException,
            IchStreamNotRunningException, IchStreamPlayingEndedException,
            IchOutOfMemoryException, IchSessionExistsException, IchSessionNotExistsException,
            IchUnknownException, IchFileNotFoundException, IchNotSupportedException,
            IchGLPictureNotSpecifiedException, IchGLRenderAlreadyStartedException,
            IchGLSurfaceAlreadySetException, IchGLFormatNotSpecifiedException,
            IchGLRenderNotInitedException, IchGLRenderNotStartedException,
            IchGLSurfaceNotSetException, IchGLFormatNotSupportedException,
            IchGLRenderAlreadyInitedException, IchGLPanoramaTypeNotSupportedException,
            IchGLNotInitedException, IchGLAlreadyInitedException,
            IchImageSizeNotSpecifiedException, IchTransportException,
            IchTryAgainException, IchBufferTooSmallException, IchStreamNotSupportException,
            IchVideoStreamClosedException, IchAudioStreamClosedException,
            IchSeekFailedException, IchPauseFailedException, IchResumeFailedException,
            IchPbStreamPausedException, IchMuxerStartFailedException,
            IchMuxerNotStartedException, IchMuxerAlreadyStartedException,
            IchStreamPublishException {

        // As in the other extractors, an error payload always ends in a thrown exception here,
        // before any long parsing is attempted.
        if (content.contains("RET_ERR")) {

            int errorID = NativeValueUtil.getErrValue(content);
            errorToException(errorID);
        }

        // The int literal -1 widens to -1L, the value returned when the long marker is missing.
        long retVal = -1;
        if (content.contains("RET_LONG")) {
            retVal = NativeValueUtil.getLongValue(content);
        } else {
            // Logged with the full content, so a malformed or mistyped result can be traced after
            // the fact.
            VrLogger.logE("NativeValueExtractor", "Fatal error, invalid data from jni layer." + content);
        }

        return retVal;
    }

    /**
     * Follows the same sequence for the boolean marker, using NativeValueUtil.getBoolValue.
     */
    public static boolean extractNativeBoolValue(String content)
            throws IchInvalidArgumentException, IchInvalidSessionException,
            IchListenerExistsException, IchListenerNotExistsException,
            IchNotImplementedException, IchGLResourceNotReadyException,
            IchStreamNotRunningException, IchStreamPlayingEndedException,
            IchOutOfMemoryException, IchSessionExistsException, IchSessionNotExistsException,
            IchUnknownException, IchFileNotFoundException, IchNotSupportedException,
            IchGLPictureNotSpecifiedException, IchGLRenderAlreadyStartedException,
            IchGLSurfaceAlreadySetException, IchGLFormatNotSpecifiedException,
            IchGLRenderNotInitedException, IchGLRenderNotStartedException,
            IchGLSurfaceNotSetException, IchGLFormatNotSupportedException,
            IchGLRenderAlreadyInitedException, IchGLPanoramaTypeNotSupportedException,
            IchGLNotInitedException, IchGLAlreadyInitedException,
            IchImageSizeNotSpecifiedException, IchTransportException,
            IchTryAgainException, IchBufferTooSmallException, IchStreamNotSupportException,
            IchVideoStreamClosedException, IchAudioStreamClosedException,
            IchSeekFailedException, IchPauseFailedException, IchResumeFailedException,
            IchPbStreamPausedException, IchMuxerStartFailedException,
            IchMuxerNotStartedException, IchMuxerAlreadyStartedException,
            IchStreamPublishException {

        // An error payload throws here and never reaches the boolean parsing below.
        if (content.contains("RET_ERR")) {
            int errorID = NativeValueUtil.getErrValue(content);
            errorToException(errorID);
        }

        // false is the fallback when the marker is missing. A real false result looks the same to
        // the caller, so only the log shows which case occurred.
        boolean retVal = false;
        if (content.contains("RET_BOOL")) {
            retVal = NativeValueUtil.getBoolValue(content);
        } else {
            VrLogger.logE("NativeValueExtractor", "Fatal error, invalid data from jni layer." + content);
        }

        return retVal;
    }

    /**
     * Follows the same sequence for the double marker, using NativeValueUtil.getDoubleValue.
     */
    public static double extractNativeDoubleValue(String content)
            throws IchInvalidArgumentException, IchInvalidSessionException,
            IchListenerExistsException, IchListenerNotExistsException,
            IchNotImplementedException, IchGLResourceNotReadyException,
            IchStreamNotRunningException, IchStreamPlayingEndedException,
            IchOutOfMemoryException, IchSessionExistsException, IchSessionNotExistsException,
            IchUnknownException, IchFileNotFoundException, IchNotSupportedException,
            IchGLPictureNotSpecifiedException, IchGLRenderAlreadyStartedException,
            IchGLSurfaceAlreadySetException, IchGLFormatNotSpecifiedException,
            IchGLRenderNotInitedException, IchGLRenderNotStartedException,
            IchGLSurfaceNotSetException, IchGLFormatNotSupportedException,
            IchGLRenderAlreadyInitedException, IchGLPanoramaTypeNotSupportedException,
            IchGLNotInitedException, IchGLAlreadyInitedException,
            IchImageSizeNotSpecifiedException, IchTransportException,
            IchTryAgainException, IchBufferTooSmallException, IchStreamNotSupportException,
            IchVideoStreamClosedException, IchAudioStreamClosedException,
            IchSeekFailedException, IchPauseFailedException, IchResumeFailedException,
            IchPbStreamPausedException, IchMuxerStartFailedException,
            IchMuxerNotStartedException, IchMuxerAlreadyStartedException,
            IchStreamPublishException {
        // An error payload throws here, so a double is parsed only from content free of the error
        // marker.
        if (content.contains("RET_ERR")) {

            int errorID = NativeValueUtil.getErrValue(content);
            errorToException(errorID);
        }

        // The int literal -1 widens to -1.0, the value returned when the double marker is missing.
        double retVal = -1;
        if (content.contains("RET_DOUBLE")) {
            retVal = NativeValueUtil.getDoubleValue(content);
        } else {
            VrLogger.logE("NativeValueExtractor", "Fatal error, invalid data from jni layer. " + content);
        }

        return retVal;
    }

    /**
     * Maps a native error code to a checked exception and always throws. Each case ends in a throw
     * and so does the default, so a call to this method never returns to the extract methods. Each
     * message is looked up in ExceptionUtil, so the exception carries the table's text for its
     * code, or the generic text for an unlisted code.
     */
    private static void errorToException(int errorID)
            throws IchInvalidArgumentException,
            IchInvalidSessionException, IchNotSupportedException,
            IchListenerExistsException, IchListenerNotExistsException,
            IchNotImplementedException, IchGLResourceNotReadyException,
            IchStreamNotRunningException, IchGLAlreadyInitedException,
            IchStreamPlayingEndedException, IchOutOfMemoryException,
            IchSessionExistsException, IchSessionNotExistsException,
            IchFileNotFoundException, IchUnknownException,
            IchGLRenderNotInitedException, IchGLRenderAlreadyInitedException,
            IchGLRenderNotStartedException, IchGLRenderAlreadyStartedException,
            IchGLSurfaceNotSetException, IchGLSurfaceAlreadySetException,
            IchGLFormatNotSupportedException, IchGLFormatNotSpecifiedException,
            IchGLPictureNotSpecifiedException, IchGLPanoramaTypeNotSupportedException,
            IchGLNotInitedException, IchImageSizeNotSpecifiedException,
            IchTransportException, IchTryAgainException,
            IchBufferTooSmallException, IchStreamNotSupportException,
            IchVideoStreamClosedException, IchAudioStreamClosedException,
            IchSeekFailedException, IchPauseFailedException,
            IchResumeFailedException, IchPbStreamPausedException,
            IchMuxerStartFailedException, IchMuxerNotStartedException,
            IchMuxerAlreadyStartedException, IchStreamPublishException{
        // Only some table codes get a dedicated exception type. The rest, such as -1, -2, -113,
        // -120 or -206, fall to the default branch.
        switch (errorID) {
            // Worked case: -12 throws IchInvalidArgumentException with the message "invalid
            // argument".
            case -12:
                throw new IchInvalidArgumentException(ExceptionUtil.getErrorMessage(errorID));
            case -9:
                throw new IchFileNotFoundException(ExceptionUtil.getErrorMessage(errorID));
            case -11:
                throw new IchInvalidSessionException(ExceptionUtil.getErrorMessage(errorID));
            case -71:
                throw new IchSeekFailedException(ExceptionUtil.getErrorMessage(errorID));
            case -72:
                throw new IchPauseFailedException(ExceptionUtil.getErrorMessage(errorID));
            case -73:
                throw new IchResumeFailedException(ExceptionUtil.getErrorMessage(errorID));
            case -84:
                throw new IchPbStreamPausedException(ExceptionUtil.getErrorMessage(errorID));
            case -8:
                throw new IchOutOfMemoryException(ExceptionUtil.getErrorMessage(errorID));
            case -90:
                throw new IchVideoStreamClosedException(ExceptionUtil.getErrorMessage(errorID));
            case -91:
                throw new IchAudioStreamClosedException(ExceptionUtil.getErrorMessage(errorID));
            case -92:
                throw new IchStreamNotRunningException(ExceptionUtil.getErrorMessage(errorID));
            case -93:
                throw new IchStreamNotSupportException(ExceptionUtil.getErrorMessage(errorID));
            case -110:
                throw new IchMuxerAlreadyStartedException(ExceptionUtil.getErrorMessage(errorID));
            case -111:
                throw new IchMuxerStartFailedException(ExceptionUtil.getErrorMessage(errorID));
            case -112:
                throw new IchMuxerNotStartedException(ExceptionUtil.getErrorMessage(errorID));
            case -60:
                throw new IchListenerExistsException(ExceptionUtil.getErrorMessage(errorID));
            case -61:
                throw new IchListenerNotExistsException(ExceptionUtil.getErrorMessage(errorID));
            case -3:
                throw new IchNotSupportedException(ExceptionUtil.getErrorMessage(errorID));
            case -6:
                throw new IchTryAgainException(ExceptionUtil.getErrorMessage(errorID));
            case -7:
                throw new IchBufferTooSmallException(ExceptionUtil.getErrorMessage(errorID));
            // -202 maps to a GL-prefixed exception even though it sits outside the -210 to -221
            // block handled further down.
            case -202:
                throw new IchGLResourceNotReadyException(ExceptionUtil.getErrorMessage(errorID));
            case -203:
                throw new IchSessionExistsException(ExceptionUtil.getErrorMessage(errorID));
            case -204:
                throw new IchSessionNotExistsException(ExceptionUtil.getErrorMessage(errorID));
            case -205:
                throw new IchStreamPlayingEndedException(ExceptionUtil.getErrorMessage(errorID));
            case -207:
                throw new IchTransportException(ExceptionUtil.getErrorMessage(errorID));

            // -103 and -104 share one exception type. Only the message, "publish already started"
            // or "publish already stopped", tells them apart.
            case -104:
            case -103:
                        throw new IchStreamPublishException(ExceptionUtil.getErrorMessage(errorID));

            //GL
            case -210:
                // Codes -210 through -221 form a contiguous block, and each code in it has its own
                // exception type.
                throw new IchGLRenderNotInitedException(ExceptionUtil.getErrorMessage(errorID));
            case -211:
                throw new IchGLRenderAlreadyInitedException(ExceptionUtil.getErrorMessage(errorID));
            case -212:
                throw new IchGLRenderNotStartedException(ExceptionUtil.getErrorMessage(errorID));
            case -213:
                throw new IchGLRenderAlreadyStartedException(ExceptionUtil.getErrorMessage(errorID));
            case -214:
                throw new IchGLSurfaceNotSetException(ExceptionUtil.getErrorMessage(errorID));
            case -215:
                throw new IchGLSurfaceAlreadySetException(ExceptionUtil.getErrorMessage(errorID));
            case -216:
                throw new IchGLFormatNotSupportedException(ExceptionUtil.getErrorMessage(errorID));
            case -217:
                throw new IchGLFormatNotSpecifiedException(ExceptionUtil.getErrorMessage(errorID));
            case -218:
                throw new IchGLPictureNotSpecifiedException(ExceptionUtil.getErrorMessage(errorID));
            // Code -219 maps to IchGLPanoramaTypeNotSupportedException.
            case -219:
                throw new IchGLPanoramaTypeNotSupportedException(ExceptionUtil.getErrorMessage(errorID));
            case -220:
                throw new IchGLNotInitedException(ExceptionUtil.getErrorMessage(errorID));
            case -221:
                throw new IchGLAlreadyInitedException(ExceptionUtil.getErrorMessage(errorID));

            // Any code without a case lands here, including codes missing from ExceptionUtil's
            // table. For example, -500 logs "unknown errorID: -500" and throws IchUnknownException
            // with the message "unknown exception information, id: -500".
            default:
                VrLogger.logE("error Exception mapping", "unknown errorID: " + errorID);
                throw new IchUnknownException(ExceptionUtil.getErrorMessage(errorID));
        }

    }
}
