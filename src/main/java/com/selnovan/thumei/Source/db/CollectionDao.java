/*
 * Stores per-user favourites in the "collection" SQLite table through static helpers that share
 * one writable database opened in init, so init must run before any other call. addCollection
 * first looks up the pair of item id and user through findCollection and inserts only when no row
 * matches, which keeps at most one row per pair along this path. listCollections reads rows back
 * in ascending id order, which is insertion order.
 */
package com.selnovan.thumei.Source.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnovan.thumei.Activity.newhomepage.bean.Collect;

import java.util.ArrayList;
import java.util.List;

public class CollectionDao {
    static DatabaseHelper helper;
    static SQLiteDatabase database;
    //初始化helper和database
    public static void init(Context context) {
        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
    }
    //将传入的实例添加到数据库
    public static void addCollection(Collect collection, String uid) {
        if (findCollection(collection.get_id(), uid) == null) {
            ContentValues values = new ContentValues();
            values.put("imgurl", collection.getImgurl());
            values.put("title", collection.getTitle());
            values.put("actor", collection.getActors());
            // The user argument goes into the usename column, the same column that removal and
            // both lookups filter on.
            values.put("onlyid", Integer.valueOf(collection.get_id()));
            values.put("usename", uid);
            database.insert("collection", null, values);
        }
    }
    //删除数据库中匹配成功的收藏
    public static void removeCollection(int onlyid, String uid) {
        database.delete("collection", "onlyid=? and usename=?",
                new String[]{String.valueOf(onlyid), uid});
    }
    //从数据库中查找当前收藏
    public static Collect findCollection(int onlyid, String userName) {
        Collect collection = null;
        Cursor cursor = database.rawQuery("select * from collection where onlyid=? and usename=?",
                new String[]{String.valueOf(onlyid), userName});
        while (cursor.moveToNext()) {
            collection = new Collect();
        }
        cursor.close();
        return collection;
    }
    //获取从0开始的给定长度的Collection
    public static List<Collect> listCollections(String uid, int count) {
        List<Collect> list = new ArrayList<Collect>();
        // count is joined into "LIMIT 0,count", so a count of 10 returns the first ten rows by id;
        // uid is bound as a parameter.
        Cursor cursor = database.rawQuery("select * from collection where usename=? order by id limit 0," + String.valueOf(count), new String[]{uid});
        while (cursor.moveToNext()) {
            Collect collection = new Collect();
            collection.setImgurl(cursor.getString(cursor.getColumnIndex("imgurl")));
            collection.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            collection.setActors(cursor.getString(cursor.getColumnIndex("actor")));
            collection.set_id(cursor.getInt(cursor.getColumnIndex("onlyid")));
            list.add(collection);
        }
        cursor.close();
        return list;
    }

}
