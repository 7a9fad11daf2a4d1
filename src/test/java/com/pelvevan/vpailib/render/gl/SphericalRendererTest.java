package com.pelvevan.vpailib.render.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The camera set-ups RenderThread uses per projection mode (distance 500 x zoom, pitch, fov,
 * Z 1-2000) against the renderer's sphere: what lands in the middle of the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SphericalRendererTest
{
    /** Returns {u, v, all vertices within the depth range ? 1 : 0} of the visible vertex nearest the screen centre. */
    private float[] centre(float zoom, float pitch, float fov)
    {
        SphericalRenderer renderer = new SphericalRenderer(RuntimeEnvironment.getApplication(), 1);
        float[] eye = new float[16], rotation = new float[16], projection = new float[16], view = new float[16];
        Matrix.setLookAtM(eye, 0, 500f * zoom, 0f, 0f, 0f, 0f, 0f, 0f, 1f, 0f);
        Matrix.setIdentityM(rotation, 0);
        Matrix.rotateM(rotation, 0, 180f, 1, 0, 0);
        Matrix.rotateM(rotation, 0, pitch, 0, 0, -1);
        Matrix.rotateM(rotation, 0, 180f, 0, 1, 0);
        Matrix.perspectiveM(projection, 0, fov, 16f / 9f, 1f, 2000f);
        Matrix.setIdentityM(view, 0);
        renderer.drawMedia(1, view, rotation, eye, projection);

        float[] p = new float[4], c = new float[4];
        float best = Float.MAX_VALUE, bestDepth = Float.MAX_VALUE;
        float[] result = {-1, -1, 1};
        for (int i = 0; i < renderer.sphereVertices.capacity(); i += SphericalRenderer.STRIDE)
        {
            renderer.sphereVertices.position(i);
            renderer.sphereVertices.get(p, 0, 3);
            p[3] = 1;
            Matrix.multiplyMV(c, 0, renderer.mvpMatrix, 0, p, 0);
            boolean inDepth = c[3] > 0 && Math.abs(c[2]) <= c[3];
            if (!inDepth)
            {
                result[2] = 0;
                continue;
            }
            float d = (c[0] * c[0] + c[1] * c[1]) / (c[3] * c[3]);
            float depth = c[2] / c[3];
            if (d < best - 1e-4f || (d < best + 1e-4f && depth < bestDepth))
            {
                best = d;
                bestDepth = depth;
                result[0] = renderer.sphereVertices.get(i + 3);
                result[1] = renderer.sphereVertices.get(i + 4);
            }
        }
        return result;
    }

    @Test
    public void eachProjectionModeShowsItsPartOfTheSphere()
    {
        // Panorama: from inside, the middle of the image straight ahead.
        float[] panorama = centre(0.5f, 0f, 70f);
        assertEquals(0.5f, panorama[0], 0.02f);
        assertEquals(0.5f, panorama[1], 0.03f);
        // Little planet: from the surface, pitched 85 degrees, a pole fills the middle.
        float[] planet = centre(1.0f, 85f, 120f);
        assertTrue("pole expected, v=" + planet[1], Math.min(planet[1], 1 - planet[1]) < 0.1f);
        // Reverse fisheye: from outside, the whole ball lies within the depth range, near side in front.
        float[] fisheye = centre(2.0f, 0f, 60f);
        assertEquals(1f, fisheye[2], 0f);
        assertEquals(0.5f, fisheye[1], 0.03f);
        assertEquals(0f, Math.min(fisheye[0], 1 - fisheye[0]), 0.02f);
    }
}
