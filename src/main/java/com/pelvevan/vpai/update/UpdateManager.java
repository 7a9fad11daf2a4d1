/*
 * Finds, downloads and installs camera firmware upgrades as a process-wide singleton built by
 * create(). Two HandlerThreads split the work: the web thread queries the upgrade server,
 * downloads firmware into Config.VPAI_UPDATA_PATH and writes the follow-up database flags, while
 * the work thread reconciles device reports with VpaiDatabase and streams the firmware over the
 * WebSocket. mHandler, on the creating thread's looper, starts the first server check 2 s after
 * construction and shows the confirmation dialog once connection, foreground and battery checks
 * pass. For an upgrade, a handler is registered with setUpgradeHandler, sendUpgradeDevice
 * announces the file size, the handler gets MSG_SEND_START when the device accepts, and
 * startUpgradeDevice streams the file while onUpgradeDeviceRespone relays progress, failure and
 * completion. mDeviceInfo, the latest device report, is read by all three threads and names the
 * firmware file through getFileName.
 */
package com.pelvevan.vpai.update;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VpaiWebSocketClient;
import com.pelvevan.vpai.camera.CameraControlView;
import com.pelvevan.vpai.camera.RemoteCameraConnectManager;
import com.pelvevan.vpai.database.VpaiDatabase;
import com.pelvevan.vpai.util.HttpRequestManager;
import com.pelvevan.vpai.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in the constructor as RemoteCameraConnectManager's update callback, so
 * onUpgradeDeviceRespone receives the device's upgrade replies until close() unregisters it.
 */
public class UpdateManager implements RemoteCameraConnectManager.OnRemoteUpdateCallback {

    private final static String TAG = "Vpai_UpdateManager";
    private static final String UPDATE_FILENAME = "/update_";

    /**
     * Codes for mHandler only; the UpgradeDeviceActivity.MSG_* codes go to mUpgradeHandler
     * instead.
     */
    private static final int MSG_SHOW_DOWNLOAD_DIALOG = 10;
    private static final int MSG_START_CHECK_DEVICE_VPAISERVER = 11;
    private static final int MSG_CHECK_CUR_DEVICE_VPAISERVER = 12;

    // 该版本支持的定义的最大buf包长度，如果超过了该buf，需要重新定义发包接收解析方法
    public static final int WEBSOCKET_SENDBUF_LEN = 409600;
    // 不高于该版本的固件使用较小的发送包长度
    public static final int mOldVersion = 1766;
    private Context mContext;
    /**
     * Set true after a download lands or is found already on disk, and false again when the device
     * reports 100.
     */
    private boolean mUpgradeFileHasReadied = false;
    /**
     * Read by the download loop: when true the loop stops copying and the partial .tmp file is
     * deleted instead of renamed.
     */
    private boolean mCancel = false;
    /**
     * The open upgrade prompt, kept so a second prompt is not stacked on it and so onSocketClose
     * and close can dismiss it.
     */
    private Dialog mDownloadFinishDlg = null;
    /**
     * Guards assignment of mDownloadFinishDlg between the handler that creates the dialog and
     * close().
     */
    private Object mDownloadFinishDlgSyncLock = new Object();

    /**
     * Null before create() and after destory(); callers of instance() must handle that.
     */
    private static UpdateManager sIns;

    /**
     * Changelog from the latest successful server reply; the dialog's OK button passes it to
     * UpgradeDeviceActivity.
     */
    private String mChangelog;
    private int mCookieNumber;

    /**
     * Device-side time of the last progress report; 0 means no baseline yet, so the first report
     * only records it.
     */
    private long mUploadStartTime = 0L;
    /**
     * Estimated time per percent, sent as arg2 of MSG_SEND_PERCENT; recomputed from each progress
     * report and, for non-USB cameras, from the file size when streaming starts.
     */
    private int mUploadInterval = 100;
    /**
     * Last percent reported by the device, paired with mUploadStartTime to recompute
     * mUploadInterval.
     */
    private int mPercent = 0;

    /**
     * Work thread: the database comparison, the restart command and the firmware stream all queue
     * here and run in post order.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**
     * Web thread: server checks, firmware downloads and the database writes that follow a server
     * reply; a long download delays every task queued behind it.
     */
    private HandlerThread mWorkWebThread;
    private Handler mWorkWebHandler;
    /**
     * Latest report from the connected device, replaced by onDevicesInfo and read by the work, web
     * and main threads.
     */
    private DeviceInfo mDeviceInfo;

    private VpaiDatabase mVpaiDb;

    /**
     * mHandler is a field initializer using the no-argument Handler(), so it binds to the
     * constructing thread's Looper; create() must run on a thread with one, and the dialogs it
     * shows imply the main thread.
     */
    private UpdateManager(Context context) {
        mContext = context;

        mWorkThread = new HandlerThread("Update Thread");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        mWorkWebThread = new HandlerThread("Web Thread");
        mWorkWebThread.start();
        mWorkWebHandler = new Handler(mWorkWebThread.getLooper());

        mVpaiDb = VpaiDatabase.getInstance(mContext);
        RemoteCameraConnectManager.instance().addOnRemoteUpdateCallback(this);

        // The first check is deferred 2000 ms; MSG_START_CHECK_DEVICE_VPAISERVER then hands it to
        // the web thread.
        mHandler.sendEmptyMessageDelayed(MSG_START_CHECK_DEVICE_VPAISERVER, 2000);
    }

    /**
     * Replaces any previous instance without calling close() on it.
     */
    public static void create(Context context) {
        sIns = new UpdateManager(context);
    }

