/*
 * Shows one article. onCreate looks the article up in LocalStorage by the "articleId" extra. On a
 * miss it fetches the article from Parse with its category and media included, caches it and then
 * displays it. displayArticle fills the header, counts the view on the server and picks the body
 * source. It also adds one view per image and a clickable row per video. The right top-bar button
 * toggles the favorite, saves the article for offline reading when it becomes one, and posts a
 * FeedEvent so the feed redraws.
 */
package fr.galmera.cpam78.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.controller.FavoritesController;
import fr.galmera.cpam78.controller.FeedController;
import fr.galmera.cpam78.controller.LocalStorage;
import fr.galmera.cpam78.event.ArticleBodyRetrievedEvent;
import fr.galmera.cpam78.event.FeedEvent;
import fr.galmera.cpam78.formatting.Formatter;
import fr.galmera.cpam78.graphics.FontManager;
import fr.galmera.cpam78.model.Article;
import fr.galmera.cpam78.model.Category;
import fr.galmera.cpam78.model.File;
import fr.galmera.cpam78.net.NetworkState;

/**
 * One article, opened from the feed or the favorites with the extra "articleId". Online its rich
 * body is downloaded; offline the copy saved when it became a favorite is read.
 */
public class ArticleActivity extends BaseActivity {

    /**
     * Null until it is found in LocalStorage or fetched. onTopBarRightButtonClicked checks for
     * that.
     */
    private Article article;
    private WebView bodyView;
    private ViewGroup mediaGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        setContentView(R.layout.activity_article);
        setupTopBar((ViewGroup) findViewById(R.id.title_bar));
        // use a back arrow rather than the menu hamburger
        topBarContainer.getLeftButton().setImageResource(R.drawable.back);

        bodyView = (WebView) findViewById(R.id.body_view);
        mediaGroup = (ViewGroup) findViewById(R.id.media_group);

        // Registered before displayArticle can request the body, so the resulting
        // ArticleBodyRetrievedEvent reaches onEventMainThread. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        String id = getIntent().getStringExtra("articleId");
        article = LocalStorage.getInstance().getArticle(id);
        if (article != null) {
            displayArticle();
        } else {
            // opened from the favorites with no cached copy: ask the backend
            ParseQuery.getQuery(Article.class).include(Article.COL_CATEGORY).include(Article.COL_MEDIA)
                    .getInBackground(id, new GetCallback<Article>() {
                        @Override
                        public void done(Article object, ParseException e) {
                            // On a failed query nothing is displayed and article stays null, so
                            // the favorite button does nothing.
                            if (e == null) {
                                // Cached so that a later getArticle with this id finds it without
                                // a query.
                                LocalStorage.getInstance().storeArticle(object);
                                article = object;
                                displayArticle();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    void displayArticle() {
        // Each display adds one view: the counter is raised locally and saved in the background,
        // so opening the article twice adds two.
        article.incrementViews();
        article.saveInBackground();
        displayFavoriteIndicator();

        // Read once, so the preview, the body and the media all come from the same source, network
        // or saved files.
        boolean online = NetworkState.isConnected(this);
        TextView titleText = (TextView) findViewById(R.id.article_title);
        titleText.setText(article.getTitle());
        TextView dateText = (TextView) findViewById(R.id.article_date);
        dateText.setText(Formatter.format(article.getDate()));
        FontManager.getInstance().setupTypeface(FontManager.MONT_BOLD, titleText);

        Category cat = article.getCategory();
        // An article without a category leaves the category text as the layout set it.
        if (cat != null) {
            TextView categoryText = (TextView) findViewById(R.id.category_text);
            categoryText.setText(cat.getName());
            categoryText.setTextColor(cat.getColor());
        }

        ParseFile preview = article.getPreviewImage();
        if (preview != null) {
            // Offline, the preview is read from the file LocalStorage keeps under
            // ARTICLE_PREVIEW_IMAGE for this article.
            loadImage(online ? preview.getUrl() : LocalStorage.getInstance()
                    .getArticlePath(article, LocalStorage.ARTICLE_PREVIEW_IMAGE).getAbsolutePath(),
                    (ImageView) findViewById(R.id.preview_image));
        }

        // The body arrives as an ArticleBodyRetrievedEvent, from the network or the saved file.
        ParseFile richBody = article.getRichBody();
        // Without a rich body, the plain body is turned into HTML and shown at once, with no event
        // involved.
        if (richBody == null) {
            showBody(Formatter.toHtml(article.getBody()));
        } else if (online) {
            FeedController.getInstance().retrieveArticleBody(richBody.getUrl());
        } else {
            LocalStorage.getInstance().readArticleBody(this, article);
        }

        displayMedia(online);
    }

    /**
     * Images are numbered as LocalStorage saved them: only media with an image count.
     */
    void displayMedia(boolean online) {
        if (article.getMedia() == null) {
            return;
        }
        // ord counts only media that have an image, starting at 1. With media [image, video only,
        // image], the two images take the numbers 1 and 2.
        int ord = 1;
        for (final File media : article.getMedia()) {
            if (media.hasImage()) {
                java.io.File saved = LocalStorage.getInstance().getImagePath(article, ord++);
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                mediaGroup.addView(image, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Falls back to the network URL when LocalStorage has no saved path, even offline.
                if (online || saved == null) {
                    loadImage(media.getImage().getUrl(), image);
                } else {
                    loadImage(saved.getAbsolutePath(), image);
                }
            }
            // A medium with both an image and a video adds both views, image first. The video row
            // hands its URL to openInBrowser.
            if (media.hasVideo()) {
                TextView videoText = (TextView) View.inflate(this, R.layout.item_video, null);
                videoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInBrowser(media.getVideoUrl());
                    }
                });
                mediaGroup.addView(videoText);
            }
        }
    }

    void loadImage(String url, ImageView into) {
        // Takes either a URL or an absolute file path. The placeholder shows until the image
        // loads.
        Glide.with(this).load(url).placeholder(R.drawable.placeholder_article_preview).into(into);
    }

    void showBody(String html) {
        // The HTML is loaded from a string as UTF-8, with no base URL and no history URL.
        bodyView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    void displayFavoriteIndicator() {
        // Asks FavoritesController on each call, so the star matches the state right after a
        // toggle.
        topBarContainer.getRightButton().setImageResource(
                FavoritesController.getInstance().isFavorite(article.getObjectId())
                        ? R.drawable.favorite_indicator_selected : R.drawable.favorite_indicator_deselected);
    }

    @Override
    protected void onTopBarLeftButtonClicked() {
        finish();
    }

    @Override
    protected void onTopBarRightButtonClicked() {
        // Nothing to toggle until the article is there.
        if (article == null) {
            return;
        }
        // Toggles first, then asks for the state again: the new state decides whether to save.
        FavoritesController.getInstance().toggleFavorite(article);
        // a new favorite is saved so that it can be read offline
        if (FavoritesController.getInstance().isFavorite(article.getObjectId())) {
            // Writes the copy that the offline branch of displayArticle later reads: the body file
            // and the saved images.
            LocalStorage.getInstance().saveArticle(this, article);
        }
        displayFavoriteIndicator();
        // the feed redraws its favorite indicators
        EventBus.getDefault().post(new FeedEvent(FeedEvent.TYPE_FAVORITE_TOGGLE));
    }

    /**
     * Runs on the main thread whichever thread posted the event, which the WebView needs. The
     * parsed document is serialized back to HTML here.
     */
    public void onEventMainThread(ArticleBodyRetrievedEvent event) {
        showBody(event.getHtmlDoc().outerHtml());
    }
}
