package fr.galmera.cpam78.activity;

import static fr.galmera.cpam78.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fr.galmera.cpam78.AppTestSupport;
import fr.galmera.cpam78.R;
import fr.galmera.cpam78.model.Article;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Article) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void feedShowsTheArticlesOfTheProfileProfessions() {
        AppTestSupport.saveProfile("Marie", "Curie", "MED");
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.articles_list);
        idleUntil(() -> list.getAdapter().getCount() > 0);

        // newest first; the unpublished article and the nurses' one are absent
        assertEquals(Arrays.asList("Nouvelle convention médicale", "Campagne de vaccination",
                "Téléservices & facturation"), titles(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Actualités", ((TextView) row.findViewById(R.id.category_text)).getText().toString());
        assertEquals("10/12/2026", ((TextView) row.findViewById(R.id.article_date)).getText().toString());
    }
}
