/*
 * Defines panorama type constants 1 to 3 for the sphere variants.
 */
package com.evsalor.pancam.customer.type;

public class ICatchGLPanoramaType {

	static public final int ICH_GL_PANORAMA_TYPE_SPHERE =  1;
	static public final int ICH_GL_PANORAMA_TYPE_SPHERE_VR =  2;
	static public final int ICH_GL_PANORAMA_TYPE_SPHERE_SEMI = 3;

}
