/*
 * Calls the JNI wrapper classes directly with a session that has no camera and with handles that
 * were never created, and checks which failure codes become exceptions and which become false.
 * start, getSupportedImageSizes and destroySession throw the exception matching the returned code;
 * setPreviewParam, removeStreamControl and deleteSession answer false.
 */
package com.evsalor.pancam.core.jni;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchTransportException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JniWrapperTest {

    @Test
    public void wrappersPassOnOnlyTheirOwnCodes() throws Exception {
        // The stand-in answers -207 for a session with no camera, -11 for an unknown handle.
        int sessionID = JPancamSession.createSession_Jni();
        try {
            // The -207 answer becomes IchTransportException, the same mapping
            // NativeValueExtractorTest checks for "RET_ERR::-207".
            JPancamPreview.start_Jni(sessionID, "USB::{}", false, 0, true, true);
            fail("start passes on -207");
        } catch (IchTransportException expected) {
        }
        // The same failing session gives false here instead of an exception.
        assertFalse(JPancamPreview.setPreviewParam_Jni(sessionID, 1000, false));

        try {
            // 9 is a handle no call created, so -11 comes back and turns into
            // IchInvalidSessionException.
            JStreamControl.getSupportedImageSizes_Jni(9);
            fail("getSupportedImageSizes passes on -11");
        } catch (IchInvalidSessionException expected) {
        }
        assertFalse(JStreamControl.removeStreamControl_Jni(9));

        // -5 is never a valid session ID; deleting it answers false without throwing.
        assertFalse(JPancamSession.deleteSession_Jni(-5));
        try {
            JPancamSession.destroySession_Jni(-5);
            fail("destroySession passes on -11");
        } catch (IchInvalidSessionException expected) {
        }
        // Releases the session made at the start; the result is not checked.
        JPancamSession.deleteSession_Jni(sessionID);
    }
}
