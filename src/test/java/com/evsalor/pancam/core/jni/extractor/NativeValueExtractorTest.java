/*
 * Checks NativeValueExtractor, which turns the tagged replies of the native layer, text of the
 * form "TAG::value", into Java values or exceptions. The first test shows that each extractor
 * reads only its own tag and falls back to -1 for int, false for bool and null for an empty string
 * when the tag is another one or missing. The second test maps RET_ERR codes onto exception
 * classes and their messages.
 */
package com.evsalor.pancam.core.jni.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsalor.pancam.customer.exception.IchGLPanoramaTypeNotSupportedException;
import com.evsalor.reliant.customer.exception.IchStreamPublishException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.exception.IchUnknownException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeValueExtractorTest {

    @Test
    public void decodesEachTypeAndFallsBackOnAMissingTag() throws Exception {
        assertEquals(3, NativeValueExtractor.extractNativeIntValue("RET_INT::3"));
        // A RET_BOOL reply read as int is not converted; it gives -1, not 1.
        assertEquals(-1, NativeValueExtractor.extractNativeIntValue("RET_BOOL::true"));
        assertTrue(NativeValueExtractor.extractNativeBoolValue("RET_BOOL::true"));
        // Text with no tag gives false without throwing.
        assertFalse(NativeValueExtractor.extractNativeBoolValue("garbage"));
        assertEquals(1.5, NativeValueExtractor.extractNativeDoubleValue("RET_DOUBLE::1.5"), 0);
        // Everything after the tag's "::" comes back unchanged, so JSON braces and quotes pass
        // through.
        assertEquals("{\"a\":1}", NativeValueExtractor.extractNativeStringValue("RET_STRING::{\"a\":1}"));
        // An empty value gives null, not an empty string.
        assertNull(NativeValueExtractor.extractNativeStringValue("RET_STRING::"));
    }

    @Test
    public void errorCodesBecomeTheirExceptions() throws Exception {
        assertThrows(IchTransportException.class, "RET_ERR::-207", "transport error");
        assertThrows(IchStreamPublishException.class, "RET_ERR::-104", "publish already stopped");
        assertThrows(IchGLPanoramaTypeNotSupportedException.class, "RET_ERR::-219", "sphere type not supported");
        assertThrows(IchUnknownException.class, "RET_ERR::-1", "device busy");
        // "x::y" is no number, so the code falls back to IchUnknownException with id -11111, the
        // value NativeValueUtil.getErrValue gives for a reply it cannot read as an error.
        assertThrows(IchUnknownException.class, "RET_ERR::x::y", "unknown exception information, id: -11111");
    }

    /**
     * Every case goes through extractNativeIntValue, so the error tag is checked ahead of the type
     * tag; the class is compared exactly, so a subclass would fail.
     */
    private static void assertThrows(Class<?> type, String content, String message) throws Exception {
        try {
            NativeValueExtractor.extractNativeIntValue(content);
            // fail throws AssertionError, an Error rather than an Exception, so the catch below
            // does not swallow it.
            fail(content);
        } catch (Exception e) {
            assertEquals(type, e.getClass());
            assertEquals(message, e.getMessage());
        }
    }
}
