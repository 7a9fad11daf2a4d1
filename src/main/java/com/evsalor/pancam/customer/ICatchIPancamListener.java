package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.type.ICatchGLEvent;

/**
 * Receives the SDK events it was registered for, on the SDK's event thread.
 */
public interface ICatchIPancamListener {
    /**
     * Listeners are called one after another, so long work here delays the next listeners.
     */
    void eventNotify(ICatchGLEvent event);
}
