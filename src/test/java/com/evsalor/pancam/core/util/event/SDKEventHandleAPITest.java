/*
 * Checks how SDKEventHandleAPI routes native events. The listener is registered for event 0x51
 * (81) on session 40 and for 0x42 (66) on session 41, and three events are queued on the native
 * side. Only the third matches both the ID and the session of one registration, so exactly one
 * event reaches the listener, parsed from its key=value text.
 */
package com.evsalor.pancam.core.util.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsalor.pancam.customer.ICatchIPancamListener;
import com.evsalor.pancam.customer.type.ICatchGLEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SDKEventHandleAPITest {

    /** Puts an event in the stand-in library's native queue (no camera sends any). */
    private static native void queueNativeEvent(String event);

    @Test
    public void nativeEventReachesTheListenersOfItsSessionAndID() throws Exception {
        final LinkedBlockingQueue<ICatchGLEvent> got = new LinkedBlockingQueue<>();
        ICatchIPancamListener listener = new ICatchIPancamListener() {
            @Override
            public void eventNotify(ICatchGLEvent event) {
                got.add(event);
            }
        };
        SDKEventHandleAPI api = SDKEventHandleAPI.getInstance();
        // Both sessions are watched before any listener is added to them.
        api.addWatchedSession(40);
        api.addWatchedSession(41);
        api.addStandardEventListener(0x51, 40, listener);
        api.addStandardEventListener(0x42, 41, listener);

        // Event 81 on session 41 has the right ID but the wrong session; event 66 on session 40
        // has an ID registered only for session 41.
        queueNativeEvent("eventID=81;sessionID=41;longVal1=1");
        queueNativeEvent("eventID=66;sessionID=40;longVal1=2");
        queueNativeEvent("eventID=81;sessionID=40;longVal1=3;stringValue1=null");

        // Delivery is asynchronous to this thread, so poll waits up to five seconds.
        ICatchGLEvent event = got.poll(5, TimeUnit.SECONDS);
        assertEquals(81, event.getEventID());
        assertEquals(40, event.getSessionID());
        assertEquals(3, event.getLongValue1());
        // The text "null" becomes a null string, not the word "null".
        assertEquals(null, event.getStringValue1());
        // No other event was delivered to the listener.
        assertTrue(got.isEmpty());

        // Registrations live in the shared instance, so they are removed after the test.
        api.removeStandardEventListener(0x51, 40, listener);
        api.removeWatchedSession(40);
        api.removeWatchedSession(41);
    }
}
