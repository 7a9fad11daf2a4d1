/*
 * Runs a dedicated looper thread that owns an EGL context and draws 360-degree media onto a
 * TextureView's surface, either as one viewport or as two eye viewports side by side. Touch, pinch
 * and rotation-vector callbacks arrive on other threads and become numbered messages. The handler
 * created in start dispatches these messages to private methods that change the shared view state:
 * yaw, pitch, zoom, fov and gyro angles. A Choreographer frame callback posts a draw message every
 * vsync, and drawFrame rebuilds the camera, rotation and projection only when a new frame or a
 * redraw request is pending.
 */
package com.pelvevan.vpailib.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Choreographer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.pelvevan.vpailib.render.gl.EglContext;
import com.pelvevan.vpailib.render.gl.GlUtil;
import com.pelvevan.vpailib.render.gl.SphericalRenderer;
import com.pelvevan.vpailib.vpaiinterface.IGestureListener;
import com.pelvevan.vpailib.vpaiinterface.IOnPrepareMediaCallback;
import com.pelvevan.vpailib.vpaiinterface.SphericalMediaPlayer;

/**
 * Messages can only be sent after start, because handler is null until then and sendMessage and
 * postEmptyMessage return false instead of queuing.
 */
public class RenderThread extends HandlerThread
{
    private static final String TAG = "Vpai_RenderThread";
    /**
     * Near and far clip planes for every perspective matrix. The camera orbits at most 500*3.0 =
     * 1500 units from the origin in reverse-fish mode, which is inside the 2000 far plane.
     */
    private static final float Z_NEAR = 1.0f;
    private static final float Z_FAR = 2000.0f;
    // animation duration in milliseconds
    private static final float ANIMATION_DURATION = 800.0f;

    // field of view
    private float fov;
    // view rotation angles in degrees
    private float pitchAngle;
    /**
     * User yaw and pitch in degrees, changed by drags, flings and animations. They feed
     * rotationMatrix, not the camera position.
     */
    private float yawAngle;
    private float tiltOffset;
    private boolean gyroRecentered; // turning on the gyro sensor doesn't move the image.
    // Track the start time for animation.
    private long animStartTime;
    /**
     * Eases the 0..1 time fraction of mode and gyro animations, so motion is slow at both ends.
     */
    private Interpolator interpolator;
    /**
     * A value of 1 makes onScroll, onFling and onScale ignore input. The value starts at 3.
     */
    private int displayMode;
    private boolean animating;
    /**
     * Set only when the gyro stops, so that updateAnimation also eases gyroPitch toward zero.
     */
    private boolean animatingGyro;
    // Start position of animation
    private float startFov;
    private float startGyroPitch;
    private float startPitch;
    private float startZoom;
    private float startYaw;
    // End position of animation
    private float targetFov;
    private float targetGyroPitch;
    private float targetPitch;
    private float targetZoom;
    private float targetYaw;
    /**
     * Clamp range for zoomFactor in applyZoom, reset for each projection mode in setProjectMode.
     */
    private float maxZoom;
    private float minZoom;
    // default maximum zoom
    private final float defaultZoom =1.5f;
    // rotation angle
    private float viewYaw =0.0f;
    /**
     * viewYaw and viewPitch place the camera on its orbit. In dual view, viewYaw is -1.5 for the
     * left eye and rightEyeYaw, 1.5, is the right eye's angle, so the eyes sit 3 degrees apart.
     */
    private float viewPitch =0.0f;
    /**
     * Converts the radian gyro angles into degrees before they are mixed with yaw and pitch.
     */
    private final float radToDeg = (float)(180/Math.PI);
    private float rightEyeYaw =defaultZoom;
    /**
     * 0 is normal, 1 is little planet and 2 is reverse fish, matching the branches in
     * setProjectMode and computeFov; cycleProjectMode steps through them.
     */
    private int projectMode;
    private boolean dualView;
    /**
     * Either 1 or 2. It divides the view width for the aspect ratio and for the per-eye viewports.
     */
    private int eyeCount;
    private int mediaType;
    private Context context;
    /**
     * -1 means no texture. Otherwise it is either a 2D texture from a bitmap or an external
     * texture fed by the video SurfaceTexture.
     */
    private int mediaTextureId;
    private int logoTextureId;
    private boolean logoEnabled;
    private int logoType;
    // rotation matrix
    private float[] rotationMatrix;
    /**
     * Column-major 4x4 matrices as used by android.opengl.Matrix, refilled in place every frame
     * instead of reallocated.
     */
    private float[] viewMatrix;
    private float[] cameraPosition;
    private float[] leftEyeViewMatrix;
    private float[] rightEyeViewMatrix;
    private float[] projectionMatrix;
    // zoom factor
    private float zoomFactor;
    // Animation when user release their finger from the screen with some velocity.
    private boolean flingDone;
    private float flingStartYaw;
    private float flingStartPitch;
    private long flingStartTime;
    private float flingSpeed; // in pixel per second
    private float flingDecel;
    private float flingDirX; // it's a normalized vector or scale vector.
    private float flingDirY;
    /**
     * Milliseconds until the decelerating speed reaches zero.
     */
    private float flingDuration; // how long to fling
    private float aspectRatio;
    /**
     * Held true for one second after a resize, so drawFrame keeps redrawing while the view
     * settles.
     */
    private boolean resizeSettling;
    /**
     * Requests a draw even when no new video frame has arrived. drawFrame clears it only after
     * animation, fling and resize settling have all finished.
     */
    private boolean redrawNeeded;
    private float zoomScale;
    private IOnPrepareMediaCallback prepareMediaCallback;
    private IGestureListener gestureListener;
    /**
     * Bound to the looper of the thread that constructed this object and used to report
     * project-mode changes to gestureListener on that thread.
     */
    private Handler mainHandler;
    private boolean gyroEnabled = false;
    private TextureView textureView;
    private EglContext eglContext;
    private SurfaceTexture surfaceTexture;
    /**
     * Set by message 3 when new image or video content arrives, and cleared after that content is
     * drawn or by message 21.
     */
    private boolean frameAvailable;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private SphericalRenderer renderer;
    private Handler handler;
    private boolean textureDestroyed = false;
    /**
     * Static, so every RenderThread shares the last value set. It selects the sensor axis
     * remapping in gyroListener.
     */
    private static int rotationMode;
    private boolean scaling;

