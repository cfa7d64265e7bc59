/*
 * Keeps an in-memory cache of articles, categories, professions and the current profile, together
 * with a shared-preferences string store, behind one lazily created instance. init must be called
 * with a Context before getString, putString or getDatabase give useful results. storeArticles
 * also tracks the oldest and newest article dates it has seen, using each article's date or else
 * its creation time. saveArticle pins the article and writes its HTML body to external storage on
 * a background thread, then downloads its images once that thread finishes. readArticleBody reads
 * the saved body back and delivers it through EventBus.
 */
package fr.galmera.cpam78.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.parse.ParseFile;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.event.ArticleBodyRetrievedEvent;
import fr.galmera.cpam78.graphics.ImageLoader;
import fr.galmera.cpam78.model.Article;
import fr.galmera.cpam78.model.Category;
import fr.galmera.cpam78.model.Profession;
import fr.galmera.cpam78.model.Profile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Locales pool for offline access
 * - profile
 * - articles
 * - ...
 *
 */
public class LocalStorage {

    /**
     * Created on first getInstance call; the private constructor keeps callers from making others.
     */
    private static LocalStorage instance = null;

    // key for shared preferences
    public static final String PREFS_NAME = "cpam_prefs";

    // app locale media folder (on external storage)
    public static final String APP_FOLDER = "/CPAM/";
    /**
     * Names of files inside each article's folder, which is APP_FOLDER plus the article objectId
     * under external storage.
     */
    public static final String ARTICLE_BODY_FILE = "body.html";
    public static final String ARTICLE_PREVIEW_IMAGE = "preview.jpg";
    /**
     * ord starts at 1 in saveArticleImages, so ord 2 gives "image_2.jpg".
     */
    public static final String ARTICLE_IMAGE_TEMPLATE = "image_%d.jpg";

    /**
     * Null until init runs; getString and putString depend on it.
     */
    private SharedPreferences prefs;

    /**
     * Both stay null until storeArticles sees an article, and go back to null after clearArticles.
     */
    private Date oldestArticleDate, newestArticleDate;
    private Map<String, Profession> professions = new HashMap<>();
    /**
     * Keyed by profession code; setProfessions rebuilds it together with professions, which is
     * keyed by objectId.
     */
    private Map<String, Profession> professionsByCode = new HashMap<>();

    private List<Category> categories = new ArrayList<Category>();
    /**
     * Keyed by objectId, so a later article with the same id replaces the earlier one.
     */
    private Map<String, Article> articles = new HashMap<>();

    /**
     * Starts as an empty-string profile rather than null.
     */
    private Profile profile = new Profile("", "", "");

    private DbHelper dbHelper;

    private LocalStorage() {
    }

    public static synchronized LocalStorage getInstance() {
        if (instance == null) {
            instance = new LocalStorage();
        }
        return instance;
    }

    public void init(Context c) {
        prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        dbHelper = new DbHelper(c);
    }

    public List<Category> getCategories() {
        return categories;
    }

    public Article getArticle(String id) {
        return articles.get(id);
    }

    /**
     * Returns the live values view, so later storeArticle or clearArticles calls show through it.
     */
    public Collection<Article> getArticles() {
        return articles.values();
    }

    /**
     * Ids with no cached article are skipped, and the result follows the order of ids; for ids
     * "a","b" with only "a" cached, the result is [article a].
     */
    public List<Article> getLocalArticles(String... ids) {
        List<Article> foundArt = new ArrayList<>(ids.length);
        Article art;
        for (String aid : ids) {
            art = articles.get(aid);
            if (art != null) {
                foundArt.add(art);
            }
        }
        return foundArt;
    }

    /**
     * Unlike storeArticles, the oldest and newest date bounds are not updated here.
     */
    public void storeArticle(Article newArticle) {
        articles.put(newArticle.getObjectId(), newArticle);
    }

    public void storeArticles(List<Article> newArticles) {

        for (Article art : newArticles) {
            articles.put(art.getObjectId(), art);

            // createdAt is used when the article has no explicit date.
            Date artDate = art.getDate() != null ? art.getDate() : art.getCreatedAt();
            // While oldest is still null, the current article's date seeds both bounds.
            if (oldestArticleDate == null) {
                oldestArticleDate = artDate;
                newestArticleDate = artDate;
            } else {
                // Only one bound can move per article; with bounds [March, May], February becomes
                // oldest, June becomes newest, and April changes neither.
                if (artDate != null && artDate.before(oldestArticleDate)) {
                    oldestArticleDate = artDate;
                } else if (artDate != null && artDate.after(newestArticleDate)) {
                    newestArticleDate = artDate;
                }
            }
        }
    }

    public String getString(String key) {
        // Returns null when the key has never been written.
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply writes to disk asynchronously, but the new value is visible to getString at once.
        prefs.edit().putString(key, value).apply();
    }

    public void clearArticles(Collection<Profession> professions) {
        // Resetting the bounds lets the next storeArticles call seed them afresh.
        articles.clear();
        oldestArticleDate = null;
        newestArticleDate = null;
    }

    public DbHelper getDatabase() {
        return dbHelper;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile p) {
        profile = p;
    }

    public Collection<Profession> getProfessions() {
        return professions.values();
    }

    public Profession getProfessionById(String pid) {
        return professions.get(pid);
    }

    public void setProfessions(List<Profession> pl) {
        // Clearing first drops professions missing from pl; when two share a code, the later one
        // wins in professionsByCode.
        professions.clear();
        professionsByCode.clear();
        for (Profession p: pl) {
            professions.put(p.getObjectId(), p);
            professionsByCode.put(p.getCode(), p);
        }
    }

