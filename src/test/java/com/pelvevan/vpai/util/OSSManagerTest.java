package com.pelvevan.vpai.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.VendorServer;

/** A photo shared to the cloud: signed by the server, stored, listed, served under its share link, deleted. */
@RunWith(RobolectricTestRunner.class)
public class OSSManagerTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static VendorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new VendorServer(tmp.newFolder("server"), 0);
        server.start();
        // OSSManager reads the setting once, when it is loaded.
        System.setProperty("vpai.vendor.server", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("vpai.vendor.server");
        server.stop();
    }

    private static void await(List<?> done) throws InterruptedException {
        for (int i = 0; i < 200 && done.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, done.size());
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void photoIsStoredListedServedAndDeleted() throws Exception {
        HttpRequestManager.create();
        OSSManager oss = new OSSManager(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        File photo = tmp.newFile("photo.jpg");
        byte[] data = "not really a jpeg".getBytes("UTF-8");
        Files.write(photo.toPath(), data);
        String name = OSSManager.newRandFileName4Photo();

        final List<Object> put = new ArrayList<Object>();
        oss.uploadFile(OSSManager.getServerSharePath("u1", name), photo.getPath(), new OSSManager.UploadCallback() {
            public void onSuccess(PutObjectResult result) { put.add(result); }
            public void onProgress(long currentSize, long totalSize) { }
            public void onFailure(ClientException c, ServiceException s) { put.add(c != null ? c : s); }
        });
        await(put);
        assertTrue(String.valueOf(put.get(0)), put.get(0) instanceof PutObjectResult);
        assertArrayEquals(data, get(OSSManager.getDownloadUrl("u1", name)));
        String page = new String(get(OSSManager.getSharedUrl("u1", name)), "UTF-8");
        assertTrue(page, page.contains("/media/u1/" + name));

        final List<ListObjectsResult> listed = new ArrayList<ListObjectsResult>();
        OSSManager.ListFilesCallback list = new OSSManager.ListFilesCallback() {
            public void onSuccess(ListObjectsRequest r, ListObjectsResult result) { listed.add(result); }
            public void onFailure(ListObjectsRequest r, ClientException c, ServiceException s) { listed.add(null); }
        };
        oss.listFile(OSSManager.getServerShareDir("u1"), list);
        await(listed);
        assertEquals("media/u1/" + name, listed.get(0).getObjectSummaries().get(0).getKey());

        final List<Boolean> deleted = new ArrayList<Boolean>();
        oss.deleteFileAsync(OSSManager.getServerSharePath("u1", name), new OSSManager.DeleteFileCallback() {
            public void onSuccess() { deleted.add(true); }
            public void onFailure() { deleted.add(false); }
        });
        await(deleted);
        assertTrue(deleted.get(0));
        listed.clear();
        oss.listFile(OSSManager.getServerShareDir("u1"), list);
        await(listed);
        assertEquals(0, listed.get(0).getObjectSummaries().size());
    }
}
