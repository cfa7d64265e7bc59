/*
 * Main article feed: an article list with the left drawer and a right category menu that opens
 * from the top bar or by swiping. Loading starts once professions are available: categories are
 * requested, TYPE_CATEGORIES_RETRIEVED builds the category menu with all of them selected and
 * calls loadArticles, and each ArticlesRetrievedEvent appends to the list. Scrolling to the end
 * asks for more, throttled by loadArticles. Choosing categories refills the list from
 * FeedController's filtered articles, and dispatchTouchEvent turns horizontal swipes near the
 * right edge into opening and closing the right menu.
 */
package fr.galmera.cpam78.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.adapter.ArticlesAdapter;
import fr.galmera.cpam78.adapter.CategoriesAdapter;
import fr.galmera.cpam78.container.MenuContainer;
import fr.galmera.cpam78.controller.FeedController;
import fr.galmera.cpam78.controller.LocalStorage;
import fr.galmera.cpam78.event.ArticlesRetrievedEvent;
import fr.galmera.cpam78.event.FeedEvent;
import fr.galmera.cpam78.graphics.FontManager;
import fr.galmera.cpam78.model.Article;
import fr.galmera.cpam78.model.Category;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

public class FeedActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    /**
     * Minimum horizontal travel in pixels, from the first historical sample of one move event to
     * its current point, that counts as a swipe.
     */
    private static final int MIN_X_DRAG = 30;
    private ArticlesAdapter adapter;
    private CategoriesAdapter categoryAdapter;
    private MenuContainer rightMenu;
    private View emptyView;
    /**
     * Time of the last request or response, and the list size at the last request; loadArticles
     * compares against both to throttle requests.
     */
    private long lastRequestTime;
    private int lastArticleCount;
    private ListView articlesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

        setupLeftMenu(R.layout.activity_feed);
        setCurrentMenuOption(feedButton);

        setupTopBar((ViewGroup) findViewById(R.id.title_bar));
        topBarContainer.getTitleImage().setImageResource(R.drawable.logo);

        View rightMenuContainer = findViewById(R.id.right_menu);
        View mainGroup = findViewById(R.id.main_group);
        rightMenu = new MenuContainer(this, rightMenuContainer, screenWidth, screenWidth / 5, mainGroup);
        FontManager.getInstance().setupTypeface(FontManager.MONT_REGULAR, rightMenu.getTextViews());

        articlesList = (ListView) findViewById(R.id.articles_list);
        adapter = new ArticlesAdapter(this, new ArrayList<Article>(),false);
        articlesList.setAdapter(adapter);
        articlesList.setOnItemClickListener(this);
        articlesList.setOnScrollListener(this);

        emptyView = findViewById(R.id.empty_view);

        EventBus.getDefault().register(FeedActivity.this);
        // The dialog stays up until an article or category event hides it.
        showProgressDialog();

        leftMenu.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                // close the right menu when the left drawer starts opening
                if (newState == MenuDrawer.STATE_OPENING && rightMenu.isOpen()) {
                    rightMenu.close();
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
            }
        });

    }

    @Override
    protected void displayUserInfo() {
        super.displayUserInfo();
        // Categories are requested only while no category adapter exists and professions are
        // loaded. TYPE_CATEGORIES_RETRIEVED then builds the adapter and starts the first article
        // load.
        if (categoryAdapter == null && !LocalStorage.getInstance().getProfessions().isEmpty()) {
            FeedController.getInstance().retrieveCategories();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the timestamp lets the next loadArticles call pass the five-second check.
        lastRequestTime = 0;
    }

    @Override
    protected void onTopBarLeftButtonClicked() {
        super.onTopBarLeftButtonClicked();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void loadArticles() {
        // A request goes out when more than 5000 ms have passed since the last timestamp, or when
        // the list grew since the last request. E.g. a request at t=0 answered at t=1200 with 20
        // articles: a scroll to the end at t=3000 sees 0 < 20 and requests again; with no growth
        // it would wait until after t=6200.
        boolean refreshDue = System.currentTimeMillis() - lastRequestTime > 5000L;
        boolean countIncreased = lastArticleCount < articlesList.getCount();
        Log.w("feed refresh", refreshDue + " " + countIncreased + " | " + lastArticleCount);
        if (refreshDue || countIncreased) {
            lastRequestTime = System.currentTimeMillis();
            lastArticleCount = articlesList.getCount();
            showProgressDialog();
            FeedController.getInstance().retrieveArticles();
        }
    }

    public void onEventMainThread(ArticlesRetrievedEvent event) {
        // Restarts the throttle window at the response time, not the request time.
        lastRequestTime = System.currentTimeMillis();
        List<Article> articles = event.getArticles();
        // If nothing came back and the list is empty, it falls back to local articles filtered by
        // the current category selection, which needs categoryAdapter set. A failed page (null)
        // leaves a list that already holds articles as it is.
        if (articles == null || articles.isEmpty()) {
            if (adapter.getCount() == 0) {
                articles = FeedController.getInstance().getFilteredArticles(
                        categoryAdapter.getSelection());
            } else if (articles == null) {
                articles = new ArrayList<>();
            }
        }
        Log.d("feed", "articles retrieved " + articles.size());
        // New articles are appended after the ones already shown.
        if (!articles.isEmpty()) {
            adapter.addAll(articles);
            adapter.notifyDataSetChanged();
        }
        // The empty view follows the adapter's total count, not the size of this response.
        if (adapter != null && adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
        hideProgressDialog();
    }

    public void onEventMainThread(FeedEvent event) {
        // TYPE_CATEGORIES_SELECTED replaces the list with the event's categories.
        // TYPE_CATEGORIES_RETRIEVED builds the category menu with every category selected and loads
        // articles. TYPE_CATEGORY_DESELECTED unchecks the all-articles box.
        switch (event.getType()) {
            case FeedEvent.TYPE_FAVORITE_TOGGLE:
                Log.d("feed", "toggle event recv!");
                // Redraws the rows so they reflect the changed favorite.
                adapter.notifyDataSetChanged();
                break;
            case FeedEvent.TYPE_CATEGORIES_SELECTED:
                showProgressDialog();
                // Replaces the list contents with FeedController's articles for the chosen
                // categories.
                adapter.clear();
                Log.d("feed", "categories selected");
                adapter.addAll(FeedController.getInstance().getFilteredArticles(event.getCategories()));
                adapter.notifyDataSetChanged();
                hideProgressDialog();
                break;
            case FeedEvent.TYPE_CATEGORIES_RETRIEVED:
                Log.d("feed", "categories retrieved");
                List<Category> allCateg = LocalStorage.getInstance().getCategories();
                categoryAdapter = new CategoriesAdapter(this, allCateg);
                // Every category starts selected, so the first load and the local fallback cover
                // all categories.
                categoryAdapter.getSelection().addAll(allCateg);
                rightMenu.setData(categoryAdapter);
                loadArticles();
                break;
            case FeedEvent.TYPE_CATEGORY_DESELECTED:
                rightMenu.getAllArticlesCheck().setChecked(false);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onTopBarRightButtonClicked() {
        // The top bar's right button toggles the category menu.
        if (rightMenu.isOpen()) {
            rightMenu.close();
        } else {
            rightMenu.open();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, ArticleActivity.class);
        // The position indexes the adapter directly, and the article id is passed under
        // "articleId".
        i.putExtra("articleId", adapter.getItem(position).getObjectId());
        startActivity(i);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Swipe handling applies only while the left drawer is hidden; while the right menu
        // animates, every touch is consumed so the animation is not interrupted.
        if (!leftMenu.isMenuVisible()) {
            if (rightMenu.isTransitioning()) {
                return true;
            }

            final float x = ev.getRawX();

            if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getHistorySize() > 0) {
                final float oldX = ev.getHistoricalX(0);
                // The right third of the screen; integer math truncates, e.g. width 1080 gives 720
                // and width 1000 gives 666. A closed menu reacts only when both points of the move
                // lie past it; an open menu reacts to moves anywhere.
                final float threshold = screenWidth * 2 / 3;
                if (rightMenu.isOpen() || (!rightMenu.isTransitioning() && x > threshold && oldX > threshold)) {
                    // A positive diff is a rightward swipe that closes an open menu, a negative
                    // one a leftward swipe that opens a closed menu; e.g. x=900 after oldX=950
                    // gives -50, below -30, so the menu opens. Moves of 30 px or less pass through
                    // to normal dispatch.
                    final float diff = (x - oldX);
                    if (diff > MIN_X_DRAG) {
                        if (rightMenu.isOpen()) {
                            rightMenu.close();
                            return true;
                        }
                    } else if (diff < -MIN_X_DRAG) {
                        if (!rightMenu.isOpen()) {
                            rightMenu.open();
                            return true;
                        }
                    }
                }
            }

            // A touch down left of the open menu's edge closes the menu and is consumed, like a
            // tap outside it.
            if (ev.getAction() == MotionEvent.ACTION_DOWN && rightMenu.isOpen()) {
                if (x < rightMenu.getLeftMargin()) {
                    rightMenu.close();
                    return true;
                }
            }

        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        /* nothing */
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Fires on each scroll callback while the last item is visible, so the throttle in
        // loadArticles limits the requests; lists of 0 or 1 item never trigger it.
        if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadArticles();
        }
    }
}
