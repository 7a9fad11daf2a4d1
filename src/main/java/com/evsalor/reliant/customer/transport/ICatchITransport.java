package com.evsalor.reliant.customer.transport;

import com.evsalor.reliant.customer.exception.IchTransportException;

/**
 * The link a session talks to the camera over (network or USB).
 */
public interface ICatchITransport {
    boolean prepareTransport() throws IchTransportException;

    /**
     * The counterpart of prepareTransport. Both report failure by returning false or by
     * IchTransportException.
     */
    boolean destroyTransport() throws IchTransportException;
}
