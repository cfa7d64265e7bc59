/*
 * Supplies four welcome slides to a ViewPager, each pairing a text resource with an image. The
 * images load through ImageLoader's Glide RequestManager, sized to the full screen width and four
 * fifths of the screen height. Each page's view is added to the container when created, removed
 * when destroyed, and also serves as the page's key object.
 */
package fr.galmera.cpam78.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.graphics.FontManager;
import fr.galmera.cpam78.graphics.ImageLoader;

public class WelcomeSlidesAdapter extends PagerAdapter {

    /**
     * Parallel arrays indexed by page position; getCount uses imageIds, so both must keep the same
     * length.
     */
    private static final int[] textIds = new int[] {R.string.welcome_text_1,
            R.string.welcome_text_2, R.string.welcome_text_3, R.string.welcome_text_4};

    private static final int[] imageIds = new int[] {
        R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3, R.drawable.tutorial_4
    };

    protected Context context;
    protected Typeface typeface;
    protected int imageWidth, imageHeight;

    public WelcomeSlidesAdapter(Context c, int screenWidth, int screenHeight) {
        context = c;
        typeface = FontManager.getInstance().getTypeface(FontManager.MONT_LIGHT);

        imageWidth = screenWidth;
        // Integer arithmetic with truncation: a 1920 px high screen gives 1920 * 4 / 5 = 1536 px.
        imageHeight = (screenHeight * 4) / 5;
        Log.w("welcome", imageWidth+" x "+imageHeight);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = View.inflate(context, R.layout.item_welcome_slide, null);

        // Bounds the index into both arrays; the pager asks only for positions from 0 to
        // getCount() minus 1.
        if (position >= 0 && position < textIds.length) {
            ImageView bkView = (ImageView) v.findViewById(R.id.welcome_image);
            ImageLoader.getInstance().getRequestManager()
                    .load(Integer.valueOf(imageIds[position]))
                    .override(imageWidth, imageHeight)
                    .into(bkView);

            TextView t = (TextView) v.findViewById(R.id.welcome_text);
            t.setText(textIds[position]);
            t.setTypeface(typeface);
            container.addView(v);
        }

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }
}
