/*
 * Opens time_tools.db through SQLiteOpenHelper and creates its three tables the first time the
 * file is created. Column names come from the public constants in the nested classes, and the
 * CREATE statements use the same constants. getInstance hands out one helper per application
 * context. onCreate does not run again for an existing file, so schema changes reach existing
 * installs only through a higher DB_VERSION and onUpgrade.
 */
package com.zy.timetools.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：倒计时 djs_tb、待办 backlog_tb、番茄钟 tomato_tb
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "time_tools.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases; onCreate is
     * not rerun for them.
     */
    private static final int DB_VERSION = 1;
    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static DataBaseHelper sInstance;

    //倒计时表的列
    public static class DjsTableInfo {
        /**
         * Each constant's value is the stored column name. Changing a value renames the column
         * only for new installs, while existing databases keep the old name.
         */
        public static final String id = "id";
        public static final String title = "title";
        public static final String year = "year";
        public static final String month = "month";
        public static final String date = "date";
        public static final String hour = "hour";
        public static final String min = "min";
        public static final String remindType = "remindType";
        public static final String repeatType = "repeatType";
        public static final String isTop = "isTop";
        public static final String lastAlertTime = "lastAlertTime";
        public static final String defaultColor = "defaultColor";
        public static final String mipmap_id = "mipmap_id";
        public static final String path = "path";
        public static final String detail_bg_id = "detail_bg_id";
        public static final String widget_year = "widget_year";
        public static final String widget_month = "widget_month";
        public static final String widget_date = "widget_date";
    }

    //待办表的列
    public static class BacklogTbInfo {
        public static final String id = "id";
        public static final String name = "name";
        public static final String year = "year";
        public static final String month = "month";
        public static final String date = "date";
        public static final String hour = "hour";
        public static final String min = "min";
        public static final String remind_type = "remind_type";
        public static final String is_finish = "is_finish";
        public static final String is_ring = "is_ring";
    }

    //番茄钟表的列
    public static class TomatoTbInfo {
        public static final String id = "id";
        public static final String name = "name";
        public static final String source_id = "source_id";
        public static final String time = "time";
        public static final String remaining = "remaining";
        public static final String finish_times = "finish_times";
        public static final String bgm = "bgm";
    }

    /**
     * The application context, kept for the identity check in getInstance.
     */
    private final Context mContext;

    /**
     * One helper per application context.
     */
    public static synchronized DataBaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by reference: a different application context builds a new helper, and
        // otherwise the existing one is reused.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new DataBaseHelper(appContext);
        }
        return sInstance;
    }

    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a rerun skip existing tables instead of failing. In djs_tb, hour,
        // min, isTop and the widget date fields default to 0 and remindType and repeatType to 1;
        // AUTOINCREMENT keeps ids from being reused after deletes.
        db.execSQL("CREATE TABLE IF NOT EXISTS djs_tb ("
                + DjsTableInfo.id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DjsTableInfo.title + " TEXT, "
                + DjsTableInfo.year + " INTEGER, "
                + DjsTableInfo.month + " INTEGER, "
                + DjsTableInfo.date + " INTEGER, "
                + DjsTableInfo.hour + " INTEGER DEFAULT 0, "
                + DjsTableInfo.min + " INTEGER DEFAULT 0, "
                + DjsTableInfo.remindType + " INTEGER DEFAULT 1, "
                + DjsTableInfo.repeatType + " INTEGER DEFAULT 1, "
                + DjsTableInfo.isTop + " INTEGER DEFAULT 0, "
                + DjsTableInfo.lastAlertTime + " INTEGER DEFAULT 0, "
                + DjsTableInfo.defaultColor + " TEXT, "
                + DjsTableInfo.mipmap_id + " INTEGER DEFAULT 0, "
                + DjsTableInfo.path + " TEXT, "
                + DjsTableInfo.detail_bg_id + " TEXT, "
                + DjsTableInfo.widget_year + " INTEGER DEFAULT 0, "
                + DjsTableInfo.widget_month + " INTEGER DEFAULT 0, "
                + DjsTableInfo.widget_date + " INTEGER DEFAULT 0)");
        // remind_type defaults to 0, the value ChoiceBacklogRemindDialog uses for no reminder.
        // is_finish and is_ring default to 0, and hour and min have no default here, unlike
        // djs_tb.
        db.execSQL("CREATE TABLE IF NOT EXISTS backlog_tb ("
                + BacklogTbInfo.id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BacklogTbInfo.name + " TEXT, "
                + BacklogTbInfo.year + " INTEGER, "
                + BacklogTbInfo.month + " INTEGER, "
                + BacklogTbInfo.date + " INTEGER, "
                + BacklogTbInfo.hour + " INTEGER, "
                + BacklogTbInfo.min + " INTEGER, "
                + BacklogTbInfo.remind_type + " INTEGER DEFAULT 0, "
                + BacklogTbInfo.is_finish + " INTEGER DEFAULT 0, "
                + BacklogTbInfo.is_ring + " INTEGER DEFAULT 0)");
        // remaining is the only REAL column in the schema and defaults to 1; source_id and
        // finish_times default to 0, and bgm is free text.
        db.execSQL("CREATE TABLE IF NOT EXISTS tomato_tb ("
                + TomatoTbInfo.id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TomatoTbInfo.name + " TEXT, "
                + TomatoTbInfo.source_id + " INTEGER DEFAULT 0, "
                + TomatoTbInfo.time + " INTEGER, "
                + TomatoTbInfo.remaining + " REAL DEFAULT 1, "
                + TomatoTbInfo.finish_times + " INTEGER DEFAULT 0, "
                + TomatoTbInfo.bgm + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
