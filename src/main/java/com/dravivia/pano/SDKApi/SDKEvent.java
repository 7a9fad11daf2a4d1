/*
 * Bridges panorama SDK events to an Android Handler. addPanoramaEventListener registers a listener
 * for the live network-disconnect event on the given control, and removePanoramaEventListener
 * unregisters that same stored instance. When the event fires, the listener posts message 101 to
 * the handler, so the reaction runs on the handler's thread. Both methods ignore every other event
 * ID. Removal depends on the instance saved by an earlier add, so add must come first.
 */
package com.dravivia.pano.SDKApi;

import android.os.Handler;

import com.dravivia.ezpano.uvc.tools.AppLog;
import com.evsalor.pancam.customer.ICatchIPancamControl;
import com.evsalor.pancam.customer.ICatchIPancamListener;
import com.evsalor.pancam.customer.type.ICatchGLEvent;
import com.evsalor.pancam.customer.type.ICatchGLEventID;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;

public class SDKEvent {
	private static final String TAG = "-------SDKEvent----";
	private Handler handler;
	private ICatchIPancamControl control;

	private NetworkDisconnectListener networkDisconnectListener;

	public SDKEvent(Handler handler, ICatchIPancamControl control) {
		this.handler = handler;
		this.control = control;
	}

	public void addPanoramaEventListener(int eventID) {
		switch (eventID) {
			// network disconnected event
			case ICatchGLEventID.ICH_GL_EVENT_LIVE_NETWORK_DISCONNECT:
				// The field is overwritten before registration, so it holds the new instance even
				// if registration then throws.
				networkDisconnectListener = new NetworkDisconnectListener();
				try {
					control.addEventListener(ICatchGLEventID.ICH_GL_EVENT_LIVE_NETWORK_DISCONNECT, networkDisconnectListener);
				} catch (IchInvalidSessionException e) {
					e.printStackTrace();
				} catch (IchListenerExistsException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	public void removePanoramaEventListener(int eventID) {
		switch (eventID) {
			// network disconnected event
			case ICatchGLEventID.ICH_GL_EVENT_LIVE_NETWORK_DISCONNECT:
				// Without a prior add there is nothing to unregister, so the call is skipped.
				if (networkDisconnectListener != null) {
					try {
						control.removeEventListener(ICatchGLEventID.ICH_GL_EVENT_LIVE_NETWORK_DISCONNECT, networkDisconnectListener);
					} catch (IchInvalidSessionException e) {
						e.printStackTrace();
					} catch (IchListenerNotExistsException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
	}

	private class NetworkDisconnectListener implements ICatchIPancamListener {

		@Override
		public void eventNotify(ICatchGLEvent cameraEvent) {
			AppLog.i(TAG, "--------------receive VideoStreamCloseListener");
			// The event object is not forwarded; the receiver gets only the bare message code 101.
			handler.obtainMessage(101).sendToTarget();
		}
	}
}
