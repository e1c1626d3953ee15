/*
 * Stores favourite videos in one SQLite table and reads them back as VideoModel.DataBean objects.
 * The first constructor call opens a writable database and keeps it in a static field, so every
 * later handler runs its queries on that same connection. Rows get an auto-increment id, and
 * lookups and deletes go by video_id passed as a string argument. Raising the version drops and
 * recreates the table, which loses every stored row.
 */
package com.dralano.vid.status.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dralano.vid.status.models.VideoModel;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "Videos";

    private String TAG = DatabaseHandler.class.getSimpleName();

    private static final String TABLE_FAV_VIDEO = "fav_video";

    // Table column names
    private static final String KEY_ID = "id";
    private static final String KEY_VIDEO_ID = "video_id";
    private static final String KEY_VIDEO_TITLE = "video_title";
    private static final String KEY_VIDEO_THUMB_IMAGE = "thumb_image";
    private static final String KEY_VIDEO_PATH = "video_path";

    /**
     * Static, so all instances share it: the first constructor sets it and later instances reuse
     * it.
     */
    private static SQLiteDatabase db;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The helper's own getWritableDatabase creates the table through onCreate on first use;
        // later handlers skip this and use the connection already held.
        if (db == null) {
            db = this.getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only id is unique; nothing stops the same video_id appearing in several rows.
        String CREATE_FAV_VIDEO_TABLE = "CREATE TABLE " + TABLE_FAV_VIDEO + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + " , " + KEY_VIDEO_ID + " INTEGER" + " , " + KEY_VIDEO_TITLE + " TEXT" + " , " + KEY_VIDEO_THUMB_IMAGE + " TEXT" + " , " + KEY_VIDEO_PATH + " TEXT" + " )";

        db.execSQL(CREATE_FAV_VIDEO_TABLE);
    }

    public void addToFav(VideoModel.DataBean dataBean) {

        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO_ID, dataBean.getVideoID());
        values.put(KEY_VIDEO_TITLE, dataBean.getTitle());
        values.put(KEY_VIDEO_THUMB_IMAGE, dataBean.getThumbImage());
        values.put(KEY_VIDEO_PATH, dataBean.getVideoPath());
        // No column in the values is unique, so CONFLICT_IGNORE has nothing to skip here and
        // adding the same video twice stores two rows; the result is the new row id, or -1 on
        // error.
        long myInsertId = db.insertWithOnConflict(TABLE_FAV_VIDEO, null, values, SQLiteDatabase.CONFLICT_IGNORE);

        Log.d("myInsertId", myInsertId + "");
    }

    public boolean checkIsFav(String id) {
        String selectQuery = "Select * from " + TABLE_FAV_VIDEO + " where " + KEY_VIDEO_ID + " = ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        // Any matching row counts, including duplicates; the cursor is closed on both branches
        // before returning.
        if (c.getCount() <= 0) {
            c.close();
            return false;
        } else {
            c.close();
            return true;
        }
    }
    public void deleteFav(String id) {
        // Removes every row with this video_id, so duplicates added earlier all go at once.
        db.delete(TABLE_FAV_VIDEO, KEY_VIDEO_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    public ArrayList<VideoModel.DataBean> getAllFav() {
        ArrayList<VideoModel.DataBean> list = new ArrayList<>();
        // Descending id puts the most recently added video first.
        String selectQuery = "SELECT * FROM " + TABLE_FAV_VIDEO + " ORDER BY " + KEY_ID + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // video_id is an INTEGER column but is read back as a string to fit the bean's
                // setter.
                String id = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_ID));
                String title = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_TITLE));
                String thumb = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_THUMB_IMAGE));
                String path = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_PATH));

                // Rows with an empty thumbnail are skipped and never reach the list; a NULL one
                // (a video saved without thumbnail) is listed.
                if (!"".equals(thumb)) {
                    VideoModel.DataBean dataBean = new VideoModel.DataBean();
                    dataBean.setVideoID(id);
                    dataBean.setTitle(title);
                    Log.e(TAG, "getAllFav: title >> " + title);
                    dataBean.setThumbImage(thumb);
                    dataBean.setVideoPath(path);
                    // Every item read from this table is marked favourite.
                    dataBean.setFav(true);
                    list.add(dataBean);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    // Get all favourite video ids
    public ArrayList<String> getAllFavVideoIds(){
        ArrayList<String> mArraylist = new ArrayList<>();
        // No ORDER BY and no thumbnail filter, so this can return ids that getAllFav leaves out.
        String selectQuery = "SELECT  * FROM " + TABLE_FAV_VIDEO;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                mArraylist.add(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_ID)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mArraylist;
    }

    /**
     * Runs when DATABASE_VERSION is higher than the stored version; every favourite saved so far
     * is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV_VIDEO);

        // Create tables again
        onCreate(db);
    }
}
