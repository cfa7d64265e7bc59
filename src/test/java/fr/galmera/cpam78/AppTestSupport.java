package fr.galmera.cpam78;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fr.galmera.cpam78.controller.LocalStorage;
import fr.galmera.cpam78.controller.ProfileController;
import fr.galmera.cpam78.model.Profile;

import java.util.function.BooleanSupplier;

/**
 * Helpers for tests that run against the local backend of stubs/parse-server (README).
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Runs the main looper, where Parse and EventBus deliver their results, until the condition
     * holds; fails after 20 s.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Saves a valid profile with the given profession codes, through ProfileController, as the
     * profile screen does once the professions are retrieved.
     */
    public static Profile saveProfile(String firstName, String lastName, String... professionCodes) {
        ProfileController.getInstance().retrieveProfessions();
        idleUntil(() -> !LocalStorage.getInstance().getProfessions().isEmpty());
        Profile p = new Profile(firstName, lastName, "");
        for (String code : professionCodes) {
            p.getProfessions().add(LocalStorage.getInstance().getProfessionByCode(code));
        }
        ProfileController.getInstance().saveProfileData(p);
        return p;
    }
}
