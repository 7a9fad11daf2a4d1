/*
 * Binds a native session ID to the pancam listener interface and forwards listener registration
 * and removal to the shared event handler singleton. The only state kept here is that session ID,
 * and every call passes it along.
 */
package com.evsalor.pancam.core.feature;

import com.evsalor.pancam.core.util.event.SDKEventHandleAPI;
import com.evsalor.pancam.customer.ICatchIPancamControl;
import com.evsalor.pancam.customer.ICatchIPancamListener;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;

public class ICatchPancamControl implements ICatchIPancamControl {

	private int sessionID = -1;

	public ICatchPancamControl(int sessionID) {
		this.sessionID = sessionID;
	}

	@Override
	public void addEventListener(int eventID, ICatchIPancamListener listener)
			throws IchListenerExistsException, IchInvalidSessionException {
		// Nothing is caught here, so a duplicate-listener or invalid-session exception from the
		// handler reaches the caller unchanged.
		SDKEventHandleAPI.getInstance()
				.addStandardEventListener(eventID, sessionID, listener);
	}

	@Override
	public void removeEventListener(int eventID,
			ICatchIPancamListener listener) throws IchListenerNotExistsException,
			IchInvalidSessionException {
		SDKEventHandleAPI.getInstance().removeStandardEventListener(eventID,
				sessionID, listener);
	}

}
