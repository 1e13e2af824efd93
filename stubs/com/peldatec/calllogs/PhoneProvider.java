package com.peldatec.calllogs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the phone's contacts (com.android.contacts), call log (call_log) and SMS (sms)
 * providers, which Robolectric's device lacks. Rows inserted through ContentResolver.insert are
 * kept in an in-memory SQLite table per URI, with an _id; query runs the caller's projection,
 * selection and sort order on them.
 */
public class PhoneProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    /** Makes the URI's table, with each named column that it lacks, and returns its name. */
    private String table(Uri uri, Collection<String> columns) {
        String table = (uri.getAuthority() + uri.getPath()).replaceAll("\\W", "_");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY)");
        List<String> have = new ArrayList<>();
        try (Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (info.moveToNext()) {
                have.add(info.getString(info.getColumnIndex("name")));
            }
        }
        for (String column : columns) {
            if (!have.contains(column)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + column + "\"");
            }
        }
        return table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri, values.keySet()), null, values);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Collection<String> columns = projection == null ? new ArrayList<String>() : Arrays.asList(projection);
        return db.query(table(uri, columns), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
