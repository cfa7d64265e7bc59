/*
 * Checks the favorites screen against the backend articles. The first test covers the empty state,
 * then opening a favorite that is no longer in memory. The second covers favorites written
 * straight to the database, as an earlier run would leave them, combined with toggles made
 * afterwards.
 */
package fr.galmera.cpam78.activity;

import static fr.galmera.cpam78.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.controller.DbHelper;
import fr.galmera.cpam78.controller.FavoritesController;
import fr.galmera.cpam78.controller.LocalStorage;
import fr.galmera.cpam78.model.Article;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @Test
    public void favoritesShowTheEmptyStateThenOpenAFavoriteEvenWhenNotInMemory() {
        FavoritesActivity empty = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // No favorite exists yet, so the empty view must appear.
        idleUntil(() -> empty.findViewById(R.id.empty_vw).getVisibility() == View.VISIBLE);

        FeedActivityTest.openFeed();
        // Any feed article works; the iteration order of getArticles decides which one is used.
        Article article = LocalStorage.getInstance().getArticles().iterator().next();
        FavoritesController.getInstance().toggleFavorite(article);
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.favorites_list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_vw).getVisibility());

        // The tap must carry the favorite's objectId as "articleId", the extra that
        // ArticleActivity reads.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(article.getObjectId(), intent.getStringExtra("articleId"));

        // after a restart the article is not in memory: the article screen asks the backend
        LocalStorage.getInstance().clearArticles(null);
        ArticleActivity opened = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        idleUntil(() -> LocalStorage.getInstance().getArticle(article.getObjectId()) != null);
        assertEquals(article.getTitle(), ((TextView) opened.findViewById(R.id.article_title)).getText().toString());
    }

    @Test
    public void favoritesOfAnEarlierRunAreListedAndCanBeRemoved() {
        FeedActivityTest.openFeed();
        List<Article> articles = new ArrayList<>(LocalStorage.getInstance().getArticles());
        DbHelper db = LocalStorage.getInstance().getDatabase();
        // Writes to DbHelper directly, without going through FavoritesController.
        for (Article a : articles.subList(0, 2)) {
            db.addFavorite(a.getObjectId(), a.getDate().getTime());
        }
        // before the favorites screen has read them, one is removed and another added
        FavoritesController.getInstance().toggleFavorite(articles.get(0));
        FavoritesController.getInstance().toggleFavorite(articles.get(2));

        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.favorites_list);
        idleUntil(() -> list.getAdapter() != null);
        // A set is compared, so the order of the favorites list does not matter.
        Set<Article> shown = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add((Article) list.getAdapter().getItem(i));
        }
        assertEquals(new HashSet<>(articles.subList(1, 3)), shown);
    }
}
