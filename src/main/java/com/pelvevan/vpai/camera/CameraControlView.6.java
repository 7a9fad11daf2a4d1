package com.pelvevan.vpai.camera;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.dravivia.pano.FaqActivity;
import com.dravivia.pano.PreviewBackCall;
import com.pelvevan.vpai.MainActivity;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VPaiMainView;
import com.pelvevan.vpai.VrPlayer.VideoView;
import com.pelvevan.vpai.gallery.RemoteFileActivity;
import com.pelvevan.vpai.update.DeviceInfo;
import com.pelvevan.vpai.util.OTGSupportPhoneManager;
import com.pelvevan.vpai.websocket.MyWebSockeController;
import com.pelvevan.vpai.websocket.MyWebSocketListener;
import com.pelvevan.vpai.widget.DisplayModeSwitcher;
import com.pelvevan.vpai.widget.HorizontalImageText;
import com.pelvevan.vpai.widget.IPagerView;
import com.pelvevan.vpailib.vpaiinterface.FlexibleRecorder;
import com.pelvevan.vpailib.vpaiinterface.IGestureListener;

/**
 * Camera screen page that handles taps on its mode, resolution, delay, record, display-mode and
 * slide-menu controls. The capture mode is kept in curMode and the link state in mConnectStatus.
 */
