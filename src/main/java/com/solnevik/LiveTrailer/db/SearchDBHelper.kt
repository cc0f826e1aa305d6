/*
 * Opens or creates a version-1 SQLite database named searchhistroy, and on first creation builds
 * its single table of auto-numbered text rows.
 */
package com.solnevik.LiveTrailer.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

/**
 *  创建搜索历史表
 */
class SearchDBHelper(context: Context?): SQLiteOpenHelper(context, "searchhistroy", null, 1) {
    private val createTable = "CREATE TABLE searchhistroy(_id INTEGER PRIMARY KEY AUTOINCREMENT,text VARCHAR)"  //创建表

    /**
     * Runs only when the database file does not exist yet.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(createTable)
        Log.d("SQLite","数据库创建成功")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }
}
