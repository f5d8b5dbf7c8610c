/*
 * createDataBase makes sure the table exists by calling onCreate again, then loads the resource
 * only when the table is empty. Repeated calls therefore cost one count query and never duplicate
 * rows.
 */
package com.garsalin.xianjisong.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.garsalin.xianjisong.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 城市库：表 city(id, name, pinyin)，第一次用时从 res/raw/city.txt（每行 "名称,拼音"）填入
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "city.db";
    private static final int DB_VERSION = 1;

    private Context context;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Keeps the application context, so the helper holds no reference to whatever activity
        // created it.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets createDataBase run this again without error on a database whose table
        // already exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS city (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, pinyin TEXT NOT NULL)");
    }

    /**
     * The version is 1 and no upgrade steps are defined.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 确保城市表存在且已填好数据
     */
    public void createDataBase() throws IOException {
        SQLiteDatabase db = getWritableDatabase();
        onCreate(db);
        if (DatabaseUtils.queryNumEntries(db, "city") > 0) {
            return;
        }
        InputStream in = context.getResources().openRawResource(R.raw.city);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        // All inserts run in one transaction. If reading or inserting throws, nothing is
        // committed, the table stays empty, and the next call loads it again.
        db.beginTransaction();
        try {
            SQLiteStatement insert = db.compileStatement("INSERT INTO city (name, pinyin) VALUES (?, ?)");
            String line;
            while ((line = reader.readLine()) != null) {
                // Example: the line " Beijing, beijing " gives name "Beijing" and pinyin
                // "beijing". Fields after the second are ignored, and a line with no comma or an
                // empty name is skipped.
                String[] parts = line.trim().split(",");
                if (parts.length < 2 || TextUtils.isEmpty(parts[0].trim())) {
                    continue;
                }
                insert.bindString(1, parts[0].trim());
                insert.bindString(2, parts[1].trim());
                insert.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Closed after the transaction ends, on failure too; closing the reader also closes
            // the raw resource stream.
            reader.close();
        }
    }
}
