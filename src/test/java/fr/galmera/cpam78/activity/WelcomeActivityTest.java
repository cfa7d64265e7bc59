/*
 * Tests WelcomeActivity: the splash view shown at launch, the four-slide pager, and where the
 * start button leads. The splash is ended by advancing the main looper by 1500 ms, so delayed work
 * posted at launch runs without real waiting. The profile tests also use two helpers from here:
 * startAfterSplash to reach the slides and nextActivity to read the class name of the next started
 * activity.
 */
package fr.galmera.cpam78.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.galmera.cpam78.AppTestSupport;
import fr.galmera.cpam78.CpamApplication;
import fr.galmera.cpam78.R;
import fr.galmera.cpam78.controller.PrefsController;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Builds the activity and advances the main looper by 1500 ms, which in these tests is enough
     * for the splash to be gone.
     */
    static WelcomeActivity startAfterSplash() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return activity;
    }

    /**
     * Class name of the first activity started by this one; throws a NullPointerException if none
     * was started.
     */
    static String nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsTheSplashThenFourSlides() {
        // The runner must create the app's CpamApplication, not a plain Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CpamApplication);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View splash = activity.findViewById(R.id.splash_view);
        assertEquals(View.VISIBLE, splash.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, splash.getVisibility());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.welcome_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // the first slide's picture, a resource that Glide loads through a file descriptor
        ImageView image = (ImageView) pager.findViewById(R.id.welcome_image);
        // The image loads asynchronously, so the test only waits for a drawable to appear.
        AppTestSupport.idleUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void leavingDuringTheSplashOpensNothing() {
        // The activity is destroyed before the 1500 ms splash delay runs out; advancing the looper
        // afterwards must not start any activity.
        PrefsController.getInstance().putBoolean(PrefsController.KEY_TUT, true);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void nextWalksTheSlidesAndStartOpensTheFirstRunProfile() {
        WelcomeActivity activity = startAfterSplash();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.welcome_pager);
        TextView button = (TextView) activity.findViewById(R.id.start_button);
        // Slides 1 to 3 are each reached by a Suivant tap; on the last slide, index 3, the label
        // becomes Commencer.
        for (int slide = 1; slide < 4; slide++) {
            assertEquals("Suivant", button.getText().toString());
            button.performClick();
            assertEquals(slide, pager.getCurrentItem());
        }
        assertEquals("Commencer", button.getText().toString());

        // Without a stored profile, Commencer opens the first-run profile screen and finishes the
        // welcome screen.
        button.performClick();
        assertEquals(FirstTimeProfileActivity.class.getName(), nextActivity(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startOpensTheFeedForAValidStoredProfile() {
        AppTestSupport.saveProfile("Marie", "Curie", "MED");
        WelcomeActivity activity = startAfterSplash();
        ((ViewPager) activity.findViewById(R.id.welcome_pager)).setCurrentItem(3);

        activity.findViewById(R.id.start_button).performClick();
        // A valid stored profile skips the first-run profile screen.
        assertEquals(FeedActivity.class.getName(), nextActivity(activity));
    }
}
