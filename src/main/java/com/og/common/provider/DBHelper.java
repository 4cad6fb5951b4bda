/*
 * Stores per-user and per-ad records in a local SQLite database, user.db, with two tables, user
 * and ad_user. All callers share one DBHelper from getInstance. Callers pass ContentValues,
 * selection arguments or key strings. Query methods either turn matching rows into AdUser objects
 * or return the raw Cursor, and write methods return SQLite's row id or affected-row count. Every
 * method that reaches the database gets its SQLiteDatabase through getMyWritableDatabase or
 * getMyReadableDatabase, which share one mDatabase handle and one open counter; only the insert,
 * update and delete methods hand it back through closeDatabase. In the user table, the readers
 * treat text1 as the android client id, text2 as the current value, number1 as authorization and
 * number2 as the channel project id.
 */
package com.og.common.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance. It is volatile so that a thread seeing it non-null under
     * double-checked locking also sees a fully constructed helper.
     */
    private static volatile DBHelper dbHelper;

    private static final String TAG = DBHelper.class.getSimpleName();
    private static final String DATABASE = "user.db";
    private static final String TABLE = "user";
    private static final String TABLE_AD_USER = "ad_user";
    /**
     * The one handle shared by every reader and writer. It is replaced only when the open counter
     * goes from 0 to 1, and closed only when the counter drops back to 0, so callers must not
     * close it themselves.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Counts getMyWritableDatabase and getMyReadableDatabase calls not yet matched by
     * closeDatabase. All three of those methods are synchronized, so the counter and mDatabase
     * change together under the same lock.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private DBHelper(Context context) {
        // Version 1 with no CursorFactory. SQLiteOpenHelper runs onCreate the first time user.db
        // is opened, and runs onUpgrade only if this number is raised above the version stored in
        // the file.
        super(context, DATABASE, null, 1);
    }

    /**
     * Only the Context from the first call is kept; later callers get the same helper whatever
     * Context they pass. The outer null check skips the lock once the instance exists. The inner
     * check stops two threads that both passed the outer check from each building a helper.
     */
    public static DBHelper getInstance(Context context) {
        if (dbHelper == null) {
            synchronized (DBHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new DBHelper(context);
                }
            }
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables get the same columns, except ad_request_id, which only ad_user has. The
        // generic columns number1 to number3 and text1 to text3 carry values that the readers map
        // onto named AdUser fields. package_name_channel is declared varchar even though every
        // reader parses it as an integer.
        db.execSQL("create table " + TABLE + "(id INTEGER primary key autoincrement, " +
                "user_id varchar," +
                "value varchar," +
                "game_id varchar," +
                "page_id varchar," +
                "download_id INTEGER," +
                "download_file varchar," +
                "game_url varchar," +
                "package_name varchar," +
                "ad_id varchar," +
                "is_download_complete INTEGER," +
                "ad_type INTEGER," +
                "package_name_channel varchar," +
                "number1 INTEGER," +
                "number2 INTEGER," +
                "number3 INTEGER," +
                "text1 varchar," +
                "text2 varchar," +
                "text3 varchar)");
        // Created in the same callback, so both tables exist from the first open. onCreate never
        // runs again on an existing file, so a column added to either statement later reaches only
        // freshly created databases.
        db.execSQL("create table " + TABLE_AD_USER + "(id INTEGER primary key autoincrement, " +
                "user_id varchar," +
                "value varchar," +
                "ad_request_id varchar," +
                "game_id varchar," +
                "page_id varchar," +
                "download_id INTEGER," +
                "download_file varchar," +
                "game_url varchar," +
                "package_name varchar," +
                "ad_id varchar," +
                "is_download_complete INTEGER," +
                "ad_type INTEGER," +
                "package_name_channel varchar," +
                "number1 INTEGER," +
                "number2 INTEGER," +
                "number3 INTEGER," +
                "text1 varchar," +
                "text2 varchar," +
                "text3 varchar)");
    }

    /**
     * Has an empty body, so an existing user.db keeps the schema it was first created with.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns an open cursor over every user row, and the caller must close it. The database
     * acquisition made here is not matched by closeDatabase, so the open counter stays one higher
     * afterwards.
     */
    public Cursor queryAllCursor() {
        SQLiteDatabase db = getMyReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE, null);
        return cursor;
    }

    /**
     * 获取user表中的所有数据
     */
    public List<AdUser> queryAll() {
        // Reads rows into fresh AdUser objects inside a try that swallows any exception. The
        // finally block closes the cursor, so a failure part-way returns the rows already built.
        // Only the database acquisition and rawQuery above the try can throw to the caller.
        SQLiteDatabase db = getMyReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE, null);
        List<AdUser> adUsers = new ArrayList<>();
        try {
            // An empty or null package_name_channel reads as 0. A non-numeric one throws, and the
            // catch below ends the loop with the rows read before it.
            if (null != cursor && cursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext visits each row once and
                // returns false after the last one.
                while (cursor.moveToNext()) {
                    String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    // The generic text columns are read here: text1 becomes the android client id
                    // and text2 the current value.
                    String android_client_id = cursor.getString(cursor.getColumnIndex("text1"));
                    String currentValue = cursor.getString(cursor.getColumnIndex("text2"));
                    String package_name_channel = cursor.getString(cursor.getColumnIndex("package_name_channel"));
                    String package_name = cursor.getString(cursor.getColumnIndex("package_name"));
                    int ad_type = cursor.getInt(cursor.getColumnIndex("ad_type"));
                    // number1 is read as authorization and number2 as channel project id. Columns
                    // such as game_id, download_id or number3 are not read at all.
                    int authorization = cursor.getInt(cursor.getColumnIndex("number1"));
                    int channel_project_id = cursor.getInt(cursor.getColumnIndex("number2"));
                    AdUser adUser = new AdUser();
                    adUser.setUser_id(user_id);
                    adUser.setValue(value);
                    adUser.setAndroid_client_id(android_client_id);
                    adUser.setChannel_id(Integer.valueOf(TextUtils.isEmpty(package_name_channel) ? "0" : package_name_channel));
                    adUser.setAd_type(ad_type);
                    adUser.setPackage_name(package_name);
                    adUser.setAuthorization(authorization);
                    adUser.setCurrentValue(currentValue);
                    adUser.setChannel_project_id(channel_project_id);
                    adUsers.add(adUser);
                }
            }
        } catch (Exception e) {
        } finally {
            // Only the cursor is closed here; the shared database handle and its counter are left
            // as they were.
            if (null != cursor) {
                cursor.close();
            }
        }
        return adUsers;

    }

    /**
     * 判断数据库中是否有该user_id的数据
     */
    public boolean queryIsHasValue(String value) {
        // An empty or null id returns false before the database is acquired, so the counter is
        // untouched in that case.
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        SQLiteDatabase db = getMyReadableDatabase();
        // The match is on user_id, whatever the parameter is called. Only the row count is needed,
        // so the cursor is closed straight after getCount.
        Cursor cursor = db.query(TABLE, null, "user_id=?", new String[]{value}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Returns a caller-owned cursor over user rows that match all three columns exactly. Nothing
     * is checked first, and Android's argument binding throws IllegalArgumentException if any of
     * the three strings is null.
     */
    public Cursor queryUserIdValue(String userId, String packageName, String pkgChannel) {
        SQLiteDatabase db = getMyReadableDatabase();
        return db.query(TABLE, null, "user_id=? and package_name=? and package_name_channel=?", new String[]{userId, packageName, pkgChannel}, null, null, null);
    }

    /**
     * 根据包名和渠道查询数据
     */
    public Cursor queryUserIdValue(String[] selectionArgs) {
        // selectionArgs must hold two strings in this order: package name, then channel. A failing
        // query is only logged and null is returned, so callers need to handle null as well as an
        // empty cursor, and must close any cursor they get.
        SQLiteDatabase db = getMyReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, null, "package_name=? and package_name_channel=?", selectionArgs, null, null, null);
        } catch (Exception e) {
            Log.d(TAG, "查询数据失败异常" + e.getMessage());
        }
        return cursor;
    }

    /**
     * 判断数据库中是否有该设备ID的数据
     */
    public boolean queryHasAndroidIdValue(String value) {
        // An empty or null id returns false without acquiring the database.
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        SQLiteDatabase db = getMyReadableDatabase();
        // text1 is the column the readers treat as the android client id, so this reports whether
        // any user row already holds that id.
        Cursor cursor = db.query(TABLE, null, "text1=?", new String[]{value}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * 根据包名和渠道查找数据,前两个参数不参与查询
     */
    public boolean queryHasUserChannelPackage(String userID, String value, String pkgChannel, String ad_type) {
        // Both bound strings must be non-empty. pkgChannel is compared with package_name and
        // ad_type with package_name_channel, in that order.
        if (TextUtils.isEmpty(pkgChannel) || TextUtils.isEmpty(ad_type)) {
            return false;
        }

        SQLiteDatabase db = getMyReadableDatabase();
        Cursor cursor = db.query(TABLE, null, "package_name=? and package_name_channel=?", new String[]{pkgChannel, ad_type}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * 根据包名,渠道和user_id查找数据
     */
    public boolean queryHasUserChannelPackage(String userID, String value, String pkgChannel) {

        SQLiteDatabase db = getMyReadableDatabase();
        // Nothing is checked first. value is compared with package_name, pkgChannel with
        // package_name_channel and userID with user_id; a null among them makes the bind throw.
        Cursor cursor = db.query(TABLE, null, "package_name=? and package_name_channel=? and user_id=?", new String[]{value, pkgChannel, userID}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * 根据android_client_id,包名和渠道查询
     */
    public List<AdUser> queryHasAndroidIdList(String android_client_id, String userID, String packageName, String oaid) {
        // An empty client id returns a new empty list without touching the database.
        if (TextUtils.isEmpty(android_client_id)) {
            return new ArrayList<>();
        }

        SQLiteDatabase db = getMyReadableDatabase();
        // Rows must match client id in text1, package and channel. userID takes no part in the
        // filter, and the argument named oaid is compared with package_name_channel.
        Cursor cursor = db.query(TABLE, null, "text1=? and package_name=? and package_name_channel=?", new String[]{android_client_id, packageName, oaid}, null, null, null);
        List<AdUser> adUsers = new ArrayList<>();
        try {
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    // This is named android_client_id2 because Java does not allow a local
                    // variable to reuse the parameter's name in the same method.
                    String android_client_id2 = cursor.getString(cursor.getColumnIndex("text1"));
                    String currentValue = cursor.getString(cursor.getColumnIndex("text2"));
                    String package_name = cursor.getString(cursor.getColumnIndex("package_name"));
                    String package_name_channel = cursor.getString(cursor.getColumnIndex("package_name_channel"));
                    int ad_type = cursor.getInt(cursor.getColumnIndex("ad_type"));
                    int authorization = cursor.getInt(cursor.getColumnIndex("number1"));
                    int channel_project_id = cursor.getInt(cursor.getColumnIndex("number2"));
                    AdUser adUser = new AdUser();
                    adUser.setUser_id(user_id);
                    adUser.setValue(value);
                    adUser.setAndroid_client_id(android_client_id2);
                    // For example, a stored channel of "12" gives channel_id 12. A non-numeric
                    // channel throws NumberFormatException, the catch stops the loop, and only the
                    // rows before it are returned.
                    adUser.setChannel_id(Integer.valueOf(TextUtils.isEmpty(package_name_channel) ? "0" : package_name_channel));
                    adUser.setAd_type(ad_type);
                    adUser.setPackage_name(package_name);
                    adUser.setAuthorization(authorization);
                    adUser.setCurrentValue(currentValue);
                    adUser.setChannel_project_id(channel_project_id);
                    adUsers.add(adUser);
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return adUsers;
    }

    /**
     * 根据包名和渠道ID查询数据集合
     */
    public List<AdUser> queryHasPkgChannelIdList(String pkgName, String pkgChannelId) {
        SQLiteDatabase db = getMyReadableDatabase();
        // No argument checks are made. An empty channel id therefore matches only rows whose
        // channel is the empty string, never rows where it is NULL.
        Cursor cursor = db.query(TABLE, null, "package_name=? and package_name_channel=?", new String[]{pkgName, pkgChannelId}, null, null, null);
        List<AdUser> adUsers = new ArrayList<>();
        try {
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    String android_client_id = cursor.getString(cursor.getColumnIndex("text1"));
                    String currentValue = cursor.getString(cursor.getColumnIndex("text2"));
                    String package_name = cursor.getString(cursor.getColumnIndex("package_name"));
                    String package_name_channel = cursor.getString(cursor.getColumnIndex("package_name_channel"));
                    int ad_type = cursor.getInt(cursor.getColumnIndex("ad_type"));
                    int authorization = cursor.getInt(cursor.getColumnIndex("number1"));
                    int channel_project_id = cursor.getInt(cursor.getColumnIndex("number2"));
                    AdUser adUser = new AdUser();
                    adUser.setUser_id(user_id);
                    adUser.setValue(value);
                    adUser.setAndroid_client_id(android_client_id);
                    adUser.setChannel_id(Integer.valueOf(TextUtils.isEmpty(package_name_channel) ? "0" : package_name_channel));
                    adUser.setAd_type(ad_type);
                    adUser.setPackage_name(package_name);
                    adUser.setAuthorization(authorization);
                    adUser.setCurrentValue(currentValue);
                    adUser.setChannel_project_id(channel_project_id);
                    adUsers.add(adUser);
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return adUsers;
    }

    public boolean queryPackageNameValue(String pkgName, String oaid, String userID) {
        SQLiteDatabase db = getMyReadableDatabase();
        // The argument named oaid is compared with package_name_channel, and the result is true
        // only if all three columns match in at least one row.
        Cursor cursor = db.query(TABLE, null, "package_name=? and package_name_channel=? and user_id=?", new String[]{pkgName, oaid, userID}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails. The
     * acquisition is released right after, so the counter goes back to its value before the call.
     */
    public long insert(ContentValues values) {
        SQLiteDatabase db = getMyWritableDatabase();
        long insert = db.insert(TABLE, null, values);
        closeDatabase();
        return insert;
    }

    /**
     * Changes every user row with this user_id, whatever its package or channel, and returns how
     * many rows changed. An empty id returns 0 without acquiring the database.
     */
    public long update(ContentValues values, String userID) {
        if (TextUtils.isEmpty(userID)) {
            return 0;
        }

        SQLiteDatabase db = getMyWritableDatabase();
        long update = db.update(TABLE, values, "user_id=?", new String[]{userID});
        closeDatabase();
        return update;
    }

    /**
     * Applies the values to every user row of the package, across all channels and users.
     */
    public long getPackageNameUpdate(ContentValues values, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return 0;
        }
        SQLiteDatabase db = getMyWritableDatabase();
        long update = db.update(TABLE, values, "package_name=?", new String[]{pkgName});
        closeDatabase();
        return update;
    }
    /**
     * Only packageName and pss are checked. pss is compared with package_name_channel, and the
     * fourth argument, named ad_type, is bound to user_id; a null there makes the bind throw.
     */
    public long update(ContentValues values, String packageName, String pss, String ad_type) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(pss)) {
            return 0;
        }
        SQLiteDatabase db = getMyWritableDatabase();
        long update = db.update(TABLE, values, "package_name=? and package_name_channel=? and user_id=?", new String[]{packageName, pss, ad_type});
        closeDatabase();
        return update;
    }

    /**
     * 根据user_id和ad_type更新数据
     */
    public long getUserIdUpdate(ContentValues values, String userID, String ad_type) {
        if (TextUtils.isEmpty(userID)) {
            return 0;
        }

        SQLiteDatabase db = getMyWritableDatabase();
        // ad_type is bound as text but compared with the INTEGER ad_type column. SQLite applies
        // the column's numeric affinity to the bound value, so "2" matches a stored 2. ad_type is
        // not checked, so null makes the bind throw.
        long update = db.update(TABLE, values, "user_id=? and ad_type=?", new String[]{userID, ad_type});
        closeDatabase();
        return update;
    }

    /**
     * 根据user_id更新数据
     */
    public long getUserIdUpdate(ContentValues values, String userID) {
        if (TextUtils.isEmpty(userID)) {
            return 0;
        }

        SQLiteDatabase db = getMyWritableDatabase();
        // Uses the same filter as update(ContentValues, String): every user row with this id is
        // changed.
        long update = db.update(TABLE, values, "user_id=?", new String[]{userID});
        closeDatabase();
        return update;
    }

    /**
     * 根据设备唯一标识,用户ID,包名,渠道id来更新数据
     */
    public long updateWhereAndroidId(ContentValues values, String androidId, String userID, String packageName, String pkgChannelId) {
        // Only androidId is checked. The four values are bound in the order client id (text1),
        // package, channel, user id, and a null among the last three makes the bind throw.
        if (TextUtils.isEmpty(androidId)) {
            return 0;
        }

        SQLiteDatabase db = getMyWritableDatabase();
        long update = db.update(TABLE, values, "text1=? and package_name=? and package_name_channel=? and user_id=?", new String[]{androidId, packageName, pkgChannelId, userID});
        closeDatabase();
        return update;
    }

    public long updateWhereUserIdAndPkgAndChannel(ContentValues values, String value, String packageName, String oaId, String pkgChannelId) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(oaId)) {
            return 0;
        }
        SQLiteDatabase db = getMyWritableDatabase();
        // Only package and channel filter the rows; value and pkgChannelId play no part. The
        // argument named oaId is compared with package_name_channel.
        long update = db.update(TABLE, values, "package_name=? and package_name_channel=?", new String[]{packageName, oaId});
        closeDatabase();
        return update;
    }

    public long update(ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getMyWritableDatabase();
        // selection and selectionArgs go straight to SQLite. A null selection updates every row of
        // the user table.
        long update = db.update(TABLE, values, selection, selectionArgs);
        closeDatabase();
        return update;
    }

    /**
     * The argument named selection is a user_id value, not a where clause; every user row with
     * that id is deleted, and the count is returned.
     */
    public long delete(String selection) {
        if (TextUtils.isEmpty(selection)) {
            return 0;
        }

        SQLiteDatabase db = getMyWritableDatabase();
        long delete = db.delete(TABLE, "user_id=?", new String[]{selection});
        closeDatabase();
        return delete;
    }

    /**
     * 通过包名,渠道名删除数据
     */
    public long delete(String[] selectionArgs) {
        // Starts at 0, so a delete that throws reports no rows removed.
        long delete = 0;
        SQLiteDatabase db = getMyWritableDatabase();
        try {
            // selectionArgs must be the package name, then the channel.
            delete = db.delete(TABLE, "package_name=? and package_name_channel=?", selectionArgs);
        } catch (Exception e) {
            Log.d(TAG, "删除数据失败异常" + e.getMessage());
        }
        // Sits after the try, so the acquisition is released whether the delete succeeded or
        // threw.
        closeDatabase();
        return delete;
    }

    public long delete() {
        SQLiteDatabase db = getMyWritableDatabase();
        // Clears the user table only; ad_user rows are kept.
        long deleteCount = db.delete(TABLE, null, null);
        closeDatabase();
        return deleteCount;
    }

    /**
     * 查询ad_user表的所有数据
     */
    public List<AdUser> queryAllAdUser() {
        // Reads every ad_user row. Unlike the user-table readers, the query itself runs inside the
        // try, so a failing query also ends as an empty list instead of an exception.
        SQLiteDatabase db = getMyReadableDatabase();
        Cursor cursor = null;
        List<AdUser> adUsers = new ArrayList<>();
        try {
            cursor = db.rawQuery("select * from " + TABLE_AD_USER, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String ad_request_id = cursor.getString(cursor.getColumnIndex("ad_request_id"));
                    String game_id = cursor.getString(cursor.getColumnIndex("game_id"));
                    String page_id = cursor.getString(cursor.getColumnIndex("page_id"));
                    // download_id is kept as a Long for setDownload_id.
                    Long download_id = cursor.getLong(cursor.getColumnIndex("download_id"));
                    String download_file = cursor.getString(cursor.getColumnIndex("download_file"));
                    String game_url = cursor.getString(cursor.getColumnIndex("game_url"));
                    String package_name = cursor.getString(cursor.getColumnIndex("package_name"));
                    String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    String ad_id = cursor.getString(cursor.getColumnIndex("ad_id"));
                    int is_download_complete = cursor.getInt(cursor.getColumnIndex("is_download_complete"));
                    int ad_type = cursor.getInt(cursor.getColumnIndex("ad_type"));
                    // In ad_user, number1 is read as instell_num and number2 as
                    // channel_project_id. download_file and game_url become the download file name
                    // and download URL.
                    Integer number1 = cursor.getInt(cursor.getColumnIndex("number1"));
                    int number2 = cursor.getInt(cursor.getColumnIndex("number2"));
                    String package_name_channel = cursor.getString(cursor.getColumnIndex("package_name_channel"));
                    AdUser adUser = new AdUser();
                    adUser.setId(id);
                    adUser.setAd_request_id(ad_request_id);
                    adUser.setGame_id(game_id);
                    adUser.setPage_id(page_id);
                    adUser.setDownload_id(download_id);
                    adUser.setDownload_file_name(download_file);
                    adUser.setDownload_url(game_url);
                    adUser.setPackage_name(package_name);
                    adUser.setUser_id(user_id);
                    adUser.setValue(value);
                    adUser.setAd_id(ad_id);
                    adUser.setAd_type(ad_type);
                    adUser.setInstell_num(number1 == null ? 0 : number1);
                    // As in the user-table readers, a null or empty channel reads as 0.
                    adUser.setChannel_id(Integer.valueOf(TextUtils.isEmpty(package_name_channel) ? "0" : package_name_channel));
                    adUser.setChannel_project_id(number2);
                    adUsers.add(adUser);
                    // This runs after the add but still reaches the listed object, because the
                    // list holds the same reference. Only a stored 1 reads as complete, so a
                    // stored 0 or 2 gives false.
                    adUser.set_download_complete(is_download_complete == 1);
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return adUsers;
    }

    /**
     * Returns a raw cursor over all ad_user rows; the caller reads it and must close it.
     */
    public Cursor queryAllAdUserCursor() {
        SQLiteDatabase db = getMyReadableDatabase();
        return db.rawQuery("select * from " + TABLE_AD_USER, null);
    }

    /**
     * 根据包名查询广告数据
     */
    public List<AdUser> queryAdUser(String packageName) {
        // An empty package name returns a new empty list without acquiring the database. Otherwise
        // the match on package_name is exact.
        if (TextUtils.isEmpty(packageName)) {
            return new ArrayList<>();
        }
        SQLiteDatabase db = getMyReadableDatabase();
        Cursor cursor = null;
        List<AdUser> adUsers = new ArrayList<>();
        try {
            cursor = db.query(TABLE_AD_USER, null, "package_name=?", new String[]{packageName}, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String ad_request_id = cursor.getString(cursor.getColumnIndex("ad_request_id"));
                    String game_id = cursor.getString(cursor.getColumnIndex("game_id"));
                    String page_id = cursor.getString(cursor.getColumnIndex("page_id"));
                    Long download_id = cursor.getLong(cursor.getColumnIndex("download_id"));
                    String download_file = cursor.getString(cursor.getColumnIndex("download_file"));
                    String game_url = cursor.getString(cursor.getColumnIndex("game_url"));
                    String package_name = cursor.getString(cursor.getColumnIndex("package_name"));
                    String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    String ad_id = cursor.getString(cursor.getColumnIndex("ad_id"));
                    int is_download_complete = cursor.getInt(cursor.getColumnIndex("is_download_complete"));
                    int ad_type = cursor.getInt(cursor.getColumnIndex("ad_type"));
                    Integer number1 = cursor.getInt(cursor.getColumnIndex("number1"));
                    int number2 = cursor.getInt(cursor.getColumnIndex("number2"));
                    String package_name_channel = cursor.getString(cursor.getColumnIndex("package_name_channel"));
                    AdUser adUser = new AdUser();
                    adUser.setId(id);
                    adUser.setAd_request_id(ad_request_id);
                    adUser.setGame_id(game_id);
                    adUser.setPage_id(page_id);
                    adUser.setDownload_id(download_id);
                    adUser.setDownload_file_name(download_file);
                    adUser.setDownload_url(game_url);
                    adUser.setPackage_name(package_name);
                    adUser.setUser_id(user_id);
                    adUser.setValue(value);
                    adUser.setAd_id(ad_id);
                    // Same column-to-field mapping as queryAllAdUser; only the setter order
                    // differs.
                    adUser.set_download_complete(is_download_complete == 1);
                    adUser.setInstell_num(number1 == null ? 0 : number1);
                    adUser.setAd_type(ad_type);
                    adUser.setChannel_id(Integer.valueOf(TextUtils.isEmpty(package_name_channel) ? "0" : package_name_channel));
                    adUser.setChannel_project_id(number2);
                    adUsers.add(adUser);
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return adUsers;
    }

    /**
     * 根据下载ID查询广告数据
     */
    public List<AdUser> getDownloadIdQueryAdUser(String downloadId) {
        // An empty id returns a new empty list without acquiring the database.
        if (TextUtils.isEmpty(downloadId)) {
            return new ArrayList<>();
        }
        SQLiteDatabase db = getMyReadableDatabase();
        Cursor cursor = null;
        List<AdUser> adUsers = new ArrayList<>();
        try {
            // The text id is compared with the INTEGER download_id column, so numeric affinity
            // turns "42" into 42 for the match. A non-numeric string stays text and matches no
            // row.
            cursor = db.query(TABLE_AD_USER, null, "download_id=?", new String[]{downloadId}, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String ad_request_id = cursor.getString(cursor.getColumnIndex("ad_request_id"));
                    String game_id = cursor.getString(cursor.getColumnIndex("game_id"));
                    String page_id = cursor.getString(cursor.getColumnIndex("page_id"));
                    Long download_id = cursor.getLong(cursor.getColumnIndex("download_id"));
                    String download_file = cursor.getString(cursor.getColumnIndex("download_file"));
                    String game_url = cursor.getString(cursor.getColumnIndex("game_url"));
                    String package_name = cursor.getString(cursor.getColumnIndex("package_name"));
                    String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    String ad_id = cursor.getString(cursor.getColumnIndex("ad_id"));
                    int is_download_complete = cursor.getInt(cursor.getColumnIndex("is_download_complete"));
                    int ad_type = cursor.getInt(cursor.getColumnIndex("ad_type"));
                    Integer number1 = cursor.getInt(cursor.getColumnIndex("number1"));
                    int number2 = cursor.getInt(cursor.getColumnIndex("number2"));
                    String package_name_channel = cursor.getString(cursor.getColumnIndex("package_name_channel"));
                    AdUser adUser = new AdUser();
                    adUser.setId(id);
                    adUser.setAd_request_id(ad_request_id);
                    adUser.setGame_id(game_id);
                    adUser.setPage_id(page_id);
                    adUser.setDownload_id(download_id);
                    adUser.setDownload_file_name(download_file);
                    adUser.setDownload_url(game_url);
                    adUser.setPackage_name(package_name);
                    adUser.setUser_id(user_id);
                    adUser.setValue(value);
                    adUser.setAd_id(ad_id);
                    adUser.set_download_complete(is_download_complete == 1);
                    adUser.setInstell_num(number1 == null ? 0 : number1);
                    adUser.setAd_type(ad_type);
                    adUser.setChannel_project_id(number2);
                    adUser.setChannel_id(Integer.valueOf(TextUtils.isEmpty(package_name_channel) ? "0" : package_name_channel));
                    adUsers.add(adUser);
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return adUsers;
    }

    /**
     * 插入广告数据
     */
    public long insertAdUser(ContentValues values) {
        // Returns the new ad_user row id, or -1 if the insert fails, and then releases the
        // acquisition.
        SQLiteDatabase db = getMyWritableDatabase();
        long insert = db.insert(TABLE_AD_USER, null, values);
        closeDatabase();
        return insert;
    }

    /**
     * 按条件更新广告数据
     */
    public long updateAdUser(ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getMyWritableDatabase();
        // The selection is passed through unchanged; a null selection changes every ad_user row.
        long update = db.update(TABLE_AD_USER, values, selection, selectionArgs);
        closeDatabase();
        return update;
    }

    public long updateAdUser(ContentValues values, String download_id) {
        if (TextUtils.isEmpty(download_id)) {
            return 0;
        }
        SQLiteDatabase db = getMyWritableDatabase();
        // The text download id is compared with the INTEGER column, just as in
        // getDownloadIdQueryAdUser, and the number of rows changed is returned.
        long update = db.update(TABLE_AD_USER, values, "download_id=?", new String[]{download_id});
        closeDatabase();
        return update;
    }

    public long getPackageUpdateAdUser(ContentValues values, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }

        SQLiteDatabase db = getMyWritableDatabase();
        // Changes every ad_user row of the package. An empty name returns 0 above, without
        // acquiring the database.
        long update = db.update(TABLE_AD_USER, values, "package_name=?", new String[]{packageName});
        closeDatabase();
        return update;
    }

    /**
     * 根据包名删除广告数据
     */
    public long deleteAdUser(String selection) {
        if (TextUtils.isEmpty(selection)) {
            return 0;
        }
        SQLiteDatabase db = getMyWritableDatabase();
        // The argument is a package name, and every ad_user row for that package is removed.
        long delete = db.delete(TABLE_AD_USER, "package_name=?", new String[]{selection});

        closeDatabase();
        return delete;
    }

    /**
     * The first acquisition opens the database through SQLiteOpenHelper and stores it; later ones
     * get that same handle, even if it was opened by the readable variant. For example, the
     * counter going 0 to 1 opens it, a second call going 1 to 2 reuses it, and two closeDatabase
     * calls go 2 to 1 to 0, the second of them closing it.
     */
    public synchronized SQLiteDatabase getMyWritableDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Works like getMyWritableDatabase and shares its counter. Whichever of the two runs while the
     * counter is 0 decides how mDatabase is opened.
     */
    public synchronized SQLiteDatabase getMyReadableDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = getReadableDatabase();
        }
        return mDatabase;
    }

    /**
     * Closes the shared handle only when the last acquisition is released. A call with the counter
     * already at 0 takes it to -1 and closes nothing.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // mDatabase still refers to the closed handle after this. The next acquisition that
            // moves the counter from 0 to 1 replaces it with a freshly opened one.
            mDatabase.close();
        }
    }
}
