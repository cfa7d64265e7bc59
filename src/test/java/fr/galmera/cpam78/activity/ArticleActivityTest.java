/*
 * Drives the article screen against the backend. The helpers open the newest feed article as a row
 * tap does, wait for the WebView to receive its body, read which star drawable the right button
 * shows, and count favorites by building the favorites screen. One test covers the body, the view
 * count on the server, the video link and a favorite toggled on and off. The other saves a
 * favorite online, drops the network, and reads the saved body offline.
 */
package fr.galmera.cpam78.activity;

import static fr.galmera.cpam78.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.parse.ParseQuery;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.controller.LocalStorage;
import fr.galmera.cpam78.model.Article;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    static final String BODY = "Les principales mesures de la nouvelle convention.";

    /**
     * Opens the newest article of the feed, as a tap on its row does.
     */
    static Intent tapFirstArticle(FeedActivity feed) {
        ListView list = (ListView) feed.findViewById(R.id.articles_list);
        // Position 0 is the newest article, since the feed lists newest first.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String shownBody(ArticleActivity activity) {
        WebView web = (WebView) activity.findViewById(R.id.body_view);
        // The body can arrive by event after setup, so the helper waits until loadDataWithBaseURL
        // has been called.
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    static int starResource(ArticleActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.right_button)).getDrawable()).getCreatedFromResId();
    }

    static int favoriteCount() {
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = (ListView) favorites.findViewById(R.id.favorites_list);
        View empty = favorites.findViewById(R.id.empty_vw);
        idleUntil(() -> list.getAdapter() != null);
        // When the empty view shows, the count is 0, whatever the adapter holds.
        return empty.getVisibility() == View.VISIBLE ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void articleFromTheFeedShowsItsBodyAndTogglesAsFavorite() throws Exception {
        FeedActivity feed = FeedActivityTest.openFeed();
        Intent intent = tapFirstArticle(feed);
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        assertTrue(shownBody(activity).contains(BODY));
        // the view is counted on the server
        Article shown = LocalStorage.getInstance().getArticle(intent.getStringExtra("articleId"));
        // Waits for the background save of the raised view count, so that the server copy can be
        // compared.
        idleUntil(() -> !shown.isDirty());
        // ParseQuery.get fetches the article from the server, not from LocalStorage.
        assertEquals(shown.getViews(), ParseQuery.getQuery(Article.class).get(shown.getObjectId()).getViews());
        assertEquals(R.drawable.favorite_indicator_deselected, starResource(activity));

        // its video opens in the browser
        ViewGroup media = (ViewGroup) activity.findViewById(R.id.media_group);
        // In the test data, the last view of the media group is the video row.
        media.getChildAt(media.getChildCount() - 1).performClick();
        assertEquals("https://video.example.org/convention.mp4",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.right_button).performClick();
        assertEquals(R.drawable.favorite_indicator_selected, starResource(activity));
        // the feed behind still counts its articles
        assertEquals(3, ((ListView) feed.findViewById(R.id.articles_list)).getCount());
        assertEquals(1, favoriteCount());

        activity.findViewById(R.id.right_button).performClick();
        assertEquals(R.drawable.favorite_indicator_deselected, starResource(activity));
        assertEquals(0, favoriteCount());
    }

    @Test
    public void aFavoriteShowsItsSavedBodyOffline() {
        Intent intent = tapFirstArticle(FeedActivityTest.openFeed());
        ArticleActivity online = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        online.findViewById(R.id.right_button).performClick();
        File saved = LocalStorage.getInstance().getArticlePath(
                LocalStorage.getInstance().getArticle(intent.getStringExtra("articleId")), LocalStorage.ARTICLE_BODY_FILE);
        // saveArticle writes the body in the background, so the test waits until the file has
        // content.
        idleUntil(() -> saved.length() > 0);

        ConnectivityManager cm = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkState.isConnected returns false, so the new screen takes
        // the offline branch.
        shadowOf(cm).setActiveNetworkInfo(null);
        ArticleActivity offline = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        assertTrue(shownBody(offline).contains(BODY));
    }
}
