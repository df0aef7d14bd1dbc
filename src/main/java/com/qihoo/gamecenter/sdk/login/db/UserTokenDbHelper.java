/*
 * Stores login data for each account (token, QT and user info) in one SQLite table, encrypting
 * those three values before they are written and decrypting them on read, while the account itself
 * is kept unencrypted. One helper is shared through getInstance. Every public read or write runs
 * inside the static dbLock, so the query-then-insert or query-then-update steps of a write are not
 * interleaved with other calls. Lookups by QT or token encrypt the input first and match it
 * against the stored ciphertext. The cipher key comes from getCryptKey, which prefers a seed read
 * from a file and falls back to a built-in key.
 */
package com.qihoo.gamecenter.sdk.login.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;

public class UserTokenDbHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = "Plugin.db.UserTokenQTDBHelper";

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "com.qihoo.gamecenter.sdk.user";

    /**
     * Fallback key used by getCryptKey when no usable seed is available; rows written under one
     * key are later decrypted with whatever key is current.
     */
    private static final String DEFAULT_CRYPT_KEY = "[jk1f%v6";

    // 表users
    private static final String TABLE_USERS = "users";

    // 字段account
    private static final String COLUMN_ACCOUNT = "account";
    // 字段token
    private static final String COLUMN_TOKEN = "token";
    // 字段user info
    private static final String COLUMN_INFO = "info";
    // 字段QT
    private static final String COLUMN_QT = "qt";
    // 字段ext1-5
    private static final String COLUMN_EXT1 = "ext1";
    private static final String COLUMN_EXT2 = "ext2";
    private static final String COLUMN_EXT3 = "ext3";
    private static final String COLUMN_EXT4 = "ext4";
    private static final String COLUMN_EXT5 = "ext5";

    /**
     * Every column, including ext1 to ext5, is TEXT and there is no primary key or unique
     * constraint, so one row per account depends on addUserInfo checking before it inserts.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_USERS
            + "(" + COLUMN_ACCOUNT + " TEXT, "
            + COLUMN_TOKEN + " TEXT, "
            + COLUMN_QT + " TEXT, "
            + COLUMN_INFO + " TEXT, "
            + COLUMN_EXT1 + " TEXT, "
            + COLUMN_EXT2 + " TEXT, "
            + COLUMN_EXT3 + " TEXT, "
            + COLUMN_EXT4 + " TEXT, "
            + COLUMN_EXT5 + " TEXT);";

    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_USERS;

    /**
     * Static lock shared by all callers; each public method holds it for its whole query-and-write
     * sequence.
     */
    private static final Object dbLock = new Object();
    private static UserTokenDbHelper instance;
    // 上下文
    private Context appContext;

    // 单例模式
    public synchronized static UserTokenDbHelper getInstance(Context context) {
        SdkLog.logDebug(LOG_TAG, "getInstance Entry!");
        if (instance == null) {
            instance = new UserTokenDbHelper(context, DB_NAME, null, DB_VERSION);
        }

        return instance;
    }

    // 构造方法
    private UserTokenDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        SdkLog.logDebug(LOG_TAG, "onCreate Entry!");
        // Dropping first lets onCreate succeed even if a users table already exists in the file.
        sqLiteDatabase.execSQL(DROP_TABLE_SQL);
        sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    // 用户信息加密写库
    public void addUserInfo(String account, String token, String qt, String useInfo) {
        // Encrypts the three values before taking the lock, then picks insert or update by whether
        // the account already has a non-empty stored token. An account whose row holds an empty
        // token therefore gets a second row instead of an update. Both paths reset ext1 to ext5 to
        // empty strings.
        SdkLog.logDebug(LOG_TAG, "addUserInfo Entry!",
                " account = ", account);

        String encryptTokenValue = encryptValue(token);
        String encryptQtValue = encryptValue(qt);
        String encryptUInfoValue = encryptValue(useInfo);
        synchronized (dbLock) {
            String realToken = queryColumn(COLUMN_ACCOUNT, account, COLUMN_TOKEN);
            String ext1 = "";
            String ext2 = "";
            String ext3 = "";
            String ext4 = "";
            String ext5 = "";
            if (TextUtils.isEmpty(realToken)) {
                insertRaw(account, encryptTokenValue, encryptQtValue, encryptUInfoValue, ext1, ext2, ext3, ext4, ext5);
            } else {
                updateRaw(account, encryptTokenValue, encryptQtValue, encryptUInfoValue, ext1, ext2, ext3, ext4, ext5);
            }
        }
    }

    // 根据账号获取token
    public String getToken(String account) {
        SdkLog.logDebug(LOG_TAG, "getToken Entry! acc: " + account);
        synchronized (dbLock) {
            // Returns null when the account has no row or the query fails, because decryptValue
            // passes null through; otherwise the ciphertext is decrypted with the key current at
            // read time.
            String encryptTokenValue = queryColumn(COLUMN_ACCOUNT, account, COLUMN_TOKEN);
            return decryptValue(encryptTokenValue);
        }
    }

    // 根据账号获取用户信息
    public String getUserInfo(String account) {
        SdkLog.logDebug(LOG_TAG, "getUserInfo Entry! acc: " + account);
        synchronized (dbLock) {
            String encryptUInfoValue = queryColumn(COLUMN_ACCOUNT, account, COLUMN_INFO);
            return decryptValue(encryptUInfoValue);
        }
    }

    // 根据账号获取QT
    public String getQtByAccount(String account) {
        SdkLog.logDebug(LOG_TAG, "getQtByAccount Entry! acc: " + account);
        synchronized (dbLock) {
            String encryptQtValue = queryColumn(COLUMN_ACCOUNT, account, COLUMN_QT);
            return decryptValue(encryptQtValue);
        }
    }

    // 根据QT获取Account
    public String getAccountByQt(String qt) {
        SdkLog.logDebug(LOG_TAG, "getAccountByQt Entry!");
        synchronized (dbLock) {
            // The match succeeds only if encrypting qt now yields exactly the string saved
            // earlier, for example with the same key as when the row was written; the account
            // column is returned as stored.
            String encryptQtValue = encryptValue(qt);
            return queryColumn(COLUMN_QT, encryptQtValue, COLUMN_ACCOUNT);
        }
    }

    // 根据Token获取Account
    public String getAccountByToken(String token) {
        SdkLog.logDebug(LOG_TAG, "getAccountByToken Entry!");
        synchronized (dbLock) {
            String encryptTokenValue = encryptValue(token);
            return queryColumn(COLUMN_TOKEN, encryptTokenValue, COLUMN_ACCOUNT);
        }
    }

    // 根据用户名更新主账号对应的QT
    public void updateQtByAccount(String account, String qt) {
        SdkLog.logDebug(LOG_TAG, "updateTokenByAccount Entry! account: ", account);
        // Keeps the stored token and info ciphertext as they are and replaces only the QT; missing
        // values become empty strings. If the account has no row, the update matches nothing and
        // no row is created. The ext columns are cleared.
        synchronized (dbLock) {
            String realToken = queryColumn(COLUMN_ACCOUNT, account, COLUMN_TOKEN);
            String realUinfo = queryColumn(COLUMN_ACCOUNT, account, COLUMN_INFO);
            String encryptTokenValue = "";
            String encryptQtValue = encryptValue(qt);
            String encryptUInfoValue = "";
            if (!TextUtils.isEmpty(realToken)) {
                encryptTokenValue = realToken;
            }
            if (!TextUtils.isEmpty(realUinfo)) {
                encryptUInfoValue = realUinfo;
            }
            String ext1 = "";
            String ext2 = "";
            String ext3 = "";
            String ext4 = "";
            String ext5 = "";
            updateRaw(account, encryptTokenValue, encryptQtValue, encryptUInfoValue, ext1, ext2, ext3, ext4, ext5);
        }
    }

    // 根据用户名更新主账号对应的Token
    public void updateTokenByAccount(String account, String token) {
        SdkLog.logDebug(LOG_TAG, "updateTokenByAccount Entry! account: ", account);
        synchronized (dbLock) {
            String realQt = queryColumn(COLUMN_ACCOUNT, account, COLUMN_QT);
            String realUinfo = queryColumn(COLUMN_ACCOUNT, account, COLUMN_INFO);
            String encryptTokenValue = encryptValue(token);
            String encryptQtValue = "";
            String encryptUInfoValue = "";
            if (!TextUtils.isEmpty(realQt)) {
                encryptQtValue = realQt;
            }
            if (!TextUtils.isEmpty(realUinfo)) {
                encryptUInfoValue = realUinfo;
            }
            // Unlike updateQtByAccount, this writes nothing unless the account already has both a
            // QT and user info stored, which is taken to mean that the account exists.
            if (TextUtils.isEmpty(encryptQtValue) || TextUtils.isEmpty(encryptUInfoValue)) {
                // 没有这个用户
                return;
            }
            String ext1 = "";
            String ext2 = "";
            String ext3 = "";
            String ext4 = "";
            String ext5 = "";
            updateRaw(account, encryptTokenValue, encryptQtValue, encryptUInfoValue, ext1, ext2, ext3, ext4, ext5);
        }
    }

    // 根据用户名删除用户信息
    public void removeUserInfo(String account) {
        SdkLog.logDebug(LOG_TAG, "removeUserInfo Entry! acc: " + account);
        synchronized (dbLock) {
            // Deletes every row with this account, including any duplicates left by addUserInfo.
            deleteByColumn(COLUMN_ACCOUNT, account);
        }
    }
    
    /*
        ############################################################################################
        数据库内部函数
    */

    //更新指定account的记录
    private boolean updateRaw(String account, String token, String qt, String useInfo, String ext1, String ext2, String ext3, String ext4, String ext5) {
        // Rewrites all nine columns of every row whose account matches. It returns false only when
        // an exception is thrown, so true does not mean that a row changed.
        SdkLog.logDebug(LOG_TAG, "updateRaw Entry!");
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_ACCOUNT, account);
            values.put(COLUMN_TOKEN, token);
            values.put(COLUMN_QT, qt);
            values.put(COLUMN_INFO, useInfo);
            values.put(COLUMN_EXT1, ext1);
            values.put(COLUMN_EXT2, ext2);
            values.put(COLUMN_EXT3, ext3);
            values.put(COLUMN_EXT4, ext4);
            values.put(COLUMN_EXT5, ext5);

            String where = COLUMN_ACCOUNT + "=?";
            String[] whereValue = new String[]{account};
            sqLiteDatabase.update(TABLE_USERS, values, where, whereValue);
            return true;
        } catch (Exception e) {
            SdkLog.logError(LOG_TAG, "updateRaw Exception!", e);
            return false;
        }
    }

    //插入新账户记录
    private boolean insertRaw(String account, String token, String qt, String useInfo, String ext1, String ext2, String ext3, String ext4, String ext5) {
        // Appends a new row without checking for an existing one; callers must check first under
        // dbLock, as addUserInfo does.
        SdkLog.logDebug(LOG_TAG, "addNewRaw Entry!");
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_ACCOUNT, account);
            values.put(COLUMN_TOKEN, token);
            values.put(COLUMN_QT, qt);
            values.put(COLUMN_INFO, useInfo);
            values.put(COLUMN_EXT1, ext1);
            values.put(COLUMN_EXT2, ext2);
            values.put(COLUMN_EXT3, ext3);
            values.put(COLUMN_EXT4, ext4);
            values.put(COLUMN_EXT5, ext5);

            sqLiteDatabase.insert(TABLE_USERS, "", values);
            return true;
        } catch (Exception e) {
            SdkLog.logError(LOG_TAG, "updateRaw Exception!", e);
            return false;
        }
    }

    // 通用查询方法
    private String queryColumn(String key, String keyValue, String query) {
        SdkLog.logDebug(LOG_TAG, "doQueryNoLock Entry!");
        SdkLog.logDebug(LOG_TAG, "key = " + key);
        SdkLog.logDebug(LOG_TAG, "keyV = " + keyValue);
        SdkLog.logDebug(LOG_TAG, "query = " + query);
        String result = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        // Reads the requested column from the first matching row only. It returns null when there
        // is no match or when any exception occurs, so callers cannot tell a missing account from
        // a failed query. The cursor and the database are closed in finally after every call.
        try {
            sqLiteDatabase = this.getReadableDatabase();
            cursor = sqLiteDatabase.query(TABLE_USERS, new String[]{query}, key + "=?", new String[]{keyValue}, null, null, null);
            if (null != cursor) {
                SdkLog.logDebug(LOG_TAG, "doquery count: " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            SdkLog.logError(LOG_TAG, "getUserInfo Exception!", e);
        } finally {
            CryptoUtils.closeQuietly(cursor);
            CryptoUtils.closeQuietly(sqLiteDatabase);
        }
        return result;
    }

    // 解密函数
    private String decryptValue(String decryptValue) {
        String result = null;
        // Null passes through unchanged, so a missing row stays null for the caller instead of
        // reaching CryptoUtils.decrypt.
        if (null == decryptValue) {
            return null;
        }
        result = CryptoUtils.decrypt(decryptValue, getCryptKey());
        return result;
    }

    // 加密函数
    private String encryptValue(String encryptValue) {
        String result = null;
        // Null passes through unchanged, so callers that pass a null token, QT or info store or
        // match null rather than ciphertext.
        if (null == encryptValue) {
            return null;
        }
        result = CryptoUtils.encrypt(encryptValue, getCryptKey());
        return result;
    }

    // 生成用于加密的key
    public String getCryptKey() {
        // Uses "v6" plus the first six characters of the seed when the seed has at least six
        // characters; for example, seed "abcdefgh" gives "v6abcdef". A null, empty or shorter seed
        // falls back to the default key. The seed is read again on each call, so every encrypt and
        // decrypt uses the seed present at that moment.
        String cryptKey = DEFAULT_CRYPT_KEY;
        String fileSeed = FileUtils.readSeed(appContext);
        if (!TextUtils.isEmpty(fileSeed) && fileSeed.length() >= 6) {
            cryptKey = "v6" + fileSeed.substring(0, 6);
        }
        return cryptKey;
    }

    // 通用删除方法
    private void deleteByColumn(String key, String keyValue) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // Errors are logged and swallowed, so callers get no sign that the delete failed.
            sqLiteDatabase = this.getWritableDatabase();
            sqLiteDatabase.delete(TABLE_USERS, key + "=?", new String[]{keyValue});
        } catch (Exception e) {
            SdkLog.logError(LOG_TAG, "removeUserInfo Exception!", e);
        } finally {
            if (sqLiteDatabase != null) {
                CryptoUtils.closeQuietly(sqLiteDatabase);
            }
        }
    }
}
