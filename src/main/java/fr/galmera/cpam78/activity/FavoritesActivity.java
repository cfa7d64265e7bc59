/*
 * Lists the user's favorite articles and opens one on tap. Each onResume starts LoadFavsTask,
 * which fetches favorites on a background thread and posts them as a FavoritesEvent. The activity
 * is registered on the event bus from onCreate to onDestroy, receives that event on the main
 * thread and installs a new list adapter. A tap opens ArticleActivity with the article id, first
 * reading the article from the Parse local datastore when the device is offline and the article is
 * not in LocalStorage.
 */
package fr.galmera.cpam78.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.adapter.ArticlesAdapter;
import fr.galmera.cpam78.controller.FavoritesController;
import fr.galmera.cpam78.controller.LocalStorage;
import fr.galmera.cpam78.event.FavoritesEvent;
import fr.galmera.cpam78.event.GuiEvent;
import fr.galmera.cpam78.graphics.FontManager;
import fr.galmera.cpam78.model.Article;
import fr.galmera.cpam78.net.NetworkState;

import java.util.List;

public class FavoritesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Loads favorites off the main thread. It posts TYPE_SHOW_PROGRESS before and
     * TYPE_HIDE_PROGRESS after, which the activity applies through doAction. The list arrives as a
     * FavoritesEvent.
     */
    class LoadFavsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            EventBus.getDefault().post(new GuiEvent(GuiEvent.TYPE_SHOW_PROGRESS));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Blocks this worker thread until the query returns; posting from here works because
            // the receiving handler is delivered on the main thread.
            FavoritesEvent e = new FavoritesEvent(FavoritesController.getInstance()
                    .queryFavoriteArticlesBlocking());
            EventBus.getDefault().post(e);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            EventBus.getDefault().post(new GuiEvent(GuiEvent.TYPE_HIDE_PROGRESS));
        }

    }

    private ListView favoritesList;
    private TextView emptyText;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupLeftMenu(R.layout.activity_favorites);
        setCurrentMenuOption(favoritesButton);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        setupTopBar((ViewGroup) findViewById(R.id.title_bar));
        topBarContainer.getTitleText().setText(R.string.favorites_title);
        topBarContainer.getRightButton().setVisibility(View.INVISIBLE);

        emptyView = findViewById(R.id.empty_vw);
        emptyText = (TextView) findViewById(R.id.empty_text);
        favoritesList = (ListView) findViewById(R.id.favorites_list);
        favoritesList.setOnItemClickListener(this);

        FontManager.getInstance().setupTypeface(FontManager.MONT_BOLD, emptyText);

        // Registered in onCreate, before the first onResume starts a load, so the first load's
        // events are received.
        EventBus.getDefault().register(FavoritesActivity.this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made in other screens show up.
        new LoadFavsTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A null list keeps the old adapter and shows the empty view; an empty list installs an empty
     * adapter and also shows it; only a non-empty list hides it.
     */
    public void onEventMainThread(FavoritesEvent event) {
        List<Article> articles = event.getArticles();
        if (articles != null) {
            favoritesList.setAdapter(new ArticlesAdapter(this, articles,true));
            if (!articles.isEmpty()) {
                emptyView.setVisibility(View.INVISIBLE);
                return;
            }
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object item = favoritesList.getItemAtPosition(position);
        if (item != null && item instanceof Article) {
            // Online, or already in LocalStorage: the article is opened directly.
            if (NetworkState.isConnected(this)
                    || LocalStorage.getInstance().getArticle(((Article) item).getObjectId()) != null) {
                openArticle(item);
            } else {
                // offline and not cached: load the article from the local datastore
                ParseQuery.getQuery(Article.class).fromLocalDatastore()
                        .getInBackground(((Article) item).getObjectId(), new GetCallback<Article>() {

                            @Override
                            public void done(Article object, ParseException e) {
                                // On a query error the tap has no effect; on success the article
                                // is stored in LocalStorage first, then opened.
                                if (e == null) {
                                    LocalStorage.getInstance().storeArticle(object);
                                    openArticle(object);
                                }
                            }
                        });

            }
        }

    }

    /**
     * Passes only the object id, under "articleId"; the cast expects callers to pass an Article.
     */
    void openArticle(Object article) {
        Intent i = new Intent(this, ArticleActivity.class);
        i.putExtra("articleId", ((Article) article).getObjectId());
        startActivity(i);
    }

}
