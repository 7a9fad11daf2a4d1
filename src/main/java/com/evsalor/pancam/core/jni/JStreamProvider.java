package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.DataTypeUtil;
import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.reliant.customer.exception.IchAudioStreamClosedException;
import com.evsalor.reliant.customer.exception.IchBufferTooSmallException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.exception.IchVideoStreamClosedException;
import com.evsalor.reliant.customer.type.ICatchAudioFormat;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

/**
 * Static wrappers over the stream provider native calls for one session. Each one decodes the
 * native result string and rethrows only the Ich exceptions it declares.
 */
public class JStreamProvider {

	static {
		NativeLibraryLoader.loadLibrary();
	}


	//remove a stream provider
	/*
	 * remove a StreamProvider object
	 * @param sessionID:the sessionID
	 * @return True, this sessionID is been removed
	 * return False, Nothing
	 */
	public static boolean removeStreamProvider_Jni(int sessionID){
		// Every exception, Ich ones included, is printed and swallowed, so false also covers a
		// decoding failure.
		boolean ret = false;
		String retStr = removeStreamProvider(sessionID);

		try{
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}

	//return bool
	/**
	 * Check whether the stream contains a video stream.
	 * @param sessionID Session ID.
	 * @return True if the stream contains a video stream, otherwise false.
	 * @throws IchInvalidSessionException Thrown when the session ID is an invalid value.
	 * @throws IchTransportException Thrown when there is a transport layer error.
	 * @throws IchStreamNotRunningException Thrown when the stream is not started.
	 *
	 */
	public static boolean containsVideoStream_Jni(int sessionID)
			throws IchInvalidSessionException,
				IchTransportException,
				IchStreamNotRunningException {

		boolean ret = false;
		String retStr = containsVideoStream(sessionID);
		
		try{
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		} catch(IchTransportException ex) {
			throw ex;
		} catch(IchInvalidSessionException ex) {
			throw ex;
		} catch(IchStreamNotRunningException ex) {
			throw ex;
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}

	//return bool
	/**
	 * Check whether the stream contains a audio stream.
	 * @param sessionID Session ID.
	 * @return True if the stream contains a audio stream, otherwise false.
	 * @throws IchInvalidSessionException Thrown when the session ID is an invalid value.
	 * @throws IchTransportException Thrown when there is a transport layer error.
	 * @throws IchStreamNotRunningException Thrown when the stream is not started.
	 *
	 */
	public static boolean containsAudioStream_Jni(int sessionID)
			throws IchInvalidSessionException,
			IchTransportException,
			IchStreamNotRunningException {

		boolean ret = false;
		String retStr = containsAudioStream(sessionID);
		
		try{
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		} catch(IchTransportException ex) {
			throw ex;
		} catch(IchInvalidSessionException ex) {
			throw ex;
		} catch(IchStreamNotRunningException ex) {
			throw ex;
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}

	//return struc ICatchAudioFormat
	/**
	 * Get audio format information
	 * @param sessionID Session ID.
	 * @return ICatchAudioFormat/null
	 * @throws IchInvalidSessionException Thrown when the session ID is an invalid value.
	 * @throws IchTransportException Thrown when there is a transport layer error.
	 * @throws IchStreamNotRunningException Thrown when the stream is not started.
	 *
	 */
	public static ICatchAudioFormat getAudioFormat_Jni(int sessionID)
				throws IchInvalidSessionException,
					   IchTransportException,
					   IchStreamNotRunningException{
		ICatchAudioFormat format = null;
		String formatStr = null;
		String formatRetStr = getAudioFormat(sessionID);
		
		try{
			formatStr = NativeValueExtractor.extractNativeStringValue(formatRetStr);
			// toPartialAudioFormat may yield null. Any undeclared exception also ends in a null
			// return, after the stack trace is printed.
			format = DataTypeUtil.toPartialAudioFormat(formatStr);
			if(format == null){
				format = null;
			}
		} catch(IchTransportException ex) {
			throw ex;
		} catch(IchInvalidSessionException ex) {
			throw ex;
		} catch(IchStreamNotRunningException ex) {
			throw ex;
		} catch(Exception ex){
			ex.printStackTrace();
			format = null;
		}
		
		return format;
	}

	/*
	 * Get video format information
	 * @param sessionID:
	 * @return struc ICatchVideoFormat/null
	 */
	public static ICatchVideoFormat getVideoFormat_Jni(int sessionID)
			throws IchInvalidSessionException,
			IchTransportException,
			IchStreamNotRunningException{
		ICatchVideoFormat format = null;

		String formatStr = null;
		// Both buffers are fixed at 255 bytes. The native side fills them, and the decoded size
		// says how many leading bytes are valid.
		byte[] csd0 = new byte[255];
		byte[] csd1 = new byte[255];
		String csd0RetStr = null;
		int csd0DataSize=0;
		String csd1RetStr = null;
		int csd1DataSize=0;

		String formatRetStr = getVideoFormat(sessionID);

		// All three native queries run before any decoding, so the csd calls happen even when the
		// format string later fails to decode.
		csd0RetStr = getVideoFormatCsdA(sessionID, csd0);				
		csd1RetStr = getVideoFormatCsdB(sessionID, csd1);
		
		try{
			formatStr = NativeValueExtractor.extractNativeStringValue(formatRetStr);

			format = DataTypeUtil.toPartialVideoFormat(formatStr);
			if(format == null){
				format = null;
			}else{
				// csd bytes are attached only when a format was built and the reported size is
				// positive. A size of zero or less leaves that field unset.
				csd0DataSize = NativeValueExtractor.extractNativeIntValue(csd0RetStr);
				if(csd0DataSize>0){
					format.setCsd_0(csd0, csd0DataSize);
				}

				csd1DataSize = NativeValueExtractor.extractNativeIntValue(csd1RetStr);
				if(csd1DataSize>0){
					format.setCsd_1(csd1, csd1DataSize);
				}
			}

		} catch(IchTransportException ex) {
			throw ex;
		} catch(IchInvalidSessionException ex) {
			throw ex;
		} catch(IchStreamNotRunningException ex) {
			throw ex;
		} catch(Exception ex){
			// Any failure while attaching csd data also discards the format already built, and
			// null is returned.
			ex.printStackTrace();
			format = null;
		}
		
		return format;
	}

	//return jason format string
	/**
	 * Get next video frame.
	 * @param sessionID The session ID.
	 * @param buffer Data buffer holding the video frame.
	 * @return  JsonStr describing the video frame
	 * @throws IchInvalidSessionException Thrown when the session ID is an invalid value.
	 * @throws IchTransportException Thrown when there is a transport layer error.
	 * @throws IchBufferTooSmallException Thrown when the buffer is too small to hold the current frame.</br>
	 * Using a large enough buffer size according to the max frame size of video stream prevents such exception.
	 * @throws IchTryAgainException Thrown when the video stream is started, however, the current frame is not ready.</br>
	 * This usually means there is no video data and current thread does not need to be blocked.</br>
	 * Handles this exception by sleeping a small amount of time.
	 * @throws IchStreamNotRunningException Thrown when the stream is not started.
	 * @throws IchVideoStreamClosedException Thrown when the video stream has stopped.
	 *
	 */
	public static String getNextVideoFrame_Jni(int sessionID, byte[] buffer)
			throws IchInvalidSessionException,
					IchTransportException,
					IchBufferTooSmallException,
					IchTryAgainException,
					IchStreamNotRunningException,
					IchVideoStreamClosedException{

		String ret = null;
		// The native call fills buffer, and the decoded string describes the frame placed in it.
		String retStr = getNextVideoFrame(sessionID, buffer);
		
		try{
			ret = NativeValueExtractor.extractNativeStringValue(retStr);
		} catch(IchTransportException ex) {
			throw ex;
		} catch (IchTryAgainException ex) {
			throw ex;
		} catch(IchInvalidSessionException ex) {
			throw ex;
		} catch (IchBufferTooSmallException ex) {
			throw ex;
		} catch(IchStreamNotRunningException ex) {
			throw ex;
		} catch (IchVideoStreamClosedException ex) {
			// Any exception other than the six declared ones is printed and null is returned.
			// Callers must handle that apart from the retry case.
			throw ex;
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}

	//return jason format string
	/**
	 * Get next Audio frame.
	 * @param sessionID The session ID.
	 * @param buffer Data buffer holding the audio frame.
	 * @return JsonStr describing the audio frame, or null on other errors.
	 * @throws IchInvalidSessionException Thrown when the session ID is an invalid value.
	 * @throws IchTransportException Thrown when there is a transport layer error.
	 * @throws IchBufferTooSmallException Thrown when the buffer is too small to hold the current frame.
	 * @throws IchTryAgainException Thrown when the video stream is started,
	 * however, the current frame is not ready. This usually means there is no
	 * video data and current thread does not need to be blocked.
	 * @throws IchStreamNotRunningException Thrown when the stream is not started.
	 * @throws IchAudioStreamClosedException Thrown when the audio stream has stopped.
	 *
	 */
	public static String getNextAudioFrame_Jni(int sessionID, byte[] buffer)
			throws IchInvalidSessionException,
					IchTransportException,
					IchBufferTooSmallException,
					IchTryAgainException,
					IchStreamNotRunningException,
					IchAudioStreamClosedException{
		
		String ret = null;
		// Audio follows the same contract as video: buffer is filled natively, the six declared
		// exceptions propagate, and anything else yields null.
		String retStr = getNextAudioFrame(sessionID, buffer);
		
		try{
			ret = NativeValueExtractor.extractNativeStringValue(retStr);
		} catch(IchTransportException ex) {
			throw ex;
		} catch (IchTryAgainException ex) {
			throw ex;
		} catch(IchInvalidSessionException ex) {
			throw ex;
		} catch (IchBufferTooSmallException ex) {
			throw ex;
		} catch(IchStreamNotRunningException ex) {
			throw ex;
		} catch (IchAudioStreamClosedException ex) {
			throw ex;
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}

	private native static String removeStreamProvider(int sessionID);

	private native static String containsVideoStream(int sessionID);

	private native static String containsAudioStream(int sessionID);

	private native static String getAudioFormat(int sessionID);

	private native static String getVideoFormat(int sessionID);
	
	private native static String getVideoFormatCsdA(int sessionID, byte[] csd0);
	
	private native static String getVideoFormatCsdB(int sessionID, byte[] csd1);
	
	private native static String getNextVideoFrame(int sessionID, byte[] buffer);
	
	private native static String getNextAudioFrame(int sessionID, byte[] buffer);
}
