/*
 * Wraps a native panorama GL instance identified by an integer ID, forwarding each call to a
 * JPancamGL static method keyed by that ID. A deprecated flag, set from outside, makes every
 * interface method throw IchDeprecatedException before native code is reached. The same flag is
 * pushed down to the lazily created transform object. The transform is fetched from native code
 * once and then cached, so repeat calls return the same ICatchPancamGLTransform. Native resources
 * are removed by releaseResource, which finalize also calls.
 */
package com.evsalor.pancam.core.feature.gles;

import com.evsalor.pancam.core.jni.JPancamGL;
import com.evsalor.pancam.core.jni.JPancamGLTransform;
import com.evsalor.pancam.customer.exception.IchGLAlreadyInitedException;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLNotInitedException;
import com.evsalor.pancam.customer.exception.IchGLPanoramaTypeNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLSurfaceAlreadySetException;
import com.evsalor.pancam.customer.exception.IchGLSurfaceNotSetException;
import com.evsalor.pancam.customer.gl.ICatchIPancamGL;
import com.evsalor.pancam.customer.gl.ICatchIPancamGLTransform;
import com.evsalor.pancam.customer.gl.surface.ICatchISurfaceContext;
import com.evsalor.reliant.customer.exception.IchDeprecatedException;

public class ICatchPancamGL implements ICatchIPancamGL{
	
	/**
	 * Native handle used in every JNI call this class makes.
	 */
	private int pancamGLID;
	/**
	 * Cached transform, null until a getPancamGLTransform call receives a non-negative ID from
	 * native code.
	 */
	private ICatchPancamGLTransform pancamGLTransform;
	/**
	 * Once true, every interface method throws instead of calling native code.
	 */
	private boolean deprecated = false;
	
	public ICatchPancamGL(int pancamGLID){
		this.pancamGLID = pancamGLID;
	}
	
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Runs after the superclass finalizer even if that threw, because the throwable is only
		// printed.
		releaseResource();
	}
	
	public void releaseResource() {
		// Both the GL instance and the transform entry are removed using pancamGLID as the key.
		JPancamGL.removeGL_Jni(pancamGLID);
		JPancamGLTransform.removeGLTransform_Jni(pancamGLID);
	}

	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
		// Propagates the flag so that a transform handed out earlier is rejected along with this
		// instance; when no transform is cached there is nothing to update.
		if(pancamGLTransform != null){
			pancamGLTransform.setDeprecated(deprecated);
		}
	}

	@Override
	public ICatchIPancamGLTransform getPancamGLTransform() throws IchDeprecatedException {
		if(deprecated == true){
			throw new IchDeprecatedException("The deprecated instance, please get new one.");
		}
		
		int glTransformID = -1;
		// Cache hit, so every later call gets the same transform object.
		if(pancamGLTransform != null){
			return pancamGLTransform;
		}else{
			try {
				glTransformID = JPancamGL.getPancamGLTransport_Jni(pancamGLID);
				// A negative ID counts as failure and is not cached, so the next call asks native
				// code again.
				if(glTransformID >= 0){
					pancamGLTransform = new ICatchPancamGLTransform(glTransformID);
					return pancamGLTransform;
				}else{
					return null;
				}
			} catch (IchGLAlreadyInitedException e) {
				e.printStackTrace();
			} catch (IchGLPanoramaTypeNotSupportedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	@Override
	public boolean init(int panoramaType) throws IchDeprecatedException, IchGLAlreadyInitedException,
			IchGLPanoramaTypeNotSupportedException {
		if(deprecated == true){
			throw new IchDeprecatedException("The deprecated instance, please get new one.");
		}
		
		return JPancamGL.init_Jni(pancamGLID, panoramaType);
	}

	@Override
	public boolean release() throws IchDeprecatedException, IchGLNotInitedException {
		if(deprecated == true){
			throw new IchDeprecatedException("The deprecated instance, please get new one.");
		}
		
		return JPancamGL.release_Jni(pancamGLID);
	}

	@Override
	public boolean setSurface(int surfaceType, ICatchISurfaceContext surfaceContext) throws IchDeprecatedException,
			IchGLNotInitedException, IchGLSurfaceAlreadySetException {
		if(deprecated == true){
			throw new IchDeprecatedException("The deprecated instance, please get new one.");
		}
		
		// surfaceContext must be non-null, because its surface ID is read here.
		return JPancamGL.setSurface_Jni(pancamGLID, surfaceType, surfaceContext.getSurfaceID());
	}

	@Override
	public boolean removeSurface(int surfaceType, ICatchISurfaceContext surfaceContext) throws IchDeprecatedException,
			IchGLNotInitedException, IchGLSurfaceNotSetException {
		if(deprecated == true){
			throw new IchDeprecatedException("The deprecated instance, please get new one.");
		}
		
		return JPancamGL.removeSurface_Jni(pancamGLID, surfaceType, surfaceContext.getSurfaceID());
	}

	@Override
	public boolean setFormat(int format) throws IchGLNotInitedException, IchGLFormatNotSupportedException, IchDeprecatedException {
		if(deprecated == true){
			throw new IchDeprecatedException("The deprecated instance, please get new one.");
		}
		int formatTmp = format;
		// the public surface-texture format maps to a different native format value
		if(format == 130){
			formatTmp = 149;
		}
		
		return JPancamGL.setFormat_Jni(pancamGLID, formatTmp);
	}

	@Override
	public boolean clearFormat() throws IchDeprecatedException, IchGLNotInitedException {
		if(deprecated == true){
			throw new IchDeprecatedException("The deprecated instance, please get new one.");
		}
		
		return JPancamGL.clearFormat_Jni(pancamGLID);
	}

}