    public static UpdateManager instance() {
        return sIns;
    }

    /**
     * Closes and clears the singleton; a no-op when none exists.
     */
    public static void destory() {
        if (null != sIns) {
            sIns.close();
            sIns = null;
        }
    }

    private void close() {
        Log.d(TAG, "close()");

        if (null != mDownFirmwareThreadRunnable) {
            mWorkHandler.removeCallbacks(mDownFirmwareThreadRunnable);
        }
        mDownFirmwareThreadRunnable = null;

        if (RemoteCameraConnectManager.instance() != null) {
            RemoteCameraConnectManager.instance().removeOnUpdateCallback(this);
        }

        if (null != mDownloadFinishDlg) {
            if (mDownloadFinishDlg.isShowing()) {
                mDownloadFinishDlg.dismiss();
            }
            // The field is cleared under the same lock the dialog handler uses when it assigns a
            // new one.
            synchronized (mDownloadFinishDlgSyncLock) {
                mDownloadFinishDlg = null;
            }
        }

        // quit() discards tasks still queued on each thread; a task already running keeps going to
        // its end.
        mWorkThread.quit();
        mWorkWebThread.quit();

    }

    /**
     * Runs on the web thread. With a live device report only that device is checked; otherwise
     * each stored row is checked, so devices seen earlier are looked up even when not connected.
     */
    private void startUpgradeCheckDeviceFromVpaiServer() {
        mWorkWebHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm;
                NetworkInfo info;

                cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null == cm) {
                    Log.d(TAG, "Error:  connectivity==null");
                    return;
                }

                info = cm.getActiveNetworkInfo();
                // Only a connected Wi-Fi network allows this check; on any other network it is
                // dropped and not retried here.
                if (null == info || info.getType() != ConnectivityManager.TYPE_WIFI || info.getState() != NetworkInfo.State.CONNECTED) {
                    return;
                }

