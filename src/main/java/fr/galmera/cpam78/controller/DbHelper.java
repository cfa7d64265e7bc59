package fr.galmera.cpam78.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Database handler. Stores favorite article IDs with their publication dates.
 */
public class DbHelper extends SQLiteOpenHelper {

    public static final String TABLE_FAVORITES = "Favorites";
    public static final String COL_ARTICLE_ID = "articleId";
    public static final String COL_PUBLISH_DATE = "publishDate";
    private static final String DATABASE_NAME = "CPAMLocal.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The article ID is the primary key, so saving the same ID twice fails. publishDate holds
     * epoch milliseconds.
     */
    private static final String STMT_CREATE = "CREATE TABLE " + TABLE_FAVORITES + " (" + COL_ARTICLE_ID + " TEXT PRIMARY KEY, " + COL_PUBLISH_DATE + " INTEGER)";

    public DbHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(STMT_CREATE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * Get the IDs of the saved favorite articles.
     *
     * @return the favorite article IDs
     */
    public List<String> getFavorites() {
        List<String> articleIds = new ArrayList<>();

        // query all favorites
        SQLiteDatabase db = getReadableDatabase();

        // Returns the newest publication dates first.
        Cursor c = db.query(TABLE_FAVORITES, null, null, null, null, null, COL_PUBLISH_DATE + " DESC");

        // An empty table yields an empty list. If a read fails partway, the IDs read so far are
        // still returned, and the cursor is always closed.
        if (c.moveToFirst()) {
            int idIdx = c.getColumnIndex(COL_ARTICLE_ID);

            if (idIdx != -1) {
                try {
                    while (!c.isAfterLast()) {
                        String id = c.getString(idIdx);

                        articleIds.add(id);
                        c.moveToNext();
                    }
                } catch (Exception e) {
                    Log.e("sqlite error", "caught " + e);
                }
            }
        }

        c.close();

        return articleIds;
    }

    /**
     * Save a favorite article.
     *
     * @param articleId   the article ID
     * @param publishDate the article's publication date
     *
     * @return <code>true</code> if the article could be recorded
     */
    public boolean addFavorite(final String articleId, final long publishDate) {
        ContentValues values = new ContentValues();

        values.put(COL_ARTICLE_ID, articleId);
        values.put(COL_PUBLISH_DATE, publishDate);

        SQLiteDatabase db = getWritableDatabase();

        // insert() returns -1 on failure, including a duplicate ID.
        long res = db.insert(TABLE_FAVORITES, null, values);

        return (-1 != res);
    }

    /**
     * Delete an article from the favorite table.
     *
     * @param articleId the article ID
     *
     * @return <code>true</code> if the article could be removed
     */
    public boolean removeFavorite(final String articleId) {
        SQLiteDatabase db = getWritableDatabase();

        // Matches with LIKE. Success means exactly one row was deleted; zero or several rows give
        // false.
        int res = db.delete(TABLE_FAVORITES, COL_ARTICLE_ID + " LIKE ? ", new String[]{articleId});

        return (1 == res);
    }
}
