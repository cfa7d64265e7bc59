/*
 * Binds Article items into list rows: a preview image, a favorite marker, a title, a formatted
 * date and a category label. Preview images load through Glide, either from the file's remote URL
 * or, when local storage is enabled, from the article's stored preview file. They are decoded at
 * the placeholder drawable's size. Favorite state comes from FavoritesController by object id, and
 * a category color, when present, tints the label and paints both frame views.
 */
package fr.galmera.cpam78.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.parse.ParseFile;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.controller.FavoritesController;
import fr.galmera.cpam78.controller.LocalStorage;
import fr.galmera.cpam78.formatting.Formatter;
import fr.galmera.cpam78.graphics.DrawableEditor;
import fr.galmera.cpam78.model.Article;
import fr.galmera.cpam78.model.Category;

import java.util.List;

public class ArticlesAdapter extends ArrayAdapter<Article> {

    protected RequestManager imgLoader;
    /**
     * Intrinsic size of the placeholder drawable, read once and used as the decode size for every
     * preview, so loaded images match the placeholder's dimensions.
     */
    protected int iw, ih;
    protected boolean useLocalStorage;

    public ArticlesAdapter(Context context, List<Article> objects, boolean useLocalStorage) {
        // Resource id 0 is passed because getView inflates item_article itself and never uses the
        // parent's default view.
        super(context, 0, objects);

        imgLoader = Glide.with(context);
        Drawable d = context.getResources().getDrawable(R.drawable.placeholder_article_preview);
        iw = d.getIntrinsicWidth();
        ih = d.getIntrinsicHeight();
        Log.d("article image ", "> "+iw+", "+ih);
        this.useLocalStorage = useLocalStorage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        if (result == null) {
            result = View.inflate(getContext(), R.layout.item_article, null);
        }

        Article article = getItem(position);
        ImageView previewImage = (ImageView) result.findViewById(R.id.preview_image);
        ParseFile prevImg = article.getPreviewImage();
        // Reset first because a recycled row may still show, or still be loading, the previous
        // article's image. Articles without a preview file keep the placeholder.
        Glide.clear(previewImage);
        previewImage.setImageResource(R.drawable.placeholder_article_preview);

        if (prevImg != null) {
            String url = prevImg.getUrl();
            // With local storage on, the remote file is only used to tell that a preview exists;
            // the image itself is read from the path LocalStorage gives for this article.
            if (useLocalStorage) {
                url = LocalStorage.getInstance().getArticlePath(article, LocalStorage.ARTICLE_PREVIEW_IMAGE).getAbsolutePath();
            }

            imgLoader.load(url)
                    .override(iw, ih)
                    .placeholder(R.drawable.placeholder_article_preview)
                    .into(previewImage);
        }

        ImageView favoriteImage = (ImageView) result.findViewById(R.id.favorite_image);
        // Reset to deselected before the check, because a recycled row may still show the selected
        // marker of another article.
        favoriteImage.setImageResource(R.drawable.favorite_indicator_deselected);
        if (FavoritesController.getInstance().isFavorite(article.getObjectId())) {
            favoriteImage.setImageResource(R.drawable.favorite_indicator_selected);
        }
        TextView titleText = (TextView) result.findViewById(R.id.article_title);
        titleText.setText(article.getTitle());

        TextView dateText = (TextView) result.findViewById(R.id.article_date);
        dateText.setText(Formatter.format(article.getDate()));

        TextView categoryText = (TextView) result.findViewById(R.id.category_text);
        Category cat = article.getCategory();
        if (cat != null) {
            categoryText.setText(cat.getName());
            Drawable d = categoryText.getBackground();
            // Color is a nullable Integer, so articles whose category has no color keep the
            // layout's colors.
            Integer c = cat.getColor();

            if (c != null) {
                // When changeColor returns false, the label's background is replaced by a plain
                // color drawable instead of being recolored.
                if (!DrawableEditor.changeColor(d, c)) {
                    categoryText.setBackgroundColor(c);
                }
                result.findViewById(R.id.article_frame).setBackgroundColor(c);
                result.findViewById(R.id.frame_header).setBackgroundColor(c);
            }
        }

        return result;
    }
}
