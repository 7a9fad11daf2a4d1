package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.DataTypeUtil;
import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.reliant.customer.exception.IchImageSizeNotSpecifiedException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchMuxerAlreadyStartedException;
import com.evsalor.reliant.customer.exception.IchMuxerNotStartedException;
import com.evsalor.reliant.customer.exception.IchMuxerStartFailedException;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchImageSize;

import java.util.List;

/**
 * Control stream.
 */
public class JStreamControl {

	static {
		// Loading the native library in the static initializer binds the private native methods
		// below before any wrapper can call them.
		NativeLibraryLoader.loadLibrary();
	}

	/*remove a StreamControl object
	 * @param sessionID:the sessionID
	 * @return true:this sessionID is been removed
	 */
	public static boolean removeStreamControl_Jni(int sessionID){
		// The native side reports its outcome as an encoded string. Every exception from decoding
		// it is printed and dropped, so false means either a false result or a decoding failure.
		boolean ret = false;
		String retStr = removeStreamControl(sessionID);

		try{
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Start movie record on the camera.</br>
	 * After this call, call addMovieRecordData() periodically to send data to the stream control module.
	 * @param sessionID The session ID.
	 * @param videoPath The path to save the video.
	 * @param needTranscode Whether transcoding is needed or not.
	 * @param usingMediaFramework Whether to use the media framework.
	 * @return True if start recording the movie successful, otherwise false.
	 * @throws IchInvalidSessionException Thrown when the session ID is an invalid value.
	 * @throws IchTransportException Thrown when there is a transport layer error.
	 * @throws IchStreamNotRunningException Thrown when the stream is not started.
	 * @throws IchMuxerAlreadyStartedException Thrown when the recording already started.
	 * @throws IchMuxerStartFailedException Thrown when failed to start recording.
	 *
	 */
	public static boolean startMovieRecord_Jni(int sessionID, String videoPath, boolean needTranscode, boolean usingMediaFramework)
							   throws IchInvalidSessionException, 
									  IchTransportException,
									  IchStreamNotRunningException,
									  IchMuxerAlreadyStartedException,
									  IchMuxerStartFailedException {
		boolean ret = false;
		// The native call returns an encoded result string rather than a value. Device errors
		// surface only when NativeValueExtractor decodes that string.
		String retStr = startMovieRecord(sessionID, videoPath, needTranscode, usingMediaFramework);
		
		try{
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		} catch(IchTransportException ex) {
			throw ex;
		} catch(IchInvalidSessionException ex) {
			throw ex;
		} catch(IchStreamNotRunningException ex) {
			throw ex;
		} catch(IchMuxerStartFailedException ex) {
			throw ex;
		} catch(IchMuxerAlreadyStartedException ex) {
			throw ex;
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Stop movie recording on the camera.
	 * @param sessionID The session ID.
	 * @return True if stop recording successful.
	 * @throws IchTransportException Thrown when there is a transport layer error.
	 * @throws IchStreamNotRunningException Thrown when the stream is not started.
	 * @throws IchMuxerNotStartedException Thrown when the stream control module is not started.
	 *
	 */
	public static boolean stopMovieRecord_Jni(int sessionID)
				throws IchTransportException, 
					   IchStreamNotRunningException,
					   IchMuxerNotStartedException {
		boolean ret = false;
		String retStr = stopMovieRecord(sessionID);
		
		try{
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		} catch(IchTransportException ex) {
			throw ex;
		} catch(IchStreamNotRunningException ex) {
			throw ex;
		} catch(IchMuxerNotStartedException ex) {
			throw ex;
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Add movie record data into stream control module.
	 * @param sessionID Session ID.
	 * @param data The details of data.
	 * @param length The size of data.
	 * @return True if add data successful.
	 * @throws IchTransportException Thrown when there is a transport layer error.
	 * @throws IchStreamNotRunningException Thrown when the stream is not started.
	 * @throws IchMuxerNotStartedException Thrown when the stream control module is not started.
	 *
	 */
	public static boolean addMovieRecordData_Jni(int sessionID, byte[] data, int length)
				throws IchTransportException, 
					   IchStreamNotRunningException,
					   IchMuxerNotStartedException {
		boolean ret = false;
		// length is passed through with data unchanged, and nothing here compares it with
		// data.length.
		String retStr = addMovieRecordData(sessionID, data, length);
		
		try{
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		} catch(IchTransportException ex) {
			throw ex;
		} catch(IchStreamNotRunningException ex) {
			throw ex;
		} catch(IchMuxerNotStartedException ex) {
			throw ex;
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Enable audio.
	 * @param sessionID Session ID.
	 * @return True if enable audio successful, otherwise false.
	 * @throws IchTransportException Thrown when there is a transport layer error.
	 * @throws IchInvalidSessionException Thrown when the session ID is an invalid value.
	 * @throws IchInvalidArgumentException Thrown when the stream is not started.
	 *
	 */
	public static boolean enableAudio_Jni(int sessionID)
				throws IchInvalidSessionException, 
					   IchTransportException,
					   IchInvalidArgumentException{
		boolean ret = false;
		String retStr = enableAudio(sessionID);
		
		try{
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		} catch(IchTransportException ex) {
			throw ex;
		} catch(IchInvalidSessionException ex) {
			throw ex;
		} catch(IchInvalidArgumentException ex) {
			throw ex;
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Disable audio.
	 * @param sessionID Session ID.
	 * @return True if disable audio successful, otherwise false.
	 * @throws IchTransportException Thrown when there is a transport layer error.
	 * @throws IchInvalidSessionException Thrown when the session ID is an invalid value.
	 * @throws IchInvalidArgumentException Thrown when the stream is not started.
	 *
	 */
	public static boolean disableAudio_Jni(int sessionID) 
					   throws IchInvalidSessionException, 
							  IchTransportException,
							  IchInvalidArgumentException {
		boolean ret=false;
		String retStr = disableAudio(sessionID);
		
		try{
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		} catch(IchTransportException ex) {
			throw ex;
		} catch(IchInvalidSessionException ex) {
			throw ex;
		} catch(IchInvalidArgumentException ex) {
			throw ex;
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Get image sizes supported by the stream.
	 * @param sessionID Session ID.
	 * @return Collection of supported image sizes.
	 * @throws IchInvalidSessionException Thrown when the session ID is an invalid value.
	 * @throws IchTransportException Thrown when there is a transport layer error.
	 * @throws IchStreamNotRunningException Thrown when the stream is not started.
	 * @throws IchNotSupportedException Thrown when the operation is not supported by the device.
	 *
	 */
	public static List<ICatchImageSize> getSupportedImageSizes_Jni(int sessionID) 
					throws IchInvalidSessionException, 
						   IchTransportException,
						   IchStreamNotRunningException,
						   IchNotSupportedException {
		String retStr = null;
		
		// Decoding takes two steps: the native result string becomes a plain string, then that
		// string becomes a list.
		retStr = getSupportedImageSizes(sessionID);
		
		String sizeString = null;
		List<ICatchImageSize> imageSizeList = null;
		try {
			// A failure in either step, other than the four declared exceptions, is dropped
			// without a stack trace. The method then returns null, not an empty list.
			sizeString = NativeValueExtractor.extractNativeStringValue(retStr);
			imageSizeList = DataTypeUtil.toImageSizes(sizeString);
		} catch (IchTransportException ex) {
			throw ex;
		} catch (IchInvalidSessionException ex) {
			throw ex;
		} catch (IchStreamNotRunningException ex) {
			throw ex;
		} catch (IchNotSupportedException ex) {
			throw ex;
		} catch(Exception ex){

		}
		return imageSizeList;
	}

	/**
	 * Set image size of the stream.
	 * @param sessionID Session ID.
	 * @param imagesize Image size.
	 * @return True if set image size successful, otherwise false.
	 * @throws IchInvalidSessionException Thrown when the session ID is an invalid value.
	 * @throws IchTransportException Thrown when there is a transport layer error.
	 * @throws IchStreamNotRunningException Thrown when the stream is not started.
	 * @throws IchInvalidArgumentException Thrown when an invalid argument is specified for the function call.</br>
	 * For example, using a preview size that is not supported by the prviewer.
	 * @throws IchNotSupportedException Thrown when the operation is not supported by the device.
	 *
	 */
	public static boolean setImageSize_Jni(int sessionID, ICatchImageSize imagesize) 
				throws IchInvalidSessionException, 
					   IchTransportException,
					   IchStreamNotRunningException,
					   IchInvalidArgumentException,
					   IchNotSupportedException {
		boolean ret = false;
		String retStr = null;
		
		// imagesize must be non-null, because its width and height are read outside the try block.
		retStr = setImageSize(sessionID, imagesize.getImageW(), imagesize.getImageH());

		try{
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		} catch (IchTransportException ex) {
			throw ex;
		} catch (IchInvalidSessionException ex) {
			throw ex;
		} catch (IchStreamNotRunningException ex) {
			throw ex;
		} catch (IchInvalidArgumentException ex) {
			throw ex;
		} catch (IchNotSupportedException ex) {
			throw ex;
		} catch(Exception ex){

		}
		
		return ret;
	}

	/**
	 * Snap image on the camera.
	 * @param sessionID Session ID.
	 * @throws IchInvalidSessionException Thrown when the session ID is an invalid value.
	 * @throws IchTransportException Thrown when there is a transport layer error.
	 * @throws IchStreamNotRunningException Thrown when the stream is not started.
	 * @throws IchImageSizeNotSpecifiedException Thrown when the image size has not been specified.
	 * @throws IchNotSupportedException Thrown when the operation is not supported by the device.
	 *
	 */
	public static boolean snapImage_Jni(int sessionID, ICatchFrameBuffer data, boolean writeOut, int timeout)
		        throws IchInvalidSessionException, 
		        	   IchTransportException,
		        	   IchStreamNotRunningException,
		        	   IchImageSizeNotSpecifiedException,
		        	   IchNotSupportedException {
		boolean ret = false;
		String retStr = null;
		int dataSize=0;
		
		// data must be non-null, since getBuffer() is called before the try block. The native call
		// fills that buffer, and the decoded int is its size.
		retStr = snapImage(sessionID, data.getBuffer(), writeOut, timeout);
		
		try{
			dataSize = NativeValueExtractor.extractNativeIntValue(retStr);
			// A size of zero or less leaves the frame size untouched and returns false without
			// throwing.
			if(dataSize > 0){
				data.setFrameSize(dataSize);
				ret = true;
			}
		} catch (IchTransportException ex) {
			throw ex;
		} catch (IchInvalidSessionException ex) {
			throw ex;
		} catch (IchStreamNotRunningException ex) {
			throw ex;
		} catch (IchImageSizeNotSpecifiedException ex) {
			throw ex;
		} catch (IchNotSupportedException ex) {
			throw ex;
		} catch(Exception ex){

		}
		
		return ret;
	}
	
	/**
	 * Every native method returns an encoded result string, which the public wrappers decode
	 * through NativeValueExtractor.
	 */
	private native static String removeStreamControl(int sessionID);

	private native static String startMovieRecord(int sessionID, String videoPath, boolean needTranscode, boolean usingMediaFramework);

	private native static String stopMovieRecord(int sessionID);

	private native static String addMovieRecordData(int sessionID, byte[] data, int length);

	private native static String enableAudio(int sessionID);

	private native static String disableAudio(int sessionID);

	private native static String getSupportedImageSizes(int sessionID);

	private native static String setImageSize(int sessionID, int width, int height);

	private native static String snapImage(int sessionID, byte[] data, boolean writeOut, int timeout);

}
