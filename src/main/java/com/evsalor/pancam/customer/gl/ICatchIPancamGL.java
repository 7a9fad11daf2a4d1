package com.evsalor.pancam.customer.gl;

import com.evsalor.pancam.customer.exception.IchGLAlreadyInitedException;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLNotInitedException;
import com.evsalor.pancam.customer.exception.IchGLPanoramaTypeNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLSurfaceAlreadySetException;
import com.evsalor.pancam.customer.exception.IchGLSurfaceNotSetException;
import com.evsalor.pancam.customer.gl.surface.ICatchISurfaceContext;
import com.evsalor.reliant.customer.exception.IchDeprecatedException;

/**
 * The pancam component which inherits from this class will have the
 * capacity to handle multi view port.
 */
public interface ICatchIPancamGL {
	/**
	 * Set format to pancam gl
	 * @param format
	 * @throws IchGLNotInitedException
	 */
    boolean setFormat(int format)throws IchGLFormatNotSupportedException, IchGLNotInitedException, IchDeprecatedException;

	/**
	 * Clear format from pancam gl
	 * @throws IchGLNotInitedException
	 */
	boolean clearFormat() throws IchGLNotInitedException, IchDeprecatedException;

	/**
	 * Initialize pancam gl
	 * @param panoramaType Panorama type. See IchGLPanoramaType or
	 *                     IchPanoramaType
	 * @throws IchGLAlreadyInitedException
	 * @throws IchGLPanoramaTypeNotSupportedException
	 */
	boolean init(int panoramaType) throws IchGLPanoramaTypeNotSupportedException, IchGLAlreadyInitedException, IchDeprecatedException;

	/**
	 * Release pancam gl
	 * @throws IchGLNotInitedException
	 */
	boolean release() throws IchGLNotInitedException, IchDeprecatedException;

    /**
     * Append a gl surface into pancam gl
     * @param surfaceType surface type
     * @param surfaceContext  surface context
     * @throws IchGLNotInitedException
     * @throws IchGLSurfaceAlreadySetException
     */
	boolean setSurface(int surfaceType, ICatchISurfaceContext surfaceContext)
            throws IchGLNotInitedException, IchGLSurfaceAlreadySetException, IchDeprecatedException;

	/**
	 * Remove a gl surface from pancam gl
	 * @param surfaceType surface type
	 * @param surfaceContext surface context
	 * @throws IchGLNotInitedException
	 * @throws IchGLSurfaceNotSetException
	 */
	boolean removeSurface(int surfaceType, ICatchISurfaceContext surfaceContext)
			throws IchGLNotInitedException, IchGLSurfaceNotSetException, IchDeprecatedException;

	/**
	 * Get the transform of Pancam GL View
	 */
	ICatchIPancamGLTransform getPancamGLTransform() throws IchDeprecatedException;
}
