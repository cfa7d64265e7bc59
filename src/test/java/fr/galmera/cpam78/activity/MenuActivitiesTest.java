/*
 * Drives ContactActivity and the shared drawer under Robolectric by clicking a view and reading
 * the intent the activity then starts. The click helper builds a fresh, fully set-up activity for
 * each tap, so each assertion sees only the intent from its own click. Drawer screens are checked
 * by component class name and by the source activity finishing. Web entries are compared with the
 * app's string resources, and sharing needs a resolver registered for plain-text sends.
 */
package fr.galmera.cpam78.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import fr.galmera.cpam78.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contact screen and the left drawer that every menu screen shares.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActivitiesTest {

    /**
     * Builds and sets up a new instance of the screen, clicks the view with the given id and
     * returns the first intent it started, or null if it started none.
     */
    static Intent click(Class<? extends Activity> screen, int id) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void contactDialsThePhoneAndOpensTheProSpace() {
        Intent dial = click(ContactActivity.class, R.id.phone_text);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:3608", dial.getDataString());

        Intent browser = click(ContactActivity.class, R.id.pro_space_contact);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://espacepro.ameli.fr/", browser.getDataString());
    }

    @Test
    public void drawerOptionsOpenTheirScreensOrAddresses() {
        // Pairs of drawer view id and the activity class it should start. Each pair gets its own
        // ContactActivity because the click finishes the one it ran on, as the isFinishing check
        // shows.
        Object[][] screens = { { R.id.edit_profile_button, ProfileActivity.class }, { R.id.articles_option, FeedActivity.class },
                { R.id.favorites_option, FavoritesActivity.class }, { R.id.support_option, SupportActivity.class } };
        for (Object[] option : screens) {
            Activity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
            activity.findViewById((Integer) option[0]).performClick();
            assertEquals(((Class<?>) option[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
        // The contact entry is tapped from another drawer screen, FavoritesActivity, and must
        // start ContactActivity.
        assertEquals(ContactActivity.class.getName(),
                click(FavoritesActivity.class, R.id.contact).getComponent().getClassName());

        // Each web entry is checked against the string resource it should open, so the test
        // follows the resource values rather than fixed addresses.
        int[][] addresses = { { R.id.conventional_docs, R.string.url_docs }, { R.id.site_option, R.string.url_site },
                { R.id.pro_space, R.string.url_pro_space }, { R.id.online_pay_option, R.string.url_payment } };
        for (int[] option : addresses) {
            Intent browser = click(ContactActivity.class, option[0]);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(RuntimeEnvironment.getApplication().getString(option[1]), browser.getDataString());
        }
    }

    @Test
    public void shareHandsTheAppAddressToASharingApp() {
        // A resolver is registered for a plain-text ACTION_SEND before the click, so that the
        // package manager reports an app able to share.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "org.example.share";
        sharer.activityInfo.name = "Share";
        Activity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);

        activity.findViewById(R.id.share_the_app).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the app_url string resource, carried in EXTRA_TEXT.
        assertEquals(activity.getString(R.string.app_url), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
