/*
 * Checks how VpaiDatabase stores firmware records for cameras: rows are inserted per device and
 * looked up by device id or by mac. updateDeviceUpgrade marks rows of one module at one version as
 * having newer firmware, and updateDBIsUpdate writes a row back by mac once the upgrade is done.
 */
package com.pelvevan.vpai.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvevan.vpai.update.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VpaiDatabaseTest {

    /**
     * Builds a row with fixed product and manufactory, so only mac, device id, module and version
     * differ between rows.
     */
    private static DeviceInfo device(String mac, String deviceid, String module, int version) {
        DeviceInfo d = new DeviceInfo();
        d.mac = mac;
        d.deviceid = deviceid;
        d.module = module;
        d.version = version;
        d.product = "VPAI";
        d.manufactory = "VPAI";
        return d;
    }

    @Test
    public void firmwareRecordsAreFoundAndMarkedByDeviceModuleAndVersion() {
        VpaiDatabase db = VpaiDatabase.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(db.insertDeviceinfo(device("aa", "720VPAI1", "VTS8641", 1700)));
        // Row bb has device id "0"; the update below must leave it unmarked even though its module
        // and version match.
        assertTrue(db.insertDeviceinfo(device("bb", "0", "VTS8641", 1700)));
        assertTrue(db.insertDeviceinfo(device("cc", "720VPAI3", "V760", 1700)));

        assertEquals("aa", db.getDeviceinfoFromDeviceid("720VPAI1").mac);
        assertEquals("720VPAI3", db.getDeviceinfoFromMac("cc").deviceid);
        assertNull(db.getDeviceinfoFromDeviceid("nobody"));

        // a new firmware for VTS8641 at 1700: devices with id "0" and other modules are left alone
        assertTrue(db.updateDeviceUpgrade("VTS8641", "fixes", 1700, 1800, 1));
        DeviceInfo a = db.getDeviceinfoFromMac("aa");
        assertEquals(1, a.isupdate);
        assertEquals(1800, a.newversion);
        assertEquals("fixes", a.changelog);
        assertEquals(0, db.getDeviceinfoFromMac("bb").isupdate);
        assertEquals(0, db.getDeviceinfoFromMac("cc").isupdate);
        // No row is at version 1600, so nothing is marked and the call returns false.
        assertFalse(db.updateDeviceUpgrade("VTS8641", "fixes", 1600, 1800, 1));

        // after the upgrade the record is cleared by mac
        a.isupdate = 0;
        a.version = 1800;
        // The row is found by its mac aa and takes the new version and cleared flag, which the
        // lookup by device id then shows.
        assertTrue(db.updateDBIsUpdate(a));
        assertEquals(1800, db.getDeviceinfoFromDeviceid("720VPAI1").version);
        assertEquals(0, db.getDeviceinfoFromDeviceid("720VPAI1").isupdate);
        // Updates replace rows, so the table still holds the three inserted.
        assertEquals(3, db.getAllDeviceinfo().size());
    }
}
