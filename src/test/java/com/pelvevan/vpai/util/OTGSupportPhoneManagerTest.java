/*
 * Checks OTGSupportPhoneManager's phone lookup against a local VendorServer serving a
 * tab-separated phones.txt from a temporary folder. startServer points the vpai.vendor.server
 * system property at that server, and stopServer puts the old value back. check() sets the
 * Robolectric Build.MODEL, recreates the manager, starts a lookup and waits for the listener. The
 * test checks the three answers, that the SET answer with its settings text is kept across a new
 * create, and that a later OK answer drops it.
 */
package com.pelvevan.vpai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.server.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class OTGSupportPhoneManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private VendorServer server;
    private String vendorServer;

    @Before
    public void startServer() throws Exception {
        File dir = tmp.getRoot();
        // Only the SET row has a 1 and a text; the test expects those to surface as
        // isStopPrevView() and getHowSetting().
        Files.write(new File(dir, "phones.txt").toPath(), ("Phone OK\tok\t0\t\n"
                + "Phone NA\tna\t0\t\n"
                + "Phone SET\tset\t1\tTurn on OTG in Settings\n").getBytes("UTF-8"));
        server = new VendorServer(dir, 0);
        server.start();
        // setProperty returns the earlier value, kept so stopServer can restore it or clear the
        // property if there was none.
        vendorServer = System.setProperty("vpai.vendor.server", server.getUrl());
        HttpRequestManager.create();
    }

    @After
    public void stopServer() {
        if (vendorServer != null) {
            System.setProperty("vpai.vendor.server", vendorServer);
        } else {
            System.clearProperty("vpai.vendor.server");
        }
        server.stop();
    }

    private OTGSupportPhoneManager check(String model) throws InterruptedException {
        // The model must be set before create so the new instance looks up this model.
        ShadowBuild.setModel(model);
        // create runs on every check, and the test expects instance() to return the new object
        // afterwards.
        OTGSupportPhoneManager.create(RuntimeEnvironment.getApplication());
        OTGSupportPhoneManager m = OTGSupportPhoneManager.instance();
        final CountDownLatch answered = new CountDownLatch(1);
        m.setCheckSupportPhoneListener(new OTGSupportPhoneManager.CheckSupportPhoneListener() {
            @Override
            public void resultResponse(int supportOTG, String howToSetting) {
                answered.countDown();
            }
        });
        m.checkSupportPhone();
        // Fails if no answer arrives within 10 seconds.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        return m;
    }

    @Test
    public void phoneCheckGivesTheServersThreeAnswersAndKeepsThem() throws Exception {
        assertEquals(OTGSupportPhoneManager.SUPPORT_OK, check("Phone OK").getSupportOTG());
        assertEquals(OTGSupportPhoneManager.SUPPORT_NA, check("Phone NA").getSupportOTG());
        OTGSupportPhoneManager set = check("Phone SET");
        Thread.sleep(200); // save() runs right after the listener
        assertEquals(OTGSupportPhoneManager.SUPPORT_SET, set.getSupportOTG());
        assertEquals("Turn on OTG in Settings", set.getHowSetting());
        assertTrue(set.isStopPrevView());

        // No lookup runs here, so the SET values must come from what the earlier instance stored.
        OTGSupportPhoneManager.create(RuntimeEnvironment.getApplication());
        OTGSupportPhoneManager reloaded = OTGSupportPhoneManager.instance();
        assertEquals(OTGSupportPhoneManager.SUPPORT_SET, reloaded.getSupportOTG());
        assertEquals("Turn on OTG in Settings", reloaded.getHowSetting());
        assertTrue(reloaded.isStopPrevView());
        // A later OK answer must replace the stored SET state, clearing isStopPrevView.
        assertFalse(check("Phone OK").isStopPrevView());
    }
}
