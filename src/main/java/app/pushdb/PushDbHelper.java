/*
 * SQLite store behind the push inbox, with one table per source (FingerPush and Zalvitra) of
 * identical layout. Each table is keyed by message id and user id. insert upserts one row into the
 * named table. load merges both tables for one user from a start date, newest first. The
 * constructor opens the writable database once and keeps it in database, so whoever creates a
 * helper must close it; PushPageCallback.show does this after loading.
 */
package app.pushdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import model.PushItem;

/**
 * The push inbox store: FingerPush and Zalvitra messages per user, dates as yyyyMMddHHmmss text.
 * A message is kept once per user under its id.
 */
public class PushDbHelper extends SQLiteOpenHelper {
    /**
     * Both table names are created together in onCreate and are passed as insert's table argument.
     */
    public static final String FINGERPUSH = "fingerpush_push";
    public static final String ZALVITRA = "zalvitra_push";
    public final SQLiteDatabase database;

    public PushDbHelper(Context context) {
        // onCreate runs only when this file does not yet exist at version 1.
        super(context, "push_list.db", null, 1);
        this.database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{FINGERPUSH, ZALVITRA}) {
            // The composite primary key makes a message id unique per user. Both insert's replace
            // and the per-user split of the inbox rely on it.
            db.execSQL("create table " + table + " (msg_id text not null, user_id text not null, date text not null,"
                    + " title text, message text, image_url text, link text, primary key (msg_id, user_id));");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a message for the user, replacing an earlier copy with the same id. */
    public void insert(String table, String userId, String msgId, PushItem item) {
        ContentValues values = new ContentValues();
        values.put("msg_id", msgId);
        values.put("user_id", userId);
        values.put("date", item.date);
        values.put("title", item.title);
        values.put("message", item.message);
        values.put("image_url", item.imageUrl);
        values.put("link", item.link);
        // CONFLICT_REPLACE deletes the row with the same msg_id and user_id and inserts the new
        // one. Fetching the same page again therefore refreshes the stored text instead of
        // failing.
        database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The user's messages of both sources from startDate on, newest first. */
    public List<PushItem> load(String userId, String startDate) {
        List<PushItem> items = new ArrayList<>();
        String columns = "title, message, image_url, link, date";
        // Dates compare as text, which matches time order only while both sides use the same
        // yyyyMMddHHmmss digit form. Each select has its own two placeholders, so userId and
        // startDate are passed twice. The final order by sorts the whole union.
        try (Cursor cursor = database.rawQuery("select " + columns + " from " + FINGERPUSH + " where user_id = ? and date >= ?"
                        + " union all select " + columns + " from " + ZALVITRA + " where user_id = ? and date >= ? order by date desc",
                new String[]{userId, startDate, userId, startDate})) {
            while (cursor.moveToNext()) {
                // The cursor indexes follow the columns string: title, message, image_url, link,
                // date. This matches PushItem's constructor order.
                items.add(new PushItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        }
        return items;
    }
}
