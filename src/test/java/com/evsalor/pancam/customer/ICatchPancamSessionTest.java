/*
 * Builds a UVC isochronous transport for IDs and a file descriptor with no camera behind them and
 * checks how the session classes behave on it. Preparing the transport throws with code -24. A
 * panorama session and a command session can still be created, but prepare returns false, their
 * accessors give null or throw, and destroy still succeeds.
 */
package com.evsalor.pancam.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsalor.control.customer.ICatchCommandSession;
import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchUVCIsoTransport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ICatchPancamSessionTest {

    @Test
    public void sessionsOverATransportWithNoCamera() throws Exception {
        // Vendor and product IDs with file descriptor 3; nothing answers through it.
        ICatchITransport transport = new ICatchUVCIsoTransport(0x1234, 0x5678, 3);
        try {
            transport.prepareTransport();
            fail("no camera on the transport");
        } catch (IchTransportException e) {
            // The message is "Transport error, code: " followed by the code.
            assertEquals("Transport error, code: -24", e.getMessage());
        }

        ICatchPancamSession session = ICatchPancamSession.createSession();
        // The ID is assigned at creation, before any prepare, and is not negative.
        assertTrue(session.getSessionID() >= 0);
        // A black background and a display PPI of 320 on both axes; prepare fails on the dead
        // transport and returns false instead of throwing.
        assertFalse(session.prepareSession(transport, ICatchGLColor.BLACK, new ICatchGLDisplayPPI(320f, 320f)));
        assertNull(session.getControl());
        assertNull(session.getPreview());
        assertTrue(session.destroySession());

        ICatchCommandSession commandSession = ICatchCommandSession.createSession();
        assertFalse(commandSession.prepareSession(transport));
        try {
            // Unlike the panorama session, which returns null, the command session throws when
            // asked for a client before a successful prepare.
            commandSession.getPropertyClient();
            fail("no property client without a prepared session");
        } catch (IchInvalidSessionException expected) {
        }
        // Destroy succeeds even though prepare failed.
        assertTrue(commandSession.destroySession());
    }
}
