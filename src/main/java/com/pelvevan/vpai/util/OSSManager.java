/*
 * Talks to an OSS bucket through the Alibaba OSS SDK to upload, list, delete and download objects,
 * and builds object keys, public URLs and random file names for shared media. The SDK gets request
 * signatures through a custom signer whose signContent calls getSignature, which fetches each
 * signature from an HTTP signing endpoint. Each async call wraps the SDK's worker-thread result
 * and re-posts it to the UI Handler given at construction. The one exception is a successful
 * download, whose stream goes straight to the callback on the worker thread. The static helpers
 * place objects under "media/<uid>/" and map download URLs to share URLs.
 */
package com.pelvevan.vpai.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class OSSManager {
	private static final String TAG = "OSSManager";
	public static final String DOWN_URL = "http://share.vendor.example";
	private static final String ENDPOINT = "https://share.vendor.example";
	public static final String SHARE_URL = "http://share.vendor.example/share.html?url=";
	private static final String BUCKET_NAME = "share-vendor-example";
	
	/**
	 * The content to be signed is URL-encoded and appended to this prefix by getSignature.
	 */
	private static final String SIGN_URL = "https://api.vendor.example/upgrade/sign?content="; 

	/**
	 * Setting: the system property vpai.vendor.server (a base URL such as http://127.0.0.1:8090,
	 * the stand-in server in runs and tests) takes the place of the scheme and host of the URLs
	 * above where they are used; unset, they stay as written.
	 */
	private static String vendorUrl(String url) {
		String server = System.getProperty("vpai.vendor.server");
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}
	
	private static final String SHARE_DIR = "media";
	
	private  OSSCustomSignerCredentialProvider mProvider;
	private OSS mOss;
	
	
	private Handler mUIHandler;
	
	/**
	 * Blocks until HttpRequestManager.httpGet returns, then expects JSON with "ret" and
	 * "signature". It returns the signature only when ret is "0". For any other ret, a missing
	 * key, or any network or parse exception, it returns null.
	 */
	private String getSignature(String content) {
		String sig = null;
		try {
			String enc = URLEncoder.encode(content,"utf-8");
            String result = HttpRequestManager.httpGet(vendorUrl(SIGN_URL)+enc);
    		
            JSONObject jsb = new JSONObject(result);
            // JSONObject.getString coerces a numeric ret to its string form, so both 0 and "0"
            // count as success.
            String ret = jsb.getString("ret");
            if("0".equals(ret)){
            	sig = jsb.getString("signature");
            }else{
            	Log.e(TAG,"check vpai server return "+ret);
            }
            
        }  catch (JSONException e) {
        	
            e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return sig;
	}
	
	public OSSManager(Context conetxt,Handler uiHandler) {
		// The anonymous signer routes every signContent call from the SDK through getSignature, so
		// each request signature costs one HTTP round trip.
		mOss = new OSSClient(conetxt, vendorUrl(ENDPOINT), new OSSCustomSignerCredentialProvider() {
			@Override
			public String signContent(String content) {
				return getSignature(content);
			}
		});
        
        mUIHandler = uiHandler;
	}
	
	/**
	 * Trailing slash makes this usable as a listing prefix for listFile, e.g. uid "42" gives
	 * "media/42/".
	 */
	public static String getServerShareDir(String uid){
		return SHARE_DIR+"/"+uid+"/";
	}
	
	/**
	 * Object key in the bucket, e.g. uid "42" and "a.jpg" give "media/42/a.jpg"; pass it as
	 * serverpath or serverfile.
	 */
	public static String getServerSharePath(String uid,String filename){
		return SHARE_DIR+"/"+uid+"/"+filename;
	}
	
	public static String getDownloadUrl(String uid,String filename){
		return vendorUrl(DOWN_URL)+"/"+SHARE_DIR+"/"+uid+"/"+filename;
	}
	
	public static String getSharedUrl(String uid,String filename){
		// SHARE_URL ends in "url=", so the query value starts with a slash, e.g.
		// ".../share.html?url=/media/42/a.jpg".
		return vendorUrl(SHARE_URL)+"/"+SHARE_DIR+"/"+uid+"/"+filename;
	}
	
	public static String urlToShareUrl(String url){
		// Turns getDownloadUrl output into exactly what getSharedUrl returns for the same uid and
		// file. If the URL was built under a different vpai.vendor.server setting, the prefix does
		// not match and the URL comes back unchanged.
		String newstr = url.replace(vendorUrl(DOWN_URL),vendorUrl(SHARE_URL));
		Log.v(TAG,"replace '"+url+"' to "+newstr);
		return newstr;
	}
	
	public static String newRandNameRoot(String name){
		Random rand = new Random();
		// Long.toOctalString treats negative longs as unsigned, so the suffix is 1 to 22 octal
		// digits and never contains '-'.
		String sname = name+"-"+Long.toOctalString(rand.nextLong());
		return sname;
	}
	
	public static String stripNameRootRand(String name){
		// Cuts at the last '-', which removes exactly the suffix added by newRandNameRoot, e.g.
		// "clip-1234" becomes "clip". The index > 0 test leaves a name whose only '-' is its first
		// character unchanged.
		int index = name.lastIndexOf('-');
		if(index > 0)
			name = name.substring(0,name.lastIndexOf('-'));
		return name;
	}
	
	public static String newRandFileName(String filename){
		
		// insert a random suffix between the base name and the extension
		String[] names = filename.split("\\.");
        // With no dot the name is returned as is. Only the first two dot-separated parts are used,
        // so "clip.mp4" becomes "clip-<octal>.mp4" and "a.b.c" becomes "a-<octal>.b".
        if(names.length>=2){
        	Random rand = new Random();
        	String sname = names[0]+"-"+Long.toOctalString(rand.nextLong())+"."+names[1];
        	filename = sname;
        }
		
		return filename;
	}
	
	
	public static String newRandFileName4Photo(){
    	
    	Random rand = new Random();
    	Date date = new Date();
    	SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    	
    	// The leading letter tells photo (P), video (V) and edited video (E) names apart. The
    	// timestamp uses the default time zone, and the random octal suffix keeps names made in
    	// the same second distinct.
    	String sname = "P"+df.format(date) + "-"+Long.toOctalString(rand.nextLong())+".jpg";
    	return sname;
    }
    
    public static String newRandFileName4Video(){
    	
    	Random rand = new Random();
    	Date date = new Date();
    	SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    	
    	String sname = "V"+df.format(date) + "-"+Long.toOctalString(rand.nextLong())+".mp4";
    	return sname;
    }
    
    public static String newRandFileName4EditVideo(){
    	
    	Random rand = new Random();
    	Date date = new Date();
    	SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    	
    	String sname = "E"+df.format(date) + "-"+Long.toOctalString(rand.nextLong())+".mp4";
    	return sname;
    }
	
	/**
	 * serverpath is the object key, for example from getServerSharePath, and filepath is the local
	 * file to send. The call returns at once, and results arrive later on the UI handler's thread.
	 */
	public void uploadFile(String serverpath,String filepath,final UploadCallback callback){
		PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, serverpath, filepath);
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				Log.d(TAG, "currentSize: " + currentSize + " totalSize: " + totalSize);
				
				final long cszie = currentSize;
				// Each SDK progress event is posted separately, so the callback sees every update
				// in order on the handler's thread.
				mUIHandler.post(new Runnable(){
					public void run(){
						callback.onProgress(cszie, totalSize);
					}
				});
			}
		});
		mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				Log.d(TAG, "UploadSuccess");
				Log.d(TAG, "ETAG:" + result.getETag());
				Log.d(TAG, "RequestID:" + result.getRequestId());
				
				final PutObjectResult fr = result;
				mUIHandler.post(new Runnable(){
					public void run(){
						callback.onSuccess(fr);
					}
				});
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				if (clientExcepion != null) {
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					Log.e(TAG, "ErrorCode: " + serviceException.getErrorCode());
					Log.e(TAG, "RequestId:" + serviceException.getRequestId());
					Log.e(TAG, "HostId" + serviceException.getHostId());
					Log.e(TAG, "RawMessage" + serviceException.getRawMessage());
				}
				
				// Either exception may be null; both are passed on as received so the caller can
				// tell local failures from service errors.
				final ClientException ce = clientExcepion;
				final ServiceException se = serviceException;
				mUIHandler.post(new Runnable(){
					public void run(){
						callback.onFailure(ce,se);
					}
				});
			}
			
		});
	}
	
	/**
	 * Only the prefix is set, with no marker, so the listing starts from the first key under that
	 * prefix, e.g. getServerShareDir(uid) lists one user's shared files.
	 */
	public void listFile(String prefix,final ListFilesCallback callback){
		ListObjectsRequest listObjects = new ListObjectsRequest(BUCKET_NAME);
		listObjects.setPrefix(prefix);
		
		mOss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
			@Override
			public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
				Log.d(TAG, "Success!");
				// Logging only; the summaries are passed on to the callback untouched.
				for (int i = 0; i < result.getObjectSummaries().size(); i++) 
				{
					Log.d(TAG, "object: " + result.getObjectSummaries().get(i).getKey() + " "
							+ result.getObjectSummaries().get(i).getETag() + " "
							+ result.getObjectSummaries().get(i).getLastModified());
				}
				
				final ListObjectsRequest freq = request;
				final ListObjectsResult fres = result;
				mUIHandler.post(new Runnable(){
					public void run(){
						callback.onSuccess(freq,fres);
					}
				});
			}

			@Override
			public void onFailure(ListObjectsRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// Request exception
				if (clientExcepion != null) {
					// Local exception, such as a network exception
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					// Service exception
					Log.e(TAG, "ErrorCode: " + serviceException.getErrorCode());
					Log.e(TAG, "RequestId:" + serviceException.getRequestId());
					Log.e(TAG, "HostId" + serviceException.getHostId());
					Log.e(TAG, "RawMessage" + serviceException.getRawMessage());
				}
				
				final ListObjectsRequest freq = request;
				final ClientException ce = clientExcepion;
				final ServiceException se = serviceException;
				mUIHandler.post(new Runnable(){
					public void run(){
						callback.onFailure(freq,ce,se);
					}
				});
			}
			
		});
	}
	
	/**
	 * The callback gets no detail on either path; failure details are only logged here.
	 */
	public void deleteFileAsync(String serverfile,DeleteFileCallback cb){
		DeleteObjectRequest delete = new DeleteObjectRequest(BUCKET_NAME, serverfile);
		mOss.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
			@Override
			public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
				Log.d(TAG, "delete success!");
				
				final DeleteFileCallback cbb = cb;
				mUIHandler.post(new Runnable(){
					public void run(){
						cbb.onSuccess();
					}
				});
			}

			@Override
			public void onFailure(DeleteObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// Request exception
				if (clientExcepion != null) {
					// Local exception, such as a network exception
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					// Service exception
					Log.e(TAG, "ErrorCode: " + serviceException.getErrorCode());
					Log.e(TAG, "RequestId:" + serviceException.getRequestId());
					Log.e(TAG, "HostId" + serviceException.getHostId());
					Log.e(TAG, "RawMessage" + serviceException.getRawMessage());
				}
				
				final DeleteFileCallback cbb = cb;
				mUIHandler.post(new Runnable(){
					public void run(){
						cbb.onFailure();
					}
				});
			}
		});
		
	}
	
	/**
	 * All three methods run on the UI handler's thread.
	 */
	public interface UploadCallback{
		public void onSuccess(PutObjectResult result);
		public void onProgress(long currentSize, long totalSize);
		public void onFailure(ClientException clientExcepion, ServiceException serviceException);
	}
	
	public interface ListFilesCallback{
		public void onSuccess(ListObjectsRequest request, ListObjectsResult result);
		public void onFailure(ListObjectsRequest request, ClientException clientExcepion, ServiceException serviceException);
	}
	
	public interface DeleteFileCallback{
		public void onSuccess();
		public void onFailure();
	}
	
	/**
	 * onSuccess runs on the SDK worker thread, while onFailure is posted to the UI handler.
	 */
	public interface DownloadFileCallback{
		public void onSuccess(InputStream in);
		public void onFailure();
	}
	
	/**
	 * serverfile is an object key such as getServerSharePath output.
	 */
	public void downloadFile(String serverfile,DownloadFileCallback cb){

		GetObjectRequest get = new GetObjectRequest(BUCKET_NAME, serverfile );
		mOss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				// The stream comes straight from the response and is handed to the callback on this
				// worker thread, so the callback must read and close it here, off the UI thread.
				InputStream  inputStream = result.getObjectContent();
				
				cb.onSuccess(inputStream);
			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// Request exception
				if (clientExcepion != null) {
					// Local exception, such as a network exception
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					// Service exception
					Log.e(TAG, "ErrorCode: " + serviceException.getErrorCode());
					Log.e(TAG, "RequestId:" + serviceException.getRequestId());
					Log.e(TAG, "HostId" + serviceException.getHostId());
					Log.e(TAG, "RawMessage" + serviceException.getRawMessage());
				}
				
				final DownloadFileCallback cbb = cb;
				mUIHandler.post(new Runnable(){
					public void run(){
						cbb.onFailure();
					}
				});
			}

		});

	}
}
