package com.pelvevan.vpailib.render.gl;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws an equirectangular texture on the inside and outside of a sphere of radius 500, and an
 * optional logo over its poles. The projection mode is set by where RenderThread puts the camera:
 * inside the sphere (panorama), on its surface (little planet) or outside it (reverse fisheye).
 */
public class SphericalRenderer
{
    private static final String TAG = "Vpai_SphericalRenderer";
    static final float RADIUS = 500.0f;
    private static final int SLICES = 96;
    private static final int STACKS = 48;
    // The logo covers this many stacks at each pole (30 degrees).
    private static final int LOGO_STACKS = 8;
    // x, y, z, u, v
    static final int STRIDE = 5;

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "uniform sampler2D sTexture;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    // A SurfaceTexture frame has its first row at t = 1, so video flips t.
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vec2(vTexCoord.x, 1.0 - vTexCoord.y));\n" +
            "}\n";

    private final int textureTarget;
    private int mediaProgram;
    private int logoProgram;
    final FloatBuffer sphereVertices;
    private final ShortBuffer sphereIndices;
    private final FloatBuffer logoVertices;
    private final ShortBuffer logoIndices;
    private final int logoIndexCount;
    // projection * eyeView * view * rotation of the last drawMedia call; drawLogo reuses its parts.
    final float[] mvpMatrix = new float[16];
    private final float[] projectionEye = new float[16];
    private final float[] rotation = new float[16];
    private final float[] temp = new float[16];

    /**
     * @param mediaType 0 video (external OES texture), 1 photo (2D texture), -1 unknown (drawn as 2D)
     */
    public SphericalRenderer(Context context, int mediaType)
    {
        Log.d(TAG, "SphericalRenderer mediaType: " + mediaType);
        this.textureTarget = (mediaType == 0) ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        Matrix.setIdentityM(projectionEye, 0);
        Matrix.setIdentityM(rotation, 0);
        Matrix.setIdentityM(mvpMatrix, 0);

        // Sphere: (SLICES+1) x (STACKS+1) vertices; the seam column is doubled for the texture.
        float[] vertices = new float[(SLICES + 1) * (STACKS + 1) * STRIDE];
        int k = 0;
        for (int stack = 0; stack <= STACKS; stack++)
        {
            float v = (float)stack / STACKS;
            for (int slice = 0; slice <= SLICES; slice++)
            {
                float u = (float)slice / SLICES;
                float[] p = spherePoint(u, v);
                vertices[k++] = p[0];
                vertices[k++] = p[1];
                vertices[k++] = p[2];
                vertices[k++] = u;
                vertices[k++] = v;
            }
        }
        sphereVertices = toBuffer(vertices);
        sphereIndices = gridIndices(STACKS);

        // Logo caps: the same vertices as the sphere's first and last LOGO_STACKS stacks, with the
        // round (polar) logo image laid over each pole.
        float[] caps = new float[2 * (SLICES + 1) * (LOGO_STACKS + 1) * STRIDE];
        k = 0;
        for (int cap = 0; cap < 2; cap++)
        {
            for (int i = 0; i <= LOGO_STACKS; i++)
            {
                int stack = (cap == 0) ? i : STACKS - LOGO_STACKS + i;
                float v = (float)stack / STACKS;
                // distance from this cap's pole, 0..0.5 of the logo image
                float r = 0.5f * ((cap == 0) ? i : LOGO_STACKS - i) / LOGO_STACKS;
                for (int slice = 0; slice <= SLICES; slice++)
                {
                    float u = (float)slice / SLICES;
                    float[] p = spherePoint(u, v);
                    double a = 2 * Math.PI * u;
                    caps[k++] = p[0];
                    caps[k++] = p[1];
                    caps[k++] = p[2];
                    caps[k++] = (float)(0.5 + r * Math.cos(a));
                    caps[k++] = (float)(0.5 + r * Math.sin(a));
                }
            }
        }
        logoVertices = toBuffer(caps);
        logoIndices = gridIndices(LOGO_STACKS);
        logoIndexCount = SLICES * LOGO_STACKS * 6;

        mediaProgram = createProgram(VERTEX_SHADER, mediaType == 0 ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER_2D);
        logoProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);
    }

    /**
     * The point of the sphere that shows texture coordinate (u, v). With RenderThread's base
     * rotation (180 degrees about x, then 180 about y) the image's top row (v = 0) ends up up, and
     * u = 0.5 straight ahead of the initial camera.
     */
    static float[] spherePoint(float u, float v)
    {
        double theta = Math.PI * v;
        double phi = 2 * Math.PI * u;
        return new float[] {
                (float)(-RADIUS * Math.sin(theta) * Math.cos(phi)),
                (float)(-RADIUS * Math.cos(theta)),
                (float)(RADIUS * Math.sin(theta) * Math.sin(phi))};
    }

    /**
     * Draws the media for one eye. A texture id of -1 (nothing loaded yet) leaves the clear colour.
     */
    public void drawMedia(int texId, float[] view, float[] rotation, float[] eyeView, float[] projection)
    {
        Matrix.multiplyMM(projectionEye, 0, projection, 0, eyeView, 0);
        System.arraycopy(rotation, 0, this.rotation, 0, 16);
        computeMvp(view);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (texId < 0)
        {
            return;
        }
        // From outside the sphere (reverse fisheye) the far half must stay hidden behind the near one.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);
        draw(mediaProgram, textureTarget, texId, sphereVertices, sphereIndices, SLICES * STACKS * 6);
    }

    /**
     * Draws the logo over the poles with the matrices of the last drawMedia call.
     * @param logoType 0 top and bottom, 1 top, 2 bottom
     * @param logoTexId a GL_TEXTURE_2D, or -1 for no logo
     */
    public void drawLogo(boolean enabled, int logoType, int logoTexId, float[] view)
    {
        if (!enabled || logoTexId < 0)
        {
            return;
        }
        computeMvp(view);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        int capVertices = (SLICES + 1) * (LOGO_STACKS + 1);
        if (logoType == 0 || logoType == 1)
        {
            logoVertices.position(0);
            draw(logoProgram, GLES20.GL_TEXTURE_2D, logoTexId, logoVertices.slice(), logoIndices, logoIndexCount);
        }
        if (logoType == 0 || logoType == 2)
        {
            logoVertices.position(capVertices * STRIDE);
            draw(logoProgram, GLES20.GL_TEXTURE_2D, logoTexId, logoVertices.slice(), logoIndices, logoIndexCount);
        }
        logoVertices.position(0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void release()
    {
        if (mediaProgram != 0)
        {
            GLES20.glDeleteProgram(mediaProgram);
            mediaProgram = 0;
        }
        if (logoProgram != 0)
        {
            GLES20.glDeleteProgram(logoProgram);
            logoProgram = 0;
        }
    }

    private void computeMvp(float[] view)
    {
        Matrix.multiplyMM(temp, 0, view, 0, rotation, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionEye, 0, temp, 0);
    }

    private void draw(int program, int target, int texId, FloatBuffer vertices, ShortBuffer indices, int count)
    {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        vertices.position(0);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, STRIDE * 4, vertices);
        GLES20.glEnableVertexAttribArray(position);
        vertices.position(3);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, STRIDE * 4, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        indices.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, indices);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        vertices.position(0);
        GlUtil.checkGlError("draw");
    }

    private static ShortBuffer gridIndices(int stacks)
    {
        short[] idx = new short[SLICES * stacks * 6];
        int k = 0;
        for (int stack = 0; stack < stacks; stack++)
        {
            for (int slice = 0; slice < SLICES; slice++)
            {
                int a = stack * (SLICES + 1) + slice;
                int b = a + SLICES + 1;
                idx[k++] = (short)a;
                idx[k++] = (short)b;
                idx[k++] = (short)(a + 1);
                idx[k++] = (short)(a + 1);
                idx[k++] = (short)b;
                idx[k++] = (short)(b + 1);
            }
        }
        ShortBuffer buffer = ByteBuffer.allocateDirect(idx.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(idx).position(0);
        return buffer;
    }

    private static FloatBuffer toBuffer(float[] data)
    {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    private static int loadShader(int type, String source)
    {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0)
        {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    private static int createProgram(String vertexSource, String fragmentSource)
    {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE)
        {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link program: " + log);
        }
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }
}
