/*
 * Keeps one shared record of whether this phone model supports OTG, filled from a server check and
 * cached in the default SharedPreferences. create must run before instance returns non-null, and
 * the constructor loads the cached values so getters work before any check. checkSupportPhone
 * sends the device model and a language code, then on a valid reply updates the fields, notifies
 * the listener and saves. getSupportOTG maps the stored string to the SUPPORT_* codes.
 */
package com.pelvevan.vpai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OTGSupportPhoneManager
{
    private final static String TAG = "Vpai_"+ OTGSupportPhoneManager.class.getSimpleName();

    private Context mContext;
    /**
     * Preference keys; renaming any of them loses previously cached results.
     */
    private static final String SUPPORT_TYPE = "support_type";
    private static final String HOW_SETTING = "how_setting";
    private static final String STOP_PEVVIEW = "takepicture2stopprevview";


    /** 未知是否支持OTG **/
    public static final int SUPPORT_UNKNOWN       = 0;
    /** 支持并OK的 **/
    public static final int SUPPORT_OK            = 1;
    /** 不支持的 **/
    public static final int SUPPORT_NA            = 2;
    /** 支持但需要设置的 **/
    public static final int SUPPORT_SET           = 3;

    private static final String SupportFileName = "supportphone.json";


    private static OTGSupportPhoneManager sIns = null;

    /**
     * Raw server value: "ok", "na" or "set"; anything else, including the empty default, reads as
     * SUPPORT_UNKNOWN.
     */
    private String mSupportType = "";
    private String  mHowToSetting = "";

    private boolean mIsStopPrevView = false;

    private OTGSupportPhoneManager(Context ctx)
    {
        mContext = ctx;
        load();
    }

    /**
     * Replaces any existing instance, which drops its listener; instance() returns null before
     * create and after destory.
     */
    public static void create(Context ctx) {sIns = new OTGSupportPhoneManager(ctx);}
    public static void destory(){sIns = null;}
    public static OTGSupportPhoneManager instance(){return sIns;}

    public void checkSupportPhone()
    {

        String modle = Build.MODEL;
        String language = getLanguage();
        try {
            // If encoding fails, the raw model string is sent.
            modle = URLEncoder.encode(modle,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG,"modle to URLEncoded error: "+e.getMessage());
        }

        // language is only "en" or "zh" (see getLanguage), so it needs no encoding; only the model
        // name is encoded.
        // The server is a setting (system property vpai.vendor.server), by default the vendor's.
        String servurl = System.getProperty("vpai.vendor.server", "https://api.vendor.example")
                + "/upgrade/phonecheck?model="+modle+"&language="+language;

        Log.d(TAG,"server_url : "+servurl);
        HttpRequestManager.instance().requestHttps(servurl, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String result) {

                Log.d(TAG,"checkSupportPhone:result = " + result);
                if (null == result) {
                    return;
                }

                try {
                    JSONObject jsb = new JSONObject(result);
                    // A missing ret defaults to -1, so it counts as failure and nothing changes.
                    int ret = jsb.optInt("ret", -1);
                    if (0 != ret)
                    {
                        Log.d(TAG,"Error:  ret!= 0 ");
                        return;
                    }

                    String phonecheck = jsb.getString("f");
                    if (phonecheck == null || (phonecheck != null && !phonecheck.equals("phonecheck")))
                    {
                        Log.d(TAG,"Error: is not phonecheck");
                        return;
                    }

                    // getString throws when a key is missing, so a reply without "supportvpai" or
                    // "sethint" lands in the catch, and neither the listener nor save runs. If
                    // only "sethint" is missing, mSupportType and mIsStopPrevView have already
                    // changed in memory.
                    String supportType = jsb.getString("supportvpai");
                    if (null != supportType)
                    {
                        mSupportType = supportType;
                    }

                    mIsStopPrevView = (jsb.optInt("flag",0) == 1);
                    mHowToSetting = jsb.getString("sethint");

                    if(mCheckSupportPhoneListener != null){
                        // Gets the mapped code, e.g. "set" gives SUPPORT_SET (3). An exception
                        // thrown by the listener is caught below, and save is then skipped.
                        mCheckSupportPhoneListener.resultResponse(getSupportOTG(), mHowToSetting);
                    }

                    save();

                }  catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    public boolean isStopPrevView() {return mIsStopPrevView;}

    public int getSupportOTG()
    {
        // Matching is case-sensitive, e.g. "OK" maps to SUPPORT_UNKNOWN.
        return "ok".equals(mSupportType) ? SUPPORT_OK :
               "na".equals(mSupportType) ? SUPPORT_NA :
               "set".equals(mSupportType) ? SUPPORT_SET : SUPPORT_UNKNOWN;
    }

    public String getHowSetting()
    {
        return mHowToSetting;
    }

    public void save()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor ed = sp.edit();


        ed.putString(SUPPORT_TYPE,mSupportType);
        ed.putString(HOW_SETTING,mHowToSetting);
        ed.putBoolean(STOP_PEVVIEW,mIsStopPrevView);

        // commit writes synchronously on the calling thread.
        ed.commit();
    }

    public void load()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        // With no cached values, the defaults give SUPPORT_UNKNOWN, an empty hint and false.
        mSupportType = sp.getString(SUPPORT_TYPE,"");

        mHowToSetting = sp.getString(HOW_SETTING,"");

        mIsStopPrevView = sp.getBoolean(STOP_PEVVIEW,false);

    }

    private String getLanguage()
    {
        Locale locale = mContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Mapping: "zh" with country "CN" or "cn" stays "zh"; "zh" with another country such as
        // "TW" gives "en"; "zh" with an empty country stays "zh"; every other language gives "en".
        if (language.isEmpty())
        {
            Log.d(TAG,"language isEmpty");
            language = "en"; // 默认英文
        }
        else if (language.equals("zh"))
        {
            String cun = locale.getCountry();
            if (cun != null && !cun.isEmpty()) // 中文,判断国家地区
            {
                if(!cun.toLowerCase().equals("cn")) // 不是中国地区,设置英文
                    language = "en";
            }
        }
        else // 设置英文
        {
            language = "en";
        }

        return language;
    }


    /**
     * Only one listener is held; setting another replaces it, and null turns notification off.
     */
    private CheckSupportPhoneListener mCheckSupportPhoneListener;
    public void setCheckSupportPhoneListener(CheckSupportPhoneListener listener){
        mCheckSupportPhoneListener = listener;
    }

    public interface CheckSupportPhoneListener{
        void resultResponse(int supportOTG, String howToSetting);
    }

}
