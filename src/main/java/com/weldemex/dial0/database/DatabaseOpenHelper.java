package com.weldemex.dial0.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's tables. NODES/PRODUCTS hold the organization being browsed, MY_NODES and
 * MY_PRODUCTS the user's own organization downloaded for offline use, SCANS the QR scans not yet
 * sent to the server, MY_SCANS scanned organizations as JSON. List columns hold JSON arrays.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dial0.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table NODES (SERVER_ID TEXT, DISPLAY_NAME TEXT, PARENT_SERVER_ID TEXT, IS_LEAF INTEGER, CREATED TEXT, UPDATED TEXT)");
        db.execSQL("create table MY_NODES (ORG_ID INTEGER, SERVER_ID TEXT, DISPLAY_NAME TEXT, PARENT_SERVER_ID TEXT, IS_LEAF INTEGER, CREATED TEXT, UPDATED TEXT)");
        db.execSQL("create table PRODUCTS (SERVER_ID TEXT, NAME TEXT, LEAF_NODE_SERVER_ID TEXT, IMG_URLS TEXT, CONTROLS TEXT, LOCAL_IMG_URLS TEXT)");
        db.execSQL("create table MY_PRODUCTS (ID INTEGER PRIMARY KEY AUTOINCREMENT, ORG_ID INTEGER, SERVER_ID TEXT, NAME TEXT, LEAF_NODE_SERVER_ID TEXT, IMG_URLS TEXT, CONTROLS TEXT, LOCAL_IMG_URLS TEXT)");
        db.execSQL("create table SCANS (ID INTEGER PRIMARY KEY AUTOINCREMENT, SCANNED_ID INTEGER, SCANNED_NAME TEXT, IS_ORG INTEGER, USER_ID INTEGER, USER_ORG_ID INTEGER)");
        db.execSQL("create table MY_SCANS (ID INTEGER PRIMARY KEY AUTOINCREMENT, ORG_ID INTEGER, ORG_INFO TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
