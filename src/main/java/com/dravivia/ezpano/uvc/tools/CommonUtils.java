/*
 * Helpers for formatting a Wi-Fi IPv4 address, hashing and copying files, turning seconds into
 * clock strings, decoding images and video metadata, asking the media scanner to index a file,
 * copying an asset out of the APK, and making a compact random identifier. The methods share no
 * state. The Wi-Fi lookup formats through formatIpAddress, and convertTime pads its fields through
 * unitFormat.
 */
package com.dravivia.ezpano.uvc.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class CommonUtils {

	public static String formatIpAddress(int ipAdress) {
		return (ipAdress & 0xFF) + "." +
				((ipAdress >> 8) & 0xFF) + "." +
				((ipAdress >> 16) & 0xFF) + "." +
				(ipAdress >> 24 & 0xFF);
	}
	
	public static String getInnerSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * 获取wifi localIpAdress
	 * @return wifi localIpAdress
	 */
	public static String getWIFILocalIpAdress(Context mContext){
		//WIFIManager 提供管理 Wi-Fi 连接的主要 API
	     WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	     if (!wifiManager.isWifiEnabled()) {
	         wifiManager.setWifiEnabled(true);
	     }

	     WifiInfo wifiInfo = wifiManager.getConnectionInfo();


	     int ipAddress = wifiInfo.getIpAddress();


	     String ip = formatIpAddress(ipAddress);
	     return ip;
	 }
	
	public static String getMd5ByFile2(File file) {
	    String value = null;
	    FileInputStream in = null;
	    try {
	        MessageDigest digester = MessageDigest.getInstance("MD5");
	        in = new FileInputStream(file);
	        byte[] bytes = new byte[4096];
	        int length;
	        while ((length = in.read(bytes)) != -1) {
	            digester.update(bytes, 0, length);
	        }
	        // The digest is read as a positive number and printed in hex, so leading zero digits
	        // are dropped: a digest whose first byte is 0x0a yields 31 characters, not 32. On any
	        // error the result is null.
	        BigInteger bigInt = new BigInteger(1, digester.digest());
	        value = bigInt.toString(16);
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            if (in != null) {
	                in.close();
	            }
	        } catch (IOException e) {}
	    }
	    return value;
	}
	
	
	 public static void Copy(File oldfile,String newPath) {   //复制文件
	           int bytesum = 0;
	           int byteread = 0;
	               try {
	                   // When the source file is missing, nothing happens. Otherwise the
	                   // destination is created or overwritten, and the running byte total is
	                   // printed after each chunk. Exceptions are printed rather than thrown.
	                   if (oldfile.exists()) {         //读入原文件
	                       InputStream inStream = new FileInputStream(oldfile);
	                       FileOutputStream fs = new FileOutputStream(newPath);
	                       byte[] buffer = new byte[1444];
	                       while ( (byteread = inStream.read(buffer)) != -1) {
	                           bytesum += byteread; //字节数  文件大小
	                           System.out.println(bytesum);
	                           fs.write(buffer, 0, byteread);
	                        }
	                       inStream.close();
	                      fs.close();
	                 }
	             } catch (Exception e) {
	                  System.out.println("error  ");
	                  e.printStackTrace();
	              }

	   }
	 
	/**
	 * The input is in seconds. Zero or less gives "00:00:00", and more than 99 hours gives
	 * "59:59". Examples: 75.5 takes the first branch (minute 1.26, second 15.5) and gives
	 * "00:01:15"; 3725 takes the second branch (hour 1.03, minute 2.08, second 5) and gives
	 * "01:02:05".
	 */
	public static String convertTime(float inputTime) {

		String timeStr = null;
		float hour = 0;
		float minute = 0;
		float second = 0;
		if (inputTime <= 0) {
			return "00:00:00";
		} else {
			minute = inputTime / 60;
			if (minute < 60) {
				second = inputTime % 60;
				String mi = unitFormat(minute);
				if(mi!=null && mi.equals("60")){
					mi="00";
				}
				String se =unitFormat(second);
				if(se!=null&&se.equals("60")){
					se ="00";
				}
				timeStr =  "00:" + mi + ":" + se;
			} else {
				hour = minute / 60;
				if (hour > 99)
					return "59:59";
				minute = minute % 60;
				second = inputTime % 60;
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
						+ unitFormat(Math.abs(second));
			}
		}
		return timeStr;
	}

	/**
	 * Truncates toward zero and pads values from 0 to 9 to two digits: 7.9 gives "07", 12.3 gives
	 * "12", and -3.5 gives "-3" with no padding.
	 */
	public static String unitFormat(float i) {
		String retStr = null;
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString((int) i);
		else
			retStr = "" + Integer.toString((int) i);
		return retStr;
	}
	
	//压缩图片
 	public static Bitmap compressImage(String filePath) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new  BitmapFactory.Options();
		// A sample size of 2 decodes at half width and half height, which is a quarter of the
		// pixels. The result is null if the file is missing or can't be decoded.
		options.inSampleSize = 2;
		
		try {
			bitmap = BitmapFactory.decodeStream(new FileInputStream(filePath), null, options);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	//Create video thumbnails
	public Bitmap getVideoThumbnail(String videoPath) {
		Bitmap bitmap = null;
		
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			 retriever.setDataSource(videoPath);
			 // With no time argument, the retriever picks a representative frame. The bitmap stays
			 // null if the source can't be opened.
			 bitmap = retriever.getFrameAtTime();
		}
		catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (RuntimeException e) {
			e.printStackTrace();
		}
		finally {
			try {
				retriever.release();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return bitmap;
	}
	
	public static String getVideoDuration(String videoPath) {
		String duration = "0";
		
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			 retriever.setDataSource(videoPath);
			 // The duration string is in milliseconds. It stays "0" if the source can't be opened,
			 // and it can be null if the file has no duration entry.
			 duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		}
		catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (RuntimeException e) {
			e.printStackTrace();
		}
		finally {
			try {
				retriever.release();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return duration;
	}
	
	public static void scanFileAsync(Context ctx, String filePath) {
	    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    scanIntent.setData(Uri.fromFile(new File(filePath)));
	    ctx.sendBroadcast(scanIntent);
	}
	
	/**
	 * 复制assets内文件到应用目录
	 * @param context 上下文
	 * @param fileName 资产文件名
	 * @param path 目标路径
	 * @return	是否成功
	 */
    public static boolean copyFileFromAssets( Context context, String fileName, String path ) {
        boolean copyIsFinish = false;
        try {
            File file = new File( path );
            // An existing destination is left untouched, yet the method still returns true, so
            // true means the file is present, not that it was copied now.
            if( !file.exists() ) {
                InputStream is = context.getAssets().open( fileName );
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream( file );
                byte[] temp = new byte[ 1024 ];
                int i = 0;
                while( ( i = is.read( temp ) ) > 0 ) {
                    fos.write( temp, 0, i );
                }
                fos.close();
                is.close();
            }
            copyIsFinish = true;
        } catch( IOException e ) {
            Log.e( "MainActivity", "[copyFileFromAssets] IOException " + e.toString() );
        }
        return copyIsFinish;
    }
    
	//uui唯一标识码
		public static String getOrderIdByUUId(){
			UUID uuid = UUID.randomUUID();  
			String str = uuid.toString();  
			// Cuts out the four hyphens at indexes 8, 13, 18 and 23 of the 36-character UUID text,
			// leaving 32 hex characters.
			String uuidStr=str.substring(0,8)+str.substring(9,13)+str.substring(14,18)+str.substring(19,23)+str.substring(24);  
			return uuidStr;
		}
		
	
}