public class CameraControlView extends IPagerView implements
        View.OnClickListener,MyWebSocketListener ,IGestureListener {
    /**
     * Static, so the chosen resolution item is shared by every instance. It is refreshed from
     * preferences each time the resolution button is tapped.
     */
    private static int checkedResolutionItem;

    private MainActivity mMainActivity;
    private VPaiMainView mMainView;

    // 4641 = video, 4642 = photo, 4643 = live
    private int curMode;
    // 0 = disconnected
    private int mConnectStatus;
    Drawable drawableForInditor;

    private PopupWindow mPopWindow;

    private int mCountdownNum;

    private TextView txPhoto, txVideo, txType, txNumber, txLive, txVersion;
    private ImageButton img_delay;
    private ImageView mBatteryView;
    private VideoView mCameraView;
    private ImageButton mButtonRecord;
    private FlexibleRecorder mRecorder;

    private DisplayModeSwitcher mDisplayModeSwitcher;
    private HorizontalImageText[] mDisplayModeViews;
    private HorizontalImageText mInteractiveModeTouchView;
    private HorizontalImageText mInteractiveModeMotionView;
    private ImageView mFullScreenView;
    private boolean mIsFullScreen;




    PreviewBackCall previewBackCall;



    private boolean mLiveStreamBroadcastLiving;

    private boolean isVideoing;

    Handler mHandler;

    MyWebSockeController mWebSocketController;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_mode:
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                } else {
                    showModelPopupWindow();
                }
                break;
            case R.id.img_resolution:
                // "1920x960" is both the default and the only value mapped to item 0. Any other
                // stored string selects item 1.
                String resolution = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("CAMERA_RESOLUTION", "1920x960");
                if (resolution.equals("1920x960")) {
                    CameraControlView.checkedResolutionItem = 0;
                } else {
                    CameraControlView.checkedResolutionItem = 1;
                }

                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                } else {
                    showResolutionPopupWindow();
                }
                break;
            case R.id.img_delay:
                if (isCameraConnected()) {
                    if (mPopWindow != null && mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                    } else {
                        // A timer delay applies only to photo mode. In any other mode the tap just
                        // shows a hint.
                        if (curMode == 4642) {
                            showDelayPopupWindow();
                        } else {
                            Toast.makeText(mMainActivity, getContext().getString(R.string.change_photo), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            case R.id.btn_live_history:
                showLiveHistory();
                break;

            case R.id.btn_live_share:
                shareLiveUrl();
                break;
            case R.id.fullscreen:
                if (mIsFullScreen) {
                    exitFullScreen();
                } else {
                    fullScreen();
                }
                break;
            case R.id.pano_select_photo:
                if (isCameraConnected()) {
                    // Switching to photo is refused while a video is recording, so curMode cannot
                    // change under a running recording.
                    if (isVideoing) {
                        Toast.makeText(mMainActivity, getContext().getString(R.string.no_action), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    curMode = 4642;

                    txPhoto.setCompoundDrawables(drawableForInditor, null, null, null);
                    txVideo.setCompoundDrawables(null, null, null, null);
                    txLive.setCompoundDrawables(null, null, null, null);

                    txPhoto.setTextColor(getResources().getColor(R.color.connect_yellow));
                    txVideo.setTextColor(getResources().getColor(R.color.camera_text_color));
                    txLive.setTextColor(getResources().getColor(R.color.camera_text_color));

                    txPhoto.setTextSize(16);
                    txVideo.setTextSize(14);
                    txLive.setTextSize(14);


                    img_delay.setImageResource(R.drawable.delay);
                    mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_photo_select));
                } else {
                    Toast.makeText(mMainActivity, getContext().getString(R.string.error_not_connect_camera), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.pano_select_video:
                if (isCameraConnected()) {
                    // Switching to video is refused while a photo countdown is running
                    // (mCountdownNum > 0).
                    if (mCountdownNum > 0) {
                        Toast.makeText(mMainActivity, getContext().getString(R.string.no_action), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    img_delay.setImageResource(R.drawable.delay_dis);
                    curMode = 4641;
                    txPhoto.setCompoundDrawables(null, null, null, null);
                    txVideo.setCompoundDrawables(drawableForInditor, null, null, null);
                    txLive.setCompoundDrawables(null, null, null, null);
                    txPhoto.setTextColor(getResources().getColor(R.color.camera_text_color));
                    txVideo.setTextColor(getResources().getColor(R.color.connect_yellow));
                    txLive.setTextColor(getResources().getColor(R.color.camera_text_color));
                    txPhoto.setTextSize(14);
                    txVideo.setTextSize(16);
                    txLive.setTextSize(14);
                    mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_start_record));
                } else {
                    Toast.makeText(mMainActivity, getContext().getString(R.string.error_not_connect_camera), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.pano_select_live:
                if (isCameraConnected()) {
                    // Live mode is refused both while recording and during a countdown.
                    if (isVideoing || mCountdownNum > 0) {
                        Toast.makeText(mMainActivity, getContext().getString(R.string.no_action), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    img_delay.setImageResource(R.drawable.delay_dis);
                    curMode = 4643;

                    txPhoto.setCompoundDrawables(null, null, null, null);
                    txVideo.setCompoundDrawables(null, null, null, null);
                    txLive.setCompoundDrawables(drawableForInditor, null, null, null);
                    txPhoto.setTextColor(getResources().getColor(R.color.camera_text_color));
                    txVideo.setTextColor(getResources().getColor(R.color.camera_text_color));
                    txLive.setTextColor(getResources().getColor(R.color.connect_yellow));
                    txPhoto.setTextSize(14);
                    txVideo.setTextSize(14);
                    txLive.setTextSize(16);

                    // If a broadcast is already live, the tap offers to stop it. Otherwise it
                    // opens stream setup, and the result comes back to the activity under request
                    // code 2001.
                    if (mLiveStreamBroadcastLiving) {
                        showStopLiveDialog();
                    } else {
                        // The cast assumes this view's context is an Activity.
                        Intent intent = new Intent(getContext(), CreateLiveStreamActivity.class);
                        ((Activity) getContext()).startActivityForResult(intent, 2001);
                    }
                } else {
                    Toast.makeText(mMainActivity, getContext().getString(R.string.error_not_connect_camera), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.goto_photo:
                previewBackCall.executePreview();
                break;

            case R.id.set_slide_img:
                pushInSlideLayout();
                // Device details are filled in only while the version label still shows the
                // no-devices text. Once set, later taps leave them unchanged.
                if (txVersion.getText().equals(getContext().getString(R.string.no_devices)) && RemoteCameraConnectManager.instance() != null) {
                    DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
                    if (devinfo != null) {
                        String module = "";
                        if (devinfo.module != null && !devinfo.module.isEmpty()) {
                            // The module name is cut at the first "_" only when that "_" is not at
                            // index 0. For example "ABC_v2" shows "ABC", while "_x" is shown
                            // whole.
                            int pre = devinfo.module.indexOf("_", 0);
                            if (pre > 0) {
                                module = devinfo.module.substring(0, pre);
                            } else {
                                module = devinfo.module;
                            }
                        }
                        txNumber.setText(String.valueOf(devinfo.deviceid));
                        txType.setText(module);
                        txVersion.setText(String.valueOf(devinfo.version));
                    }
                }
                break;
            case R.id.btn_recent:
                // The USB camera is checked first, so USB users get the not-supported message even
                // when a web server connection exists.
                if (RemoteCameraConnectManager.instance().isUsbCamera()) {
                    Toast.makeText(getContext(), getContext().getString(R.string.not_support_function), Toast.LENGTH_SHORT).show();
                } else if (RemoteCameraConnectManager.instance().isConnectWebServer()) {
                    Log.d("Vpai_CameraControlView", "R.id.btn_recent");
                    Intent intent = new Intent(mMainActivity, RemoteFileActivity.class);
                    this.mMainActivity.startActivity(intent);
                } else if (isCameraConnected()) {
                    Toast.makeText(getContext(), getContext().getString(R.string.error_not_connect_ctrlport), Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.btn_record:
                // While a broadcast is live, the record button never records or shoots. It only
                // offers to stop the live stream.
                if (mLiveStreamBroadcastLiving) {
                    showStopLiveDialog();
                } else {
                    if (curMode == 4641) {
                        if (isCameraConnected()) {
                            toggleRecord();
                        }
                    } else if (curMode == 4642) {
                        if (isCameraConnected()) {
                            // Photos are blocked on a USB camera when the phone has stopped
                            // preview and a recorder is present.
                            if (OTGSupportPhoneManager.instance().isStopPrevView() && RemoteCameraConnectManager.instance().isUsbCamera() && mRecorder != null) {
                                Toast.makeText(getContext(), getContext().getString(R.string.can_not_takepicture), Toast.LENGTH_SHORT).show();
                            } else {
                                onClickTakePicture();
                            }
                        }
                    } else if (curMode == 4643) {
                        Toast.makeText(mMainActivity, getContext().getString(R.string.change_photo_mode_or_video), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_takepicture:
                if (isCameraConnected()) {
                    if (OTGSupportPhoneManager.instance().isStopPrevView() && RemoteCameraConnectManager.instance().isUsbCamera() && mRecorder != null) {
                        Toast.makeText(getContext(), getContext().getString(R.string.can_not_takepicture), Toast.LENGTH_SHORT).show();
                    } else {
                        onClickTakePicture();
                    }
                }
                break;
            case R.id.slide_bg:
                pushOutSlideLayout();
                break;

            case R.id.problem_layout:
                getContext().startActivity(new Intent(getContext(), FaqActivity.class));
                pushOutSlideLayout();
                break;
            case R.id.displaymode_panorama:
                if (isCameraConnected()) {
                    mDisplayModeViews[0].setVisibility(View.INVISIBLE);
                    mDisplayModeSwitcher.showSwitcher();
                }

                break;
            case R.id.displaymode_vr:
                if (isCameraConnected()) {
                    // 102 = VR display mode, 101 = normal display mode
                    int newMode = 102;
                    // The VR button toggles. Turning it off goes back to normal mode 101, and the
                    // battery icon returns only at status 2 on a non-USB camera. Turning it on
                    // forces motion control and goes full screen.
                    if (mDisplayModeViews[1].isSelected()) {
                        newMode = 101;
                        mDisplayModeViews[1].setSelect(false);
                        mCameraView.setDisplayMode(newMode);
                        mFullScreenView.setVisibility(View.VISIBLE);
                        if ((mConnectStatus == 2)
                                && !RemoteCameraConnectManager.instance().isUsbCamera()) {
                            mBatteryView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mDisplayModeViews[1].setSelect(true);
                        mCameraView.setDisplayMode(newMode);
                        mInteractiveModeMotionView.setSelect(true);
                        updateInteractiveMode(mInteractiveModeTouchView.isSelected(),
                                true);
                        if (!mIsFullScreen) {
                            fullScreen();
                        } else {
                            // Already full screen, so only the overlay icons are hidden.
                            mBatteryView.setVisibility(View.INVISIBLE);
                            mFullScreenView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            case R.id.interactivemode_touch:
                if (isCameraConnected()) {
                    // Touch can be turned off only while motion is on, so at least one interaction
                    // mode always stays selected.
                    if (!mInteractiveModeTouchView.isSelected()
                            || mInteractiveModeMotionView.isSelected()) {
                        mInteractiveModeTouchView
                                .setSelect(!mInteractiveModeTouchView.isSelected());
                        updateInteractiveMode(
                                mInteractiveModeTouchView.isSelected(),
                                mInteractiveModeMotionView.isSelected());
                    }
                }
                break;
            case R.id.interactivemode_motion:
                if (isCameraConnected()) {
                    // Motion can be turned off only while touch is on, and never while in VR mode
                    // 102, where motion control is required.
                    if ((!mInteractiveModeMotionView.isSelected() || mInteractiveModeTouchView
                            .isSelected())
                            && (!mInteractiveModeMotionView.isSelected() || mCameraView
                            .getDisplayMode() != 102)) {
                        mInteractiveModeMotionView
                                .setSelect(!mInteractiveModeMotionView.isSelected());
                        updateInteractiveMode(
                                mInteractiveModeTouchView.isSelected(),
                                mInteractiveModeMotionView.isSelected());
                    }
                }
                break;

        }
    }

    /**
     * Must be called before any handler that uses mMainActivity or mMainView. The casts assume
     * these exact concrete types.
     */
    public void init(View v, Activity activity) {
        mMainView = (VPaiMainView) v;
        mMainActivity = (MainActivity) activity;
    }

    /**
     * Starts a connection only from the disconnected state (0), and status becomes 1 at once so
     * repeated calls do nothing. It always returns 0.
     */
    private int connectToVpai() {
        Log.d("Vpai_CameraControlView", "connectToVpai(), mConnectStatus=" + mConnectStatus);
        if (mConnectStatus != 0) {
            Log.d("Vpai_CameraControlView", "connectToVpai(), mConnectStatus != PLAYER_STATUS_DISCONNECT  return");
            return 0;
        } else {
            // Status is set to 1 even when no stream URL is available. Later calls then return
            // early until something resets it to 0.
            mConnectStatus = 1;
            String streamUrl = RemoteCameraConnectManager.instance().getMediaServerUrl();
            Log.d("Vpai_CameraControlView", "VideoView Connect to url: " + streamUrl);
            if (streamUrl != null) {
                mCameraView.startVideo(Uri.parse(streamUrl));
                mCameraView.mProgressBar.setVisibility(View.VISIBLE);
                showPreviewContent();
            }
            // Device info is reported after 8000 ms, whether or not the stream started.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    feedBackDevicesInfo();
                }
            }, 8000);
            return 0;
        }

    }

    /**
     * Forwards the location only when both the location and the socket controller are present.
     * Otherwise it does nothing.
     */
    private void updateLocationInfo(Location mlastLocation) {
        if (mlastLocation != null) {
            if (mWebSocketController != null) {
                mWebSocketController.updateLocation(mlastLocation.getLatitude(), mlastLocation.getLongitude());

            }
        }
    }
}
