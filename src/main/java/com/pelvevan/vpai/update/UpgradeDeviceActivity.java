/*
 * Runs a device firmware upgrade screen. onCreate reads the current version from the intent, loads
 * USB vendor/product pairs from an XML resource, registers for USB attach and detach broadcasts,
 * and posts MSG_START_SHOW_DLG. That message hands the handler to UpdateManager, starts the
 * transfer and, for non-USB cameras, starts a TCP listener thread. The handler works as the state
 * machine: its messages move mUpgradeStatus from STATUS_START through sending, sent, upgrading and
 * upgraded to success or failure, while timed ticks animate the progress bar. The USB receiver,
 * the handler and the server thread all share mUpgradeStatus and mIsVisProgrees, and MSG_CLOSE_DLG
 * finishes the activity.
 */
package com.pelvevan.vpai.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.camera.RemoteCameraConnectManager;
import com.pelvevan.vpai.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpgradeDeviceActivity extends Activity {
    private static final String	TAG = "Vpai_UpgradeDeviceActivity";
    /**
     * Holds one of the STATUS_* values. The handler and the USB receiver write it on the main
     * thread, and the TCP thread reads it to stop accepting and writes it on error.
     */
    private int                 mUpgradeStatus = 0;

    private Context             mContext;
    /**
     * Percent counter shared by the simulated send ticks and the USB-reported upgrade progress.
     * Each phase resets it to 0 before use.
     */
    private int	                mPercent = 0;
    /**
     * Comes from the ACTION_VERSION extra and defaults to 0. Values at or below 1766, including
     * that default, select the older interval and progress rules throughout the handler.
     */
    private int	                mCurVersion = 0;
    /**
     * Return value of sendUpgradeDevice. Zero or a negative value is treated as failure.
     */
    private int	                mFileLength = 0;
    /**
     * Delay between MSG_UPGRADE_PERCENT ticks. It is recomputed from mFileLength when the upgrade
     * starts and grows on every tick once progress reaches 85.
     */
    private int                 mProgressInterval = 400;    // ms
    /**
     * Watchdog period. Send start, each upgrade tick and upgrade completion re-arm it, so
     * MSG_TIMEOUT fires only when no such event arrives for this long.
     */
    public static final int     UPGRADE_TIMEOUT  = 100000;   // ms
    private boolean					mIsUSBCamera = false;
    /**
     * When false, the upgrade ticks still advance the internal count but the bar and percent text
     * are not redrawn.
     */
    private boolean				mIsVisProgrees = false;

    /**
     * Each entry is {vendor id, product id} read from R.xml.device_filter. An attribute missing
     * from a usb-device tag leaves 0 in its slot. If the list is empty, the receiver ignores every
     * device.
     */
    private ArrayList<int[]> mDeviceFilter = new ArrayList<int[]>();

    /**
     * Message codes for mHandler. MSG_UPGRADE_USB also arrives from the TCP thread.
     */
    public static final int MSG_START_SHOW_DLG = 1000;
    public static final int	MSG_SEND_START = 1001;
    public static final int MSG_SEND_FINISH = 1002;
    public static final int MSG_SEND_FAIL = 1003;
    public static final int MSG_SEND_PERCENT = 1004;
    public static final int MSG_UPGRADE_PERCENT = 1005;
    public static final int MSG_UPGRADE_USB = 1006;
    public static final int MSG_TIMEOUT = 1007;
    public static final int MSG_REBOOT_TIMEOUT = 1008;
    public static final int MSG_CLOSE_DLG = 1009;

    /**
     * mUpgradeStatus moves roughly in this order, and STATUS_FAILED can be entered from any step.
     */
    public static final int STATUS_START = 0;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_UPGRADING = 3;
    public static final int STATUS_UPGRADED = 4;
    public static final int STATUS_SUCCESS = 5;
    public static final int STATUS_FAILED = 6;

    public static final String	ACTION_VERSION = "curent_version";
    public static final String	ACTION_CHNAGELOG = "upgrade_change_log";

    private TextView mNoteView;
    private TextView mPercentView;
    private TextView mChangelLogView;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressWait;

    private ProgressDialog mWaitRebootDialog;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Written by the server thread and cleared on the main thread, hence volatile.
     * closeUpgradeServer clears it before closing through a local copy.
     */
    private volatile ServerSocket mUpgradeServer;

    // notification UsbDevice plugged / unplugged, then we can do something to continue upgrade.

    private final BroadcastReceiver	 mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "## BroadcastReceiver, bUSBDevice: ["+mIsUSBCamera+"],  received:"+intent);
            if (!mIsUSBCamera){ // only deal with usb camera plug
                return;
            }
            if (!UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction()) &&
                    !UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())){
                return;
            }
            
            // A broadcast with no device extra is ignored.
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (usbDevice == null){
                return;
            }
            
            int usbVid = usbDevice.getVendorId();
            int usbPid = usbDevice.getProductId();

            // only handles the usb device what we setup in the DEVICE_FILTER
            boolean bDeviceValid = false;
            for (int[] device: mDeviceFilter){
                Log.d(TAG, "check usbDevice ," + usbVid + "/" + device[0] + ", " + usbPid + "/" + device[1]+", UpgradeStatus:"+ mUpgradeStatus +", usbDevice = "+usbDevice);
                if ((usbVid == device[0]) &&(usbPid == device[1])){
                    bDeviceValid = true;
                    break;
                }
            }
            if (!bDeviceValid){
                return;
            }

            // Cancels every pending handler message, including the timeout, progress ticks and any
            // already scheduled MSG_CLOSE_DLG, so this event alone decides what happens next.
            mHandler.removeCallbacksAndMessages(null);

            // Once the firmware has reported completion, any attach or detach of the camera snaps
            // the bar to 100.
            if (mUpgradeStatus == STATUS_UPGRADED) {
                mPercent = 100;
                mProgressBar.setProgress(mPercent);
                mPercentView.setText(String.format("%d", mPercent) + "%");
            }

            // The camera coming back after completion means the reboot succeeded. Attaching at any
            // other status counts as a failed upgrade.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())){
                if (mUpgradeStatus == STATUS_UPGRADED) {
                    mUpgradeStatus = STATUS_SUCCESS;
                    mNoteView.setText(R.string.msg_update_finished);
                    if (mWaitRebootDialog.isShowing()) {
                        mWaitRebootDialog.dismiss();
                    }
                }
                else {
                    mNoteView.setText(R.string.msg_update_fail);
                    mUpgradeStatus = STATUS_FAILED;
                }

                mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG,1200);
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())){
                if(mUpgradeStatus == STATUS_UPGRADED) {
                    mNoteView.setText(R.string.msg_update_reboot);
                    if (!mWaitRebootDialog.isShowing()) {
                        mWaitRebootDialog.show();
                    }
                } else {
                    mUpgradeStatus = STATUS_FAILED;
                    mNoteView.setText(R.string.msg_update_fail);
                    mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG,1200);
                }
                mIsVisProgrees = false;
            }
        }
    };

    /**
     * Created on the main thread with the activity, so all cases run there and may touch views
     * directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SHOW_DLG:
                {
                    // The handler must be registered with UpdateManager before sendUpgradeDevice
                    // is called.
                    mHandler.removeMessages(MSG_START_SHOW_DLG);
                    UpdateManager.instance().setUpgradeHandler(mHandler);
                    mFileLength = UpdateManager.instance().sendUpgradeDevice();
                    if (mFileLength <= 0) {
                        mUpgradeStatus = STATUS_FAILED;
                        mNoteView.setText(R.string.msg_update_fail);
                        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG,1200);
                    } else {
                        // Example with mFileLength 4,200,000: on the older path the interval is
                        // 4200000/4200 = 1000 ms for network cameras or 4200000/11000 = 381 ms for
                        // USB cameras. On the newer path it is ((4200000/110)+15000)/100 =
                        // (38181+15000)/100 = 531 ms. On the older path, a file shorter than the
                        // divisor gives 0 ms.
                        if (mCurVersion <= 1766){
                            mProgressInterval = mFileLength / (mIsUSBCamera?11000:4200);
                        }
                        else
                        {
                            mProgressInterval = ((mFileLength / 110)+15000)/100;
                        }

                        Log.i(TAG, "## upgrade start,   mFileLength:  " + mFileLength + ", interval:  " + mProgressInterval);
                        // USB cameras report progress through the receiver and other channels, so
                        // only network cameras need the listener on port 8722.
                        if (!mIsUSBCamera){
                            createUpgradeTCPServer();
                        }
                    }
                    break;
                }
                // Starts the transfer and arms the 100 s watchdog. If the start is refused, the
                // screen fails and closes after 1.2 s.
                case MSG_SEND_START:
                {
                    mHandler.removeMessages(MSG_SEND_START);
                    Log.d(TAG, "handleMessage MSG_SEND_START");
                    mPercent = 0;
                    boolean bRet = UpdateManager.instance().startUpgradeDevice();
                    if(bRet) {
                        mUpgradeStatus = STATUS_SENDING;
                        mHandler.removeMessages(MSG_TIMEOUT);
                        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, UPGRADE_TIMEOUT);// 100 second
                    } else {
                        mUpgradeStatus = STATUS_FAILED;
                        mNoteView.setText(R.string.msg_update_fail);
                        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG,1200);
                    }
                    break;
                }
                // Transfer is done, so the send ticks and the watchdog stop and the bar is swapped
                // for the indeterminate spinner. The first upgrade tick is posted after 1 s with
                // arg1 0 and arg2 -1, the exact values the newer-firmware branch checks before it
                // reveals the bar.
                case MSG_SEND_FINISH:
                {
                    Log.d(TAG, "MSG_SEND_FINISH");
                    mHandler.removeMessages(MSG_TIMEOUT);
                    mHandler.removeMessages(MSG_SEND_PERCENT);
                    mUpgradeStatus = STATUS_SENT;
                    mPercent = 0;
                    mProgressBar.setProgress(0);
                    mPercentView.setText("");
                    mNoteView.setText(R.string.msg_push_usb_camera_tip);
                    mNoteView.setVisibility(View.INVISIBLE);
                    mPercentView.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mProgressWait.setVisibility(View.VISIBLE);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPGRADE_PERCENT, 0, -1), 1000);
                    break;
                }
                case MSG_SEND_FAIL:
                {
                    removeMessages(MSG_SEND_PERCENT);
                    Log.d(TAG, "MSG_SEND_FAIL");
                    mUpgradeStatus = STATUS_FAILED;
                    mNoteView.setText(R.string.msg_update_fail);
                    mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG,1200);
                    break;
                }
                // Each tick adds 1 to mPercent and schedules the next until 99, so the bar never
                // reaches 100 through these ticks alone.
                case MSG_SEND_PERCENT:
                {
                    mHandler.removeMessages(MSG_SEND_PERCENT);
                    mPercent ++;
                    mNoteView.setVisibility(View.VISIBLE);
                    mPercentView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    Log.d(TAG, "MSG_SEND_PERCENT Ppent="+mPercent + " >> " + msg.arg1+", interval:"+msg.arg2);
                    if(mPercent <= 99 && mProgressBar.getProgress() < 99) {
                        mProgressBar.setProgress(mPercent);
                        mPercentView.setText(String.format("%d", mPercent) + "%");
                        // Older path example: up to 90 percent each tick waits 90 ms. At 95 it
                        // waits (95-78)*90/10 = 153 ms, so the bar slows near the end.
                        if (mCurVersion <= 1766){
                            mHandler.sendEmptyMessageDelayed(MSG_SEND_PERCENT, mPercent>90?(mPercent-78)*90/10:90);
                        } else {
                            // arg1 is the percent the ticks aim for and arg2 is the base delay.
                            // Below the target, the ticks speed up as they approach it: arg1 50,
                            // arg2 200 at percent 20 gives min(100, 2000/40) = 50 ms. The divisor
                            // is at least 10 because percent is at most arg1 here.
                            int interval;
                            if (mPercent <= msg.arg1){
                                interval = Math.min(100, msg.arg2*10/(msg.arg1-mPercent+10));
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SEND_PERCENT, msg.arg1, msg.arg2, null), interval);
                            }
                            else {
                                // Past the target the ticks slow down: arg1 50, arg2 200 at
                                // percent 60 gives max(100, 200*20/10) = 400 ms.
                                interval = Math.max(100, msg.arg2*(mPercent-msg.arg1+10)/10);
                            }

                            // Above 90 every delay is stretched by 20 percent, for example 400 ms
                            // becomes 480 ms.
                            if (mPercent > 90){
                                interval = interval*12/10;
                            }

                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SEND_PERCENT, msg.arg1, msg.arg2, null), interval);

                        }
                    } else if(mPercent >= 100 && msg.arg2 < 0) {
                        mPercent = 100;
                        mUpgradeStatus = STATUS_SENT;
                        mProgressBar.setProgress(mPercent);
                        mPercentView.setText(String.format("%d", mPercent) + "%");
                    }
                    break;
                }
                case MSG_UPGRADE_PERCENT:
                {
                    // Each tick re-arms the 100 s watchdog, so the timeout fires only if ticking
                    // and completion messages both stop.
                    mHandler.removeMessages(MSG_UPGRADE_PERCENT);
                    mHandler.removeMessages(MSG_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, UPGRADE_TIMEOUT);// 100 second
                    // Progress is read back from the bar rather than from mPercent, so USB reports
                    // that move the bar also move these ticks.
                    int process = mProgressBar.getProgress();
                    Log.d(TAG, "MSG_UPGRADE_PERCENT process=" + process);
                    if (mCurVersion <= 1766){
                        if (process < 99){

                            mUpgradeStatus = STATUS_UPGRADING;

                            // The first tick, with the bar at 0, swaps the spinner for the bar and
                            // enables drawing.
                            if (process == 0){
                                mNoteView.setVisibility(View.VISIBLE);
                                mPercentView.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.VISIBLE);
                                mProgressWait.setVisibility(View.GONE);
                                mChangelLogView.setTextColor(Color.RED);
                                mPercent = 0;
                                mIsVisProgrees = true;
                            }
                            process++;
                            if (mIsVisProgrees) {
                                mProgressBar.setProgress(process);
                                mPercentView.setText(String.format("%d", process) + "%");
                            }

                            // From 85 on, the interval compounds each tick: ×1.1 for 85 to 89
                            // (process/45 is 1) and ×1.2 for 90 to 99. Starting from 1000 ms, the
                            // tick reaching 85 waits 1100 ms and the next waits 1210 ms.
                            if (process >= 85)
                            {
                                mProgressInterval = mProgressInterval * (10+(process/45)) /10;
                            }
                            mHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PERCENT, mProgressInterval);
                        } else if (process == 99) { // we must receive USB-control-upgrade-completion message.
                            mUpgradeStatus = STATUS_UPGRADED;
                            if (!mIsUSBCamera){
                                if (mIsVisProgrees) {
                                    process++;
                                    mChangelLogView.setText(R.string.msg_update_successed);
                                    mNoteView.setText(R.string.msg_update_reboot);
                                    mChangelLogView.invalidate();
                                    mNoteView.invalidate();
                                    mIsVisProgrees = false;
                                    mProgressBar.setProgress(process);
                                    mPercentView.setText(String.format("%d", process) + "%");
                                }
                                mHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PERCENT, 5000);
                            }
                        } else if (process >= 100 && !mIsUSBCamera) {
                            mUpgradeStatus = STATUS_SUCCESS;
                            mHandler.removeMessages(MSG_TIMEOUT);
                            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG,1200);
                        }
                    }
                    else // newer firmware
                    {
                        mHandler.removeMessages(MSG_UPGRADE_PERCENT);
                        if (process < 99){
                            mUpgradeStatus = STATUS_UPGRADING;
                            // Only the tick queued by MSG_SEND_FINISH carries arg2 -1. Later ticks
                            // come from sendEmptyMessageDelayed with both args 0, so the bar is
                            // revealed at most once here.
                            if(process == 0 && msg.arg1 == 0 && msg.arg2 == -1) {
                                mIsVisProgrees = true;
                                mNoteView.setVisibility(View.VISIBLE);
                                mPercentView.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.VISIBLE);
                                mProgressWait.setVisibility(View.GONE);
                                mChangelLogView.setTextColor(Color.RED);
                            }
                            process++;

                            if (mIsVisProgrees) {
                                mProgressBar.setProgress(process);
                                mPercentView.setText(String.format("%d", process) + "%");
                            }
                            // Uses the same compounding slowdown as the older path.
                            if (process >= 85)
                            {
                                mProgressInterval = mProgressInterval * (10+(process/45)) /10;
                            }
                            // No tick is queued from 99 on. Finishing is then left to
                            // MSG_UPGRADE_USB, the USB receiver or the watchdog armed above.
                            mHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PERCENT, mProgressInterval);
                        }
                    }
                    break;
                }
                case MSG_UPGRADE_USB:
                    int value = msg.arg1;
                    // The payload holds 8 bytes of a device frame, copied by the TCP thread. The
                    // command is an int at offset 0, and for command 2 a percent at offset 4, both
                    // decoded by Util.bytes2Int.
                    byte[]	receivBuf = msg.getData().getByteArray("payload");
                    if (receivBuf.length >= 2) {
                        Log.d(TAG, "------receivBuf:" + (receivBuf[0]&0xFF) + "," + (receivBuf[1]&0xFF) + ","
                                + (receivBuf[2]&0xFF) + "," + (receivBuf[3]&0xFF)+ "," + (receivBuf[4]&0xFF)+ ", "+(receivBuf[5]&0xFF)
                                + "," + receivBuf[6] + "," + receivBuf[7]);

                        int cmd = Util.bytes2Int(receivBuf, 0);
                        switch (cmd) {
                            // The device has started flashing, so the simulated ticks stop and
                            // real reports take over the bar from 0.
                            case 1: // upgrade start
                            {
                                mHandler.removeMessages(MSG_UPGRADE_PERCENT);
                                mNoteView.setVisibility(View.VISIBLE);
                                mPercentView.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.VISIBLE);
                                mProgressWait.setVisibility(View.GONE);
                                mChangelLogView.setTextColor(Color.RED);
                                mPercent = 0;
                                mUpgradeStatus = STATUS_UPGRADING;
                                break;
                            }
                            // Updates the bar when it is not yet visible, when mPercent is still
                            // 0, or when the report is 100. Once shown with a nonzero percent,
                            // other values are ignored.
                            case 2: // return percent
                            {
                                mUpgradeStatus = STATUS_UPGRADING;
                                if (!(mProgressBar.getVisibility() == View.VISIBLE && mPercent != 0)
                                        || Util.bytes2Int(receivBuf, 4) == 100){

                                    mNoteView.setVisibility(View.VISIBLE);
                                    mPercentView.setVisibility(View.VISIBLE);
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    mProgressWait.setVisibility(View.GONE);
                                    // The first accepted report shows at least 1 or the bar's
                                    // current value. Later accepted reports take the larger of the
                                    // reported percent and the bar, so the bar never moves
                                    // backward: bar 40 with report 30 stays at 40.
                                    if (mPercent == 0) {
                                        mPercent = Math.max(mProgressBar.getProgress(), 1);
                                    }
                                    else
                                    {
                                        mPercent = Math.max(Util.bytes2Int(receivBuf, 4),mProgressBar.getProgress());
                                    }
                                    mProgressBar.setProgress(mPercent);
                                    mPercentView.setText(String.format("%d", mPercent) + "%");

                                    mChangelLogView.invalidate();
                                    mPercentView.invalidate();

                                    // Restarts the simulated upgrade ticks so the bar keeps moving
                                    // between device reports.
                                    mHandler.removeMessages(MSG_UPGRADE_PERCENT);
                                    mHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PERCENT, mProgressInterval);

                                    mIsVisProgrees = true;

                                    // A report of 100 marks the upgrade done and shows the reboot
                                    // dialog. Network cameras also get a 15 s reboot timeout that
                                    // then declares success.
                                    if (Util.bytes2Int(receivBuf, 4) == 100){
                                        mUpgradeStatus = STATUS_UPGRADED;
                                        mHandler.removeMessages(MSG_TIMEOUT);
                                        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, UPGRADE_TIMEOUT);// 100 second

                                        mChangelLogView.setText(R.string.msg_update_successed);
                                        mNoteView.setText(R.string.msg_update_reboot);
                                        if (!mWaitRebootDialog.isShowing()) {
                                            mWaitRebootDialog.show();
                                        }

                                        if (!mIsUSBCamera){
                                            mHandler.removeMessages(MSG_REBOOT_TIMEOUT);
                                            mHandler.sendEmptyMessageDelayed(MSG_REBOOT_TIMEOUT, 15000);// 15 second
                                        }
                                    }
                                }
                                Log.d(TAG, "USB upgrading Ppent=" + mPercent);
                                break;
                            }
                            // Completion reported without a percent. The status changes as for a
                            // 100 report, but the bar is left as it is.
                            case 3: // upgrade completed
                            {
                                mUpgradeStatus = STATUS_UPGRADED;
                                mHandler.removeMessages(MSG_TIMEOUT);
                                mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, UPGRADE_TIMEOUT);// 100 second
                                mChangelLogView.setText(R.string.msg_update_successed);
                                mChangelLogView.invalidate();
                                mNoteView.setText(R.string.msg_update_reboot);
                                mNoteView.invalidate();

                                if (!mIsUSBCamera){
                                    mHandler.removeMessages(MSG_REBOOT_TIMEOUT);
                                    mHandler.sendEmptyMessageDelayed(MSG_REBOOT_TIMEOUT, 15000);// 15 second
                                }

                                if (!mWaitRebootDialog.isShowing()) {
                                    mWaitRebootDialog.show();
                                }

                                mIsVisProgrees = false;
                                break;
                            }
                            // Device-reported failure. The screen closes after 1.2 s. Command
                            // values other than 1 to 4 are ignored.
                            case 4: // USB failed, upgrade failed
                                mUpgradeStatus = STATUS_FAILED;
                                mHandler.removeMessages(MSG_TIMEOUT);
                                mProgressWait.setVisibility(View.GONE);
                                mIsVisProgrees = false;
                                mNoteView.setText(R.string.msg_update_fail);
                                mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG,1200);
                                break;
                        }
                    }
                    break;
                // Fires when nothing has re-armed the watchdog for 100 s, whatever the current
                // status.
                case MSG_TIMEOUT:
                {
                    Log.d(TAG, ">>> MSG_TIMEOUT");
                    mUpgradeStatus = STATUS_FAILED;
                    mNoteView.setText(R.string.msg_update_fail);
                    mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG,1200);
                    break;
                }
                // For network cameras no attach broadcast confirms the reboot, so the end of this
                // 15 s wait is taken as success.
                case MSG_REBOOT_TIMEOUT:
                {
                    Log.d(TAG, ">>> MSG_REBOOT_TIMEOUT");
                    if (mWaitRebootDialog.isShowing()) {
                        mWaitRebootDialog.dismiss();
                    }
                    mUpgradeStatus = STATUS_SUCCESS;
                    mNoteView.setText(R.string.msg_update_finished);
                    mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG, 1200);
                    break;
                }
                case MSG_CLOSE_DLG:
                {
                    Log.d(TAG, ">>> MSG_CLOSE_DLG");
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrad_devices);
        mContext = this;
        // A missing extra gives 0, which selects the older firmware path.
        mCurVersion = getIntent().getIntExtra(ACTION_VERSION, 0);
        mIsUSBCamera = RemoteCameraConnectManager.instance().isUsbCamera();
        mChangelLogView = (TextView)findViewById(R.id.id_msg_changed);
        mNoteView= (TextView)findViewById(R.id.idnote);
        mPercentView = (TextView)findViewById(R.id.id_pent);
        mProgressBar = (ProgressBar)findViewById(R.id.upgrade_progressbar);
        mProgressWait = (ProgressBar)findViewById(R.id.upgrade_waitprogress);

        try {
            mChangelLogView.setText(mIsUSBCamera?R.string.msg_update_usbcamera_log:R.string.msg_update_log);
            mChangelLogView.setTextColor(Color.RED);
            mProgressBar.setMax(100);
            mProgressWait.setVisibility(View.GONE);
            // Not cancelable, so the user cannot dismiss it while the device reboots. The receiver
            // and MSG_REBOOT_TIMEOUT dismiss it.
            mWaitRebootDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
            mWaitRebootDialog.setMessage(getString(R.string.msg_update_reboot));
            mWaitRebootDialog.setCancelable(false);

            // Walks the XML events and reads only start tags named usb-device. Every attribute on
            // such a tag goes through Integer.parseInt, so each must be a decimal integer;
            // otherwise NumberFormatException is thrown, which these catch blocks do not handle.
            XmlResourceParser parser = getResources().getXml(R.xml.device_filter);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                String tagName = parser.getName();
                if ("usb-device".equals(tagName)) {
                    if (parser.getEventType()==XmlPullParser.START_TAG)
                    {
                        int vid = 0, pid = 0;
                        int attrCount = parser.getAttributeCount();
                        int[] device = new int[2];
                        for(int i=0; i<attrCount; i++)
                        {
                            String attr = parser.getAttributeName(i);
                            int value = Integer.parseInt(parser.getAttributeValue(i));
                            if ("vendor-id".equals(attr)) {
                                vid = value;
                                device[0] = vid;
                            } else  if ("product-id".equals(attr)) {
                                pid = value;
                                device[1] = pid;
                            }
                        }

                        mDeviceFilter.add(device);
                    }
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }

        if (mDeviceFilter.size()>0) {
            for (int[] device : mDeviceFilter) {
                Log.d(TAG, "## onCreate, dump usbDevice filters: " + device[0] + ", " + device[1]);
            }
        }
        else{
            Log.d(TAG, "## onCreate, no usbDevice filter!");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(mReceiver, filter);

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on during the upgrade. It is acquired in
        // onResume and released in onPause.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getCanonicalName());

        // Runs on the main loop after onCreate finishes, once the views, the dialog, the filter
        // and the receiver are all set up.
        mHandler.sendEmptyMessageDelayed(MSG_START_SHOW_DLG, 50);
        setRequestedOrientation(Config.instance().getRequestedOrientation());
    }
    @Override
    public void onBackPressed() {
        if(mUpgradeStatus == STATUS_FAILED) {
            closeUpgrade();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        closeUpgrade();
        closeUpgradeServer();
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Also clears the camera manager's upgrading flag. Called from both onBackPressed and
     * onDestroy.
     */
    public void closeUpgrade() {
        UpdateManager.instance().setUpgradeHandler(null);
        UpdateManager.instance().stopUpgradeDevice();
        RemoteCameraConnectManager.instance().setUpgradeing(false);
    }

    /**
     * Reached from the main thread through onDestroy and from the listener thread when it ends.
     * Clearing the field before close lets a second call see null and skip.
     */
    private void closeUpgradeServer() {
        ServerSocket server = mUpgradeServer;
        mUpgradeServer = null;
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listens on a fixed port and reassembles a stream of 20-byte frames that begin with a fixed
     * five-byte header. totalBuf persists across connections, so a frame split between two
     * connections is still joined. The status is checked only between connections, so a blocked
     * accept exits only through an exception.
     */
    public void createUpgradeTCPServer() {
        final int SERVERPORT =  8722;
        final int CHECK_LEN = 20;
        Log.d(TAG, ">>>   createUpgradeTCPServer");
        Thread server = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] totalBuf = new byte[1024];
                    // Each read takes up to 20 bytes, and a read can end in the middle of a frame.
                    byte[] receivBuf = new byte[CHECK_LEN];   // some TCP datagram includes 2 device-command pack in one datagram.
                    int totalBufSize=0;
                    ServerSocket server = new ServerSocket(SERVERPORT);
                    mUpgradeServer = server;
                    Log.d(TAG, "Server binded at " + InetAddress.getLocalHost().getHostAddress()+":"+SERVERPORT);
                    while (true) {
                        if(mUpgradeStatus == STATUS_FAILED || mUpgradeStatus == STATUS_SUCCESS){
                            break;
                        }
                        Socket socket = server.accept();
                        SocketAddress clientAddress = socket.getRemoteSocketAddress();
                        Log.d(TAG, "Handling client at " + clientAddress);

                        InputStream in = socket.getInputStream();
                        socket.getOutputStream();
                        int bytesRead;
                        Arrays.fill(receivBuf, (byte)0);
                        while ((bytesRead = in.read(receivBuf)) != -1) {
                            // If appending would pass 1024 bytes, only the newest bytes that leave
                            // room are kept. With 1020 buffered and 20 read, keep is 1004, copied
                            // from offset 16, and the new bytes land at 1004 to 1023.
                            if (totalBufSize + bytesRead > totalBuf.length) {
                                // keep only the most recent bytes that still fit
                                int keep = totalBuf.length - bytesRead;
                                System.arraycopy(totalBuf, totalBufSize - keep, totalBuf, 0, keep);
                                totalBufSize = keep;
                            }
                        	System.arraycopy(receivBuf, 0, totalBuf, totalBufSize, bytesRead);
                        	totalBufSize += bytesRead;
                            Log.d(TAG, "------receivTCPBuf("+totalBufSize+"):" + (totalBuf[0]&0xFF) + "," + (totalBuf[1]&0xFF) + ","
                                    + (totalBuf[2]&0xFF) + "," + (totalBuf[3]&0xFF)+ "," + (totalBuf[4]&0xFF)
                                    + " | "+(totalBuf[5]&0xFF)+ ","+totalBuf[6]+","+totalBuf[7]);
                            // Consumes frames only while a full 20-byte frame with the expected
                            // header sits at offset 0. Bytes that do not start with the header are
                            // never skipped and just accumulate until the overflow trim above.
                            while(totalBufSize >= CHECK_LEN && ((totalBuf[0]&0xFF) == 0xAC) && ((totalBuf[1]&0xFF) == 0xBD) && ((totalBuf[2]&0xFF) == 0x83)
                                    && ((totalBuf[3]&0xFF) == 0x3) && ((totalBuf[4]&0xFF) == 0)){
                                // Once closeUpgrade has cleared the handler, frames are still
                                // consumed but not forwarded.
                                Handler handle = UpdateManager.instance().getUpgradeHandler();
                                if(handle != null) {
                                    // Only frames with type byte 0x50 are forwarded. Bytes 12 to
                                    // 19 become the first 8 payload bytes, and the last two stay
                                    // 0.
                                    if(totalBuf[5] == 0x50) {
                                        Message msg = new Message();
                                        msg.what = MSG_UPGRADE_USB;
                                        msg.arg1 = 0x50;
                                        Bundle bundle = new Bundle();
                                        byte[] receiveData = new byte[10];
                                        System.arraycopy(totalBuf, 12, receiveData, 0, 8);
                                        bundle.putByteArray("payload", receiveData);
                                        msg.setData(bundle);
                                        handle.sendMessage(msg);
                                    }
                                }
                                // Drops the consumed frame by shifting the rest of the buffer to
                                // the front. The loop then checks the next frame.
                                byte[] tempBuf = new byte[1024];
                                totalBufSize-=CHECK_LEN;
                                System.arraycopy(totalBuf, CHECK_LEN, tempBuf, 0, totalBufSize);
                                Arrays.fill(totalBuf, (byte)0);
                                System.arraycopy(tempBuf, 0, totalBuf, 0, totalBufSize);
                            }
                        }
                        in.close();
                        socket.close();
                    }
                    closeUpgradeServer();
                } catch(Exception err) {
                    closeUpgradeServer();
                    Log.d(TAG, "TCP Server error!");
                    System.err.println("* err" + err);
                    mUpgradeStatus = STATUS_FAILED;
                    // views may only be touched on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressWait.setVisibility(View.GONE);
                            mIsVisProgrees = false;
                            mNoteView.setText(R.string.msg_update_fail);
                        }
                    });
                    mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG,1200);
                }
            }
        });
        
        server.start();

    }
}
