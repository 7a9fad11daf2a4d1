/*
 * Copies every file under the app's "sound" asset folder into a "sound" subfolder of the cache
 * directory on a background thread, so other code can read them as plain files through
 * getMusicPath. initialize must run before getMusicPath, because the static instance is only set
 * there. The copy is skipped when a shared-preference flag is true. Otherwise each asset not yet
 * on disk is written to a .tmp file and renamed to its final name only after a complete copy.
 */
package com.pelvevan.vpai.gallery;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopyer {
    private static final String TAG = "CarSvc_AssetCopyer";

    private Context mContext;
    private final static String DIR_NAME = "sound";

    /**
     * Set only by initialize; getMusicPath uses it without a check, so initialize has to be called
     * first.
     */
    private static AssetCopyer mAssetCopyer;

    private final static String KEY_ASSET_COPY = "key_asset_copy";

    public static void initialize(Context context) {
        mAssetCopyer = new AssetCopyer(context);
    }

    /**
     * Recomputes the directory on every call from the current storage state, using the same choice
     * as getDiskCacheDir.
     */
    public static String getMusicPath() {
        return mAssetCopyer.getDiskCacheDir(mAssetCopyer.mContext, DIR_NAME).getAbsolutePath();
    }

    /**
     * When the flag is false, the copy runs on a new thread and the constructor returns at once,
     * so the files may not exist yet on the first call to getMusicPath.
     */
    private AssetCopyer(Context context) {
        mContext = context;
        boolean copyDone = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(KEY_ASSET_COPY, false);
        if (!copyDone) {
            copyAsset2SD();
        }
    }

    private void copyAsset2SD() {
        new Thread() {
            @Override
            public void run() {
                String[] musics;
                boolean copyDone = true;

                File cacheDir = getDiskCacheDir(mContext, DIR_NAME);
                // mkdirs also creates any missing parent directories.
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                AssetManager am = mContext.getAssets();

                try {
                    musics = am.list(DIR_NAME);

                    // list returns names relative to the asset folder, so each name is joined with
                    // DIR_NAME again before it is opened.
                    for (String music : musics) {
                        File inFile = new File(cacheDir, music);

                        // Files already present are kept, so a rerun copies only what is missing;
                        // for example, if two of five assets exist, only the other three are
                        // copied.
                        if (!inFile.exists()) {
                            // Copying to name.tmp and renaming means a file with the final name
                            // appears only after a complete copy; an interrupted copy leaves only
                            // the .tmp file, which a later run overwrites.
                            File outFile = new File(cacheDir, music + ".tmp");
                            InputStream in = am.open(DIR_NAME + File.separator + music);
                            OutputStream out = new FileOutputStream(outFile);
                            if (copyFile(in, out)) {
                                outFile.renameTo(inFile);
                            } else {
                                copyDone = false;
                            }

                            // After a successful rename the .tmp file is gone; after a failed copy
                            // it is deleted here, so no partial file remains.
                            if (outFile.exists()) {
                                outFile.delete();
                            }
                        }
                    }
                } catch (IOException e) {
                    // An IOException from listing or opening ends the loop, and the remaining
                    // assets stay uncopied for this run.
                    Log.e(TAG, "IOException" + e);
                    copyDone = false;
                }
            }
        }.start();
    }

    /**
     * Uses the external cache directory when external storage is mounted or not removable, and the
     * internal cache otherwise; uniqueName is appended as a subdirectory.
     */
    private File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }



    /**
     * Streams in 1 KB chunks until read returns -1. It returns true only if every read and write
     * completed, and it closes both streams in every case, including failure. If either stream is
     * null it returns false without closing anything.
     */
    private boolean copyFile(InputStream in, OutputStream out) {
        boolean copyDone = false;
        if (in != null && out != null) {

            byte[] buffer = new byte[1024];
            int read;

            try {
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                copyDone = true;
            } catch(Exception e) {
                Log.i(TAG, "Exception:" + e);
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return copyDone;
    }
}
