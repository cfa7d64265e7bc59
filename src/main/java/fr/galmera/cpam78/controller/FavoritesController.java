/*
 * Keeps track of favorite articles. Their IDs live in the SQLite table behind DbHelper, and a map
 * from object ID to Article caches them in memory. queryFavoriteArticlesBlocking takes IDs from
 * the database the first time and from the cache after that, finds each article in LocalStorage or
 * else in Parse's local datastore, and returns them sorted. toggleFavorite writes to the database
 * first and changes the cache only when that write reports success.
 */
package fr.galmera.cpam78.controller;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseQuery;

import fr.galmera.cpam78.model.Article;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Controller managing favorite / bookmark articles
 */
public class FavoritesController {
    private static final String COL_PARSE_OBJECT_ID = "objectId";

    /**
     * Created lazily by getInstance().
     */
    private static FavoritesController instance;

    /**
     * This is the in-memory cache of favorites, keyed by object ID. Until the favorites have been
     * read from the database once, isFavorite() also asks the database.
     */
    private Map<String, Article> favoriteArticles = new HashMap<>();
    /**
     * Set after the first database read in queryFavoriteArticlesBlocking; from then on, isFavorite
     * checks only the cache.
     */
    private volatile boolean favoritesLoaded;

    /**
     * Private constructor.
     */
    private FavoritesController() {
    }

    /**
     * Get the singleton instance.
     *
     * @return the controller singleton instance
     */
    public static synchronized FavoritesController getInstance() {
        if (instance == null) {
            instance = new FavoritesController();
        }

        return instance;
    }

    /**
     * IDs come back newest publication date first, in the order DbHelper queries them.
     */
    public Collection<String> loadFavoriteIds() {
        return LocalStorage.getInstance().getDatabase().getFavorites();
    }

    public List<Article> queryFavoriteArticlesBlocking() {
        List<Article> result = new ArrayList<>();
        LocalStorage lStore = LocalStorage.getInstance();

        Collection<String> favIds;

        // The database is read only until it has been read once; later calls reuse the cached
        // keys, which toggleFavorite keeps in step with it.
        if (!favoritesLoaded) {
            // initial load
            favIds = loadFavoriteIds();
            favoritesLoaded = true;
        } else {
            // A copy, so removing resolved IDs below leaves the cache's keys untouched; removing
            // through keySet() would delete map entries.
            favIds = new ArrayList<>(favoriteArticles.keySet());
        }

        // check in-mem
        Iterator<String> favIter = favIds.iterator();

        while (favIter.hasNext()) {
            String id = favIter.next();
            Article art = lStore.getArticle(id);

            if (art != null) {
                result.add(art);
                favoriteArticles.put(id, art);
                // IDs found in LocalStorage are dropped here, so only the rest go to the Parse
                // query.
                favIter.remove();
            }
        }

        if (!favIds.isEmpty()) {
            try {
                // Looks up the remaining IDs by objectId in Parse's local datastore only, at most
                // 1000 rows, with each article's category loaded as well; IDs found nowhere are
                // left out of the result.
                ParseQuery q = ParseQuery.getQuery(Article.class).fromLocalDatastore().setLimit(FeedController.DEFAULT_QUERY_LIMIT).include(Article.COL_CATEGORY).whereContainedIn(COL_PARSE_OBJECT_ID, favIds);
                List<Article> retrievedArticles = q.find();

                if (retrievedArticles != null) {
                    result.addAll(retrievedArticles);

                    for (Article a : retrievedArticles) {
                        favoriteArticles.put(a.getObjectId(), a);
                    }
                }
            } catch (ParseException e) {
                // After a failed query, the result holds only the articles found in LocalStorage.
                e.printStackTrace();
            }
        }

        // The database's date order is not kept; the result follows Article's own ordering.
        Collections.sort(result);

        return result;
    }

    public boolean isFavorite(final String articleId) {
        // Before the first load, every call that misses the cache reads the whole favorites table.
        return (favoriteArticles.containsKey(articleId)
                || (!favoritesLoaded && loadFavoriteIds().contains(articleId)));
    }

    public void toggleFavorite(final Article art) {
        DbHelper db = LocalStorage.getInstance().getDatabase();
        String id = art.getObjectId();

        boolean favorite = isFavorite(id);

        Log.i("toggle", "fav " + favorite);

        boolean res;

        if (favorite) {
            Log.i("toggle", "remove");

            // removeFavorite reports success only when exactly one row was deleted, and only then
            // is the cache entry removed.
            res = db.removeFavorite(id);

            if (res) {
                favoriteArticles.remove(id);
            }
        } else {
            Log.i("toggle", "add");

            // Stores the publication time in milliseconds; because the ID is the table's primary
            // key, inserting an ID that is already there returns false and leaves the cache as it
            // was.
            res = db.addFavorite(id, art.getDate().getTime());

            if (res) {
                favoriteArticles.put(id, art);
            }
        }

        Log.i("fav toggle", " result " + res);
    }
}
