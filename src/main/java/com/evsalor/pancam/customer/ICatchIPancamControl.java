/*
 * Declares adding and removing a listener per event ID. Both declare IchInvalidSessionException;
 * adding also declares IchListenerExistsException and removing declares
 * IchListenerNotExistsException.
 */
package com.evsalor.pancam.customer;

import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;

/**
 * Event registration for one session; event IDs are in ICatchGLEventID.
 */
public interface ICatchIPancamControl {
    void addEventListener(int eventID, ICatchIPancamListener listener)
            throws IchListenerExistsException, IchInvalidSessionException;

    void removeEventListener(int eventID, ICatchIPancamListener listener)
            throws IchListenerNotExistsException, IchInvalidSessionException;
}
