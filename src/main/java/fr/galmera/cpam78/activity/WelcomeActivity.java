/*
 * Shows a splash overlay, then either jumps straight to the feed if the tutorial preference key
 * exists, or hides the splash to reveal a pager of welcome slides with a circle indicator. The
 * start button moves forward one slide per tap. On the last slide it opens the feed when a valid
 * profile is stored, and the first-time profile screen otherwise. The splash delay happens only on
 * the first creation in the process, tracked by a static flag shared by all instances. Each exit
 * calls finish, so this screen does not stay behind the next one.
 */
package fr.galmera.cpam78.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.adapter.WelcomeSlidesAdapter;
import fr.galmera.cpam78.controller.PrefsController;
import fr.galmera.cpam78.controller.ProfileController;
import fr.galmera.cpam78.graphics.FontManager;
import fr.galmera.cpam78.model.Profile;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private TextView startButton;
    private CirclePageIndicator pagerIndicator;
    private View splashView;
    private final Handler splashHandler = new Handler();

    /**
     * Static, so it lasts for the life of the process across activity recreation; only the first
     * onCreate waits 1500 ms before the tutorial check.
     */
    private static boolean splashDisplayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        splashView = findViewById(R.id.splash_view);

        startButton = (TextView) findViewById(R.id.start_button);
        startButton.setOnClickListener(this);
        FontManager.getInstance().setupTypeface(FontManager.MONT_REGULAR, startButton);

        pager = (ViewPager) findViewById(R.id.welcome_pager);
        // screenWidth and screenHeight are not declared here and come from BaseActivity; the
        // adapter sizes every slide image from them.
        pager.setAdapter(new WelcomeSlidesAdapter(this, screenWidth, screenHeight));
        pager.addOnPageChangeListener(this);

        pagerIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
        // The indicator reads its page count and current page from the pager, so the adapter must
        // be set first.
        pagerIndicator.setViewPager(pager);

        if (splashDisplayed) {
            showTutorialIfNeeded();
        } else {
            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTutorialIfNeeded();
                }
            }, 1500);
        }
        // Set after the choice, so a later onCreate, for example after a rotation during the
        // splash, runs the check at once instead of waiting again.
        splashDisplayed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left during the splash opens nothing when the delay ends.
        splashHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only the presence of the KEY_TUT key is checked, not its value. If it is present
     * the slides are skipped; otherwise the splash is hidden to reveal the pager.
     */
    void showTutorialIfNeeded() {
        PrefsController prefs = PrefsController.getInstance();
        boolean tutoDisplayed = prefs.contains(PrefsController.KEY_TUT);
        if (tutoDisplayed) {
            openNextActivity(FeedActivity.class);
        } else {
            splashView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // With the four slides of WelcomeSlidesAdapter (indexes 0 to 3), taps on pages 0, 1 and 2
        // scroll one page forward with animation, and a tap on page 3 leaves the screen.
        int index = pager.getCurrentItem();
        if (index < pager.getAdapter().getCount() - 1) {
            pager.setCurrentItem(index + 1, true);
        } else {
            showNextActivity();
        }
    }

    void showNextActivity() {
        // Defaults to the first-time profile screen; only a non-null profile that reports itself
        // valid sends the user to the feed.
        Class<? extends Activity> clazz = FirstTimeProfileActivity.class;
        Profile p = ProfileController.getInstance().loadProfile();
        if (p != null && p.isValid()) {
            clazz = FeedActivity.class;
        }

        openNextActivity(clazz);
    }

    void openNextActivity(Class<? extends Activity> clazz) {
        Intent i = new Intent(this, clazz);
        startActivity(i);
        // Removes this screen from the back stack, so Back from the next screen does not return to
        // the slides.
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The label follows the selected page, so swiping to the last slide shows the start text
        // as well as tapping does.
        if (position < pager.getAdapter().getCount() - 1) {
            startButton.setText(R.string.next);
        } else {
            startButton.setText(R.string.start);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
