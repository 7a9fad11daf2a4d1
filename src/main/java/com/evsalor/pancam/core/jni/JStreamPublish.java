package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.pancam.customer.type.ICatchGLCredential;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchStreamPublishException;

/**
 * Publish stream.
 */
public class JStreamPublish {
	
	/**
	 * This class has no static loader block. The native library must already be loaded by another
	 * wrapper before any method here runs.
	 */
	public static boolean removeStreamPublish_Jni(int sessionID){
		boolean ret = false;
		
		String retStr = removeStreamPublish(sessionID);
		
		try{
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * start publishing stream
	 * @param sessionID Session ID.
	 * @param rtmpURL The RTMP URL to publish to.
	 * @return True if publish stream successful, otherwise false.
	 * @throws IchStreamNotRunningException Thrown when the streaming is not running.
	 * @throws IchStreamNotSupportException Thrown when cannot support publish stream.
	 * @throws IchStreamPublishException Thrown when failed to publish the stream.
	 */
	public static boolean startPublishStreaming_Jni(int sessionID, String rtmpURL)
			throws IchStreamNotRunningException, IchStreamNotSupportException, IchStreamPublishException {		
		boolean ret = false;
		
		String retStr = startPublishStreaming(sessionID, rtmpURL);
		
		try{
			// Only the three declared publish exceptions propagate. Any other decoding failure
			// returns false.
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		} catch (IchStreamNotRunningException ex) {
			throw ex;
		} catch (IchStreamNotSupportException ex) {
			throw ex;
		} catch (IchStreamPublishException ex) {
			throw ex;
		} catch(Exception ex){
			ex.printStackTrace();
		}		
		return ret;
	}
	
	/**
	 * stop publishing stream
	 * @param sessionID Session ID.
	 * @return True if stop to publish stream successful, otherwise false.
	 * @throws IchStreamNotRunningException Thrown when the streaming is not running.
	 * @throws IchStreamPublishException Thrown when failed to stop the stream publishing.
	 * @throws IchInvalidArgumentException Thrown when the publishing stream is not existed.
	 */
	public static boolean stopPublishStreaming_Jni(int sessionID)
			throws IchStreamNotRunningException, IchStreamPublishException, IchInvalidArgumentException {
		boolean ret = false;
		
		String retStr = stopPublishStreaming(sessionID);
		
		try{
			// IchInvalidArgumentException signals that no publishing stream exists for this
			// session. Other undeclared failures return false.
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		} catch (IchInvalidArgumentException ex) {
			throw ex;
		} catch (IchStreamNotRunningException ex) {
			throw ex;
		} catch (IchStreamPublishException ex) {
			throw ex;
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * check the publish support
	 * @param sessionID Session ID.
	 * @return True if the stream supports publishing, otherwise false.
	 * @throws IchStreamNotRunningException Thrown when the streaming is not running.
	 * @throws IchStreamNotSupportException Thrown when the stream does not support publishing.
	 */
	public static boolean isStreamSupportPublish_Jni(int sessionID)
			throws IchStreamNotRunningException, IchStreamNotSupportException {
		boolean ret = false;
		String retStr = isStreamSupportPublish(sessionID);
		
		try{
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		} catch (IchStreamNotRunningException ex) {
			throw ex;
		} catch (IchStreamNotSupportException ex) {
			throw ex;
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}

	public static String createChannel_Jni(int sessionID, ICatchGLCredential credential, String resolution,
			String broadCastTitle, boolean vrProjection){
		String retStr = null;

		// If decoding throws, the empty string set here is returned in place of a channel result.
		String ret = "";
		
		// credential must be non-null, since it is handed to native code as its toString() form.
		retStr = createChannel(sessionID, credential.toString(), resolution, broadCastTitle, vrProjection);
		
		try{
			ret = NativeValueExtractor.extractNativeStringValue(retStr);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return ret;
		
	}
	
	public static void deleteChannel_Jni(int sessionID){
		try{
			// The native result string is discarded. Only exceptions are caught and printed, so a
			// failed delete is not reported.
			deleteChannel(sessionID);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	public static String startLive_Jni (int sessionID){

		String retStr = null;
		
		
		// If decoding throws, the caller receives this empty string.
		String ret = "";
		
		retStr = startLive(sessionID);
		
		try{
			ret = NativeValueExtractor.extractNativeStringValue(retStr);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	public static void stopLive_Jni (int sessionID){
		
		
		try{
			// As with deleteChannel, the native result is ignored, and nothing tells the caller
			// whether stopping succeeded.
			stopLive(sessionID);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return ;
	}
	
	private native static String removeStreamPublish(int sessionID);
	
	private native static String startPublishStreaming(int sessionID, String rtmpURL);
	
	private native static String stopPublishStreaming(int sessionID);
	
	private native static String isStreamSupportPublish(int sessionID);
	
	private native static String createChannel(int sessionID, String credential, String resolution,
			String broadCastTitle, boolean vrProjection);
	
	private native static String deleteChannel(int sessionID);
	
	private native static String startLive(int sessionID);
	
	private native static String stopLive(int sessionID);

}
