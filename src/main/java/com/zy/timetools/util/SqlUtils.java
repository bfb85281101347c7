/*
 * Static helpers read and write the app's SQLite tables through the database that the
 * DataBaseHelper singleton opens from the application context. Every method gets a readable or
 * writable database, does its work inside a transaction, and then ends that transaction; all of
 * them except tableIsExist also close the database. selectAllFormTable, addSQLData and
 * updateColumnByWhere first call tableIsExist with creation enabled, so a missing table is created
 * before they use it. Read methods turn each cursor row into a DjsInfo, BacklogBean,
 * TomatoClockBean or plain map, chosen by the table name. Write methods build ContentValues or SQL
 * with ? placeholders from caller maps, and updateColumnByID checks a row with isExitById before
 * it delegates to updateColumnByWhere.
 */
package com.zy.timetools.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.zy.timetools.MainApplication;
import com.zy.timetools.beans.BacklogBean;
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.beans.TomatoClockBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SqlUtils {

    /**
     * Returns false for a null or empty name. Otherwise it counts sqlite_master entries of type
     * 'table' whose name equals the trimmed name. When need_create is true and the count is 0, it
     * runs DataBaseHelper's table creation in a second, nested transaction on the writable
     * database. It returns true only if that ran without an exception.
     */
    public static boolean tableIsExist(String table_name, boolean need_create) {
        if (TextUtils.isEmpty(table_name)) {
            return false;
        }
        //表是否存在的sql
        String sql_table_is_exist = "select count(*) as c from sqlite_master where type ='table' and name =?;";
        // The count query runs inside a transaction on the readable database, and the finally
        // block ends it on every path, including the early returns from inside the try.
        SQLiteDatabase db = DataBaseHelper.getInstance(MainApplication.getContext()).getReadableDatabase();
        Cursor cursor = null;
        try {
            //开启事务
            db.beginTransaction();
            // 查询是否存在表
            cursor = db.rawQuery(sql_table_is_exist, new String[]{table_name.trim()});
            // A count(*) query with no GROUP BY yields exactly one row, so moveToNext normally
            // succeeds, and the return false after the try is reached only when no row comes back.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                // For example, if djs_tb exists the count is 1 and the method returns true without
                // touching the writable database, whatever need_create is.
                if (count > 0) {
                    //count>0,如果结果大于0表上存在,返回true
                    LogUtil.i(table_name + "数据库存在");
                    return true;
                } else {
                    // 表不存在
                    if (need_create) {
                        // 需要创建表
                        LogUtil.i("数据库不存在,重新创建表：" + table_name);
                        // The writable database comes from the same helper, and onCreate gets it
                        // directly. The nested transaction commits only if
                        // setTransactionSuccessful is reached before endTransaction in the inner
                        // finally.
                        SQLiteDatabase writeDB = DataBaseHelper.getInstance(MainApplication.getContext()).getWritableDatabase();
                        writeDB.beginTransaction();
                        try {
                            DataBaseHelper.getInstance(MainApplication.getContext()).onCreate(writeDB);
                            writeDB.setTransactionSuccessful();
                            LogUtil.i("数据库表：" + table_name + "创建成功");
                            return true;
                        } catch (Exception e) {
                            LogUtil.i("数据库表：" + table_name + "创建失败");
                            e.printStackTrace();
                            return false;
                        } finally {
                            writeDB.endTransaction();
                        }
                    } else {
                        LogUtil.i(table_name + "数据库不存在");
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from beginTransaction, the query or reading the cursor ends up here as
            // false, and the outer finally still closes the cursor and ends the transaction.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The created table is kept only if this outer transaction succeeds too; a failed
            // inner one still rolls everything back.
            db.setTransactionSuccessful();
            //结束事务
            db.endTransaction();
        }
        return false;
    }

    //查询数据库表里所有数据
    public static <T> List<T> selectAllFormTable(String tableName) {
        // T is unchecked, so the caller must ask for the bean type that matches the table: DjsInfo
        // for djs_tb, BacklogBean for backlog_tb, TomatoClockBean for tomato_tb. Any other table
        // name returns rows that match no branch and gives an empty list.
        List<T> result = new ArrayList<T>();
        // When tableIsExist returns false (empty name, or creation failed), no query runs and the
        // empty list is returned.
        if (tableIsExist(tableName, true)) {
            SQLiteDatabase db = DataBaseHelper.getInstance(MainApplication.getContext()).getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = null;
            try {
                // The table name is joined into the SQL text, so it must be a plain table
                // identifier. With no ORDER BY, rows come in whatever order SQLite returns them.
                String sql = "select * from " + tableName;
                cursor = db.rawQuery(sql, null);
                //输出表数据数据
                Log.e("1", "-----------------------------------------------");
                Log.e("2", "------    " + tableName + " 表中所有数据      ------");
                Log.e("3", "-----------------------------------------------");
                // Each field is found by column name through getColumnIndex with the
                // DataBaseHelper column constants, so the order of columns in the table does not
                // matter.
                while (cursor.moveToNext()) {
                    if (tableName.equals("djs_tb")) {
                        //输出数据库表 djs_tb 中的数据到Bean里
                        DjsInfo info = new DjsInfo();
                        info.id = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.id));
                        info.title = cursor.getString(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.title));
                        info.defaultColor = cursor.getString(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.defaultColor));
                        info.remindType = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.remindType));
                        info.repeatType = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.repeatType));
                        info.mipmap_id = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.mipmap_id));
                        info.path = cursor.getString(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.path));
                        info.detail_bg_id = cursor.getString(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.detail_bg_id));
                        // isTop is stored as an integer, and only 1 maps to true; 0 or any other
                        // value gives false.
                        info.isTop = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.isTop)) == 1;
                        info.lastAlertTime = cursor.getLong(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.lastAlertTime));

                        // Writes go into the existing choice_date array as year, month and date at
                        // indexes 0 to 2, so DjsInfo must already hold an array of at least three
                        // slots.
                        info.choice_date[0] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.year));
                        info.choice_date[1] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.month));
                        info.choice_date[2] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.date));

                        // choice_time holds the hour at index 0 and the minute at index 1.
                        info.choice_time[0] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.hour));
                        info.choice_time[1] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.min));

                        // widget_refresh_date uses the same year, month, date layout as
                        // choice_date.
                        info.widget_refresh_date[0] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.widget_year));
                        info.widget_refresh_date[1] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.widget_month));
                        info.widget_refresh_date[2] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.widget_date));
                        // The cast is unchecked because of erasure, so a wrong T shows up only as
                        // a ClassCastException where the caller reads an element.
                        result.add((T) info);
                        Log.e(tableName, info.toString());
                    } else if (tableName.equals("backlog_tb")) {
                        //输出数据库表 backlog_tb 中的数据到Bean里
                        BacklogBean bean = new BacklogBean();
                        bean.setId(cursor.getInt(cursor.getColumnIndex(DataBaseHelper.BacklogTbInfo.id)));
                        bean.setName(cursor.getString(cursor.getColumnIndex(DataBaseHelper.BacklogTbInfo.name)));
                        bean.setYear(cursor.getInt(cursor.getColumnIndex(DataBaseHelper.BacklogTbInfo.year)));
                        bean.setMonth(cursor.getInt(cursor.getColumnIndex(DataBaseHelper.BacklogTbInfo.month)));
                        bean.setDate(cursor.getInt(cursor.getColumnIndex(DataBaseHelper.BacklogTbInfo.date)));
                        bean.setHour(cursor.getInt(cursor.getColumnIndex(DataBaseHelper.BacklogTbInfo.hour)));
                        bean.setMin(cursor.getInt(cursor.getColumnIndex(DataBaseHelper.BacklogTbInfo.min)));
                        bean.setRemind_type(cursor.getInt(cursor.getColumnIndex(DataBaseHelper.BacklogTbInfo.remind_type)));
                        // is_finish and is_ring follow the same rule as isTop: only a stored 1
                        // becomes true.
                        bean.setFinish(cursor.getInt(cursor.getColumnIndex(DataBaseHelper.BacklogTbInfo.is_finish)) == 1);
                        bean.setRing(cursor.getInt(cursor.getColumnIndex(DataBaseHelper.BacklogTbInfo.is_ring)) == 1);
                        result.add((T) bean);
                        Log.e(tableName, bean.toString());
                    } else if (tableName.equals("tomato_tb")) {
                        //输出数据库表 tomato_tb 中的数据到Bean里
                        TomatoClockBean bean = new TomatoClockBean();
                        bean.setId(cursor.getInt(cursor.getColumnIndex(DataBaseHelper.TomatoTbInfo.id)));
                        bean.setName(cursor.getString(cursor.getColumnIndex(DataBaseHelper.TomatoTbInfo.name)));
                        bean.setBg_source_id(cursor.getInt(cursor.getColumnIndex(DataBaseHelper.TomatoTbInfo.source_id)));
                        bean.setTime(cursor.getLong(cursor.getColumnIndex(DataBaseHelper.TomatoTbInfo.time)));
                        bean.setRemaining(cursor.getFloat(cursor.getColumnIndex(DataBaseHelper.TomatoTbInfo.remaining)));
                        bean.setFinish_times(cursor.getInt(cursor.getColumnIndex(DataBaseHelper.TomatoTbInfo.finish_times)));
                        bean.setBgm(cursor.getString(cursor.getColumnIndex(DataBaseHelper.TomatoTbInfo.bgm)));
                        result.add((T) bean);
                        Log.e(tableName, bean.toString());
                    }
                }
                Log.e("4", "-----------------------------------------------");
                // The transaction is marked successful only once the whole loop finishes. On an
                // exception the catch prints it, and the list keeps the rows mapped before the
                // failure.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
                // The database is closed after each call, and the next helper method gets it again
                // from DataBaseHelper.
                db.close();
            }
            // The list is reversed after mapping: if the cursor yields rows A, B, C, the caller
            // receives C, B, A.
            Collections.reverse(result);//将从表中获取的数据顺序反转
        }
        return result;
    }

    //查询数据库表里所有数据带排序的
    public static <T> List<T> selectAllSortFormTable(String tableName) {
        // Unlike selectAllFormTable, there is no tableIsExist check and only djs_tb rows are
        // mapped. If the table or its year, month or date columns are missing, the query throws,
        // the exception is caught, and the result is an empty list.
        List<T> result = new ArrayList<T>();
        SQLiteDatabase db = DataBaseHelper.getInstance(MainApplication.getContext()).getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            //查询语句 ASC为从小到大
            String sql = "select * from " + tableName + " order by year ASC,month ASC,date ASC";
            cursor = db.rawQuery(sql, null);
            //输出表数据数据
            Log.e("1", "-----------------------------------------------");
            Log.e("2", "------    " + tableName + " 表中所有数据      ------");
            Log.e("3", "-----------------------------------------------");
            while (cursor.moveToNext()) {
                if (tableName.equals("djs_tb")) {
                    //输出数据库表 djs_tb 中的数据到Bean里
                    DjsInfo info = new DjsInfo();
                    info.id = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.id));
                    info.title = cursor.getString(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.title));
                    info.defaultColor = cursor.getString(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.defaultColor));
                    info.remindType = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.remindType));
                    info.repeatType = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.repeatType));
                    info.mipmap_id = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.mipmap_id));
                    info.path = cursor.getString(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.path));
                    info.detail_bg_id = cursor.getString(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.detail_bg_id));
                    info.isTop = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.isTop)) == 1;
                    info.lastAlertTime = cursor.getLong(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.lastAlertTime));

                    info.choice_date[0] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.year));
                    info.choice_date[1] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.month));
                    info.choice_date[2] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.date));

                    info.choice_time[0] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.hour));
                    info.choice_time[1] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.min));

                    info.widget_refresh_date[0] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.widget_year));
                    info.widget_refresh_date[1] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.widget_month));
                    info.widget_refresh_date[2] = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.DjsTableInfo.widget_date));
                    Log.e(tableName, info.toString());
                    result.add((T) info);
                }
            }
            Log.e("4", "-----------------------------------------------");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            db.close();
        }
        return result;
    }

    //表插入一行数据
    public static void addSQLData(String tableName, Map<String, Object> map) {
        // When tableIsExist returns false nothing is inserted, and the caller gets no signal.
        if (tableIsExist(tableName, true)) {
            SQLiteDatabase db = DataBaseHelper.getInstance(MainApplication.getContext()).getWritableDatabase();
            db.beginTransaction();  //开始事务
            try {
                ContentValues values = new ContentValues();
                // Null values are skipped, so those columns get their default. Integer, Long and
                // Float keep their own types, and anything else is cast to String, so a Double or
                // Boolean throws ClassCastException. With no catch here, that exception reaches
                // the caller after the finally ends the uncommitted transaction and closes the
                // database.
                for (String key : map.keySet()) {
                    Object value = map.get(key);
                    if (null != value) {
                        if (value instanceof Integer) {
                            values.put(key, (int) value);
                        } else if (value instanceof Long) {
                            values.put(key, (long) value);
                        } else if (value instanceof Float) {
                            values.put(key, (float) value);
                        } else {
                            values.put(key, (String) value);
                        }
                    }
                }
                LogUtil.d("数据库 表：" + tableName + " 添加数据：" + values.toString());
                // The row id returned by insert is not used. SQLiteDatabase.insert reports a
                // failed insert by returning -1 instead of throwing, so the transaction still
                // commits in that case.
                db.insert(tableName, null, values);
                db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
            } finally {
                db.endTransaction(); //处理完成
                db.close();
            }
        }
    }

    //数据库表通过id删除一行数据
    public static void deleteSQLData(String tableName, int id) {
        // There is no existence check or catch here. An SQLException, for example from a missing
        // table, reaches the caller after the finally ends the transaction without committing.
        // Because id is an int joined into the text, the condition is always a number.
        SQLiteDatabase db = DataBaseHelper.getInstance(MainApplication.getContext()).getWritableDatabase();
        db.beginTransaction();  //开始事务
        try {
            String sql = "delete from " + tableName + " where id=" + id;
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction(); //处理完成
            db.close();
        }
    }

    //数据库表通过值删除所有符合条件的数据
    public static void deleteSQLDataByWhere(String table_name, Map whereMap) {
        //whereMap存储被删除数据的条件
        if (whereMap == null || TextUtils.isEmpty(table_name)) {
            return;
        }
        SQLiteDatabase db = DataBaseHelper.getInstance(MainApplication.getContext()).getWritableDatabase();
        db.beginTransaction();
        try {
            // The statement is built as "delete from T where a=? and b=?", with one placeholder
            // per key in keySet order. args fills in the same loop, so each value stays next to
            // its key.
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append(table_name).append(" where ");
            Object[] args = new Object[whereMap.size()];
            int index = 0;
            Iterator iter = whereMap.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                if (index > 0) {
                    sb.append(" and ");
                }
                sb.append((String) key).append("=?");
                // Each value is bound as text by String.valueOf: an Integer 5 becomes "5" and a
                // null value becomes "null". An empty map leaves the SQL ending in "where ", which
                // SQLite rejects; the catch prints the exception and nothing is deleted.
                args[index] = String.valueOf(whereMap.get(key));
                index++;
            }
            Log.i("sql", sb.toString());
            db.execSQL(sb.toString(), args);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    //查找表中符合条件的值
    public static List<Object> selectByValue(String tableName, Map whereMap) {
        // Each result element is a Map<String, String> of column name to value, added to a
        // List<Object>, so callers must cast. A null whereMap throws inside the try, and the
        // method returns an empty list.
        List<Object> list = new ArrayList<Object>();
        SQLiteDatabase db = DataBaseHelper.getInstance(MainApplication.getContext()).getReadableDatabase();
        db.beginTransaction();  //开始事务
        try {
            // 查询sql
            String sql = "select * from " + tableName + " where ";
            StringBuilder sb = new StringBuilder(sql);
            // Placeholders and args are built together in keySet order, the same way as in
            // deleteSQLDataByWhere, and every value is bound through String.valueOf.
            String[] args = new String[whereMap.size()];
            int index = 0;
            Iterator iter = whereMap.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                if (index > 0) {
                    sb.append(" and ");
                }
                sb.append((String) key).append("=?");
                args[index] = String.valueOf(whereMap.get(key));
                index++;
            }
            // Each matching row as a map of column name to value
            Cursor cursor = db.rawQuery(sb.toString(), args);
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString returns every column as text, so numeric columns come back as
                    // strings such as "1", and a NULL column maps to null.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(row);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 结束事务
            db.endTransaction();
            db.close();
        }
        // Whether or not rows matched, the caller always receives a non-null list.
        if (list.isEmpty()) {
            return new ArrayList<Object>();
        }
        return list;
    }

    /**
     * Returns true when at least one row has the given id. Any exception, such as a missing table,
     * leaves count at 0 and gives false. The whole rows are fetched only so getCount can count
     * them.
     */
    public static boolean isExitById(String tableName, int id) {
        int count = 0;
        SQLiteDatabase db = DataBaseHelper.getInstance(MainApplication.getContext()).getReadableDatabase();
        db.beginTransaction();  //开始事务
        try {
            // 查询sql
            String sql = "select * from " + tableName + " where id=" + id;
            Cursor c = db.rawQuery(sql, null);
            count = c.getCount();
            c.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 结束事务
            db.endTransaction();
            db.close();
        }
        return count > 0;
    }

    /**
     * Runs as two steps that each open and close the database: first the existence check, then an
     * update keyed on the id column with the id passed as a string. A missing id is only logged
     * and nothing is written.
     */
    public static void updateColumnByID(String tableName, int id, Map<String, Object> values) {
        if (isExitById(tableName, id)) {
            LogUtil.i(tableName + "表中 id=" + id + " 存在");
            //存在则更新赋值
            updateColumnByWhere(tableName, "id", String.valueOf(id), values);
        } else {
            LogUtil.i(tableName + "表中 id=" + id + " 不存在");
        }
    }

    //通过列设置新值
    public static void updateColumnByWhere(String tableName, String whereColumn, String whereValue, Map<String, Object> values) {
        //对表中属性条件是 where的数据设置成 values内的值
        if (tableIsExist(tableName, true)) {
            SQLiteDatabase db = DataBaseHelper.getInstance(MainApplication.getContext()).getWritableDatabase();
            // 开启事务
            db.beginTransaction();
            try {
                // Builds "UPDATE T SET a = ?, b = ? WHERE col = ?". args has values.size() + 1
                // slots, and the loop fills them in keySet order, matching the placeholders; the
                // last slot is kept for whereValue.
                StringBuilder sb = new StringBuilder("UPDATE " + tableName + " SET ");
                // 赋值的参数值
                Object[] args = new Object[values.size() + 1];// 最后有个一个参数用来放where的条件值
                int index = 0;
                for (String key : values.keySet()) {
                    args[index] = values.get(key);
                    sb.append(key).append(" = ?, ");
                    index++;
                }
                // Removes the trailing ", " after the last assignment. For example, "UPDATE T SET
                // name = ?, min = ?, " becomes "UPDATE T SET name = ?, min = ?". An empty values
                // map has no trailing comma, so this cuts into "SET" instead, and the bad
                // statement fails at execSQL and is caught.
                String setSql = sb.substring(0, sb.length() - 2);
                StringBuilder updateSql = new StringBuilder(setSql).append(" WHERE ").append(whereColumn).append(" = ?");
                // whereValue is always bound as a string, which is why updateColumnByID passes
                // String.valueOf(id).
                args[args.length - 1] = whereValue;
                LogUtil.i("sql：" + updateSql);
                db.execSQL(updateSql.toString(), args);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 结束事务
                db.endTransaction();
                db.close();
            }
        }
    }

}
