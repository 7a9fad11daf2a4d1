/*
 * Wraps one native session, identified by the id it gets when constructed. prepareSession connects
 * that id through the transport's type, then builds the info, control, image, preview and playback
 * objects on the same id and registers it for SDK events. destroySession undoes this and clears
 * those objects, so the getters return null before a successful prepareSession and after
 * destroySession. finalize deletes the native session when the object is collected.
 */
package com.evsalor.pancam.customer;

import android.os.Build;

import com.evsalor.pancam.core.feature.ICatchPancamControl;
import com.evsalor.pancam.core.feature.ICatchPancamImage;
import com.evsalor.pancam.core.feature.ICatchPancamPreview;
import com.evsalor.pancam.core.feature.ICatchPancamVideoPlayback;
import com.evsalor.pancam.core.jni.JPancamSession;
import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.core.util.event.SDKEventHandleAPI;
import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchINETTransport;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchUVCBulkTransport;
import com.evsalor.reliant.customer.transport.ICatchUVCIsoTransport;

/**
 * This class is the session management interface of Pancam SDK.
 * It implements the following main functions:
 *
 * <br>1.Session creation.
 * <br>2.Session preparation function, which has to be called before using the function interface
 *       of {@link ICatchPancamControl}, {@link ICatchPancamInfo}, etc.
 * <br>3.Get the corresponding function interface of the session.
 * */
public final class ICatchPancamSession{
    /**
     * Stays -1 only until the constructor stores the native id; every feature object and native
     * call in this class reuses this id.
     */
    private int sessionID = -1 ;
    private ICatchPancamInfo info;
    private ICatchIPancamControl control;
    private ICatchIPancamImage image;
    private ICatchIPancamPreview preview;
    private ICatchIPancamVideoPlayback videoPlayback;

    private ICatchPancamSession() {
        this.sessionID =JPancamSession.createSession_Jni();
    }

    public static ICatchPancamSession createSession(){
        return new ICatchPancamSession();
    }

    @Deprecated
    public int getSessionID() {
        return this.sessionID;
    }

    /**
     * The native delete runs after super.finalize even if that throws, because the Throwable is
     * caught and printed. It runs at collection time, so a session that was destroyed earlier
     * still gets this delete call on the same id.
     */
    @Override public void finalize() {
        try {
            super.finalize();
        }catch (Throwable e){
            e.printStackTrace();
        }
        JPancamSession.deleteSession_Jni(this.sessionID);
    }

    /**
     * An unsupported transport throws IchTransportException. A null transport throws as well,
     * since instanceof is false for null, giving the message "Transport not supported [null]". If
     * a native prepare returns false, the method returns false at once, so no feature objects are
     * built and no event watch is added.
     */
    public boolean prepareSession(ICatchITransport transport,ICatchGLColor glMaskColor,ICatchGLDisplayPPI displayPPI)
            throws IchTransportException{
        VrLogger.logI("SystemInfo", "Model: " + Build.MODEL);
        VrLogger.logI("SystemInfo", "API level: " + Build.VERSION.SDK_INT);
        VrLogger.logI("SystemInfo", "Android version: " + Build.VERSION.RELEASE);

        if (transport instanceof ICatchINETTransport) {
            String ipAddr = ((ICatchINETTransport) transport).getIpAddress();
            boolean retVal = JPancamSession.prepareSession_Jni(this.sessionID, ipAddr,glMaskColor,displayPPI);
            if (!retVal) {
                return false;
            }
        } else if (transport instanceof ICatchUVCBulkTransport) {
            // Bulk transport passes true with -1 for vendor id, product id and file descriptor,
            // while the iso branch below passes false with the transport's real values.
            boolean retVal = JPancamSession.prepareSession_Jni(this.sessionID, true, -1, -1, -1, glMaskColor,displayPPI);
            if (!retVal) {
                return false;
            }
        } else if (transport instanceof ICatchUVCIsoTransport) {
            ICatchUVCIsoTransport isoTransport = (ICatchUVCIsoTransport) transport;
            boolean retVal = JPancamSession.prepareSession_Jni(this.sessionID, false,
                    isoTransport.getVendorID(), isoTransport.getProductID(),
                    isoTransport.getFileDescriptor(), glMaskColor,displayPPI);
            if (!retVal) {
                return false;
            }
        } else {
            throw new IchTransportException("Transport not supported [" + transport + "]");
        }

        // Feature objects are created only after native preparation succeeds; preview and playback
        // also keep the transport.
        info = new ICatchPancamInfo(this.sessionID);
        control =new ICatchPancamControl(this.sessionID);
        image = new ICatchPancamImage(this.sessionID);
        preview = new ICatchPancamPreview(this.sessionID,transport);
        videoPlayback = new ICatchPancamVideoPlayback(this.sessionID,transport);

        // Adds the session id to the SDK event handler's watch list; destroySession removes it.
        SDKEventHandleAPI.getInstance().addWatchedSession(this.sessionID);

        return true;
    }

    /**
     * Always returns true. The native session is destroyed first, then the event watch is removed,
     * then the feature objects are dropped.
     */
    public boolean destroySession() throws IchInvalidSessionException {
        JPancamSession.destroySession_Jni(this.sessionID);
        SDKEventHandleAPI.getInstance().removeWatchedSession(this.sessionID);
        info = null;
        control = null;
        image = null;
        preview = null;
        videoPlayback = null;
        return true;
    }

    public ICatchPancamInfo getInfo() {
        return info;
    }

    public ICatchIPancamControl getControl() {
        return control;
    }

    public ICatchIPancamImage getImage() {
        return image;
    }

    public ICatchIPancamPreview getPreview() {
        return preview;
    }

    public ICatchIPancamVideoPlayback getVideoPlayback() {
        return videoPlayback;
    }
}
