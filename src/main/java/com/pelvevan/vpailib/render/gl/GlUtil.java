package com.pelvevan.vpailib.render.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

/**
 * Texture and error helpers for the render thread's GLES 2 context.
 */
public class GlUtil
{
    private static final String TAG = "Vpai_GlUtil";

    /**
     * Generates a GL_TEXTURE_2D and leaves it bound, ready for GLUtils.texImage2D.
     */
    public static int createTexture2D()
    {
        return createTexture(GLES20.GL_TEXTURE_2D);
    }

    /**
     * Generates a GL_TEXTURE_EXTERNAL_OES for a SurfaceTexture fed by a video decoder.
     */
    public static int createExternalTexture()
    {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    private static int createTexture(int target)
    {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        checkGlError("glGenTextures");
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");
        return textures[0];
    }

    /**
     * Throws when the last GL call left an error.
     */
    public static void checkGlError(String op)
    {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR)
        {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }
}
