/*
 * Wraps a native GL transform handle and forwards view resets, distance, scale and rotation
 * changes to JPancamGLTransform. The constructor and setDeprecated are protected, and
 * ICatchPancamGL creates instances and sets their flag. Once that flag is set, every operation
 * throws IchDeprecatedException. The native transform entry is removed when the object is
 * finalized.
 */
package com.evsalor.pancam.core.feature.gles;

import com.evsalor.pancam.core.jni.JPancamGLTransform;
import com.evsalor.pancam.customer.gl.ICatchIPancamGLTransform;
import com.evsalor.pancam.customer.type.ICatchGLPoint;
import com.evsalor.reliant.customer.exception.IchDeprecatedException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;

public class ICatchPancamGLTransform implements ICatchIPancamGLTransform{
	private int glTransformID;
	/**
	 * Defaults to false and is written only through setDeprecated.
	 */
	private boolean deprecated;

	protected ICatchPancamGLTransform(int glTransformID){
		this.glTransformID = glTransformID;
	}
	
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Removes the native entry keyed by the transform's own ID, after the superclass finalizer
		// runs, even if that finalizer threw.
		JPancamGLTransform.removeGLTransform_Jni(glTransformID);
	}

	protected void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}

	@Override
	public boolean reset() throws IchDeprecatedException {
		if(deprecated == true){
			throw new IchDeprecatedException("The deprecated instance, please get new one.");
		}
		
		return JPancamGLTransform.reset_Jni(glTransformID);
	}

	@Override
	public boolean locate(float distance) throws IchDeprecatedException, IchInvalidArgumentException {
		if(deprecated == true){
			throw new IchDeprecatedException("The deprecated instance, please get new one.");
		}
		
		return JPancamGLTransform.locate_Jni(glTransformID, distance);
	}

	@Override
	public boolean scale(float factor, float velocity) throws IchDeprecatedException, IchInvalidArgumentException {
		if(deprecated == true){
			throw new IchDeprecatedException("The deprecated instance, please get new one.");
		}
		
		return JPancamGLTransform.scale_Jni(glTransformID, factor, velocity);
	}

	@Override
	public boolean rotate(int degree, float velocityX, float velocityY, float velocityZ, long timestamp) throws IchDeprecatedException, IchInvalidArgumentException {
		if(deprecated == true){
			throw new IchDeprecatedException("The deprecated instance, please get new one.");
		}

		boolean ret = false;
		// Only degree values 0 to 3 pass. Every case makes the same native call with the arguments
		// unchanged, so degree 2 forwards 2, while 4 or -1 throws IchInvalidArgumentException
		// before native code runs.
		switch(degree){
		case 0:
			ret = JPancamGLTransform.rotate_Jni(glTransformID, degree, velocityX, velocityY, velocityZ, timestamp);
			break;
		case 1:
			ret = JPancamGLTransform.rotate_Jni(glTransformID, degree, velocityX, velocityY, velocityZ, timestamp);
			break;
		case 2:
			ret = JPancamGLTransform.rotate_Jni(glTransformID, degree, velocityX, velocityY, velocityZ, timestamp);
			break;
		case 3:
			ret = JPancamGLTransform.rotate_Jni(glTransformID, degree, velocityX, velocityY, velocityZ, timestamp);
			break;
		default:
			throw new IchInvalidArgumentException("The rotation not supported now, the degree should matches landscape or portrait.");
		}
		return ret;

	}

	@Override
	public boolean rotate(ICatchGLPoint start, ICatchGLPoint end) throws IchDeprecatedException, IchInvalidArgumentException {
		if(deprecated == true){
			throw new IchDeprecatedException("The deprecated instance, please get new one.");
		}
		// Passes start's x and y, then end's x and y; both points must be non-null, because their
		// coordinates are read here.
		return JPancamGLTransform.rotate_Jni(glTransformID, start.getX(), start.getY(), end.getX(), end.getY());
	}

}
