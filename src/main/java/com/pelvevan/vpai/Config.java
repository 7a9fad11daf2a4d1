/*
 * Holds app-wide constants and a process-wide singleton that keeps player display, interaction,
 * projection and orientation settings in memory. It also checks the device's CPU against a list of
 * Qualcomm chips. init must run before instance is used, and nothing here saves the settings.
 */
package com.pelvevan.vpai;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Config {
	/**
	 * Message codes for the 27K camera's photo and recording events.
	 */
	public static final int MESSAGE_27K_TAKE_PHOTOS = 110;
	public static final int MESSAGE_27K_RECORD_COMPLETE = 111;
	
	public static final String ACTION_GET = "get";
	public static final String ACTION_FILELIST= "filelist";
	public static final String ACTION_SYNCTIME= "synctime";
	public static final String ACTION_DELETE_FILE_RESPOND= "deletefiles";
	public static final String ACTION_UPDATE_DEVICE_RESPOND="updatedevice_response";
	public static final String ACTION_SET_WIFI_STATION_INFO="setwifistationinfo";
	public static final String ACTION_SET_DEVICEID_RESPOND="setdeviceid";
	public static final String ACTION_GetDEVICESINFO="getdeviceinfo";
	public static final String ACTION_UPGRADE_DEVICE="updatedevice";
	
	public static final String REMOTE_LOOP_PATH = "/";
	public static final String REMOTE_LOCK_PATH = "/lock";
	public static final String REMOTE_CAPTURE_PATH = "/capture";
	
	
	/**
	 * Computed once when the class loads, from external storage, so every storage path below is
	 * fixed for the life of the process.
	 */
	public static final String VPAI_PATH=Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/WIT/EzPano";
	public static final String VPAI_CAMERA_PATH= VPAI_PATH + "/Camera";
	public static final String VPAI_UPDATA_PATH= VPAI_PATH + "/update";
	public static final String VPAI_EDITTED_PATH= VPAI_PATH + "/edit";
	
	public static final String CAMERA_PATH_27K="27K";
	
	public static final String SHARE_APP_URL="http://www.camera-vendor.example";

	public static final String VPAI_FAQ_SERVER_URL="http://www.camera-vendor.example/faq.html";
	
	
	//视频列表图片宽和高的默认值
	public static final int DEFAULT_THUMBNAIL_WIDTH=320;
	public static final int DEFAULT_THUMBNAIL_HEIGHT=320;
	public static final String KEY_PREFERENCES_INTERACTIVE_MODE="key_preferences_interactive_mode";
	
	public static final String VPAI_APP_APK = "VPAI.apk";
	public static final String APP_UPGRADE_SERVER_URL="https://api.camera-vendor.example/upgrade/appcheck?";
	public static final String DEVICE_UPGRADE_SERVER_URL="https://api.camera-vendor.example/upgrade/devicecheck?";
	
	private Context mContext;
    /**
     * Created by init and then shared by every caller of instance.
     */
    private static Config mInstance = null;
    
    /**
     * Defaults that last until a setter changes them.
     */
    private int mPlayerInteractiveMode = 3;
    private int mPlayerDisplayMode = 101; 
    private int mProjectionMode = 0;
    
    public int mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    
    public static final String[] supportCPU = {"MSM8992", "MSM8994", "MSM8996", "MSM8998"};

    
    private Config(Context context) {
		mContext = context;
	}
    
    /**
     * Only the first call creates the instance, and later calls ignore their context.
     */
    public static void init(Context context) {
		if (mInstance == null) {
			mInstance = new Config(context);
		}
	}

	/**
	 * Returns null until init has been called.
	 */
	public static Config instance() {
		return mInstance;
	}
	
	public int getPlayerInteractiveMode() {
		return mPlayerInteractiveMode;
	}

	public void setPlayerInteractiveMode(int interactiveMode) {
		this.mPlayerInteractiveMode = interactiveMode;
	}

	public int getPlayerDisplayMode() {
		return mPlayerDisplayMode;
	}

	public void setPlayerDisplayMode(int displayMode) {
		this.mPlayerDisplayMode = displayMode;
	}

	public void setProjectionMode(int projectionMode) {
		this.mProjectionMode = projectionMode;
	}

	public int getProjectionMode() {
		return mProjectionMode;
	}
	
	public void setRequestedOrientation(int requestedOrientation) {
	    mRequestedOrientation = requestedOrientation;
	}
	
	public int getRequestedOrientation() {
	    return mRequestedOrientation;
	}
	
    /**
     * Returns the text after the first colon of the first /proc/cpuinfo line that contains
     * "Hardware", with its leading space, or null when no line matches or reading fails.
     */
    public static String getCpuName2(){  
        try {  
            FileReader fr = new FileReader("/proc/cpuinfo");  
            BufferedReader br = new BufferedReader(fr);  
            String text;  
            while ((text = br.readLine()) != null) {
            	if (text.contains("Hardware")) {
                	return text.split(":")[1];
            	}
            }  
            br.close();  
        } catch (IOException e) {  
        }   
        return null;  
    }  

    /**
     * Returns true unless the Hardware value names a Qualcomm chip that is not in supportCPU, so
     * an unreadable or non-Qualcomm value counts as supported.
     */
    public static boolean isSupportCPU() {
    	boolean ret = false;
        
        String findCpu = getCpuName2();
        
        if(TextUtils.isEmpty(findCpu) == false) {
        	if(findCpu.toLowerCase().trim().startsWith("qualcomm")){
        		// Example: " Qualcomm Technologies, Inc MSM8996" yields " MSM8996", and the trims
        		// in the comparison drop the leading space.
        		int index = findCpu.lastIndexOf(" ");
        		findCpu = findCpu.substring(index, findCpu.length());
        		// The loop keeps going after a match, and because ret is only ever set to true,
        		// the first match decides the result.
        		for(int i = 0; i < supportCPU.length; i++) {
        			if (supportCPU[i].trim().toLowerCase().equals(findCpu.trim().toLowerCase())) {
        				ret = true;
        			}
        		}
        	} else {
        		ret = true;
        	}
        } else {
        	ret = true;
        }
    	
    	return ret;
    }    
}
