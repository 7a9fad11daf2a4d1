/*
 * Defines four surface type constants numbered 1 to 4, two of them VR sphere variants.
 */
package com.evsalor.pancam.customer.type;

public class ICatchGLSurfaceType {

    static public final int ICH_GL_SURFACE_TYPE_SPHERE =  1;
    static public final int ICH_GL_SURFACE_TYPE_SPHERE_VR1 =  2;
    static public final int ICH_GL_SURFACE_TYPE_SPHERE_VR2 =  3;
    static public final int ICH_GL_SURFACE_TYPE_SPHERE_SEMI = 4;

}
