/*
 * Hosts a RemoteGalleryView that lists and deletes files held on a connected remote camera.
 * onCreate gives the view a RemoteFileList callback and registers the view with the
 * RemoteCameraConnectManager singleton for file-list changes; onDestroy removes it. The callback
 * does not return data itself: it sends JSON action messages over the HttpRequestManager
 * websocket. Lifecycle, back-key and menu events are passed on to the view, and the action bar
 * gets a back arrow and a centred title.
 */
package com.pelvevan.vpai.gallery;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelvevan.vpai.R;
import com.pelvevan.vpai.camera.RemoteCameraConnectManager;
import com.pelvevan.vpai.util.HttpRequestManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFileActivity extends Activity {

    private static final String TAG = "Vpai_RemoteFileActivity";
    
    private RemoteGalleryView mRemoteGalleryView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_remotefiles);
               
        mRemoteGalleryView = (RemoteGalleryView) findViewById(R.id.remote_files_view);
        // The view calls this object to fetch and delete files.
        mRemoteGalleryView.setFileListRetriever(mGetFileList);
        // Disables share mode and cloud mode, so the view acts as the camera's local gallery.
        mRemoteGalleryView.setBottomBarShareMode(false);
        mRemoteGalleryView.setCloudGallery(false);
        
        // The view is registered here and must be removed in onDestroy.
        RemoteCameraConnectManager.instance().addOnRemoteFileListChange(mRemoteGalleryView);
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bar));
                actionBar.setDisplayHomeAsUpEnabled(true);

                // setHomeAsUpIndicator exists only from API 18, so older devices keep the default
                // arrow.
                if (android.os.Build.VERSION.SDK_INT >= 18) {
                    actionBar.setHomeAsUpIndicator(R.drawable.back);
                }

                actionBar.setTitle(R.string.back);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);

                // The visible title is this centred custom view; the standard title shows the back
                // text.
                TextView textview = new TextView(this);
                textview.setText(R.string.camera_gallery);
                textview.setTextColor(Color.WHITE);
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                    this.getResources().getDimension(R.dimen.title_size));
                actionBar.setCustomView(textview,
                        new ActionBar.LayoutParams(
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                Gravity.CENTER));
                actionBar.setDisplayShowCustomEnabled(true);
            }
        }

    }
    
    @Override
    public void onResume() {
        super.onResume();
        mRemoteGalleryView.onResume();
    }
    
    @Override
    public void onPause()
    {
        // The view is paused before the activity's own onPause runs.
        mRemoteGalleryView.onActivityPause();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RemoteCameraConnectManager.instance().removeOnRemoteFileListChange(mRemoteGalleryView);
    }
    
    @Override
    public void onBackPressed()
    {
        Log.i(TAG, "onBackPressed()");
        // Back first leaves selection mode and only finishes the activity when no selection is
        // active.
        if (!mRemoteGalleryView.isInSelectionMode())
            finish();
        else
            mRemoteGalleryView.quitSelectionMode();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return mRemoteGalleryView.onCreateOptionsMenu(this.getMenuInflater(), menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The view handles every item first; the home item then also closes the activity, and the
        // view's result is returned.
        boolean ret = mRemoteGalleryView.onOptionsItemSelected(item);     
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return ret;
    }
    
    /**
     * Each operation is sent as a websocket message, not run locally.
     */
    private RemoteGalleryView.RemoteFileList mGetFileList = new RemoteGalleryView.RemoteFileList() {
        @Override
        public List<FileInfo> getFileList(boolean force) {
            // Asks the connect manager for the list, then sends the "filelist" action over the
            // websocket.
            RemoteCameraConnectManager.instance().getRemoteFileList();

            try {
                JSONObject jso = new JSONObject();
                jso.put("action", "filelist");
                Log.d(TAG, "getRemouteFileList() send " + jso.toString());
                HttpRequestManager.instance().requestWebSocket(jso.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Returns null, not a list; this method only sends the request.
            return null;
        }
        
        @Override
        public boolean deleteFile(List<FileInfo> fileInfos) {
            try {
                JSONObject jso = new JSONObject();
                // For files a.mp4 and b.jpg this builds
                // {"action":"deletefiles","list":[{"filename":"a.mp4"},{"filename":"b.jpg"}]}; an
                // empty input sends an empty list.
                jso.put("action", "deletefiles");
                JSONArray files = new JSONArray();
                for (FileInfo fi : fileInfos) {
                    JSONObject file = new JSONObject();
                    file.put("filename", fi.name);
                    files.put(file);
                }
                jso.put("list", files);
                if (HttpRequestManager.instance() != null) {
                    Log.d(TAG, "doDeleteFile() send " + jso.toString());
                    HttpRequestManager.instance().requestWebSocket(jso.toString());
                }
                // True only means the message was built, not that the camera deleted anything.
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    };
}
