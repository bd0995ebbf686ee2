/*
 * Creates and opens the SQLite file named by DATABASE_NAME, which holds one table of media items.
 * The KEY_ constants are the column names that SQLiteDataSource uses. DATABASE_NAME is also the
 * file that the backup and restore helpers copy.
 */
package net.veltarel.android.mediamento.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MediaSQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "medias";
    public static final String DATABASE_NAME = "mediamento.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old number on existing installs.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String KEY_ID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_BOOK_PAGE = "book_page";
    public static final String KEY_BOOK_PAGES = "book_pages";
    public static final String KEY_VIDEO_TIME = "video_time";
    public static final String KEY_VIDEO_DURATION = "video_duration";
    public static final String KEY_SERIE_SEASON = "serie_season";
    public static final String KEY_SERIE_EPISODE = "serie_episode";
    public static final String KEY_REMARKS = "remarks";
    /**
     * SQLiteDataSource writes epoch milliseconds into this column and KEY_UPDATE, and reads them
     * back with getLong. The CURRENT_TIMESTAMP defaults apply only when a row is inserted without
     * these values.
     */
    public static final String KEY_CREATION = "creation";
    public static final String KEY_UPDATE = "publication";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE ["+TABLE_NAME+"] (" +
                                                  "["+KEY_ID+"] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                                  "["+KEY_TITLE+"] TEXT NOT NULL," +
                                                  "["+KEY_CATEGORY+"] INTEGER NOT NULL," +
                                                  "["+KEY_BOOK_PAGE+"] INTEGER," +
                                                  "["+KEY_BOOK_PAGES+"] INTEGER," +
                                                  "["+KEY_VIDEO_TIME+"] INTEGER," +
                                                  "["+KEY_VIDEO_DURATION+"] INTEGER," +
                                                  "["+KEY_SERIE_SEASON+"] INTEGER," +
                                                  "["+KEY_SERIE_EPISODE+"] INTEGER," +
                                                  "["+KEY_REMARKS+"] TEXT," +
                                                  "["+KEY_CREATION+"] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL," +
                                                  "["+KEY_UPDATE+"] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL)";

    public MediaSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 drops the table and recreates it empty, so all stored items are
        // lost. Any other old version leaves the schema unchanged.
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
