/*
 * Opens the version 1 database file "Dsy.db" and, when the file is first created, builds the
 * advertisement, article and collection tables. The collection columns match what CollectionDao
 * reads and writes.
 */
package com.selnovan.thumei.Source.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    //调用父类构造方法
    public DatabaseHelper(Context context) {
        super(context, "Dsy.db", null, 1);
    }
    //创建数据库
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE advertisement (_id TEXT PRIMARY KEY,entryid TEXT,img TEXT,url TEXT,publisher TEXT,time TEXT,msg TEXT )");
        db.execSQL("CREATE TABLE article (_id TEXT PRIMARY KEY,entryid TEXT,publisher TEXT,time TEXT,title TEXT,img TEXT,description TEXT,completed INTEGER )");
        db.execSQL("create table if not exists collection (id integer primary key autoincrement,onlyid int ,imgurl varchar(200),title varchar(200),actor varchar(200),usename varchar(200));");

    }
    /**
     * The body is empty, so raising the version number leaves the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