                if (mDeviceInfo != null) {
                    upgradeCheckDeviceFromVpaiServer(mDeviceInfo);
                } else {
                    List<DeviceInfo> list = mVpaiDb.getAllDeviceinfo();
                    if (list.isEmpty()) {
                        return;
                    }

                    // deviceidTmp holds the previous row's id, so only back-to-back duplicates are
                    // skipped: rows A, A, B, A check A, then B, then A again.
                    String deviceidTmp = null;
                    for (int i = 0; i < list.size(); i++) {
                        DeviceInfo deviceInfo = list.get(i);
                        // Rows without a device id are never sent to the server.
                        if (null == deviceInfo.deviceid) {
                            continue;
                        }

                        if (deviceInfo.deviceid != null && deviceidTmp != null && deviceInfo.deviceid.equals(deviceidTmp)) {
                            continue;
                        }

                        deviceidTmp = deviceInfo.deviceid;

                        Log.d(TAG, "get Database i=" + i + ", mac=" + deviceInfo.mac + ",deviceid="
                                + deviceInfo.deviceid + ", newdeviceid=" + deviceInfo.newdeviceid + ",isupdate="
                                + deviceInfo.isupdate + ",module=" + deviceInfo.module + ",version=" + deviceInfo.version
                                + ",newversion=" + deviceInfo.newversion);

                        upgradeCheckDeviceFromVpaiServer(deviceInfo);
                    }
                }
            }
        });
    }

    /**
     * Gives the app's own version code for the server query, or 0 if the package lookup fails.
     */
    private int getVersionCode() {
        int version = 0;
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            version = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    private void upgradeCheckDeviceFromVpaiServer(final DeviceInfo deviceInfo) {
        // Language code of the current locale, with "en" when the locale has none, sent as the
        // language parameter.
        Configuration cf = mContext.getResources().getConfiguration();
        Locale locale = cf.locale;
        String language = locale.getLanguage();
        if (language.isEmpty()) {
            language = "en";
        }
        int versionCode = getVersionCode();

        // The server is a setting (system property vpai.vendor.server), by default the vendor's.
        String server_url = System.getProperty("vpai.vendor.server", "https://api.firmware-update.example")
                + "/upgrade/devicecheck?product=" + deviceInfo.product
                + "&manufactory=" + deviceInfo.manufactory + "&module=" + deviceInfo.module + "&version="
                + deviceInfo.version + "&language=" + language + "&mac=" + deviceInfo.mac + "&deviceid="
                + deviceInfo.deviceid + "&versioncode=" + versionCode;
        Log.d(TAG, "Vpai check device upgrade server_url=" + server_url);
        // The reply is a JSON object where ret "0" means success. A non-empty url starts a
        // download; otherwise a non-empty, non-"0" deviceid that differs from ours is saved, e.g.
        // url "" and deviceid "B" for device "A" stores newdeviceid "B". getString throws on any
        // missing key, which is logged and ends handling before a download or id is stored.
        HttpRequestManager.instance().requestHttps(server_url, new HttpRequestManager.OnHttpResponseListener() {

            @Override
            public void onHttpResponse(String result) {
                if (result != null) {
                    Log.d(TAG, "Vpai check device return =" + result);
                    try {
                        JSONObject jsb = new JSONObject(result);
                        String ret = jsb.getString("ret");
                        if ("0".equals(ret)) {
                            String url = jsb.getString("url");
                            mChangelog = jsb.getString("changelog");
                            String deviceid = jsb.getString("deviceid");
                            if (!url.isEmpty()) {
                                Log.d(TAG, "start down firmware thread...");
                                // The changelog rides on deviceInfo so the download can save it to
                                // the database and show it in the prompt.
                                deviceInfo.changelog = mChangelog;
                                // Only the newest download task is kept in the field; earlier ones
                                // stay queued on the web thread and run in order.
                                mDownFirmwareThreadRunnable = new DownFirmwareThreadRunnable(url,
                                        deviceInfo);
                                mWorkWebHandler.post(mDownFirmwareThreadRunnable);
                            } else {
                                if (!deviceid.isEmpty() && !"0".equals(deviceid)) {
                                    // 保存新deviceid
                                    Log.d(TAG, "save deviceid=" + deviceid);
                                    if (!deviceid.equals(deviceInfo.deviceid)) {
                                        deviceInfo.newdeviceid = deviceid;
                                        updateDeviceIdToDB(deviceInfo);
                                    } else {
                                        Log.d(TAG, "Error ?  " + deviceInfo.deviceid + " equals " + deviceid);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }

                }
            }
        });
    }

    /**
     * Runs on the work thread and reconciles a report with its stored row, keyed by deviceid.
     * Unknown devices are inserted and checked with the server 1 s later; devices without external
     * power stop here unless on USB; a pending upgrade whose file is on disk schedules the prompt;
     * otherwise a stale pending flag is cleared and a changed version is written back.
     */
    private void compareDeviceAndDataBase(final DeviceInfo deviceInfo) {
        mWorkHandler.post(new Runnable() {

            @Override
            public void run() {
                DeviceInfo dbDevinfo = mVpaiDb.getDeviceinfoFromDeviceid(deviceInfo.deviceid);
                if (dbDevinfo == null) {
                    // 新设备,插入数据数据
                    deviceInfo.newdeviceid = deviceInfo.deviceid;
                    mVpaiDb.insertDeviceinfo(deviceInfo);

                    // Going through mHandler means the check uses whatever mDeviceInfo holds when
                    // it fires.
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_CUR_DEVICE_VPAISERVER, 1000);

                    Log.d(TAG, "DB insert new deviceid " + deviceInfo.deviceid);
                    return;
                }

                // With externalpower 0 on a non-USB camera the report neither prompts nor updates
                // the stored version.
                if (deviceInfo.externalpower == 0 && !RemoteCameraConnectManager.instance().isUsbCamera()) {
                    Log.d(TAG, "There is not externalpower, does not push to device");
                    return;
                }

                // Pending means isupdate 1 and a stored newversion above the stored version, e.g.
                // version 1700 with newversion 1800.
                if (dbDevinfo.isupdate == 1 && dbDevinfo.newversion > dbDevinfo.version) {
                    // 需要推送升级
                    if (deviceInfo.version == dbDevinfo.version && deviceInfo.version <= dbDevinfo.newversion) {
                        // 现固件是老版本，即推送升级未完成，而且数据库记录的新版本比新版本大。
                        // 再提示升级
                    } else {
                        Log.d(TAG, "DB has happen same error!!");
                    }

                    // check file exist
                    String filename = getFileName(deviceInfo.module, deviceInfo.version,
                            dbDevinfo.newversion);
                    Log.d(TAG, "compareDeviceAndDataBase() filename=" + filename);
                    File file = new File(filename);
                    if (file.exists()) {
                        Log.d(TAG, "Show download dialog,newversion=" + dbDevinfo.newversion + ", changelog="
                                + dbDevinfo.changelog);

                        // onDevicesInfo passes mDeviceInfo itself, so this sets the target version
                        // that sendUpgradeDevice and startUpgradeDevice later use to rebuild this
                        // file name.
                        mDeviceInfo.newversion = dbDevinfo.newversion;
                        Message msg = new Message();
                        msg.what = MSG_SHOW_DOWNLOAD_DIALOG;
                        msg.obj = dbDevinfo.changelog;
                        msg.arg1 = dbDevinfo.newversion;
                        msg.arg2 = deviceInfo.version;
                        // Removing first keeps at most one prompt pending; the connection,
                        // foreground and battery checks run when it fires, 5 s from now.
                        mHandler.removeMessages(MSG_SHOW_DOWNLOAD_DIALOG);
                        mHandler.sendMessageDelayed(msg, 5000);

                        // not to check again,maybe previous version
                        return;
                    } else {
                        Log.d(TAG, "file is not exists or version is not equals ");
                        // With the file gone the pending flag is cleared and newversion set back
                        // to the current version, so later reports stop looking for it.
                        deviceInfo.isupdate = 0;
                        deviceInfo.newversion = deviceInfo.version;
                        mVpaiDb.updateDBIsUpdate(deviceInfo);
                    }

                }

                // Only a changed firmware version is written; deviceInfo's isupdate and newversion
                // go along with it.
                if (deviceInfo.version != dbDevinfo.version) {
                    Log.d(TAG, "compareDeviceAndDataBase()-updateDBVersion() deviceid="
                            + deviceInfo.deviceid + ",newversion=" + deviceInfo.newversion + ",version=" + deviceInfo.version
                            + ",isupdate=" + deviceInfo.isupdate);
                    mVpaiDb.updateDBVersion(deviceInfo);
                }
            }
        });
    }

    /**
     * Closes the prompt when the camera socket closes, so it does not outlive the connection.
     */
    public void onSocketClose() {
        if (mDownloadFinishDlg != null && mDownloadFinishDlg.isShowing()) {
            mDownloadFinishDlg.cancel();
        }
    }

    /**
     * Anything but ret 0 is ignored, and a missing ret counts as -1. Missing numbers read as 0 and
     * missing strings as empty, so a report without externalpower is treated as having none. Each
     * call swaps in a new object, so tasks already holding the old one keep it.
     */
    public void onDevicesInfo(String info) {
        try {
            JSONObject jsb = new JSONObject(info);
            int ret = jsb.optInt("ret", -1);
            if (ret == 0) {
                Log.d(TAG, "onDevicesInfo() info = " + info);
                mDeviceInfo = new DeviceInfo();

                mDeviceInfo.version = jsb.optInt("version");
                mDeviceInfo.product = jsb.optString("product");
                mDeviceInfo.manufactory = jsb.optString("manufactory");
                mDeviceInfo.module = jsb.optString("module");
                mDeviceInfo.sdsize = jsb.optInt("sdsize");
                mDeviceInfo.remainbattery = jsb.optInt("remainbattery");
                mDeviceInfo.sdused = jsb.optInt("sdused");
                mDeviceInfo.devicestatus = jsb.optInt("devicestatus");
                mDeviceInfo.externalpower = jsb.optInt("externalpower");
                mDeviceInfo.deviceid = jsb.optString("deviceid");
                mDeviceInfo.mac = jsb.optString("mac").trim();
                // newdeviceid starts equal to deviceid; only a server reply gives it a different
                // value.
                mDeviceInfo.newdeviceid = mDeviceInfo.deviceid;

                compareDeviceAndDataBase(mDeviceInfo);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Sends {"action":"restartdevice"} over the WebSocket from the work thread; JSON errors are
     * only logged.
     */
    private void reStartDevice() {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jso = new JSONObject();
                    jso.put("action", "restartdevice");
                    Log.i(TAG, "reStartDevice() = " + jso.toString());
                    HttpRequestManager.instance().requestWebSocket(jso.toString());
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Receiver of the UpgradeDeviceActivity.MSG_* codes; every send checks it for null, so events
     * arriving with none registered are dropped.
     */
    private Handler mUpgradeHandler = null;

    public void setUpgradeHandler(Handler handler) {
        mUpgradeHandler = handler;
    }

    public Handler getUpgradeHandler() {
        return mUpgradeHandler;
    }

    /**
     * Needs mDeviceInfo set and carrying a target newversion, or it throws. Returns the firmware
     * size after asking the device to accept it, -1 when the file is missing, or -2 on a read
     * error. The device's ret 0 reply arrives later through onUpgradeDeviceReady, so a positive
     * return only means the request was handed to RemoteCameraConnectManager.
     */
    public int sendUpgradeDevice() {
        int size = -1;
        try {
            Log.d(TAG, "sendUpgradeDevice() run");
            String filename = getFileName(mDeviceInfo.module, mDeviceInfo.version,
                    mDeviceInfo.newversion);

            File srcFile = new File(filename);
            if (!srcFile.exists()) {
                Log.d(TAG, "the update file is not exists. filename=" + filename);
                return size;
            }

            InputStream in = new FileInputStream(srcFile);

            // Nothing has been read yet, so for this local file available() gives the whole size.
            size = in.available();

            in.close();

            RemoteCameraConnectManager.instance().upgradeDevice(size, new VpaiWebSocketClient.VPaiWebSocketResult() {
                @Override
                public void onMessageResult(String json) {
                    try {
                        JSONObject jsb = new JSONObject(json);
                        int ret = jsb.getInt("ret");
                        if (ret == 0) {
                            onUpgradeDeviceReady(json);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        } catch (FileNotFoundException fileNotFound) {
            Log.d(TAG, fileNotFound.getMessage());
        } catch (IOException ioError) {
            Log.d(TAG, ioError.getMessage());
            size = -2;
        }

        return size;
    }

    private UpgradeDeviceThreadRunnable mUpgradeDeviceThreadRunnable = null;

    /**
     * Sets the stop flag so a running stream ends after its current packet, removes the task if it
     * has not started, and drops the progress handler so no later message reaches it.
     */
    public void stopUpgradeDevice() {
        if (mUpgradeDeviceThreadRunnable != null) {
            mUpgradeDeviceThreadRunnable.setStop();
            mWorkHandler.removeCallbacks(mUpgradeDeviceThreadRunnable);
        }

        mUpgradeDeviceThreadRunnable = null;
        mUpgradeHandler = null;
    }

    /**
     * Returns false only when the firmware file is missing. The runnable copies mUpgradeHandler
     * now, so setUpgradeHandler must come first; queued on the work thread, it runs after any
     * pending comparison or restart task.
     */
    public boolean startUpgradeDevice() {
        boolean ret = false;
        String filename = getFileName(mDeviceInfo.module, mDeviceInfo.version,
                mDeviceInfo.newversion);

        File srcFile = new File(filename);
        if (!srcFile.exists()) {
            Log.d(TAG, "the update fine is not exists.");
            return ret;
        }

        ret = true;
        Log.d(TAG, "startUpgradeDevice()!");

        mUpgradeDeviceThreadRunnable = new UpgradeDeviceThreadRunnable(mUpgradeHandler);
        mWorkHandler.post(mUpgradeDeviceThreadRunnable);

        return ret;
    }

    /**
     * Replaces any queued MSG_SEND_START, so repeated ready replies yield one start.
     */
    public void onUpgradeDeviceReady(String info) {
        Log.d(TAG, "onUpgradeDeviceReady()");

        if (mUpgradeHandler != null) {
            mUpgradeHandler.removeMessages(UpgradeDeviceActivity.MSG_SEND_START);
            mUpgradeHandler.sendEmptyMessage(UpgradeDeviceActivity.MSG_SEND_START);
        }
    }

    /**
     * Handles updatedevice_response, whose finished field is a string: "0" means failure, "1" to
     * "99" progress and "100" success; other actions are ignored. Failure sends MSG_SEND_FAIL and
     * stops the stream.
     */
    @Override
    public void onUpgradeDeviceRespone(String message) {
        Log.d(TAG, "onUpgradeDeviceResponse() message=" + message);
        try {
            JSONObject jsb = new JSONObject(message);
            String action = jsb.getString("action");
            if (action.equals("updatedevice_response")) {
                String finished = jsb.getString("finished");
                if ("0".equals(finished)) {
                    Log.d(TAG, "UpgradeD Device fail ..");

                    if (mUpgradeHandler != null) {
                        mUpgradeHandler.removeMessages(UpgradeDeviceActivity.MSG_SEND_FAIL);
                        mUpgradeHandler.sendEmptyMessage(UpgradeDeviceActivity.MSG_SEND_FAIL);
                    }

                    stopUpgradeDevice();
                    return;
                }
                // A non-numeric finished throws NumberFormatException, which the JSONException
                // handler below does not take, so it leaves this method.
                int percent = Integer.valueOf(finished);
                Log.d(TAG, "UpgradeD Device percent=" + percent);

                // Values above 100 fall through both branches and change nothing.
                if (percent < 100 && mUpgradeHandler != null) {
                    String timeStr = jsb.optString("time", "0");

                    long time = Long.valueOf(timeStr);
                    // Reports of 10 at 5000 and 12 at 5400 give (5400-5000)/(12-10)-10 = 190.
                    // Skipped when the percent has not moved, which would divide by zero, and on
                    // the first report, which has no baseline.
                    if (percent != mPercent && mUploadStartTime != 0) {
                        mUploadInterval = (int) ((time - mUploadStartTime) / (percent - mPercent) - 10L);
                    }

                    Log.d(TAG, mPercent + "@" + mUploadStartTime + " >> " + percent + "@" + time
                            + " >> mUploadInterval adjust to " + mUploadInterval);

                    mPercent = percent;
                    mUploadStartTime = time;

                    if (mUpgradeHandler != null) {
                        mUpgradeHandler.removeMessages(UpgradeDeviceActivity.MSG_SEND_PERCENT);
                        // The message comes from mHandler's pool, but sendMessage retargets it, so
                        // mUpgradeHandler receives it with arg1 percent and arg2 interval.
                        mUpgradeHandler.sendMessage(mHandler.obtainMessage(UpgradeDeviceActivity.MSG_SEND_PERCENT, mPercent, mUploadInterval, null));
                    }
                } else if (percent == 100) {
                    Log.d(TAG, "UpgradeD Device successful ..");

                    mUpgradeFileHasReadied = false;

                    if (mUpgradeHandler != null) {
                        // The final progress message carries 100 with arg2 -1, and MSG_SEND_FINISH
                        // follows 1 s later.
                        mUpgradeHandler.sendMessage(mHandler.obtainMessage(UpgradeDeviceActivity.MSG_SEND_PERCENT, 100, -1, null));
                        mUpgradeHandler.removeMessages(UpgradeDeviceActivity.MSG_SEND_FINISH);
                        mUpgradeHandler.sendEmptyMessageDelayed(UpgradeDeviceActivity.MSG_SEND_FINISH, 1000);
                    }

                    // Non-USB firmware at or below 1684 is told to restart after success.
                    if (mDeviceInfo.version <= 1684 && !RemoteCameraConnectManager.instance().isUsbCamera()) {
                        Log.d(TAG, "UpgradeD Device to restart decie as version = " + mDeviceInfo.version);
                        reStartDevice();
                    }

                    // Clearing isupdate stops compareDeviceAndDataBase from prompting again for
                    // this target.
                    mDeviceInfo.isupdate = 0;
                    updateDBIsUpdate(mDeviceInfo);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Runs on the web thread; the result is only logged.
     */
    private void updateDeviceIdToDB(final DeviceInfo deviceInfo) {
        mWorkWebHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean bret = mVpaiDb.updateDeviceId(deviceInfo);
                Log.d(TAG, "update new deviceid return " + bret);
            }
        });
    }

    /**
     * Same thread and logging as updateDeviceIdToDB, writing the isupdate state instead.
     */
    private void updateDBIsUpdate(final DeviceInfo deviceInfo) {
        mWorkWebHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean bret = mVpaiDb.updateDBIsUpdate(deviceInfo);
                Log.d(TAG, "update new deviceid return " + bret);
            }
        });
    }

    private DownFirmwareThreadRunnable mDownFirmwareThreadRunnable = null;
    /**
     * Runs on the looper of the thread that created the singleton; each case either starts a
     * server check or shows UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_CHECK_DEVICE_VPAISERVER: {
                    // Drops duplicates so one message yields one check.
                    mHandler.removeMessages(MSG_START_CHECK_DEVICE_VPAISERVER);
                    startUpgradeCheckDeviceFromVpaiServer();
                    break;
                }

                case MSG_SHOW_DOWNLOAD_DIALOG: {
                    mHandler.removeMessages(MSG_SHOW_DOWNLOAD_DIALOG);

                    // The prompt needs the camera's web-server connection and MainActivity in
                    // front; otherwise the message is dropped, not retried.
                    if (!RemoteCameraConnectManager.instance().isConnectWebServer()) {
                        return;
                    }

                    if (!isTopActivity(mContext)) {
                        return;
                    }

                    // On USB the CameraControlView battery state decides: while its level is
                    // unknown the same message is re-posted every 1000 ms, and a low level cancels
                    // the prompt.
                    if (RemoteCameraConnectManager.instance().isUsbCamera()) {
                        CameraControlView cameraControlView = (CameraControlView) RemoteCameraConnectManager.instance().getCameraControlView();
                        if (cameraControlView != null) {
                            if (cameraControlView.isGetBatteryLevel()) {
                                Log.d(TAG, "Waiting to get battery level");
                                Message message = new Message();
                                // A copy is needed because msg is recycled once handleMessage
                                // returns; copyFrom keeps what, arg1, arg2 and obj.
                                message.copyFrom(msg);
                                mHandler.sendMessageDelayed(message, 1000);
                                return;
                            }
                            if (cameraControlView.isBatteryLow()) {
                                Log.d(TAG, "Phone battery  is too low, so stop upgrade!!!");
                                return;
                            }
                        }
                    } else {
                        // Non-USB cameras need a received device report; without external power
                        // the battery must be at least 60, so 55 blocks the prompt while 55 on
                        // external power allows it.
                        DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
                        if (devinfo == null) {
                            return;
                        }
                        int battery = devinfo.remainbattery;
                        if (devinfo.externalpower == 0 && battery < 60) {
                            Log.d(TAG, "Phone battery is not externalpower and too low , so stop upgrade!!!");
                            return;
                        }
                    }

                    // An open prompt absorbs further requests.
                    if (mDownloadFinishDlg != null && mDownloadFinishDlg.isShowing()) {
                        return;
                    }

                    String changelog = (String) msg.obj;
                    // A null or empty changelog becomes a single space.
                    if (null == changelog) {
                        changelog = " ";
                    } else if (changelog.isEmpty()) {
                        changelog = " ";
                    }

                    // arg1 is the target version and arg2 the installed one; OK passes the
                    // installed version on as curent_version.
                    final int version = msg.arg1;
                    final int curVersion = msg.arg2;

                    Log.d(TAG, "to show download dialog,newversion=" + version
                            + ", changelog=" + changelog);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK);
                    builder.setTitle(R.string.msg_update_dlg_title);
                    builder.setMessage(mContext.getString(R.string.msg_update_dlg_firmware) + "\n\n" +
                            "v" + version + mContext.getString(R.string.msg_upgrade_loginfo) + "\n" + changelog + "\n");

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mContext, UpgradeDeviceActivity.class);
                            // The extra is mChangelog, the latest server changelog, not the text
                            // shown in this dialog.
                            intent.putExtra("upgrade_change_log", mChangelog);
                            intent.putExtra("curent_version", curVersion);
                            mContext.startActivity(intent);

                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });

                    synchronized (mDownloadFinishDlgSyncLock) {
                        mDownloadFinishDlg = builder.create();
                        // A touch outside the dialog does not dismiss it.
                        mDownloadFinishDlg.setCanceledOnTouchOutside(false);
                        mDownloadFinishDlg.show();
                    }

                    break;
                }
                case MSG_CHECK_CUR_DEVICE_VPAISERVER: {
                    // Checks the current device without the Wi-Fi test used by the scheduled
                    // check; a null device skips it.
                    if (mDeviceInfo != null) {
                        mHandler.removeMessages(MSG_CHECK_CUR_DEVICE_VPAISERVER);
                        upgradeCheckDeviceFromVpaiServer(mDeviceInfo);
                    }

                    break;
                }
            }
        }
    };

    /**
     * Looks at the most recent task only and compares its top activity's class name with
     * MainActivity; any other activity, including others in this app, gives false.
     */
    public static boolean isTopActivity(Context context) {
        boolean ret = false;
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> mRunningTaskInfos = mActivityManager.getRunningTasks(2);
        ComponentName cn = mRunningTaskInfos.get(0).topActivity;
        if (cn != null) {
            if ("com.pelvevan.vpai.MainActivity".equals(cn.getClassName())) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Runs on the web thread: downloads one firmware file unless it is already on disk, records
     * the pending upgrade in the database, and prompts when the file belongs to the connected
     * device at the same version.
     */
    private final class DownFirmwareThreadRunnable implements Runnable {
        private String mUrl;
        private DeviceInfo mDevInfo;

        public DownFirmwareThreadRunnable(String url, DeviceInfo deviceInfo) {
            mUrl = url;
            mDevInfo = deviceInfo;
            Log.d(TAG, "DownFirmwareThreadRunnable() mUrl=" + mUrl);
        }

        @Override
        public void run() {
            // Below 300000000 free, as Util.getAvailableSpace measures it, nothing is downloaded
            // or recorded.
            if (Util.getAvailableSpace(Config.VPAI_UPDATA_PATH) < 300000000) {
                Log.d(TAG, "update firmware error reason: low storage");
                return;
            }
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(mUrl);
                urlConnection = (HttpURLConnection) url.openConnection();

                // The local name is the URL's last path segment, and the target version is the
                // text between its last "-" and last ".": .../M-1700-1800.zip gives
                // M-1700-1800.zip and 1800. A name without a number there makes Integer.valueOf
                // throw, caught below, and nothing is recorded.
                String pathName = Config.VPAI_UPDATA_PATH + "/" + mUrl.substring(mUrl.lastIndexOf("/") + 1);
                String newversion = pathName.substring(pathName.lastIndexOf("-") + 1, pathName.lastIndexOf("."));

                Log.d(TAG, "DownFirmwareThreadRunnable runing pathName=" + pathName + ", newversion=" + newversion);

                // Data goes to a .tmp sibling and is renamed only when complete, so a partial file
                // is not left under the final name.
                final String TEMP_SUFFIX = ".tmp";
                String tempPathName = pathName + TEMP_SUFFIX;

                File file = new File(pathName);
                File tempFile = new File(tempPathName);

                if (file.exists()) {
                    // already downloaded: skip the download but still record it and notify
                    Log.i(TAG, "file exists, download return");
                } else {
                    // delete old version
                    deleteOldFiles(mDevInfo.module, mDevInfo.version, Integer.valueOf(newversion));

                    // A leftover .tmp from an earlier attempt is removed before writing.
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }

                    InputStream input = urlConnection.getInputStream();
                    tempFile.getParentFile().mkdirs();
                    tempFile.createNewFile();
                    OutputStream output = new FileOutputStream(tempFile);

                    byte data[] = new byte[1024];
                    int progress = 0;
                    int len;
                    // getContentLength is -1 when unknown, which makes p negative and leaves
                    // percent at 0; progress is only logged.
                    int total = urlConnection.getContentLength();

                    int percent = 0;
                    len = input.read(data);
                    while (len != -1 && !mCancel) {
                        output.write(data, 0, len);
                        progress += len;
                        int p = (int) (progress * 1.0f / total * 100);

                        if (p > percent) {
                            percent = p;
                            Log.d(TAG, "upgrade donwloading percent=" + percent);
                        }

                        len = input.read(data);
                    }
                    output.flush();
                    output.close();
                    input.close();

                    if (!mCancel) {
                        tempFile.renameTo(file);
                    }

                    // After a rename the temp no longer exists; if cancelled or the rename failed
                    // it is deleted here.
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }
                // Reached for both a fresh download and an existing file, so a file already on
                // disk is recorded and prompted again.
                mUpgradeFileHasReadied = true;


                mDevInfo.isupdate = 1;
                mDevInfo.newversion = Integer.valueOf(newversion);
                Log.d(TAG, "updateDeviceDB isupdate = 1, deviceid=" + mDevInfo.deviceid + ",newdeviceid=" + mDevInfo.newdeviceid + ",newversion=" + newversion);
                // The device row gets isupdate 1 and the new target; the second call passes
                // module, changelog, both versions and flag 1.
                mVpaiDb.updateDeviceDB(mDevInfo);
                mVpaiDb.updateDeviceUpgrade(mDevInfo.module, mDevInfo.changelog, mDevInfo.version, mDevInfo.newversion, 1);

                // Only the connected device at the same installed version gets a prompt now;
                // stored devices checked while offline are only recorded, and
                // compareDeviceAndDataBase prompts on their next report.
                if (mDeviceInfo != null && mDeviceInfo.deviceid != null && !mDeviceInfo.deviceid.isEmpty()
                        && mDeviceInfo.deviceid.equals(mDevInfo.deviceid)
                        && mDevInfo.version == mDeviceInfo.version) {
                    Message msg = new Message();
                    msg.what = MSG_SHOW_DOWNLOAD_DIALOG;
                    msg.obj = mDevInfo.changelog;
                    msg.arg1 = mDevInfo.newversion;
                    msg.arg2 = mDeviceInfo.version;

                    Log.d(TAG, "upgrade donwloading finish to show dialog,newversion=" + newversion + ", log=" + mDevInfo.changelog);
                    mHandler.removeMessages(MSG_SHOW_DOWNLOAD_DIALOG);
                    mHandler.sendMessageDelayed(msg, 1000);
                }
            } catch (MalformedURLException e) {
                // Every failure is only logged; finally disconnects the connection on all paths.
                Log.e(TAG, e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }

    /**
     * Builds VPAI_UPDATA_PATH/module-version-newversion.zip, e.g. M, 1700, 1800 give
     * .../M-1700-1800.zip; the comparison, the size announcement, the start check and the stream
     * all rebuild this exact name.
     */
    public String getFileName(String module, int version, int newversion) {
        StringBuilder builder = new StringBuilder();
        builder.append(Config.VPAI_UPDATA_PATH);
        builder.append("/");
        builder.append(module + "-" + version + "-" + newversion + ".zip");

        String filename = builder.toString();
        return filename;
    }

    /**
     * Deletes files in the update folder whose names start with module_version and whose trailing
     * number is below newversion; directories and dot files are skipped. The number is read from
     * after the last "-" to one character before the last "."; a name that does not parse throws,
     * and the catch ends the whole scan.
     */
    private void deleteOldFiles(String module, int version, int newversion) {
        File fDest = new File(Config.VPAI_UPDATA_PATH);
        if (fDest.isDirectory() && fDest.exists()) {
            File moveFiles[] = fDest.listFiles();
            if (moveFiles == null) {
                return;
            }
            try {
                for (int i = 0; i < moveFiles.length; i++) {
                    File f = moveFiles[i];
                    if (f.isDirectory()) {
                        continue;
                    }

                    String filename = f.getName();
                    if (filename.length() <= 0 || filename.startsWith(".")) {
                        continue;
                    }

                    if (filename.startsWith(module + "_" + version)) {
                        String strnewversion = filename.substring(filename.lastIndexOf("-") + 1, filename.lastIndexOf(".") - 1);

                        int fversion = Integer.valueOf(strnewversion);
                        if (fversion < newversion) {
                            Log.d(TAG, "deleteOldFiles() delete :" + filename);
                            f.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams the firmware file to the device in packets over the WebSocket, on the work thread.
     * Its mHandler is the upgrade handler captured at construction and shadows the outer mHandler.
     */
    private final class UpgradeDeviceThreadRunnable implements Runnable {
        public boolean mIsSendStop = false;
        public Handler mHandler;

        public UpgradeDeviceThreadRunnable(Handler handler) {
            this.mHandler = handler;
        }

        /**
         * Called from another thread; the loop checks the flag before each read.
         */
        public void setStop() {
            mIsSendStop = true;
            mHandler = null;
        }

        @Override
        public void run() {
            Log.d(TAG, "UpgradeDeviceThreadRunnable() runing....");

            RemoteCameraConnectManager.instance().setUpgradeing(true);

            int bufLen;
            // Firmware at or below mOldVersion gets 60 KiB payloads, newer firmware
            // WEBSOCKET_SENDBUF_LEN bytes.
            if (mDeviceInfo.version <= mOldVersion) {
                bufLen = 60 * 1024;
            } else {
                bufLen = WEBSOCKET_SENDBUF_LEN;
            }

            // Each packet is bufLen + 16 bytes: type word at 0, 1-based index at 4, payload length
            // at 8, bytes 12 to 15 zero, payload from 16. The whole buffer is sent every time, so
            // a short last packet carries leftover bytes after its payload and the receiver must
            // go by the length field.
            byte[] sendBuf = new byte[bufLen + 16];
            byte[] typebuf = Util.intToByte(0xAA01);
            byte[] buf = new byte[bufLen];
            int len;

            try {
                int n = 0;
                int copyedSize = 0;
                String filename = getFileName(mDeviceInfo.module, mDeviceInfo.version,
                        mDeviceInfo.newversion);

                File srcFile = new File(filename);

                InputStream in = new FileInputStream(srcFile);
                int P_Size = 0;
                int Ppent = 0;
                int P_ont_pent = in.available() / 97;

                // With a handler registered, a 0 percent message goes out before streaming; on
                // non-USB cameras the interval is first reset to bytes / 14000. It is delayed 80
                // ms for firmware at or below 1684, else 500 ms.
                if (mHandler != null) {
                    if (!RemoteCameraConnectManager.instance().isUsbCamera()) {
                        mUploadInterval = in.available() / 14000;
                    }
                    mHandler.removeMessages(UpgradeDeviceActivity.MSG_SEND_PERCENT);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(UpgradeDeviceActivity.MSG_SEND_PERCENT, 0, mUploadInterval, null),
                            mDeviceInfo.version <= 1684 ? 80 : 500);
                }

                // Ends at end of file or on setStop; a stopped stream sends no failure or finish
                // message itself.
                while ((len = in.read(buf)) > 0 && !mIsSendStop) {
                    n++;

                    byte[] indexbuf = Util.intToByte(n);
                    byte[] lenbuf = Util.intToByte(len);

                    // header: type, packet index, payload length; payload starts at offset 16
                    System.arraycopy(typebuf, 0, sendBuf, 0, 4);
                    System.arraycopy(indexbuf, 0, sendBuf, 4, 4);
                    System.arraycopy(lenbuf, 0, sendBuf, 8, 4);
                    System.arraycopy(buf, 0, sendBuf, 16, len);
                    // With no WebSocket client the packet is dropped but the loop goes on.
                    if (VpaiWebSocketClient.instance() != null) {
                        VpaiWebSocketClient.instance().send(sendBuf);
                    }

                    Log.d(TAG, "UpgradeDeviceThreadRunnable() id=" + n);

                    try {
                        // Each packet waits 10 ms, so a 4000000-byte file in 409600-byte packets
                        // (10 packets) adds about 100 ms.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    copyedSize += len;
                    P_Size += len;
                    if (P_Size > P_ont_pent * (Ppent)) {
                        Ppent = Ppent + 1;
                    }
                }
                in.close();
                Log.d(TAG, "UpgradeDeviceThreadRunnable() send data finish..");
            } catch (Exception e) {
                // Any exception, such as a missing file, reports MSG_SEND_FAIL when a handler is
                // set.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(UpgradeDeviceActivity.MSG_SEND_FAIL);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the registered upgrade handler to close its dialog, replacing any queued close request.
     */
    public void closeUpgradeDeviceActivity() {
        Log.d(TAG, "closeUpgradeDeviceActivity()");

        if (mUpgradeHandler != null) {
            mUpgradeHandler.removeMessages(UpgradeDeviceActivity.MSG_CLOSE_DLG);
            mUpgradeHandler.sendEmptyMessage(UpgradeDeviceActivity.MSG_CLOSE_DLG);
        }

    }

    /**
     * Logs every stored device row; the database read runs on the caller's thread.
     */
    public void dump() {
        Log.d(TAG, "dump:");
        List<DeviceInfo> list = mVpaiDb.getAllDeviceinfo();
        if (list.isEmpty()) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            DeviceInfo deviceInfo = list.get(i);
            Log.d(TAG, "   deviceInfo deviceid=" + deviceInfo.deviceid + ", newdeviceid=" + deviceInfo.newdeviceid
                    + ",isupdate=" + deviceInfo.isupdate + ",version=" + deviceInfo.version + ",newversion=" + deviceInfo.newversion
                    + ",module=" + deviceInfo.module + ",mac=" + deviceInfo.mac);
        }
    }
}
