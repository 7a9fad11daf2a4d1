/*
 * Checks the text forms that the stream parameter and transport classes produce and parse:
 * getCmdLineParam, the form the native start reads, and toString/fromString round trips. Plain
 * JUnit, since no Android class is involved.
 */
package com.evsalor.reliant.customer.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.evsalor.pancam.core.feature.ICatchGLDefaultStreamParam;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.transport.ICatchINETTransport;
import com.evsalor.reliant.customer.transport.ICatchUVCIsoTransport;

import org.junit.Test;

public class StringFormsTest {

    @Test
    public void streamParamsGiveTheFormsTheNativeStartReads() {
        ICatchH264StreamParam h264 = new ICatchH264StreamParam(1920, 960, 30);
        // The bit rate 5000000 appears though the constructor took none, so it is the default.
        assertEquals("H264?W=1920&H=960&FPS=30&BR=5000000", h264.getCmdLineParam());
        // Parsing toString's text restores height and frame rate.
        ICatchH264StreamParam back = ICatchH264StreamParam.fromString(h264.toString());
        assertEquals(960, back.getHeight());
        assertEquals(30, back.getFrameRate());
        // The text of a JPEG parameter is not read as H264; fromString gives null instead of
        // throwing.
        assertNull(ICatchH264StreamParam.fromString(new ICatchJPEGStreamParam(2880, 1440, 20).toString()));

        // Type 2 puts "NET::" before the wrapped text; the port 554 does not appear in the result.
        assertEquals("NET::" + h264, new ICatchGLDefaultStreamParam(2, h264.toString(), 554).getCmdLineParam());
        // Type 1 puts "USB::" before the file parameter's text, and toString gives that form too.
        assertEquals("USB::file://a.mp4", new ICatchGLDefaultStreamParam(1, new ICatchFileStreamParam("a.mp4").toString(), 0).toString());
        // A customer parameter's form is ":" plus the port, then "/" plus the path.
        assertEquals(":554/live", new ICatchCustomerStreamParam(554, "live").getCmdLineParam());
    }

    @Test
    public void transportsRoundTripAndRejectBadValues() throws Exception {
        // An INET transport survives its own text form.
        assertEquals("127.0.0.1", ICatchINETTransport.fromString(new ICatchINETTransport("127.0.0.1").toString()).getIpAddress());
        // Text without an address gives null.
        assertNull(ICatchINETTransport.fromString("{}"));
        assertEquals(7, ICatchUVCIsoTransport.fromString(new ICatchUVCIsoTransport(1, 2, 7).toString()).getFileDescriptor());
        try {
            // A negative descriptor throws IchInvalidArgumentException, unlike INET's null for bad
            // text.
            ICatchUVCIsoTransport.fromString("{\"vendorID\":1,\"productID\":2,\"fileDescriptor\":-1}");
            fail("a negative descriptor is refused");
        } catch (IchInvalidArgumentException expected) {
        }
    }
}
