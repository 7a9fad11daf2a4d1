/*
 * Keeps the camera sessions in static fields shared by the whole process. prepareSession builds a
 * USB bulk transport and replaces any earlier instance. It then creates a pancam session and a
 * command session on that transport, and initClient takes the control, the preview playback and
 * the property client from them. Photo and video playback use a second pancam session over a
 * network transport instead. getLocalsession creates that session lazily and caches it after its
 * first successful prepare.
 */
package com.dravivia.pano.mycamera;

import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.util.DisplayMetrics;

import com.dravivia.ezpano.uvc.tools.AppLog;
import com.dravivia.pano.SDKApi.PanoramaPhotoPlayback;
import com.dravivia.pano.SDKApi.PanoramaPreviewPlayback;
import com.dravivia.pano.SDKApi.PanoramaVideoPlayback;
import com.evsalor.control.customer.ICatchCameraProperty;
import com.evsalor.control.customer.ICatchCommandSession;
import com.evsalor.pancam.customer.ICatchIPancamControl;
import com.evsalor.pancam.customer.ICatchPancamSession;
import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchINETTransport;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchUVCBulkTransport;

public class PanoramaSession {
    private static final String TAG = PanoramaSession.class
            .getSimpleName();
    private static PanoramaPreviewPlayback panoramaPreviewPlayback;
    private static PanoramaVideoPlayback panoramaVideoPlayback;
    private static PanoramaSession panoramaSession = null;
    private static ICatchPancamSession iCatchPancamSession;
    private static ICatchCommandSession commandSession;
    private static PanoramaPhotoPlayback panoramaPhotoPlayback;
    static ICatchIPancamControl iCatchPancamControl;
    static ICatchCameraProperty cameraProperty;
    /**
     * Network session cache. It stays null after a failed prepare, so each later call tries again
     * with newly created sessions.
     */
    private static ICatchPancamSession localSession;

    /**
     * Returns the instance made by the latest prepareSession that got past transport creation, or
     * null before that.
     */
    public static PanoramaSession getInstance() {
        AppLog.d("shao", "-----panoramaSession:" + panoramaSession);
        return panoramaSession;
    }

    public static void prepareSession(UsbDevice device,
                                      UsbDeviceConnection connection) {
        ICatchITransport iCatchITransport = null;
        try {
            iCatchITransport = new ICatchUVCBulkTransport(device, connection);
        } catch (IchInvalidArgumentException e) {
            AppLog.i(TAG, "ICatchUVCBulkTransport IchInvalidArgumentException");
            e.printStackTrace();
        }
        // When the USB transport constructor throws, the method returns here without touching any
        // existing instance or its sessions.
        if (iCatchITransport == null) {
            return;
        }
        // A failure here is only logged, and setup goes on with the same transport.
        try {
            iCatchITransport.prepareTransport();
        } catch (IchTransportException e) {
            AppLog.i(TAG, "ICatchUVCBulkTransport IchTransportException");
            e.printStackTrace();
        }
        AppLog.i(TAG, "..........prepareSession");
        // The sessions of an earlier prepare are destroyed first.
        if (panoramaSession != null) {
            panoramaSession.destroySession();
        }
        panoramaSession = new PanoramaSession();
        iCatchPancamSession = ICatchPancamSession.createSession();
        commandSession = ICatchCommandSession.createSession();

        // The system display metrics give the physical pixels per inch on each axis, and the
        // pancam session needs them for rendering.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        ICatchGLDisplayPPI displayPPI = new ICatchGLDisplayPPI(metrics.xdpi,
                metrics.ydpi);
        try {
            iCatchPancamSession.prepareSession(iCatchITransport,
                    ICatchGLColor.BLACK, displayPPI);
            commandSession.prepareSession(iCatchITransport);
        } catch (IchTransportException e) {
            e.printStackTrace();
        }
        // This runs even if a prepare above threw, so the clients can come from sessions that are
        // not prepared.
        initClient();
    }

    private static void initClient() {
        AppLog.i(TAG, "..........initClient");
        iCatchPancamControl = iCatchPancamSession.getControl();
        panoramaPreviewPlayback = new PanoramaPreviewPlayback(
                iCatchPancamSession);
        try {
            // If this throws, cameraProperty keeps the value from an earlier prepare, or null.
            cameraProperty = commandSession.getPropertyClient();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        }

    }

    public static ICatchCameraProperty getICatchCameraProperty() {
        return cameraProperty;
    }

    /**
     * Works only on static fields, so calling it on any instance tears down the sessions created
     * most recently. Any exception from either destroy is caught and printed.
     */
    public void destroySession() {
        AppLog.i(TAG, "destroySession");
        try {
            if (iCatchPancamSession != null) {
                AppLog.i(TAG, "iCatchPancamSession destroySession");
            }
            iCatchPancamSession.destroySession();
            if (commandSession != null) {
                AppLog.i(TAG, "commandSession destroySession");
            }
            commandSession.destroySession();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ICatchIPancamControl getICatchPancamControl() {
        return iCatchPancamControl;
    }

    /**
     * Each call wraps the cached network session in a new PanoramaVideoPlayback and replaces the
     * stored one. It returns null when no network session can be prepared.
     */
    public static PanoramaVideoPlayback getPanoramaVideoPlayback() {
        ICatchPancamSession iCatch = getLocalsession();
        if (iCatch != null) {
            panoramaVideoPlayback = new PanoramaVideoPlayback(iCatch);
            return panoramaVideoPlayback;
        } else {
            return null;
        }

    }

    public static ICatchPancamSession getLocalsession() {
        if (localSession !=null){
            return localSession;
        }else{
            ICatchINETTransport
                    iCatchITransport = new ICatchINETTransport(
                    "192.168.1.1");
            // These are local variables, so they shadow the static USB command session, which
            // stays untouched. The command session made here is not stored.
            ICatchPancamSession pancamSession = ICatchPancamSession.createSession();
            ICatchCommandSession commandSession = ICatchCommandSession.createSession();
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            ICatchGLDisplayPPI displayPPI = new ICatchGLDisplayPPI(metrics.xdpi,
                    metrics.ydpi);
            // Only the pancam prepare result decides success. The command session result is
            // ignored, and an exception leaves state false.
            boolean state = false;
            try {
                state = pancamSession.prepareSession(iCatchITransport,
                        ICatchGLColor.BLACK, displayPPI);
                commandSession.prepareSession(iCatchITransport);
            } catch (IchTransportException e) {
                e.printStackTrace();
            }
            if (state) {
                localSession = pancamSession;
                return localSession;
            } else {
                return null;
            }
        }
    }

    /**
     * Same as the video getter, but it builds a new PanoramaPhotoPlayback on every successful
     * call.
     */
    public static PanoramaPhotoPlayback getPanoramaPhotoPlayback() {
        ICatchPancamSession iCatch = getLocalsession();
        if (iCatch != null) {
            panoramaPhotoPlayback = new PanoramaPhotoPlayback(iCatch);
            return panoramaPhotoPlayback;
        } else {
            return null;
        }

    }

    /**
     * Gives the preview built on the USB session by initClient. It is null until prepareSession
     * gets that far.
     */
    public static PanoramaPreviewPlayback getPanoramaPreviewPlayback() {
        return panoramaPreviewPlayback;
    }

    /**
     * Returns the USB pancam session, not the cached network one.
     */
    public ICatchPancamSession getICatchPancamSession() {
        return iCatchPancamSession;
    }

}
