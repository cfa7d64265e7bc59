/*
 * Fetches feed data and announces the results on the EventBus instead of returning them.
 * Categories come from LocalStorage when it already holds some, otherwise from a Parse query.
 * Articles come from a cloud function called with the user's profession codes and the oldest
 * stored article date. An article page's HTML is downloaded on a background task. Two flags stop a
 * second category or article request from starting while one is in flight, and each is cleared in
 * its callback whether the request succeeded or not.
 */
package fr.galmera.cpam78.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.event.ArticleBodyRetrievedEvent;
import fr.galmera.cpam78.event.ArticlesRetrievedEvent;
import fr.galmera.cpam78.event.FeedEvent;
import fr.galmera.cpam78.formatting.Formatter;
import fr.galmera.cpam78.model.Article;
import fr.galmera.cpam78.model.Category;
import fr.galmera.cpam78.model.Profession;
import fr.galmera.cpam78.model.Profile;
import fr.galmera.cpam78.service.CloudCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Controller for the article feed.
 */
public class FeedController {

    /**
     * Row cap for the Parse queries here and in FavoritesController.
     */
    public static final int DEFAULT_QUERY_LIMIT = 1000;
    private static FeedController instance;

    private volatile boolean retrievingCategories;
    private volatile boolean retrievingArticles;

    /**
     * Private constructor.
     */
    private FeedController() {
    }

    /**
     * Get the singleton instance.
     *
     * @return the controller singleton instance
     */
    public static synchronized FeedController getInstance() {
        if (instance == null) {
            instance = new FeedController();
        }

        return instance;
    }

    /**
     * Filter articles on category.
     *
     * @param cats the list of categories to filter on
     *
     * @return the filtered list of articles
     */
    public List<Article> getFilteredArticles(final Collection<Category> cats) {
        // Keeps the stored articles whose category is in cats, compared by equals(); an empty cats
        // gives an empty list.
        List<Article> result = new ArrayList<>();

        for (Article a : LocalStorage.getInstance().getArticles()) {
            if (cats.contains(a.getCategory())) {
                result.add(a);
            }
        }

        // sort the list
        Collections.sort(result);

        for (Article a : result) {
            // Debug log of the sorted order, showing creation and publication dates.
            Log.i("sort order", a.getObjectId() + " c " + Formatter.format(a.getCreatedAt()) + " p " + Formatter.format(a.getDate()));
        }

        return result;
    }


    public void retrieveCategories() {
        if (!retrievingCategories) {
            // When categories are already stored, they are reused and the event is posted at once,
            // with no network call.
            if (!LocalStorage.getInstance().getCategories().isEmpty()) {
                // re-use local objects
                EventBus.getDefault().post(new FeedEvent(FeedEvent.TYPE_CATEGORIES_RETRIEVED));
            } else {
                // retrieve categories from cloud
                retrievingCategories = true;

                ParseQuery.getQuery(Category.class).setLimit(DEFAULT_QUERY_LIMIT).findInBackground(new FindCallback<Category>() {
                    @Override
                    public void done(final List<Category> list, final ParseException e) {
                        // On an error or a null list, no event is posted and the stored categories
                        // stay as they were; only the flag is reset.
                        if ((e == null) && (list != null)) {
                            // store categories
                            LocalStorage.getInstance().getCategories().clear();
                            LocalStorage.getInstance().getCategories().addAll(list);

                            // notify
                            EventBus.getDefault().post(new FeedEvent(FeedEvent.TYPE_CATEGORIES_RETRIEVED));
                        }

                        retrievingCategories = false;
                    }
                });
            }
        }
    }

    public void retrieveArticles() {
        if (!retrievingArticles) {
            // pass on the user's profession parameter
            List<Profession> userProfessions = null;
            // With no profile, or a profile with no professions, the profession parameter is left
            // out.
            Profile p = LocalStorage.getInstance().getProfile();
            if (p != null) {
                userProfessions = p.getProfessions();
            }

            Map<String, Object> params = new HashMap<>();

            // Profession codes are sent as a list, which Parse encodes as a JSON array, and only
            // when the profile has at least one profession.
            if ((userProfessions != null) && (!userProfessions.isEmpty())) {
                List<String> pa = new ArrayList<>();

                for (Profession pc : userProfessions) {
                    pa.add(pc.getCode());
                }
                Log.i("retrieve articles", "set profession codes " + pa.toString());
                params.put(CloudCode.P_ARTICLE_PROFESSIONS_ARRAY, pa);
            }

            // Sent only when LocalStorage reports an oldest article date.
            Date oldestDate = LocalStorage.getInstance().getOldestArticleDate();
            if (oldestDate != null) {
                params.put(CloudCode.P_ARTICLE_OLDEST_DATE, oldestDate);
            }

            // Milliseconds modulo 100000000 keep the log short; the value wraps every 100000
            // seconds, about 27.8 hours.
            Log.i("retrieve articles", "entered at " + (System.currentTimeMillis() % 100000000));
            retrievingArticles = true;

            ParseCloud.callFunctionInBackground(CloudCode.FUNCTION_GET_ARTICLES, params, new FunctionCallback<Map<?, ?>>() {
                @SuppressWarnings("unchecked")
                @Override
                public void done(final Map<?, ?> map, final ParseException e) {
                    List<Article> list = null;

                    Log.i("retrieve articles", "done at " + (System.currentTimeMillis() % 100000000));

                    if (e == null) {
                        if (map != null) {
                            // Any List-valued entry is taken as the articles; if there are
                            // several, the last one in the map's iteration order is kept.
                            for (Object k : map.keySet()) {
                                Object o = map.get(k);

                                Log.i("retrieve articles", k + " -> " + o);
                                if (o instanceof List) {
                                    list = (List) o;
                                }
                            }

                            if (list != null) {
                                LocalStorage.getInstance().storeArticles(list);
                            }
                        }
                    } else {
                        Log.e("request error", "> " + e);
                    }

                    // Cleared before the event is posted, so a subscriber that reacts to it can
                    // start a new request.
                    retrievingArticles = false;

                    // Posted on every completion, with a null list after an error or when no List
                    // value came back.
                    EventBus.getDefault().post(new ArticlesRetrievedEvent(list));
                }
            });
        }
    }

    public void retrieveArticleBody(final String url) {
        // Each call starts a new task, with the URL passed as its only parameter.
        new HtmlDwTask().execute(url);
    }


    /**
     * Non-UI task for downloading the HTML of an article.
     */
    class HtmlDwTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(final String... params) {
            try {
                // Runs off the UI thread, and the event is posted from that background thread;
                // after an IOException, nothing is posted.
                Document htmlDoc = Jsoup.connect(params[0]).get();

                EventBus.getDefault().post(new ArticleBodyRetrievedEvent(htmlDoc));
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