    /**
     * Posted to the render thread's Choreographer, and each vsync it queues a draw message.
     */
    public Choreographer.FrameCallback frameCallback;

    /**
     * Must run on a thread with a Looper, because mainHandler is built from the current thread's
     * looper. The object starts in normal projection with a single eye, zoom 0.5 and fov 100.
     */
    public RenderThread(String name, TextureView textureView)
    {
        super(name);
        this.projectMode =0;
        this.dualView = false;
        this.eyeCount =1;
        displayMode = 3;
        interpolator = new AccelerateDecelerateInterpolator();
        animating = false;
        animatingGyro = false;
        this.maxZoom = this.defaultZoom;
        this.minZoom =0.1f;
        this.fov =100.0f;
        this.frameCallback = new VsyncCallback();
        this.mediaTextureId = -1;
        this.logoTextureId = -1;
        this.logoEnabled = true;
        this.logoType = 2;

        this.viewMatrix = new float[16];
        this.rotationMatrix = new float[16];
        this.leftEyeViewMatrix = new float[16];
        this.rightEyeViewMatrix = new float[16];
        this.projectionMatrix = new float[16];
        this.cameraPosition = new float[3];
        this.zoomFactor =0.5f;
        flingDone = true;
        resizeSettling = false;
        zoomScale = 1.0f;

        gyroEnabled = false;
        textureDestroyed = false;
        mediaType = -1;
        mainHandler = new Handler();
        context = textureView.getContext();
        this.textureView = textureView;
        // pixels per inch times gravity in inches/s^2
        this.flingDecel = context.getResources().getDisplayMetrics().density * 160.0f * 386.0878f * 0.15f;
        this.eglContext = new EglContext();
        gestureDetector = new GestureDetector(context, gestureListenerAdapter);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    public GestureDetector getGestureDetector()
    {
        return gestureDetector;
    }

    public ScaleGestureDetector getScaleDetector()
    {
        return scaleDetector;
    }

    public SensorEventListener getGyroListener()
    {
        return gyroListener;
    }

    public void setPrepareMediaCallback(IOnPrepareMediaCallback callback)
    {
        this.prepareMediaCallback = callback;
    }

    public void setRotationMode(int mode)
    {
        rotationMode =mode;
    }

    public void setGestureListener(IGestureListener listener) { this.gestureListener = listener; }

    public void setDisplayMode(int mode) { this.displayMode = mode; }

    public void setTextureDestroyed(boolean value) { this.textureDestroyed = value; }

    public int getMediaType() { return mediaType; }

    public void setMediaType(int mediaType) { this.mediaType = mediaType; }

    public boolean sendMessage(Message message)
    {
        return handler == null ? false : handler.sendMessage(message);
    }

    public boolean postEmptyMessage(int what)
    {
        return handler == null ? false : handler.sendEmptyMessage(what);
    }

    @Override
    public synchronized void start()
    {
        super.start();
        // getLooper blocks until the new thread has prepared its looper, so this handler is bound
        // to the render thread and every case below runs there, one message at a time.
        handler = new Handler(getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case 1:
                        onSurfaceAvailable((SurfaceTexture)msg.obj, msg.arg1, msg.arg2);
                        break;
                    case 2:
                        drawFrame();
                        break;
                    case 3:
                        onFrameAvailable2();
                        break;
                    case 4:
                        onSurfaceDestroyed2();
                        break;
                    case 5:
                        onScrollDelta((Delta)msg.obj);
                        break;
                    case 6:
                        applyZoom((float)msg.obj);
                        break;
                    case 7:
                        cycleProjectMode();
                        break;
                    case 8:
                        onGyroStateChanged(msg.arg1);
                        break;
                    case 9:
                        setEyeMode(msg.arg1);
                        break;
                    case 16:
                        setProjectMode(msg.arg1);
                        break;
                    case 17:
                        onSurfaceSizeChanged(msg.arg1, msg.arg2);
                        break;
                    case 18:
                        // Case 18 takes ownership of the bitmap and recycles it once its pixels
                        // are in a GL texture.
                        Bitmap b = (Bitmap)msg.obj;
                        uploadImageTexture(b);
                        b.recycle();
                        break;
                    case 19:
                        onLogoChanged(msg.arg1, msg.arg2);
                        break;
                    case 20:
                        onFlingStart((Delta)msg.obj);
                        break;
                    case 21:
                        // Case 21 drops a pending-frame flag, so an otherwise idle drawFrame skips
                        // drawing.
                        frameAvailable = false;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Needs a current EGL context. texImage2D writes into whichever texture is bound to
     * GL_TEXTURE_2D, so the logo ends up in the new texture only if that texture is the bound one.
     */
    private void uploadLogoTexture(Bitmap logoBitmap)
    {
        if(!eglContext.hasContext())
        {
            throw new IllegalStateException("Cannot get logo texture without GL context");
        }
        logoTextureId = GlUtil.createTexture2D();
        Log.d("Vpai_RenderThread","generateTexture logoTextureId = "+logoTextureId);
        // Read texture from the bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, logoBitmap, GLES20.GL_UNSIGNED_BYTE, 0);
        GlUtil.checkGlError("glTexImage2D");
    }

    private void uploadImageTexture(Bitmap bitmap)
    {
        if(!eglContext.hasContext())
        {
            throw new IllegalStateException("Cannot get video decode surface without GL context");
        }
        Log.d("Vpai_RenderThread","getImageTexture()");
        // Deleting the old texture first stops repeated image loads from piling up GL textures.
        if (mediaTextureId != -1)
        {
            GLES20.glDeleteTextures(1, new int[] {mediaTextureId}, 0);
        }
        mediaTextureId = GlUtil.createTexture2D();
        Log.d("Vpai_RenderThread","generateTexture mediaTextureId = "+mediaTextureId);
        // Read texture from the bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, GLES20.GL_UNSIGNED_BYTE, 0);
        GlUtil.checkGlError("glTexImage2D");
        // Message 3 marks a frame as available, so the next vsync draws the new image.
        handler.sendEmptyMessage(3);
    }

    /**
     * This method touches GL, so it must run on the render thread while a context exists, for
     * example from the prepare callback that onSurfaceAvailable invokes there. Each frame written
     * into the returned Surface arrives as message 3 and is latched by updateTexImage in
     * drawFrame.
     */
    public Surface createVideoSurface()
    {
        if(!eglContext.hasContext())
        {
            throw new IllegalStateException("Cannot get video decode surface without GL context");
        }
        Log.d("Vpai_RenderThread","getVideoDecodeSurface()");
        // An external texture, unlike the 2D texture used for images, can be the target of a
        // SurfaceTexture.
        mediaTextureId = GlUtil.createExternalTexture();
        Log.d("Vpai_RenderThread","generateTexture mediaTextureId = "+mediaTextureId);
        // surface_texture is the surface into which the video decoder will output it's data.
        surfaceTexture = new SurfaceTexture(mediaTextureId);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener()
        {
            @Override
            public void onFrameAvailable(SurfaceTexture st)
            {
                handler.sendEmptyMessage(3);
            }
        });
        return new Surface(surfaceTexture);
    }

    /**
     * Runs on message 1. It attaches the EGL surface, starts the vsync loop and builds the
     * projection, then creates the renderer with the current media type, so setMediaType must be
     * called before this message for it to take effect.
     */
    private void onSurfaceAvailable(SurfaceTexture surface, int width, int height)
    {
        Log.d("Vpai_RenderThread", "onSurfaceAvailable w: " + width + " h: " + height);
        eglContext.attachSurface(surface);
        textureDestroyed = false;
        Choreographer.getInstance().postFrameCallback(frameCallback);
        // [view set]
        GLES20.glViewport(0, 0, width, height);
        GlUtil.checkGlError("glViewport");
        // Each eye gets width/eyeCount. For a 1920x1080 view in dual view the aspect is 960/1080,
        // about 0.89.
        aspectRatio = (1f * width / eyeCount) / height;
        fov = computeFov(width, height);
        Matrix.perspectiveM(projectionMatrix, 0, fov, aspectRatio, Z_NEAR, Z_FAR);
        // Denote object world, view or projection matrix
        Matrix.setIdentityM(leftEyeViewMatrix, 0);
        Matrix.setIdentityM(rightEyeViewMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        // Set the clear color to dark gray, used when drawing empty space.
        GLES20.glClearColor(0.19215687f, 0.19215687f, 0.19215687f, 1.0f);

        renderer = new SphericalRenderer(context, getMediaType());
        // The logo resource is looked up by name. If decoding returns null, no logo texture is
        // made and logoTextureId stays -1.
        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), SphericalMediaPlayer.getIdByName(context, "drawable", "vpai_logo_polar"));
        if (logoBitmap != null)
        {
            uploadLogoTexture(logoBitmap);
            logoBitmap.recycle();
        }
        // Called last, on the render thread with the context ready, so the callback can create the
        // media surface or texture.
        if(prepareMediaCallback != null)
        {
            prepareMediaCallback.onPrepareMedia();
        }
    }

    /**
     * Runs on message 17 and repeats the viewport and projection setup for the new size.
     */
    private void onSurfaceSizeChanged(int w, int h)
    {
        Log.d("Vpai_RenderThread", "onSurfaceSizeChanged w: " + w + " h: " + h);
        // [view set]
        GLES20.glViewport(0, 0, w, h);
        GlUtil.checkGlError("glViewport");
        aspectRatio = (1f * w / eyeCount) / h;
        fov = computeFov(w, h);
        Matrix.perspectiveM(projectionMatrix, 0, fov, aspectRatio, Z_NEAR, Z_FAR);
        redrawNeeded = true;
        resizeSettling = true;
        // The delayed reset is posted to the render thread's own handler, the same one that runs
        // the draw messages.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                resizeSettling = false;
            }
        }, 1000);
    }

    /**
     * enabled 0 hides the logo and any other value shows it; logoType is passed to the renderer
     * unchanged.
     */
    private void onLogoChanged(int enabled, int logoType)
    {
        Log.d(TAG, "onLogoChanged enabled: "+enabled+" type: "+logoType);
        this.logoEnabled = (enabled == 0 ? false : true);
        this.logoType = logoType;
        redrawNeeded = true;
    }

    private class VsyncCallback implements Choreographer.FrameCallback
    {
        @Override
        public void doFrame(long frameTimeNanos)
        {
            // Drawing is deferred to the handler so that it runs on the render thread, which holds
            // the EGL context.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Runs on message 2. If the context, renderer or surface is gone, it returns before reposting
     * the frame callback, which stops the vsync loop until onSurfaceAvailable starts it again.
     * Otherwise it reposts first, so polling continues through skipped frames, and it draws only
     * when a frame or a redraw is pending.
     */
    private synchronized void drawFrame()
    {
        if (!eglContext.hasContext() || renderer == null || textureDestroyed)
        {
            Log.d(TAG, "onVSync() :  renderer == null mTextureDestroyed=" + textureDestroyed);
            return;
        }
        Choreographer.getInstance().postFrameCallback(frameCallback);
        if (!frameAvailable && !redrawNeeded)
        {
            return;
        }
        eglContext.makeCurrent();
        if (surfaceTexture != null)
        {
            // Latches the newest decoded video frame into the external texture before the renderer
            // samples it.
            surfaceTexture.updateTexImage();
        }
        // Get pose data.
        updateAnimation();
        // The fling runs after the animation, so when both are active the fling's yaw and pitch
        // win for this frame.
        updateFling();
        // The matrices are rebuilt from the angles just updated, so this call must come after both
        // updates.
        updateViewMatrices();
        // Draw Left / Right eye.
        int w = (int) (1f * textureView.getWidth() / eyeCount);
        int h = textureView.getHeight();
        for (int eye = 0; eye < eyeCount; eye++)
        {
            GLES20.glViewport(eye * w, 0, w, h);

            // The scissor keeps each eye's drawing inside its own half.
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(eye * w, 0, w, h);
            if(eye ==1)
            {
                renderer.drawMedia(this.mediaTextureId, this.viewMatrix, this.rotationMatrix, this.rightEyeViewMatrix, this.projectionMatrix);
            }
            else
            {
                renderer.drawMedia(this.mediaTextureId, this.viewMatrix, this.rotationMatrix, this.leftEyeViewMatrix, this.projectionMatrix);
            }
            renderer.drawLogo(logoEnabled, logoType, logoTextureId, this.viewMatrix);
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
        eglContext.swapBuffers();
        // Clearing the flag after the swap means the next vsync skips drawing unless new content
        // or a redraw request has arrived.
        if (frameAvailable)
        {
            frameAvailable = false;
        }
        // redrawNeeded stays set while an animation, fling or settling period is active, so a
        // still image is redrawn every vsync until they finish.
        if (redrawNeeded && !animating && !resizeSettling && flingDone)
        {
            redrawNeeded = false;
        }
    }

    /**
     * Places the camera on a sphere of radius 500*zoomFactor, looking at the origin. With
     * zoomFactor 0.5 and both viewPitch and viewYaw at 0, the camera sits at (250, 0, 0). Yaw,
     * pitch and gyro angles go into rotationMatrix instead.
     */
    private void updateViewMatrices()
    {
        // Set the camera position (View matrix).
        // Clamp the pitch to [-85, 85] degrees.
        viewPitch = Math.max(-85.0f, Math.min(85.0f, viewPitch));
        // polar is measured from +Y, so a viewPitch of 0 gives 90 degrees and a camera height of
        // zero.
        float polar = (float)Math.toRadians(90.0f  - viewPitch);
        float elev = (float)Math.toRadians(viewYaw);
        cameraPosition[0] = (float)(500.0f * zoomFactor * Math.sin(polar) * Math.cos(elev));
        cameraPosition[1] = (float)(500.0f * zoomFactor * Math.cos(polar));
        cameraPosition[2] = (float)(500.0f * zoomFactor * Math.sin(polar) * Math.sin(elev));
        Matrix.setLookAtM(leftEyeViewMatrix, 0,
                cameraPosition[0], cameraPosition[1], cameraPosition[2], // eye position, camera position in world space coordinates.
                0f, 0f, 0f,   // target position, it's the center point that the camera looks at in world space coordinates.
                0f, 1.0f, 0f); // up vector, it's the up direction of camera in world coordinates.
        // In dual view the right eye keeps the same distance and polar angle and differs only by
        // its azimuth, rightEyeYaw.
        if (dualView)
        {
            elev = (float)Math.toRadians(rightEyeYaw);
            cameraPosition[0] = (float)(500.0f * zoomFactor * Math.sin(polar) * Math.cos(elev));
            cameraPosition[1] = (float)(500.0f * zoomFactor * Math.cos(polar));
            cameraPosition[2] = (float)(500.0f * zoomFactor * Math.sin(polar) * Math.sin(elev));
            Matrix.setLookAtM(rightEyeViewMatrix, 0,
                    cameraPosition[0], cameraPosition[1], cameraPosition[2], // eye position, camera position in world space coordinates,
                    0f, 0f, 0f,   // target position, it's the center point that the camera looks at in world space coordinates.
                    0f, 1.0f, 0f); // up vector, it's the up direction of camera in world coordinates.
        }
        // Set the rotation matrix used to pitch and yaw the view around a 360 video eye space corrdinates.
        // rotationMatrix would affect the geometry but the viewMatrix just performs a translation to the eye position.
        Matrix.setIdentityM(rotationMatrix, 0);
        // rotateM post-multiplies, so vertices turn about Y by yaw first, then about -Z by pitch,
        // then about X by the gyro pitch. gyroRoll adds to pitch and gyroAzimuth subtracts from
        // yaw, which onGyroStateChanged and setProjectMode compensate for.
        Matrix.rotateM(rotationMatrix, 0, 180.0f + gyroPitch * radToDeg, 1, 0, 0);
        Matrix.rotateM(rotationMatrix, 0, pitchAngle + gyroRoll * radToDeg, 0, 0, -1);
        Matrix.rotateM(rotationMatrix, 0, 180.0f + yawAngle - gyroAzimuth * radToDeg, 0, 1, 0);
        // Rebuilt every frame because updateAnimation may have changed fov.
        Matrix.perspectiveM(projectionMatrix, 0, fov, this.aspectRatio, Z_NEAR, Z_FAR);
    }

    /**
     * Blends start values toward targets over 800 ms. Yaw and pitch add back the gyro terms that
     * setProjectMode removed from their start values, so with an unchanged azimuth the yaw starts
     * exactly where it was. At 400 ms the accelerate-decelerate curve gives 0.5, so a zoom from
     * 0.5 to 1.0 is at 0.75.
     */
    private void updateAnimation()
    {
        if (animating)
        {
            // Time elapsed from the start of animation
            int timeElapse = (int)(AnimationUtils.currentAnimationTimeMillis() - animStartTime);
            float ratio = interpolator.getInterpolation(timeElapse / ANIMATION_DURATION);
            fov = startFov + (targetFov - startFov) * ratio;
            zoomFactor = startZoom + (targetZoom - startZoom) * ratio;
            yawAngle = startYaw + (targetYaw - startYaw) * ratio + gyroAzimuth * radToDeg;
            pitchAngle = startPitch + (targetPitch - startPitch) * ratio - gyroRoll * radToDeg;
            if (animatingGyro)
            {
                gyroPitch = startGyroPitch + (targetGyroPitch - startGyroPitch) * ratio;
            }
            // The animation ends once elapsed time reaches 800 ms, and the values written in that
            // frame remain as the resting state.
            if (timeElapse >= ANIMATION_DURATION)
            {
                animating = false;
                animatingGyro = false;
            }
        }
    }

    /**
     * Moves yaw and pitch along the fling direction by s = v*t - a*t²/2 pixels, at 0.15 degrees
     * per pixel like a drag. For 3000 px/s with a of about 18532 px/s², the fling lasts about 162
     * ms and covers about 243 px, or about 36 degrees.
     */
    private void updateFling()
    {
        if (!flingDone)
        {
            //计算手指松开后多次时间及时间内滑动的距离
            float timeElapse = AnimationUtils.currentAnimationTimeMillis() - flingStartTime;
            float seconds = timeElapse / 1000.0f;
            //s=vt-at^2/2
            float distance = flingSpeed * seconds - seconds * (flingDecel * seconds) / 2.0f;
            yawAngle = flingStartYaw + flingDirX * distance * 0.15f;
            pitchAngle = distance * flingDirY * 0.15f + flingStartPitch;
            if (timeElapse >= flingDuration)
            {
                flingDone = true;
            }
        }
    }

    /**
     * Runs on message 3. The flag is consumed by drawFrame on the next vsync.
     */
    private void onFrameAvailable2()
    {
        frameAvailable = true;
    }

    /**
     * Runs on message 4. Textures are deleted before the EGL context is released, and each id is
     * reset to -1, so a later surface does not reuse stale ids. The null renderer makes drawFrame
     * return without reposting, which ends the vsync loop.
     */
    private synchronized void onSurfaceDestroyed2()
    {
        Log.d("Vpai_RenderThread","onSurfaceDestroyed()");
        // Valid texture ID is nonnegative.
        if (mediaTextureId != -1)
        {
            GLES20.glDeleteTextures(1, new int[] {mediaTextureId}, 0);
            mediaTextureId = -1;
        }
        if (logoTextureId != -1)
        {
            GLES20.glDeleteTextures(1, new int[] {logoTextureId}, 0);
            logoTextureId = -1;
        }
        if (surfaceTexture != null)
        {
            surfaceTexture.release();
            surfaceTexture = null;
            frameAvailable = false;
        }
        redrawNeeded = false;
        eglContext.release();
        if (renderer != null)
        {
            renderer.release();
        }
        renderer = null;
    }

    /**
     * Runs on message 5. The rate is 0.15 degrees per pixel, so a 100 px drag turns the view 15
     * degrees. Setting flingDone stops any fling so the finger takes over.
     */
    private void onScrollDelta(Delta delta)
    {
        yawAngle += delta.dx*0.15f;
        pitchAngle += delta.dy*0.15f;
        redrawNeeded = true;
        flingDone = true;
    }

    /**
     * Runs on message 20. The duration is when v - a*t reaches zero, in ms, and the direction is
     * the unit velocity vector. A zero velocity gives direction (1, 1) and zero duration, so the
     * fling ends on the first frame that updates it.
     */
    private void onFlingStart(Delta velocity)
    {
        float dx = velocity.dx;
        float dy = velocity.dy;
        //hypot(）返回sqrt(x*x + y*y) where sqrt is the positive square root. This implementation avoids overflow and underflow regardless of the magnitude of the arguments.
        flingSpeed = (float)Math.hypot(dx, dy);
        flingDuration = flingSpeed / flingDecel * 1000.0f;
        flingStartTime = AnimationUtils.currentAnimationTimeMillis();
        flingStartYaw = yawAngle;
        flingStartPitch = pitchAngle;
        flingDirX = (flingSpeed == 0 ? 1 : dx / flingSpeed);
        flingDirY = (flingSpeed == 0 ? 1 : dy / flingSpeed);
        redrawNeeded =true;
        flingDone = false;
    }

    /**
     * A pair of floats carried in a message's obj: drag distances for message 5 and velocities for
     * message 20.
     */
    private class Delta
    {
        float dx, dy;
        Delta(float dx, float dy)
        {
            this.dx = dx;
            this.dy = dy;
        }
    }

    /**
     * Runs on message 6 with the rounded pinch scale. Dividing by a factor above 1 shrinks
     * zoomFactor and pulls the camera toward the center. In normal mode it divides twice, so a
     * 1.25 pinch takes 0.5 to 0.32 instead of 0.4, and the result is clamped to [minZoom,
     * maxZoom].
     */
    private void applyZoom(float factor)
    {
        zoomFactor *= 1.0f/factor;
        if (projectMode == 0)
        {
            zoomFactor *= 1.0f/factor;
        }
        zoomFactor = Math.min(zoomFactor, maxZoom);
        zoomFactor = Math.max(zoomFactor, minZoom);
        redrawNeeded = true;
        flingDone = true;
    }

    /**
     * Runs on message 9. The aspect ratio is recomputed here, but the projection matrix only picks
     * it up when updateViewMatrices rebuilds it on the next draw.
     */
    private void setEyeMode(int mode)
    {
        // 102: dual eye mode
        if (mode == 102)
        {
            dualView = true;
            eyeCount = 2;
            viewYaw = -1.5f;
        }
        else
        {
            dualView = false;
            eyeCount = 1;
            viewYaw =0.0f;
        }

        this.aspectRatio = (1.0f * textureView.getWidth() / eyeCount) / textureView.getHeight();
        redrawNeeded =true;
    }

    /**
     * Runs on message 7, sent on double tap. It steps the mode 0 → 1 → 2 → 0, starts the
     * animation, then reports projectMode to gestureListener on mainHandler's thread.
     */
    private void cycleProjectMode()
    {
        projectMode++;
        projectMode %= 3;
        setProjectMode(projectMode);
        if (mainHandler != null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (gestureListener != null)
                    {
                        gestureListener.onProjectModeChange(projectMode);
                    }
                }
            });
        }
    }

    /**
     * Runs on message 16 and from cycleProjectMode. projectMode is assigned before computeFov
     * runs, because computeFov branches on it.
     */
    private void setProjectMode(int mode)
    {
        this.projectMode =mode;
        targetFov = computeFov(textureView.getWidth(), textureView.getHeight());
        if (projectMode == 0) // 正常模式
        {
            targetZoom = 0.5f;
            targetYaw =0.0f;
            targetPitch =0.0f;
            maxZoom = defaultZoom;
            minZoom =0.1f;
        }
        else if (projectMode == 1) // 小行星模式
        {
            targetZoom =1.0f;
            targetYaw =0.0f;
            targetPitch =85.0f;
            maxZoom =1.0f;
            minZoom =0.1f;
        }
        else // ReverseFish模式
        {
            targetZoom =2.0f;
            targetYaw =0.0f;
            targetPitch =0.0f;
            maxZoom =3.0f;
            minZoom =1.75f;
        }
        // Remove redundant rotations.
        yawAngle %= 360;
        pitchAngle %= 360;
        // Animate.
        animating =true;
        startFov = fov;
        startZoom = zoomFactor;
        // The gyro terms are taken out here and added back in updateAnimation.
        startYaw = yawAngle - gyroAzimuth * radToDeg;
        startPitch = pitchAngle + gyroRoll * radToDeg;
        animStartTime = AnimationUtils.currentAnimationTimeMillis();
        redrawNeeded =true;
        // Ends any fling so that it cannot overwrite the animated yaw and pitch.
        flingDone = true;
    }

    // Return result in degrees
    private float computeFov(int w, int h)
    {
        // Picks a vertical fov per mode from w/h, where above 1.2 counts as landscape and below
        // 0.833 as portrait. A 1080x1920 view (ratio 0.5625) gets 100 in normal mode, 145 in
        // little planet and 90 in reverse fish.
        float ratio = (float)w / h;
        float fov = 70;
        if (projectMode == 0) // 正常模式
        {
            if (ratio > 1.2f)
            {
                fov = 70;
            }
            else
            {
                fov = ratio < 0.833f ? 100 : 85;
            }
        }
        else if (projectMode == 1) // 小行星模式
        {
            if (ratio > 1.2f)
            {
                fov = 120;
            }
            else if (ratio < 0.833f)
            {
                fov = 145;
            }
            else
            {
                fov = 130;
            }
        }
        else // ReverseFish模式
        {
            if (ratio > 1.2f)
            {
                fov = 60;
            }
            else
            {
                fov = ratio < 0.833f ? 90 : 70;
            }
        }
        return fov;
    }

    /**
     * These callbacks post messages instead of touching render state; the exception is onDown,
     * which clears the fling directly on the calling thread.
     */
    private GestureDetector.SimpleOnGestureListener gestureListenerAdapter = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if (gestureListener != null)
            {
                gestureListener.onClick(e);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Touching the screen stops a running fling at once.
            flingDone = true;
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            if (handler == null)
            {
                return false;
            }
            Message msg = Message.obtain();
            msg.what = 7;
            handler.sendMessage(msg);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // A displayMode of 1 turns off dragging. With the gyro on, the drag vector is rotated
            // by gyroAngles[1], the pitch angle from getOrientation, in radians.
            if ((handler != null) && (displayMode != 1))
            {
                Message msg = Message.obtain();
                msg.what = 5;
                if (gyroEnabled)
                {
                    double sin = Math.sin(gyroAngles[1]);
                    double cos = Math.cos(gyroAngles[1]);
                    float tmp = distanceX;
                    distanceX = (float)(distanceX * cos + distanceY * sin);
                    distanceY = (float)(distanceY * cos - tmp * sin);
                }
                // GestureDetector reports distances as previous minus current position, and
                // onFling negates velocity Y instead of X. As a result, both messages carry
                // (finger motion X, negated finger motion Y).
                msg.obj = new Delta(-distanceX, distanceY);
                handler.sendMessage(msg);
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if ((handler != null) && (displayMode != 1))
            {
                Message msg = Message.obtain();
                msg.what = 20;
                if (gyroEnabled)
                {
                    double sin = Math.sin(gyroAngles[1]);
                    double cos = Math.cos(gyroAngles[1]);
                    float tmp = velocityX;
                    velocityX = (float)(velocityX * cos + velocityY * sin);
                    velocityY = (float)(velocityY * cos - tmp * sin);
                }
                msg.obj = new Delta(velocityX, -velocityY);
                handler.sendMessage(msg);
                return true;
            }
            return false;
        }
    };

    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            if ((handler != null) && (displayMode != 1))
            {
                // zoomScale times the detector's per-event factor, rounded to two decimals, so
                // 1.237 becomes 1.24. The Float is boxed into obj and unboxed in case 6.
                float scale = zoomScale * detector.getScaleFactor();
                scale = (float)(Math.round(scale * 100) / 100.0);
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = scale;
                handler.sendMessage(msg);
                return true;
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Tracks whether a pinch is in progress.
            scaling = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            scaling = false;
        }
    };

    // Holds the gyro matrix.
    private float[] gyroRotationMatrix = new float[16];
    // Holds the gyro Euler angles.
    private float[] gyroAngles = new float[3];
    // Device orientation angles in radians.
    private float gyroAzimuth;
    /**
     * gyroAzimuth, gyroRoll and gyroPitch are the applied copies of gyroAngles, written only in
     * onGyroStateChanged and in the animation on the render thread.
     */
    private float gyroRoll;
    private float gyroPitch;
    /**
     * A static scratch matrix, shared by every instance.
     */
    private static float[] tempRotationMatrix = new float[16];
    private SensorEventListener gyroListener =new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            // Drops readings marked unreliable and those that arrive before start has created the
            // handler.
            if (handler == null || event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
            {
                return;
            }
            switch (event.sensor.getType())
            {
                case Sensor.TYPE_ROTATION_VECTOR:
                {
                    // Modes 0 and 2 remap the axes to (-Y, X), mode 1 uses the matrix as is, and
                    // any other mode remaps to (-X, -Y). getOrientation then writes azimuth, pitch
                    // and roll into gyroAngles, and message 8 with arg1 0 asks the render thread
                    // to apply them.
                    if ((rotationMode == 0) || (rotationMode == 2))
                    {
                        SensorManager.getRotationMatrixFromVector(tempRotationMatrix, event.values);
                        SensorManager.remapCoordinateSystem(tempRotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, gyroRotationMatrix);
                    }
                    else if(rotationMode ==1)
                    {
                        SensorManager.getRotationMatrixFromVector(gyroRotationMatrix, event.values);
                    }
                    else
                    {
                        SensorManager.getRotationMatrixFromVector(tempRotationMatrix, event.values);
                        SensorManager.remapCoordinateSystem(tempRotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, gyroRotationMatrix);
                    }
                    // Get the Euler angles: azimuth, pitch and roll in radians.
                    SensorManager.getOrientation(gyroRotationMatrix, gyroAngles);
                    Message msg = Message.obtain();
                    msg.what = 8;
                    msg.arg1 = 0; // gyro update
                    handler.sendMessage(msg);
                    break;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
    };

    // state: 1 = start, 0 = update, other = stop
    private void onGyroStateChanged(int state)
    {
        // state 1 arms recentering. The first update then folds the reading into pitch and yaw so
        // the rotation matrix is unchanged. For example, with azimuth 0.5 rad (about 28.6°) and
        // yaw 10, yaw becomes 38.6 and the yaw term stays 180 + 38.6 - 28.6 = 190.
        if (state == 1)
        {
            gyroRecentered = true;
            gyroEnabled = true;
        }
        else if (state == 0)
        {
            // state 0 copies the latest sensor angles, where gyroAngles[1] is the pitch and
            // gyroAngles[2] the roll.
            gyroAzimuth = gyroAngles[0];
            gyroRoll = gyroAngles[2];
            gyroPitch = gyroAngles[1];
            if (gyroRecentered)
            {
                gyroRecentered = false;
                // recenter, gyro sensor.
                pitchAngle -= gyroRoll * radToDeg;
                yawAngle += gyroAzimuth * radToDeg;
            }
        }
        else // stop
        {
            // Stopping folds roll and azimuth back into pitch and yaw so the view does not jump
            // when they drop to zero. Only gyroPitch is then animated toward zero, because every
            // other start value equals its target.
            pitchAngle += gyroRoll * radToDeg;
            yawAngle -= gyroAzimuth * radToDeg;
            gyroRoll = 0;
            gyroAzimuth = 0;
            // Animate the gyro pitch back to 0.
            animating = true;
            startFov = targetFov = fov;
            startZoom = zoomFactor;
            targetZoom = zoomFactor;
            startYaw = yawAngle;
            targetYaw = yawAngle;
            startPitch = pitchAngle;
            targetPitch = pitchAngle;
            targetGyroPitch =0.0f;
            startGyroPitch = gyroPitch;
            animatingGyro = true;
            animStartTime = AnimationUtils.currentAnimationTimeMillis();
            gyroEnabled = false;
        }
        // Every state change requests a draw so that a still image follows the gyro.
        redrawNeeded = true;
    }
}
