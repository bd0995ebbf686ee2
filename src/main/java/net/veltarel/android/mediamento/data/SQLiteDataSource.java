/*
 * Wraps the media table with writes and queries that map rows to Media objects. open must be
 * called before any other method, since it sets the database handle they all use; close releases
 * that handle through the helper. Every write bumps the static dataSetVersion, which all instances
 * share. getAll turns sort and filter codes into ORDER BY and WHERE clauses. cursorToMedia reads
 * columns by position in allColumns order.
 */
package net.veltarel.android.mediamento.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class SQLiteDataSource {

    /**
     * insert, update and delete increment this even when the write fails or changes no row. A
     * caller holding an earlier value can therefore tell that a write was attempted since.
     */
    public static long dataSetVersion = 0;
    /**
     * Sort codes for getAll. Both PUBLICATION codes order by the creation column.
     */
    public static final int SORT_ALPHABETIC_ASC = 0;
    public static final int SORT_ALPHABETIC_DESC = 1;
    public static final int SORT_PUBLICATION_OLDER_TO_RECENT = 2;
    public static final int SORT_PUBLICATION_RECENT_TO_OLDER = 3;
    /**
     * Filter codes for getAll. Books, movies and series map to category values 0, 1 and 2.
     */
    public static final int FILTER_ALL_MEDIAS = 0;
    public static final int FILTER_ONLY_BOOKS = 1;
    public static final int FILTER_ONLY_MOVIES = 2;
    public static final int FILTER_ONLY_SERIES = 3;

    private SQLiteDatabase db;
    private MediaSQLiteHelper dbHelper;

    /**
     * The order of these columns fixes the indexes read in cursorToMedia. Reordering one
     * without the other swaps fields.
     */
    private String[] allColumns = {MediaSQLiteHelper.KEY_ID, MediaSQLiteHelper.KEY_TITLE, MediaSQLiteHelper.KEY_CATEGORY, MediaSQLiteHelper.KEY_BOOK_PAGE, MediaSQLiteHelper.KEY_BOOK_PAGES, MediaSQLiteHelper.KEY_VIDEO_TIME, MediaSQLiteHelper.KEY_VIDEO_DURATION, MediaSQLiteHelper.KEY_SERIE_SEASON, MediaSQLiteHelper.KEY_SERIE_EPISODE, MediaSQLiteHelper.KEY_REMARKS, MediaSQLiteHelper.KEY_CREATION, MediaSQLiteHelper.KEY_UPDATE};

    public SQLiteDataSource(Context context) {
        dbHelper = new MediaSQLiteHelper(context);
    }

    public void open() throws SQLException {
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Writes every field except the id, which SQLite assigns, and stores the dates as epoch
     * milliseconds. getCreation and getUpdate must be non-null. Returns false when SQLite reports
     * -1.
     */
    public boolean insert(Media item) {

        ContentValues values = new ContentValues();
        values.put(MediaSQLiteHelper.KEY_TITLE, item.getTitle());
        values.put(MediaSQLiteHelper.KEY_CATEGORY, item.getCategory());
        values.put(MediaSQLiteHelper.KEY_BOOK_PAGE, item.getBookPage());
        values.put(MediaSQLiteHelper.KEY_BOOK_PAGES, item.getBookPages());
        values.put(MediaSQLiteHelper.KEY_VIDEO_TIME, item.getVideoTime());
        values.put(MediaSQLiteHelper.KEY_VIDEO_DURATION, item.getVideoDuration());
        values.put(MediaSQLiteHelper.KEY_SERIE_SEASON, item.getSerieSeason());
        values.put(MediaSQLiteHelper.KEY_SERIE_EPISODE, item.getSerieEpisode());
        values.put(MediaSQLiteHelper.KEY_REMARKS, item.getRemarks());
        values.put(MediaSQLiteHelper.KEY_CREATION, item.getCreation().getTime());
        values.put(MediaSQLiteHelper.KEY_UPDATE, item.getUpdate().getTime());
        long insertId = db.insert(MediaSQLiteHelper.TABLE_NAME, null, values);
        dataSetVersion++;
        return insertId != -1;
    }

    public int update(Media item) {
        int result;
        long id = item.getId();
        ContentValues values = new ContentValues();
        values.put(MediaSQLiteHelper.KEY_TITLE, item.getTitle());
        values.put(MediaSQLiteHelper.KEY_CATEGORY, item.getCategory());
        values.put(MediaSQLiteHelper.KEY_BOOK_PAGE, item.getBookPage());
        values.put(MediaSQLiteHelper.KEY_BOOK_PAGES, item.getBookPages());
        values.put(MediaSQLiteHelper.KEY_VIDEO_TIME, item.getVideoTime());
        values.put(MediaSQLiteHelper.KEY_VIDEO_DURATION, item.getVideoDuration());
        values.put(MediaSQLiteHelper.KEY_SERIE_SEASON, item.getSerieSeason());
        values.put(MediaSQLiteHelper.KEY_SERIE_EPISODE, item.getSerieEpisode());
        values.put(MediaSQLiteHelper.KEY_REMARKS, item.getRemarks());
        values.put(MediaSQLiteHelper.KEY_CREATION, item.getCreation().getTime());
        values.put(MediaSQLiteHelper.KEY_UPDATE, item.getUpdate().getTime());
        // Matches the row by the numeric id placed into the WHERE text. Returns the number of
        // changed rows, which is 0 when no row has that id.
        result = db.update(MediaSQLiteHelper.TABLE_NAME, values, MediaSQLiteHelper.KEY_ID + " = " + id, null);
        dataSetVersion++;
        return result;
    }

    public void delete(Media item) {
        long id = item.getId();
        // The result is ignored, so deleting an id that does not exist has no visible effect.
        db.delete(MediaSQLiteHelper.TABLE_NAME, MediaSQLiteHelper.KEY_ID + " = " + id, null);
        dataSetVersion++;
    }

    /**
     * On an empty result, moveToFirst leaves the cursor after the last row, so the loop never runs
     * and the list is empty.
     */
    public List<Media> getAll(int sort, int filter) {
        List<Media> items = new ArrayList<>();
        String orderBy = getOrderBy(sort);
        String selection = getSelection(filter);
        Cursor cursor = db.query(MediaSQLiteHelper.TABLE_NAME, allColumns, selection, null, null, null, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Media item = cursorToMedia(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return items;
    }

    /**
     * An unknown code leaves orderBy null, so the query has no ORDER BY.
     */
    private String getOrderBy(int sort) {
        String orderBy = null;
        if (sort == SQLiteDataSource.SORT_ALPHABETIC_ASC) orderBy = MediaSQLiteHelper.KEY_TITLE + " ASC";
        else if (sort == SQLiteDataSource.SORT_ALPHABETIC_DESC) orderBy = MediaSQLiteHelper.KEY_TITLE + " DESC";
        else if (sort == SQLiteDataSource.SORT_PUBLICATION_OLDER_TO_RECENT) orderBy = MediaSQLiteHelper.KEY_CREATION + " ASC";
        else if (sort == SQLiteDataSource.SORT_PUBLICATION_RECENT_TO_OLDER) orderBy = MediaSQLiteHelper.KEY_CREATION + " DESC";
        return orderBy;
    }

    /**
     * FILTER_ALL_MEDIAS and any unknown code both give null, which selects every row.
     */
    private String getSelection(int filter) {
        String selection = null;
        if (filter == SQLiteDataSource.FILTER_ALL_MEDIAS) selection = null;
        else if (filter == SQLiteDataSource.FILTER_ONLY_BOOKS) selection = MediaSQLiteHelper.KEY_CATEGORY + " = 0";
        else if (filter == SQLiteDataSource.FILTER_ONLY_MOVIES) selection = MediaSQLiteHelper.KEY_CATEGORY + " = 1";
        else if (filter == SQLiteDataSource.FILTER_ONLY_SERIES) selection = MediaSQLiteHelper.KEY_CATEGORY + " = 2";
        return selection;
    }

    /**
     * Returns null when no row has the given id.
     */
    public Media get(long id) {
        Cursor cursor = db.query(MediaSQLiteHelper.TABLE_NAME, allColumns, MediaSQLiteHelper.KEY_ID + " = " + id, null, null, null, null);
        Media item = null;
        if (cursor.moveToFirst()) {
            item = cursorToMedia(cursor);
        }
        cursor.close();
        return item;
    }

    public boolean isEmpty() {
        // count(*) always yields one row, so column 0 can be read right after moveToFirst.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + MediaSQLiteHelper.TABLE_NAME, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count <= 0;
    }

    private Media cursorToMedia(Cursor cursor) {
        Media item = new Media();
        item.setId(cursor.getLong(0));
        item.setTitle(cursor.getString(1));
        item.setCategory(cursor.getInt(2));
        item.setBookPage(cursor.getInt(3));
        item.setBookPages(cursor.getInt(4));
        item.setVideoTime(cursor.getInt(5));
        item.setVideoDuration(cursor.getInt(6));
        item.setSerieSeason(cursor.getInt(7));
        item.setSerieEpisode(cursor.getInt(8));
        item.setRemarks(cursor.getString(9));
        // Turns the stored milliseconds back into Timestamps, the inverse of the getTime calls in
        // insert and update.
        item.setCreation(new Timestamp(cursor.getLong(10)));
        item.setUpdate(new Timestamp(cursor.getLong(11)));
        return item;
    }
}
