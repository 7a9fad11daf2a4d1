/*
 * Keeps one process-wide configuration object that owns the current login user, whose identity
 * fields are saved to the default shared preferences and read back when the object is built.
 * initialize must run exactly once before inst or curUser; a second call throws, and so does any
 * access before it. Logging in picks a token source, the Facebook profile id first and otherwise
 * the WX unionid, and passes it to a TCP client. The client's listener stores the user id the
 * server returns and reports success or failure by posting to the caller's handler.
 */
package com.pelvevan.vpai.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.Profile;
import com.pelvevan.vpai.util.AppServerTCPClient;

public final class CloudConfig {

    private static CloudConfig sInst;

    /**
     * Only the application context is kept, so the long-lived singleton holds no reference to the
     * component that was passed in.
     */
    public static void initialize(Context context) {
        if (sInst != null) {
            throw new RuntimeException("CloudConfig.initialize already called");
        }
        sInst = new CloudConfig(context.getApplicationContext());
    }

    public static CloudConfig inst() {
        if (sInst == null) {
            throw new RuntimeException("CloudConfig.initialize has not been called");
        }
        return sInst;
    }

    /**
     * Throws through inst() if initialize has not run yet.
     */
    public static LoginUser curUser() {
        return CloudConfig.inst().mCurUser;
    }

    public static interface LoginResultCallback {
        void onSuccess();
        void onFailure();
    }

    public final static class LoginUser {
        private static final String TAG = "LoginUser";
        private final static String KEY_OPENID = "openid";
        private final static String KEY_UNIONID = "unionid";
        private final static String KEY_NICKNAME = "nickname";
        private final static String KEY_IMAGE_URL = "image_url";

        public String openid;
        public String unionid;
        public String nickname;
        public String imageurl;
        /// user id assigned by the app server on connect
        public String userid;
        private Context mContext;
        private AppServerTCPClient mTCPClient;
        private Handler mUiHandler;
        private LoginResultCallback mLoginCb;

        private LoginUser(Context context) {
            mContext = context;
        }

        /**
         * userid is cleared in memory, but save never writes it, so nothing about it changes in
         * preferences.
         */
        public void reset() {
            imageurl = "";
            nickname = "";
            unionid = "";
            openid = "";
            userid = "";
            save();
        }

        public boolean isWXLogin() {
            return !unionid.isEmpty() && !nickname.isEmpty();
        }

        public boolean isFBLogin() {
            return Profile.getCurrentProfile() != null;
        }

        /**
         * userid is null after a disconnect or error and empty after reset; either case counts as
         * logged out.
         */
        public boolean isCloudLogin() {
            return userid != null && !userid.isEmpty();
        }

        /**
         * userid is not restored, so after a restart isCloudLogin stays false until login connects
         * again.
         */
        public void load() {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            openid = sp.getString(KEY_OPENID, "");
            unionid = sp.getString(KEY_UNIONID,"");
            nickname = sp.getString(KEY_NICKNAME,"");
            imageurl = sp.getString(KEY_IMAGE_URL,"");
        }

        @Override
        public String toString() {
            return "unionid=" + unionid + ",nickname="+ nickname + ",imageurl=" + imageurl + ",authorid=" + userid;
        }

        /**
         * commit writes synchronously on the calling thread; onConnect calls this on whatever
         * thread the TCP client uses for its callbacks.
         */
        public void save() {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(KEY_OPENID,openid);
            ed.putString(KEY_UNIONID,unionid);
            ed.putString(KEY_IMAGE_URL,imageurl);
            ed.putString(KEY_NICKNAME,nickname);
            ed.commit();
        }

        /**
         * The handler and callback are kept in fields rather than captured, because the listener
         * is created only once and must report to the most recent caller of login.
         */
        public void login(final Handler uiHandler, final LoginResultCallback cb) {
            mUiHandler = uiHandler;
            mLoginCb = cb;
            // A client is reused while it exists; disconnect and error set it to null, so the next
            // login builds a fresh one.
            if (mTCPClient == null) {
                mTCPClient = new AppServerTCPClient(new AppServerTCPClient.Listener() {
                    @Override
                    public void onConnect(final String uid) {
                        userid = uid;
                        // Copying to locals means the posted runnable uses the handler and
                        // callback current when the event arrived, even if login replaces them
                        // before the runnable runs.
                        final Handler h = mUiHandler;
                        final LoginResultCallback c = mLoginCb;
                        Log.v(TAG, "onConnect " + userid + ", uiHandler = " + h);
                        if (h != null) {
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.v(TAG, "callback " + c);
                                    if (c != null) c.onSuccess();
                                }
                            });
                        }
                        // userid itself is not persisted here; this only rewrites the other
                        // identity fields.
                        save();
                    }

                    @Override
                    public void onMessage(String message) {
                        Log.v(TAG, "onMessage " + message);
                    }

                    @Override
                    public void onDisconnect(int code, String reason) {
                        Log.v(TAG, "onDisconnect " + code + ", " + reason);
                        userid = null;
                        mTCPClient = null;
                        final Handler h = mUiHandler;
                        final LoginResultCallback c = mLoginCb;
                        if (h != null) {
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (c != null) c.onFailure();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        Log.v(TAG, "onError " + error);
                        userid = null;
                        mTCPClient = null;
                        final Handler h = mUiHandler;
                        final LoginResultCallback c = mLoginCb;
                        if (h != null) {
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (c != null) c.onFailure();
                                }
                            });
                        }
                    }
                });
            }

            // Facebook is checked first, so with both a Facebook profile and a stored unionid, for
            // example, the Facebook id is the one sent.
            if (isFBLogin()) {
                Log.v(TAG, "fb login");
                mTCPClient.connect(Profile.getCurrentProfile().getId(), AppServerTCPClient.TokenType.FB_TOKEN);
            } else if (isWXLogin()) {
                Log.v(TAG, "wx login");
                mTCPClient.connect(unionid, AppServerTCPClient.TokenType.WX_TOKEN);
            } else {
                // With no usable account, failure is posted through the parameters directly and no
                // connection is tried, though a new client may already have been created above.
                Log.w(TAG, "unkown login account type");
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cb != null) cb.onFailure();
                        }
                    });
                }
            }
        }
    }

    private Context mContext;
    private final LoginUser mCurUser;

    /**
     * Loading here means curUser() returns the saved identity as soon as initialize returns.
     */
    private CloudConfig(Context applicationContext) {
        mContext = applicationContext;
        mCurUser = new LoginUser(mContext);
        mCurUser.load();
    }
}
