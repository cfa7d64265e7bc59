/*
 * Checks the feed screen for a profile with the MED profession: which articles show and in what
 * order, the request for older articles at the end of the list, and the category filter. openFeed
 * saves the profile, builds the screen and waits for the first articles. FeedAnswers records each
 * ArticlesRetrievedEvent once it is registered on the default EventBus.
 */
package fr.galmera.cpam78.activity;

import static fr.galmera.cpam78.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import fr.galmera.cpam78.AppTestSupport;
import fr.galmera.cpam78.R;
import fr.galmera.cpam78.adapter.CategoriesAdapter;
import fr.galmera.cpam78.event.ArticlesRetrievedEvent;
import fr.galmera.cpam78.model.Article;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Article) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Counts the answers of articleFeed.
     */
    public static class FeedAnswers {
        /**
         * One entry per event, in order of arrival. A failed page with a null list would be
         * recorded as null.
         */
        public final List<List<Article>> answers = new ArrayList<>();

        public void onEvent(ArticlesRetrievedEvent event) {
            answers.add(event.getArticles());
        }
    }

    static FeedActivity openFeed() {
        // The profile is saved before the feed is built, because the feed shows only the articles
        // of its professions.
        AppTestSupport.saveProfile("Marie", "Curie", "MED");
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.articles_list);
        // The wait calls getAdapter() with no null check, so the adapter must already be set after
        // setup.
        idleUntil(() -> list.getAdapter().getCount() > 0);
        return activity;
    }

    static void idleAnimations() {
        // Two seconds of looper time let the menu's show and hide animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void feedShowsTheArticlesOfTheProfileProfessions() {
        FeedActivity activity = openFeed();
        ListView list = (ListView) activity.findViewById(R.id.articles_list);

        // newest first; the unpublished article and the nurses' one are absent
        assertEquals(Arrays.asList("Nouvelle convention médicale", "Campagne de vaccination",
                "Téléservices & facturation"), titles(list));
        // getView builds the first row as the list would, so its category and date texts can be
        // read.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Actualités", ((TextView) row.findViewById(R.id.category_text)).getText().toString());
        assertEquals("10/12/2026", ((TextView) row.findViewById(R.id.article_date)).getText().toString());
    }

    @Test
    public void reachingTheEndOfTheListAsksForOlderArticles() {
        FeedAnswers feed = new FeedAnswers();
        // Registered before the feed opens, so the first page's event is counted too.
        EventBus.getDefault().register(feed);
        FeedActivity activity = openFeed();
        ListView list = (ListView) activity.findViewById(R.id.articles_list);
        // the three rows fit on the screen, so the end of the list shows at once
        idleUntil(() -> feed.answers.size() == 2);
        // older than the oldest article shown: none, and nothing is shown twice
        assertEquals(0, feed.answers.get(1).size());
        assertEquals(3, list.getAdapter().getCount());

        // a page that fails keeps the list and hides the progress dialog
        activity.showProgressDialog();
        // An event with a null list is a failed page.
        EventBus.getDefault().post(new ArticlesRetrievedEvent(null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void categoryMenuFiltersTheArticles() {
        FeedActivity activity = openFeed();
        ListView list = (ListView) activity.findViewById(R.id.articles_list);
        View rightButton = activity.findViewById(R.id.right_button);
        rightButton.performClick();
        idleAnimations();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.right_menu).getVisibility());

        ListView categories = (ListView) activity.findViewById(R.id.category_list);
        CategoriesAdapter adapter = (CategoriesAdapter) categories.getAdapter();
        // All three categories start selected, and the all box starts checked.
        assertEquals(3, adapter.getSelection().size());
        View all = activity.findViewById(R.id.all_categories_toggle);
        CheckBox allCheck = (CheckBox) all.findViewById(R.id.selection_check);
        assertTrue(allCheck.isChecked());
        // Clicking the Actualités row deselects it. The row stays in the menu, so the menu still
        // lists three categories.
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("Actualités".equals(adapter.getItem(i).getName())) {
                adapter.getView(i, null, categories).performClick();
            }
        }
        assertEquals(3, categories.getCount());
        // Once the menu has closed, the feed no longer shows the Actualités article.
        rightButton.performClick();
        idleAnimations();
        assertEquals(View.GONE, activity.findViewById(R.id.right_menu).getVisibility());
        assertEquals(Arrays.asList("Campagne de vaccination", "Téléservices & facturation"), titles(list));

        // the all/none box: a deselection unchecked it; it selects all, then none
        idleUntil(() -> !allCheck.isChecked());
        all.performClick();
        assertTrue(allCheck.isChecked());
        assertEquals(3, adapter.getSelection().size());
        // A second click on the all box clears the whole selection.
        all.performClick();
        assertFalse(allCheck.isChecked());
        assertEquals(0, adapter.getSelection().size());
    }
}
