/*
 * Robolectric creates this Application for each test, so CpamApplication.onCreate runs for real.
 * afterTest then uses reflection to clear the static state of Parse, Glide, EventBus,
 * WelcomeActivity and seven app singletons, so the next test builds fresh instances.
 */
package fr.galmera.cpam78;

import com.bumptech.glide.Glide;
import com.parse.Parse;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.activity.WelcomeActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * Robolectric runs the real CpamApplication for each test through this class, and resets the
 * libraries' and the app's static state after it, as a new process would start clean.
 */
public class TestCpamApplication extends CpamApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            // Any reflective step that fails is rethrown as a RuntimeException, which fails the
            // test run at teardown.
            setStatic(Parse.class, "eventuallyQueue", null);
            callStatic(Parse.class, "destroy");
            callStatic(Glide.class, "tearDown");
            setStatic(EventBus.class, "defaultInstance", null);
            setStatic(WelcomeActivity.class, "splashDisplayed", false);
            // Each name gets the app package as prefix. Each class must declare a static field
            // named instance, or Class.forName or getDeclaredField throws.
            for (String singleton : new String[] { "controller.LocalStorage", "controller.PrefsController",
                    "controller.ProfileController", "controller.FeedController", "controller.FavoritesController",
                    "controller.SupportController", "graphics.ImageLoader" }) {
                setStatic(Class.forName("fr.galmera.cpam78." + singleton), "instance", null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void callStatic(Class<?> c, String name) throws Exception {
        Method m = c.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(null);
    }

    /**
     * setAccessible lets private fields be written. The null receiver works because the field is
     * static.
     */
    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
