/*
 * Checks NativeValueUtil's per-type parsers of tagged native replies and ExceptionUtil's message
 * for an unknown code, in plain JUnit since no Android class is touched.
 */
package com.evsalor.pancam.core.jni.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NativeValueUtilTest {

    @Test
    public void decodesTaggedValuesAndRejectsOtherTags() {
        assertEquals(42, NativeValueUtil.getIntValue("RET_INT::42"));
        // The tag must match exactly: a RET_LONG reply read as int gives -1.
        assertEquals(-1, NativeValueUtil.getIntValue("RET_LONG::42"));
        assertEquals(7L, NativeValueUtil.getLongValue("RET_LONG::7"));
        assertTrue(NativeValueUtil.getBoolValue("RET_BOOL::true"));
        assertFalse(NativeValueUtil.getBoolValue("RET_INT::1"));
        assertEquals("abc", NativeValueUtil.getStringValue("RET_STRING::abc"));
        assertNull(NativeValueUtil.getStringValue("RET_STRING::"));
        // A value holding a second separator is rejected as null instead of being cut.
        assertNull(NativeValueUtil.getStringValue("RET_STRING::a::b"));
        // getErrValue gives -11111 for a reply not tagged RET_ERR, and the code itself, -1, for
        // one that is.
        assertEquals(-11111, NativeValueUtil.getErrValue("RET_INT::-1"));
        assertEquals(-1, NativeValueUtil.getErrValue("RET_ERR::-1"));
    }

    @Test
    public void errorCodesHaveMessagesAndUnknownOnesKeepTheNumber() {
        // A code with no known message keeps its number in the generic text.
        assertEquals("unknown exception information, id: -5000", ExceptionUtil.getErrorMessage(-5000));
    }
}
