/*
 * Opens the SDK's local SQLite database, which holds saved user accounts and analysis events. The
 * file location is chosen before the helper is built: with storage permissions it goes to the
 * app's private database folder, and any copy left in shared storage or the external cache is
 * moved there. Without those permissions the external cache folder is used instead. Both tables
 * are created on first open, and version changes only log.
 */
package com.brareto.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.brareto.core.common.bean.SdkInfo;
import com.brareto.core.utils.FileUtil;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.PermissionUtils;

import java.io.File;

class DbHelper extends SQLiteOpenHelper {
    private static String TAG = SQLiteOpenHelper.class.getName();
    private static final int DB_VERSION = 1;
    public static final String DB_NAME = "brareto_user.db";
    public static final String TABLE_NAME_USER = "user";
    public static final String TABLE_NAME_ANALYSIS_EVENT = "AnalysisEvent";

    public static final String CREATE_NEW_TABLE_USE = "create table if not exists user(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "user_account varchar(32) not null , " +
            "password varchar(32) not null," +
            "time int not null, " +
            "auto_token TEXT not null);";


    DbHelper(Context context) {
        // The path must be computed inside the super call, so getMyDatabaseName is static.
        // SQLiteOpenHelper accepts an absolute path as the database name.
        super(context, getMyDatabaseName(context), null, DB_VERSION);
    }

    private static String getMyDatabaseName(Context context) {

        String sTempSavePath;

        // Also stores a context in SdkInfo when it has none, through getPackageName(Context).
        String sSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".brareto" + File.separator + SdkInfo.getInstance().getPackageName(context);
        // For package com.example.game this gives <external cache>/.brareto/com.example.game.
        String tmpSDCardPath = context.getExternalCacheDir() + File.separator + ".brareto" + File.separator + SdkInfo.getInstance().getPackageName(context);

        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"};
        boolean permissionGranted = PermissionUtils.checkPermissions(context, permissions);

        File formerFileCheckFile = new File(tmpSDCardPath + File.separator + DB_NAME);
        File sdcardFileCheckFile = new File(sSDCardPath + File.separator + DB_NAME);
        File privateFile = context.getDatabasePath(DB_NAME);
        if (permissionGranted) {
            sTempSavePath = privateFile.getAbsolutePath();
            File saveFile = privateFile.getParentFile();
            //存储应用私有数据库路径，原sdcard或缓存路径的文件移到这里
            if (!privateFile.exists()) {
                //创建目录
                saveFile.mkdirs();
                //判断原来是否存在文件、存在文件拷贝文件在删除文件
                File oldFile = sdcardFileCheckFile.exists() ? sdcardFileCheckFile : formerFileCheckFile;
                if (oldFile.exists()) {
                    // Copying before deleting means the old file is removed only after its
                    // contents have been written to the private path.
                    FileUtil.copyFile(oldFile, privateFile);
                    FileUtil.delete(oldFile);
                }
            }

        } else {
            // The file is created later, by SQLiteOpenHelper on first open. Only its parent
            // folders are made here.
            sTempSavePath = tmpSDCardPath + File.separator + DB_NAME;
            File saveFile = new File(tmpSDCardPath);
            //存储缓存路径
            if (!saveFile.exists()) {
                //创建目录
                saveFile.mkdirs();
            }
        }
        LogUtil.d("数据库路径：" + sTempSavePath);
        return sTempSavePath;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d("DbHelper  onCreate");
        db.execSQL(CREATE_NEW_TABLE_USE);

        String createEventTable = "create table if not exists " + DbHelper.TABLE_NAME_ANALYSIS_EVENT + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "createTime int not null , "
                + "event varchar(64) not null, "
                + "userName varchar(64) not null , "
                + "isUploader bit(1) not null);";
        db.execSQL(createEventTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d("DbHelper  onUpgrade-->oldVersion:" + oldVersion + "-->newVersion:" + newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