    public Profession getProfessionByCode(String pCode) {
        return professionsByCode.get(pCode);
    }

    public Date getNewestArticleDate() {
        return newestArticleDate;
    }

    public Date getOldestArticleDate() {
        return oldestArticleDate;
    }

    public void saveArticle(Context c, Article article) {
        // The pin runs in the background, independently of the file task started next.
        article.pinInBackground();
        new FileWriteTask(c, article).execute();
    }

    /**
     * Reads the body that saveArticle wrote; it arrives as an ArticleBodyRetrievedEvent.
     */
    public void readArticleBody(Context c, Article article) {
        new FileReadTask(c, article).execute();
    }

    /**
     * The article folder is created if missing, so the returned File can be written to directly.
     */
    public File getArticlePath(Article article, String fileName) {

        File articleFolder = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath() + APP_FOLDER +
                        article.getObjectId());
        if (!articleFolder.exists()) {
            articleFolder.mkdirs();
        }
        return new File(articleFolder, fileName);
    }

    /**
     * Creates no folder; returns null unless the image file already exists, e.g. ord 1 looks for
     * image_1.jpg.
     */
    public File getImagePath(Article article, int ord) {
        File imagePath = null;
        File articleFolder = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath() + APP_FOLDER +
                        article.getObjectId());
        File imf = new File(articleFolder, String.format(ARTICLE_IMAGE_TEMPLATE, ord));
        if (imf.exists()) {
            imagePath = imf;
        }
        return imagePath;
    }

    /**
     * Null content writes nothing and leaves any existing file; IO errors are logged rather than
     * thrown.
     */
    void saveFile(Context c, File resFile, String content) {
        if (content != null) {
            OutputStreamWriter outputStreamWriter = null;
            try {
                // FileOutputStream truncates an existing file, and the writer uses the platform
                // default charset.
                outputStreamWriter = new OutputStreamWriter(new FileOutputStream(resFile));
                outputStreamWriter.write(content);
            } catch (IOException e) {
                Log.e("article fav", "article text save to file failed: " + e.toString());
            } finally {
                if (outputStreamWriter != null) {
                    try {
                        outputStreamWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads body.html line by line and posts it as an ArticleBodyRetrievedEvent. Line breaks are
     * not kept in the builder.
     */
    class FileReadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private Article article;

        public FileReadTask(Context c, Article art) {
            context = c;
            article = art;
        }

        @Override
        protected Void doInBackground(Void... params) {

            InputStream inputStream = null;
            try {
                // A missing body file raises FileNotFoundException, caught below, so no event is
                // posted.
                inputStream = new FileInputStream(getArticlePath(article, ARTICLE_BODY_FILE));

                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    while ((receiveString = bufferedReader.readLine()) != null) {
                        stringBuilder.append(receiveString);
                    }
                    // Posted from the background thread; subscribers get it on that thread unless
                    // their thread mode says otherwise.
                    EventBus.getDefault().post(new ArticleBodyRetrievedEvent(Jsoup.parse(stringBuilder.toString())));

                }
            } catch (IOException e) {
                Log.e("article fav", "article text save to file failed: " + e.toString());
            } finally {
                if (inputStream != null ) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Fetches and stores the body text on the background thread, then starts image downloads from
     * onPostExecute, which runs on the UI thread where Glide's into must be called.
     */
    class FileWriteTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private Article article;

        public FileWriteTask(Context c, Article art) {
            context = c;
            article = art;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // save article text
            saveArticleText();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // save article images
            saveArticleImages();
        }

        /**
         * The rich body is downloaded from its file URL with Jsoup; a network or parse error
         * leaves no body file.
         */
        void saveArticleText() {

            // save article body text
            ParseFile bodyPf = article.getRichBody(); // text portion
            if (bodyPf != null && bodyPf.getUrl() != null) {
                try {
                    Document htmlDoc = Jsoup.connect(bodyPf.getUrl()).get();

                    if (htmlDoc != null) {
                        // outerHtml includes the body tag itself, not only its children.
                        String artBodyHtml = htmlDoc.body().outerHtml();
                        saveFile(context, getArticlePath(article, ARTICLE_BODY_FILE), artBodyHtml);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * ord advances only for media with an image URL, so media [image, none, image] give
         * image_1.jpg and image_2.jpg.
         */
        void saveArticleImages() {

            // save article preview image
            ParseFile pf = article.getPreviewImage();
            saveImage(pf, ARTICLE_PREVIEW_IMAGE);

            // save article images (if any)
            List<fr.galmera.cpam78.model.File> avm = article.getMedia();
            if (avm != null && !avm.isEmpty()) {
                int ord = 1;
                ParseFile mpf;
                for (fr.galmera.cpam78.model.File avi: avm) {
                    mpf = avi.getImage();
                    if (mpf != null && mpf.getUrl() != null) {
                        saveImage(mpf, String.format(ARTICLE_IMAGE_TEMPLATE, ord++));
                    }
                }
            }
        }

        void saveImage(ParseFile pf, final String imageFileName) {
            // A null file or URL is skipped; the download is asynchronous and the file is written
            // later in onResourceReady.
            if (pf != null && pf.getUrl() != null) {
                Log.w("local", "save image " + pf.getName());
                ImageLoader.getInstance().load(pf.getUrl())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>(SimpleTarget.SIZE_ORIGINAL, SimpleTarget.SIZE_ORIGINAL) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                FileOutputStream out = null;
                                try {
                                    out = new FileOutputStream(getArticlePath(article, imageFileName));
                                    // Every image is re-encoded as JPEG at quality 80, whatever
                                    // its source format.
                                    resource.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }
}
