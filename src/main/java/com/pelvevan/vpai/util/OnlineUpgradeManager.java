/*
 * Checks a server for a newer build of this app, caches what it reports in the default shared
 * preferences, and guides the user through downloading and installing the APK. One instance is
 * made by create and fetched by instance. checkVersion is the entry point: within a day of the
 * last check it answers from the cache, otherwise it asks the server, and it calls upgradeAPK when
 * the reported version code is higher than the installed one. upgradeAPK offers installation if a
 * saved APK is new enough, or a download dialog whose button starts a DownloadTask. This class
 * listens to that task, driving a progress dialog and then the install dialog, and all dialog work
 * is posted through one Handler.
 */
package com.pelvevan.vpai.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineUpgradeManager implements HttpDownloadManager.OnDownloadListener {
    private static final String       TAG                    = "VPAI_OnlineUpgradeManager";

    /**
     * Preference keys for the cached result of the last server check; checkVersion uses the cache
     * only when every string is non-empty and the code is non-zero.
     */
    private static final String       LAST_CHECK_TIME        = "last_check_time";
    private static final String       LAST_VERSION_NAME      = "last_version_name";
    private static final String       LAST_VERSION_CODE      = "last_version_code";
    private static final String       LAST_URL               = "last_url";
    private static final String       LAST_CHANGELOG         = "last_changelog";
    /**
     * One day in milliseconds: 24*3600*1000 = 86,400,000, which still fits the int arithmetic it
     * is computed in before being widened to long.
     */
    private static final long         CHECK_INTERVAL         = 24 * 3600 * 1000;
    // The server is a setting (system property vpai.vendor.server), by default the vendor's.
    private static final String       UPGRADE_INFO_SERVER    = "https://api.upgrade-service.example";
    private static final String       UPGRADE_INFO_URL       = "/upgrade/appcheck?";
    private static final String       UPGRADE_APK_NAME       = "VPAI.apk";
    /**
     * Static and reassigned by every constructor to the context's external cache directory, so the
     * last create decides where the APK is saved and looked for.
     */
    private static String             UPGRADE_APK_SAVE_PATH  = Config.VPAI_PATH;

    private Context                   mContext;
    /**
     * Created with no looper argument, so it binds to the looper of the thread running the
     * constructor; every dialog and toast below is posted through it.
     */
    private Handler                   mHandler               = new Handler();
    private DownloadTask              mUpgradeTask           = null;
    /**
     * True between onDownloadStart and onDownloadEnd; while set, checkVersion only brings the
     * progress dialog back.
     */
    private boolean                   mDownloading           = false;
    /**
     * Set by destory and never cleared on this instance; once set, download callbacks change no
     * state and show nothing.
     */
    private boolean                   mDestroyed             = false;
    /**
     * Installed version code, or 0 if the package lookup failed; compared against the code the
     * server reports.
     */
    private int                       mVersionCode           = 0;
    private String                    mCurLanguage           = "";

    private Dialog                    mInstallDialog;
    private Dialog                    mDownloadDialog;
    private Dialog                    mTipDialog;
    private ProgressDialog            mProgressDialog;

    /**
     * The newer version found by the last check; the download button reads its url, and it is
     * assigned before upgradeAPK posts that dialog.
     */
    private UpgradeInfo               mUpgradeInfo;
    /**
     * Builders are kept so upgradeAPK can set a message with the version and changelog and create
     * a fresh dialog from them.
     */
    private android.app.AlertDialog.Builder mInstallBuilder;
    private android.app.AlertDialog.Builder mDownloadBuilder;

    private OnlineUpgradeManager(Context ctx) {
        mContext = ctx;
        UPGRADE_APK_SAVE_PATH = mContext.getExternalCacheDir().getAbsolutePath();
        mVersionCode = getVersionCode();
        mCurLanguage = getmCurLanguage();
        mInstallBuilder = new android.app.AlertDialog.Builder(mContext,
                android.app.AlertDialog.THEME_HOLO_DARK);
        mInstallBuilder.setTitle(R.string.upgrade);
        mInstallBuilder.setMessage(R.string.install_message);
        mInstallBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        // Opens the saved APK with the package installer as a new task, since the
                        // context may not be an activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Built from the same directory and name that are handed to the
                        // DownloadTask and checked by upgradeAPK.
                        String filePath = UPGRADE_APK_SAVE_PATH + "/"
                                + UPGRADE_APK_NAME;
                        // A file:// URI may not leave the app (Android 7 on): the APK goes out
                        // through the app's FileProvider.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The authority is the package name plus .fileprovider, which has to match
                        // a provider declared for this app or getUriForFile fails.
                        intent.setDataAndType(
                                FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(filePath)),
                                "application/vnd.android.package-archive");

                        // If no installer resolves the intent the failure is only logged; the
                        // dialog is already dismissed.
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        mInstallBuilder.setNeutralButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
        // This first instance is replaced by upgradeAPK whenever it is not showing, so the message
        // set there appears.
        mInstallDialog = mInstallBuilder.create();

        // Shown by showLastestVersion when a check finds nothing newer or gets no answer, and only
        // when the caller asked for feedback.
        android.app.AlertDialog.Builder tipBuilder = new android.app.AlertDialog.Builder(
                mContext, android.app.AlertDialog.THEME_HOLO_DARK);
        tipBuilder.setTitle(R.string.upgrade);
        tipBuilder.setMessage(R.string.lastest_version);
        tipBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
        mTipDialog = tipBuilder.create();

        mDownloadBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK);
        mDownloadBuilder.setTitle(mContext.getString(R.string.tip_newversion_title));
        mDownloadBuilder.setMessage(mContext.getString(R.string.tip_newversion_message));
        mDownloadBuilder.setPositiveButton(mContext.getString(R.string.download_file), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        // Cancels an earlier task still held, so mUpgradeTask refers to at most
                        // one download; the new task reports back to this instance.
                        if (mUpgradeTask != null) {
                            HttpDownloadManager.instance().cancelDownload(mUpgradeTask);
                        }

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                        String url = mUpgradeInfo.url;
                        Log.i(TAG, "url = " + url);

                        mUpgradeTask = new DownloadTask(UPGRADE_APK_NAME, url, OnlineUpgradeManager.this, UPGRADE_APK_SAVE_PATH);
                        HttpDownloadManager.instance().requestDownloadWithNoAddToList(mUpgradeTask);
                    }
                });
        mDownloadBuilder.setNegativeButton(mContext.getString(R.string.cancle_file), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface arg0, int arg1) {
                 arg0.dismiss();
             }
        });
        // Devices where Play services are present, even if outdated, also get a button that opens
        // the store listing instead of downloading directly.
        if (hasGoogleService()) {
            Log.d(TAG, "your phone supports google service");
            mDownloadBuilder.setNeutralButton(mContext.getString(R.string.download_googleplay), new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface arg0, int arg1) {
                     arg0.dismiss();
                     gotoGooglePlay();
                 }
            });
        }
        mDownloadDialog = mDownloadBuilder.create();

        // With setMax(100), the values onDownloadProgress passes through are read as percentages.
        mProgressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_DARK);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setTitle(mContext.getString(R.string.tip_newversion_downloading));
        // Cancel stops the held task through the download manager as well as closing the dialog.
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.cancel_download),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (mUpgradeTask != null) {
                        HttpDownloadManager.instance().cancelDownload(mUpgradeTask);
                    }
                }
            });
            // Running in the background only hides the dialog and leaves the download going; a
            // later checkVersion call reshows it while mDownloading is true.
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    mContext.getString(R.string.tip_newversion_download_quiet),
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
    }

    private static OnlineUpgradeManager sIns;

    /**
     * Replaces any earlier instance without destroying it; instance returns null until this has
     * been called.
     */
    public static void create(Context ctx) {
        sIns = new OnlineUpgradeManager(ctx);
    }

    /**
     * Marks the instance destroyed and cancels a running task; sIns is kept, so instance still
     * returns it afterwards.
     */
    public static void destory() {
        if (sIns != null) {
            sIns.mDestroyed = true;
            if (sIns.mUpgradeTask != null) {
                HttpDownloadManager.instance().cancelDownload(sIns.mUpgradeTask);
            }
        }
    }

    public static OnlineUpgradeManager instance() {
        return sIns;
    }

    /**
     * May be called from whatever thread runs the download; the dialog work is posted to the
     * handler, and the bar restarts at 0.
     */
    @Override
    public void onDownloadStart(DownloadTask task) {
        Log.i(TAG, "onDownloadStart");
        if (!mDestroyed) {
            mDownloading = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                }
            });
        }
    }

    /**
     * Clears the task reference first, so destory or a later download click does not cancel a
     * finished task, then hides progress and either offers installation or shows a failure toast.
     */
    @Override
    public void onDownloadEnd(DownloadTask task, boolean succeed) {
        Log.i(TAG, "onDownloadEnd:succeed = " + succeed);
        if (!mDestroyed) {
            mDownloading = false;
            mUpgradeTask = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });

            if (succeed) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mInstallDialog.show();
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.tip_newversion_download_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Progress values are captured and applied on the handler's thread; nothing is shown after
     * destory.
     */
    @Override
    public void onDownloadProgress(DownloadTask task, final int progress) {
        Log.i(TAG, "onDownloadProgress:progress = " + progress);
        if (!mDestroyed) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * showdialog asks for a tip dialog when nothing newer is found; isManual skips the once-a-day
     * cache and always queries the server.
     */
    public void checkVersion(final boolean showdialog, boolean isManual) {
        if (mDownloading) {
            mProgressDialog.show();
            return;
        }
        long now = new Date().getTime();
        if (!isManual) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            long last = sp.getLong(LAST_CHECK_TIME, 0);
            // Example: last check at 1,000,000 ms; until 87,400,000 ms the cached answer is used
            // and no request is made.
            if ((now < last + CHECK_INTERVAL)) {
                UpgradeInfo info = new UpgradeInfo();
                info.versionName = sp.getString(LAST_VERSION_NAME, "");
                info.versionCode = sp.getInt(LAST_VERSION_CODE, 0);
                info.url = sp.getString(LAST_URL, "");
                info.log = sp.getString(LAST_CHANGELOG, "");

                // A missing changelog is replaced with default text before caching, so a missing
                // changelog alone does not make the cache incomplete.
                if (!info.versionName.equals("") && info.versionCode != 0
                        && !info.url.equals("") && !info.log.equals("")) {
                    if (info.versionCode > mVersionCode) {
                        mUpgradeInfo = info;
                        upgradeAPK(info);
                    } else if (showdialog) {
                        showLastestVersion();
                    }
                } else {
                    if (showdialog) {
                        showLastestVersion();
                    }
                }
                // Returns in every cache case, so no request is made within the interval even when
                // the cached values were incomplete.
                return;
            }
        }

        // The query carries the installed version code, the language code from getmCurLanguage,
        // the OS and a phone id.
        final String servurl = System.getProperty("vpai.vendor.server", UPGRADE_INFO_SERVER) + UPGRADE_INFO_URL + "version=" + mVersionCode + "&language=" + mCurLanguage +
                               "&os=ANDROID&phoneid=" + Util.getPhoneid(mContext);

        HttpRequestManager.instance().requestHttps(servurl,
                new HttpRequestManager.OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(String response) {
                        Log.i(TAG, "servurl: " + servurl +", response:" + response);
                        UpgradeInfo info = null;
                        // A null response counts as no update; the check time is not stored, so
                        // the next automatic call asks the server again.
                        if (response == null) {
                            if (showdialog) {
                                showLastestVersion();
                            }
                            return;
                        }
                        SharedPreferences sp = PreferenceManager
                                .getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor ed = sp.edit();
                        // The check time is stored before parsing, so even an unparsable response
                        // holds off automatic checks for a day.
                        ed.putLong(LAST_CHECK_TIME, new Date().getTime());
                        ed.commit();

                        info = UpgradeInfo.parseUpgradeInfo(response);
                        Log.i(TAG, "info = " + info);
                        if (info != null) {
                            ed = sp.edit();
                            ed.putString(LAST_VERSION_NAME, info.versionName);
                            ed.putInt(LAST_VERSION_CODE, info.versionCode);
                            ed.putString(LAST_URL, info.url);
                            // optString gives an empty string for a missing key, so that case also
                            // gets the localized default changelog here.
                            if (info.log == null || info.log.isEmpty()) {
                                info.log = mContext.getString(R.string.upgrade_log);
                            }
                            ed.putString(LAST_CHANGELOG, info.log);
                            ed.commit();
                            // Only a strictly higher code offers an upgrade; an equal code counts
                            // as up to date.
                            if (info.versionCode > mVersionCode) {
                                mUpgradeInfo = info;
                                upgradeAPK(info);
                            } else if (showdialog) {
                                showLastestVersion();
                            }
                        } else {
                            if (showdialog) {
                                showLastestVersion();
                            }
                        }
                    }
                });
    }

    /**
     * Chooses between installing and downloading: a saved APK whose version code is at least the
     * reported one is offered for install with no new download.
     */
    private void upgradeAPK(final UpgradeInfo info) {
        Log.i(TAG, "upgradeAPK");
        String filePath = UPGRADE_APK_SAVE_PATH + "/" + UPGRADE_APK_NAME;
        File file = new File(filePath);
        if (file.exists()
                && Util.getApkVersion(mContext, filePath) >= info.versionCode) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mInstallBuilder.setMessage(mContext.getString(R.string.install_message) + "\n\n" +
                            info.versionName + mContext.getString(R.string.msg_upgrade_loginfo) + "\n" + info.log + "\n");
                    // create runs only when the dialog is not showing, so a second check while it
                    // is up leaves the visible dialog with its older message.
                    if (!mInstallDialog.isShowing()) {
                        mInstallDialog = mInstallBuilder.create();
                        mInstallDialog.show();
                    }
                }
            });

        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadBuilder.setMessage(mContext.getString(R.string.tip_newversion_message) + "\n\n" +
                            info.versionName + mContext.getString(R.string.msg_upgrade_loginfo) + "\n" + info.log + "\n");
                    if (!mDownloadDialog.isShowing()) {
                        mDownloadDialog = mDownloadBuilder.create();
                        mDownloadDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Returns 0 when the lookup throws; with 0, any positive code from the server counts as newer.
     */
    private int getVersionCode() {
        int versionCode = 0;
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Maps the configured locale to the server's language code: Chinese with a country containing
     * CN gives sc, while TW and HK fall through their empty branches and, like every other locale,
     * keep en.
     */
    private String getmCurLanguage() {
        String lang = "en";

        Locale locale = mContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        Log.d(TAG, "language: " + language + ", country:" + country);
        if (language != null && country != null) {
            if (language.toUpperCase().contains("ZH")) {
                if (country.toUpperCase().contains("CN")) {
                    lang = "sc";
                } else if (country.toUpperCase().contains("TW")) {
                } else if (country.toUpperCase().contains("HK")) {
                }
            } else {
                lang = "en";
            }
        }

        return lang;
    }

    private void showLastestVersion() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTipDialog.show();
            }
        });
    }

    /**
     * SERVICE_VERSION_UPDATE_REQUIRED counts as available as well as SUCCESS, so the store button
     * also appears when Play services only need updating.
     */
    private boolean hasGoogleService() {
        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
        Log.d(TAG, "hasGoogleService available=" + available);
        if (available == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
            available == ConnectionResult.SUCCESS) {
            return true;
        }

        return false;
    }

    /**
     * Prefers launching the Play Store app by explicit component and falls back to the web
     * listing, opened by any browser.
     */
    private void gotoGooglePlay() {
        String pkgname = mContext.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgname));
        List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(intent, 0);
        boolean hasGooglePlayStore = false;
        // Only the first match whose package is com.android.vending is launched; other market
        // handlers are ignored.
        for (ResolveInfo app : apps) {
            if (app.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                hasGooglePlayStore = true;
                ActivityInfo activity = app.activityInfo;
                ComponentName componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(componentName);
                mContext.startActivity(intent);
                break;
            }
        }
        // Also reached when nothing resolves the market URI, since the list is then empty.
        if (!hasGooglePlayStore) {
            String url = "https://play.google.com/store/apps/details?id=" + pkgname;
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Holds one server answer or its cached copy; name is set only by parseUpgradeInfo and is
     * neither printed by toString nor stored in preferences.
     */
    static class UpgradeInfo {
        String                        name;

        int                           versionCode;
        String                        versionName;
        String                        url;
        String                        log;

        @Override
        public String toString() {
            String info = "[versionName = " + versionName + ", ";
            info += ("versionCode = " + versionCode + ", ");
            info += ("url = " + url + ", ");
            info += ("log = " + log + "]");

            return info;
        }

        /**
         * Because the opt getters are used, missing keys give empty strings or 0 instead of
         * failing; only text that is not a JSON object yields null.
         */
        static UpgradeInfo parseUpgradeInfo(String content) {
            try {
                UpgradeInfo info = new UpgradeInfo();

                JSONObject jsonObject;
                jsonObject = new JSONObject(content);
                Log.d(TAG, "apk update JSON: " + content);
                info.name = UPGRADE_APK_NAME;
                info.versionName  = jsonObject.optString("latestversion");
                info.versionCode  = jsonObject.optInt("latestversioncode");
                info.url   = jsonObject.optString("url");
                info.log   = jsonObject.optString("changelog");

                return info;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
