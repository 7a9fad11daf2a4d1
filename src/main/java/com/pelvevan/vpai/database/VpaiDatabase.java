/*
 * Stores device records in one SQLite table, deviceinfo, in the file 720vpai.db, and maps each row
 * to and from a DeviceInfo object. One shared instance from getInstance wraps a nested
 * SQLiteOpenHelper, which creates the table and takes its schema version from the app's version
 * code. Each public method gets a database from that helper, does one insert, query, delete or
 * update, and closes it before returning, so no connection stays open between calls. Lookups and
 * updates match rows by mac, deviceid or module, and the table has no key, so these values may
 * repeat.
 */
package com.pelvevan.vpai.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelvevan.vpai.update.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class VpaiDatabase{

    private static final String TAG = "Vpai_Database";

    /**
     * Name of the database file in the app's database directory; changing it makes the helper
     * create a new, empty database on next open.
     */
    private static final String	VpaiDBName = "720vpai.db";

	/**
	 * Lazily created shared instance; getInstance is synchronized so two threads cannot each build
	 * one.
	 */
	private static VpaiDatabase mInstance = null;

	/**
	 * Owns the database file; methods get a database from it and close it at the end, and the next
	 * get call opens the file again.
	 */
	private SQLOpenHelper mSQLOpenHelper;

	public static synchronized VpaiDatabase getInstance(Context context)
	{
		// The Context passed on the first call is the one kept; contexts passed on later calls are
		// ignored.
		if(mInstance == null)
		{
			mInstance = new VpaiDatabase(context);
		}

		return mInstance;
	}

	public VpaiDatabase(Context context)
	{
		// Building the helper does not open the file; the table is created on the first
		// getWritableDatabase or getReadableDatabase call.
		mSQLOpenHelper = new SQLOpenHelper(context);
		Log.d(TAG, "VapiDatabase()");
	}

    //Insert deviceinfo into db.
    public boolean insertDeviceinfo(DeviceInfo deviceinfo) {
        // Starts true and turns false only when an exception reaches the catch block.
        boolean bResult = true;
        SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getWritableDatabase();
        // The insert runs in a transaction, so it is committed only if setTransactionSuccessful is
        // reached before endTransaction.
        sqLiteDatabase.beginTransaction();//open transaction
        try{
            Log.d(TAG, "----insert mac="+deviceinfo.mac+", deviceid="+deviceinfo.deviceid);
            // Keys must match the column names created in onCreate; every DeviceInfo field is
            // stored, so a row saved here and read back by getAllDeviceinfo carries the same
            // values.
            ContentValues values = new ContentValues();
            values.put("mac", deviceinfo.mac);
            values.put("deviceid", deviceinfo.deviceid);
            values.put("version", deviceinfo.version);
            values.put("newversion", deviceinfo.newversion);
			values.put("product", deviceinfo.product);
			values.put("manufactory", deviceinfo.manufactory);
			values.put("module", deviceinfo.module);
			values.put("newdeviceid", deviceinfo.newdeviceid);
			values.put("isupdate", deviceinfo.isupdate);
			values.put("changelog", deviceinfo.changelog);

            //Insert a row, returns the ID of the newly inserted row, or -1 if an error occurred
            sqLiteDatabase.insert("deviceinfo", null, values);

            // Without this mark, endTransaction rolls the insert back.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "insert fail:"+e.getMessage());
            bResult = false;
        } finally {
            // In finally so the transaction ends even after an exception, and before the database
            // is closed below.
            sqLiteDatabase.endTransaction();
        }
        sqLiteDatabase.close();

        return bResult;
    }

    public List<DeviceInfo> getAllDeviceinfo() {
        // Returned in every case, so callers get an empty list rather than null when the table is
        // empty or the query throws.
        List<DeviceInfo> deviceinfos = new ArrayList<DeviceInfo>();
        SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getReadableDatabase();
        try {
            // No ORDER BY, so rows come back in the order SQLite reads them.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from deviceinfo ", null);
            // The cursor starts before the first row, so moveToNext visits each row once and
            // returns false after the last.
            while (cursor.moveToNext()) {
				DeviceInfo deviceinfo = new DeviceInfo();
				// Each column is looked up by name, so the mapping does not depend on the column
				// order in the table.
				deviceinfo.mac = cursor.getString(cursor.getColumnIndex("mac"));
				deviceinfo.deviceid = cursor.getString(cursor.getColumnIndex("deviceid"));
                deviceinfo.version = cursor.getInt(cursor.getColumnIndex("version"));
                deviceinfo.newversion = cursor.getInt(cursor.getColumnIndex("newversion"));
                deviceinfo.product = cursor.getString(cursor.getColumnIndex("product"));
                deviceinfo.manufactory = cursor.getString(cursor.getColumnIndex("manufactory"));
				deviceinfo.module = cursor.getString(cursor.getColumnIndex("module"));
				deviceinfo.newdeviceid = cursor.getString(cursor.getColumnIndex("newdeviceid"));
				deviceinfo.isupdate = cursor.getInt(cursor.getColumnIndex("isupdate"));
				deviceinfo.changelog = cursor.getString(cursor.getColumnIndex("changelog"));
				deviceinfos.add(deviceinfo);
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(TAG, "getAllDeviceinfo() fail:" + e.getMessage());
        }
        sqLiteDatabase.close();
        return deviceinfos;
    }

    //Delete all rows from deviceinfo table in 720vpai.db
    public boolean deleteAllDeviceinfo() {
        // Same result rule as insertDeviceinfo: false only if execSQL or setTransactionSuccessful
        // throws.
        boolean bResult = true;
        SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();//open transaction
		try{
			// Removes every row but keeps the table, so later inserts work without re-creating it.
			sqLiteDatabase.execSQL("DELETE FROM deviceinfo");

			sqLiteDatabase.setTransactionSuccessful();
		}catch(Exception e){
			Log.d(TAG, "-----Delete fail:"+e.getMessage());
            bResult = false;
		}finally{
			sqLiteDatabase.endTransaction();
		}

        sqLiteDatabase.close();
        return bResult;
	}

    //Returns a deviceinfo match the deviceid from database
	public DeviceInfo getDeviceinfoFromDeviceid(String deviceid) {
        // Stays null when deviceid is empty, no row matches, or the query throws; callers must
        // handle null.
        DeviceInfo deviceinfo = null;
        // deviceid must not be null, since isEmpty is called on it; an empty string returns null
        // without opening the database.
        if(deviceid.isEmpty())
        {
            Log.d(TAG, "-----deviceid ==null");
            return deviceinfo;
        }

        SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getReadableDatabase();
		try {
			// The ? placeholder binds deviceid as a parameter, so its text is never spliced into
			// the SQL.
			Cursor cursor = sqLiteDatabase.rawQuery("select * from deviceinfo where deviceid=?", new String[]{deviceid});
			// Only the first matching row is read; if several rows share this deviceid the rest
			// are ignored. Once moveToNext is true the count is already at least one.
			if(cursor.moveToNext() && cursor.getCount() > 0){
                deviceinfo = new DeviceInfo();
				deviceinfo.mac = cursor.getString(cursor.getColumnIndex("mac"));
				deviceinfo.deviceid = cursor.getString(cursor.getColumnIndex("deviceid"));
                deviceinfo.version = cursor.getInt(cursor.getColumnIndex("version"));
                deviceinfo.newversion = cursor.getInt(cursor.getColumnIndex("newversion"));
                deviceinfo.product = cursor.getString(cursor.getColumnIndex("product"));
                deviceinfo.manufactory = cursor.getString(cursor.getColumnIndex("manufactory"));
				deviceinfo.module = cursor.getString(cursor.getColumnIndex("module"));
				deviceinfo.newdeviceid = cursor.getString(cursor.getColumnIndex("newdeviceid"));
				deviceinfo.isupdate = cursor.getInt(cursor.getColumnIndex("isupdate"));
				deviceinfo.changelog = cursor.getString(cursor.getColumnIndex("changelog"));
			}
			cursor.close();
		}catch(Exception e){
			Log.d(TAG, "getDeviceinfoFromDeviceid() fail:" + e.getMessage());
		}
        sqLiteDatabase.close();
        
        return deviceinfo;
    }

    public DeviceInfo getDeviceinfoFromMac(String mac) {
        DeviceInfo deviceinfo = null;
        // mac must not be null; an empty mac returns null without a query.
        if(mac.isEmpty())
        {
            Log.d(TAG, "-----mac ==null");
            return deviceinfo;
        }

        SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getReadableDatabase();
        try {
            // mac is the column every update method matches on; if the same mac was inserted
            // twice, only the first row found is returned.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from deviceinfo where mac=?", new String[]{mac});
            if(cursor.moveToNext() && cursor.getCount() > 0){
				deviceinfo = new DeviceInfo();
				deviceinfo.mac = cursor.getString(cursor.getColumnIndex("mac"));
				deviceinfo.deviceid = cursor.getString(cursor.getColumnIndex("deviceid"));
				deviceinfo.version = cursor.getInt(cursor.getColumnIndex("version"));
				deviceinfo.newversion = cursor.getInt(cursor.getColumnIndex("newversion"));
				deviceinfo.product = cursor.getString(cursor.getColumnIndex("product"));
				deviceinfo.manufactory = cursor.getString(cursor.getColumnIndex("manufactory"));
				deviceinfo.module = cursor.getString(cursor.getColumnIndex("module"));
				deviceinfo.newdeviceid = cursor.getString(cursor.getColumnIndex("newdeviceid"));
				deviceinfo.isupdate = cursor.getInt(cursor.getColumnIndex("isupdate"));
				deviceinfo.changelog = cursor.getString(cursor.getColumnIndex("changelog"));
            }
            cursor.close();
        }catch(Exception e){
            Log.d(TAG, "getDeviceinfoFromMac() fail:" + e.getMessage());
        }
        sqLiteDatabase.close();

        return deviceinfo;
    }

    //Return a DeviceInfo matching the deviceid; mac is not used in the query.
    public DeviceInfo getDeviceinfoFromMacDeviceid(String mac, String deviceid) {
        DeviceInfo deviceinfo = null;
        // Only deviceid is checked here; mac can be empty or any value, since the result does not
        // depend on it.
        if(deviceid.isEmpty())
        {
            Log.d(TAG, "-----deviceid==null");
            return deviceinfo;
        }

        SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getReadableDatabase();
        try {
            // Same query as getDeviceinfoFromDeviceid, so both return the same first matching row
            // for a given deviceid.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from deviceinfo where deviceid=?", new String[]{deviceid});
            if(cursor.moveToNext() && cursor.getCount() > 0){
                deviceinfo = new DeviceInfo();
				deviceinfo.mac = cursor.getString(cursor.getColumnIndex("mac"));
				deviceinfo.deviceid = cursor.getString(cursor.getColumnIndex("deviceid"));
				deviceinfo.version = cursor.getInt(cursor.getColumnIndex("version"));
				deviceinfo.newversion = cursor.getInt(cursor.getColumnIndex("newversion"));
				deviceinfo.product = cursor.getString(cursor.getColumnIndex("product"));
				deviceinfo.manufactory = cursor.getString(cursor.getColumnIndex("manufactory"));
				deviceinfo.module = cursor.getString(cursor.getColumnIndex("module"));
				deviceinfo.newdeviceid = cursor.getString(cursor.getColumnIndex("newdeviceid"));
				deviceinfo.isupdate = cursor.getInt(cursor.getColumnIndex("isupdate"));
				deviceinfo.changelog = cursor.getString(cursor.getColumnIndex("changelog"));
			}
            cursor.close();
        }catch(Exception e){
            Log.d(TAG, "getDeviceinfoFromMac() fail:" + e.getMessage());
        }
        sqLiteDatabase.close();

        return deviceinfo;
    }

    public DeviceInfo getDeviceinfoFromModule(String module) {
        DeviceInfo deviceinfo = null;
        // module must not be null; an empty module returns null without a query.
        if(module.isEmpty())
        {
            Log.d(TAG, "-----module ==null");
            return deviceinfo;
        }

        SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getReadableDatabase();
        try {
            // Several rows can share a module, and only the first row SQLite returns is mapped.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from deviceinfo where module=?", new String[]{module});
            if(cursor.moveToNext() && cursor.getCount() > 0){
				deviceinfo = new DeviceInfo();
				deviceinfo.mac = cursor.getString(cursor.getColumnIndex("mac"));
				deviceinfo.deviceid = cursor.getString(cursor.getColumnIndex("deviceid"));
				deviceinfo.version = cursor.getInt(cursor.getColumnIndex("version"));
				deviceinfo.newversion = cursor.getInt(cursor.getColumnIndex("newversion"));
				deviceinfo.product = cursor.getString(cursor.getColumnIndex("product"));
				deviceinfo.manufactory = cursor.getString(cursor.getColumnIndex("manufactory"));
				deviceinfo.module = cursor.getString(cursor.getColumnIndex("module"));
				deviceinfo.newdeviceid = cursor.getString(cursor.getColumnIndex("newdeviceid"));
				deviceinfo.isupdate = cursor.getInt(cursor.getColumnIndex("isupdate"));
				deviceinfo.changelog = cursor.getString(cursor.getColumnIndex("changelog"));
            }
            cursor.close();
        }catch(Exception e){
            Log.d(TAG, "getDeviceinfoFromModule() fail:" + e.getMessage());
        }
        sqLiteDatabase.close();

        return deviceinfo;
    }

	public boolean updateDeviceId(DeviceInfo deviceInfo){
        boolean bupdate = false;
        // Stays 0 if update throws, since the assignment inside try never completes.
        int rows=0;

        SQLiteDatabase sqliteDatabase = mSQLOpenHelper.getWritableDatabase();
        // Only newdeviceid, deviceid and version are written; the other columns of matching rows
        // keep their stored values.
        ContentValues values = new ContentValues();
		values.put("newdeviceid", deviceInfo.newdeviceid);
		values.put("deviceid", deviceInfo.deviceid);
		values.put("version", deviceInfo.version);
        try{
	        Log.d(TAG, "updateDeviceId deviceid="+deviceInfo.deviceid+",newdeviceid="+deviceInfo.newdeviceid+",version="+deviceInfo.version);

	        //UPDATE deviceinfo SET newdeviceid = deviceInfo.newdeviceid, deviceid=deviceInfo.deviceid, version=deviceInfo.version WHERE mac=deviceinfo.mac
	        rows = sqliteDatabase.update("deviceinfo", values, "mac=?", new String[]{deviceInfo.mac});

        }catch(Exception e){	        
	        Log.d(TAG,"updateDeviceId() fail:"+e.getMessage());
        }

        sqliteDatabase.close();
        // update returns the count of changed rows and rows starts at 0; for example a mac with no
        // row gives rows 0 and a true result, unlike updateDeviceUpgrade, which needs rows > 0.
        if(rows >= 0)
            bupdate = true;
        
        return bupdate;
    }

    //Update isupdate, version and newversion for the device with the given mac.
	public boolean updateDBIsUpdate(DeviceInfo deviceInfo) {
		boolean bupdate = false;
		int rows=0;
		
		SQLiteDatabase sqliteDatabase = mSQLOpenHelper.getWritableDatabase();
		// Writes only isupdate, version and newversion; every row whose mac equals deviceInfo.mac
		// gets these values.
		ContentValues values = new ContentValues();
		values.put("isupdate", deviceInfo.isupdate);
		values.put("version", deviceInfo.version);
		values.put("newversion", deviceInfo.newversion);
		try{
			rows = sqliteDatabase.update("deviceinfo", values, "mac=?", new String[]{deviceInfo.mac});
			
		}catch(Exception e){		
			Log.d(TAG,"updateDBIsUpdate() fail:"+e.getMessage());
		}
		
		sqliteDatabase.close();
        // Same test as updateDeviceId: rows 0 from an unmatched mac also yields true.
        if(rows >= 0)
            bupdate = true;
		
		return bupdate;
    }

    //Update the version in deviceinfo database.
	public boolean updateDBVersion(DeviceInfo deviceInfo) {
		boolean bupdate = false;
		int rows=0;
		
		SQLiteDatabase sqliteDatabase = mSQLOpenHelper.getWritableDatabase();
		// Only version and newversion change; isupdate and changelog of matching rows are left as
		// stored.
		ContentValues values = new ContentValues();
		values.put("version", deviceInfo.version);
		values.put("newversion", deviceInfo.newversion);
        Log.d(TAG,"updateDBVersion version="+deviceInfo.version);
		try{
			rows = sqliteDatabase.update("deviceinfo", values, "mac=?", new String[]{deviceInfo.mac});
			
		}catch(Exception e){		
			Log.d(TAG,"updateDBVersion() fail:"+e.getMessage());
		}
		
		sqliteDatabase.close();
        // Same test as updateDeviceId: an unmatched mac still yields true.
        if(rows >= 0)
            bupdate = true;
		
		return bupdate;
    }

    //Update all fields except mac in deviceinfo database.
	public boolean updateDeviceDB(DeviceInfo deviceInfo) {
		boolean bupdate = false;
		int rows=0;

		SQLiteDatabase sqliteDatabase = mSQLOpenHelper.getWritableDatabase();
		// Every column except mac is overwritten with the object's current values, so a field that
		// holds null or 0 replaces what the row stored.
		ContentValues values = new ContentValues();
		values.put("deviceid", deviceInfo.deviceid);
		values.put("version", deviceInfo.version);
		values.put("newversion", deviceInfo.newversion);
		values.put("product", deviceInfo.product);
		values.put("manufactory", deviceInfo.manufactory);
		values.put("module", deviceInfo.module);
		values.put("newdeviceid", deviceInfo.newdeviceid);
		values.put("isupdate", deviceInfo.isupdate);
		values.put("changelog", deviceInfo.changelog);
		try{
			Log.d(TAG,"updateDeviceDB() deviceid="+deviceInfo.deviceid+",newdeviceid="+deviceInfo.newdeviceid+",version="+deviceInfo.version+",isupdate="+deviceInfo.isupdate);
			// mac is both the match key and the one column not written, so the row keeps its
			// identity across this update.
			rows = sqliteDatabase.update("deviceinfo", values, "mac=?", new String[]{deviceInfo.mac});
		}catch(Exception e){
			Log.d(TAG,"updateDBVersion() fail:"+e.getMessage());
		}

		sqliteDatabase.close();
		// Same test as updateDeviceId: an unmatched mac still yields true.
		if(rows >= 0)
			bupdate = true;

		return bupdate;
	}

    //Update isupdate, newversion and changelog
    public boolean updateDeviceUpgrade(String module, String changelog, int version, int newversion, int isupdate) {
        boolean bupdate = false;
        int rows=0;

        SQLiteDatabase sqliteDatabase = mSQLOpenHelper.getWritableDatabase();
        // Leaves version unchanged, so the row still matches the same version until
        // updateDBVersion or updateDeviceDB changes it.
        ContentValues values = new ContentValues();
        values.put("newversion", newversion);
        values.put("isupdate", isupdate);
        values.put("changelog", changelog);
        try{
            // All three conditions must hold. Example: module "A", version 5 updates each row with
            // module A, version 5 and a deviceid other than "0". The bound "5" is compared as a
            // number against the INTEGER column, and a NULL deviceid makes the != test not true,
            // so that row is skipped.
            rows = sqliteDatabase.update("deviceinfo", values, "deviceid!=? AND module=? AND version=?", new String[]{"0",module, String.valueOf(version)});
            Log.d(TAG,"updateDeviceUpgrade() module="+module+",version="+version+",isupdate="+isupdate+",rows="+rows);
        }catch(Exception e){
            Log.d(TAG,"updateDeviceUpgrade() fail:"+e.getMessage());
        }

        sqliteDatabase.close();
        // Stricter than the other update methods: true only if at least one row changed; example:
        // no A row at version 5 gives rows 0 and false.
        if(rows > 0)
            bupdate = true;

        return bupdate;
    }

	/**
	 * Static, so it holds no reference to the outer instance; it creates the table and supplies
	 * the schema version.
	 */
	public static final class SQLOpenHelper extends SQLiteOpenHelper
	{
		public SQLOpenHelper(Context context)
		{
			// The schema version is the app's versionCode, so after an update with a higher code,
			// SQLiteOpenHelper calls onUpgrade on the next open.
			super(context, VpaiDBName, null,  getDatabaseVersion(context));
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Log.d(TAG, "SQLOpenHelper->onCreate()");
			// onCreate runs only when the file is first created. The columns carry no key or
			// constraints, so duplicate mac, deviceid or module values are accepted.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "deviceinfo ("
					+ "mac          TEXT,"
					+ "deviceid     TEXT,"
		        	+ "version      INTEGER,"
					+ "newversion   INTEGER,"
		        	+ "isupdate     INTEGER,"
		        	+ "product      TEXT,"
		        	+ "manufactory  TEXT,"
		        	+ "module       TEXT,"
		        	+ "newdeviceid  TEXT,"
		        	+ "changelog    TEXT);");
		}

		/**
		 * Called when the stored version is lower than the current versionCode; the table and its
		 * rows are left as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		}

	    /**
	     * Reads the installed package's own versionCode with flags 0, which asks for no extra
	     * data. NameNotFoundException is rethrown unchecked, so a failure surfaces when the helper
	     * is constructed.
	     */
	    public static int getDatabaseVersion(Context context){
	        try{
	            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	        }catch (PackageManager.NameNotFoundException e){
	            throw new RuntimeException("couldn't get version code for "+ context);
	        }
	    }
	}
}
