/*
 * Verifies that a saved profile survives a simulated restart. It is first loaded with its plain
 * fields but no professions, then rebuilt with its professions once ProfileController has
 * retrieved them. The restart clears LocalStorage's static instance through
 * TestCpamApplication.setStatic and initialises a new one on the same application.
 */
package fr.galmera.cpam78.controller;

import static fr.galmera.cpam78.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.galmera.cpam78.AppTestSupport;
import fr.galmera.cpam78.TestCpamApplication;
import fr.galmera.cpam78.model.Profession;
import fr.galmera.cpam78.model.Profile;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileControllerTest {

    @Test
    public void savedProfileIsRebuiltAfterARestartOnceProfessionsAreRetrieved() throws Exception {
        Profile saved = AppTestSupport.saveProfile("Marie", "Curie", "MED", "INF");
        saved.setCity("Versailles");
        ProfileController.getInstance().saveProfileData(saved);

        // a restart: a new LocalStorage over the same preferences, no professions retrieved yet
        TestCpamApplication.setStatic(LocalStorage.class, "instance", null);
        LocalStorage.getInstance().init(RuntimeEnvironment.getApplication());
        // Before professions are known, loadProfile returns a profile that is not the one
        // LocalStorage keeps, and its professions are empty.
        Profile early = ProfileController.getInstance().loadProfile();
        assertEquals("Versailles", early.getCity());
        assertTrue(early.getProfessions().isEmpty());
        assertNotSame(early, LocalStorage.getInstance().getProfile());

        // Retrieval runs asynchronously; the test waits until LocalStorage holds professions
        // before loading again.
        ProfileController.getInstance().retrieveProfessions();
        idleUntil(() -> !LocalStorage.getInstance().getProfessions().isEmpty());
        Profile loaded = ProfileController.getInstance().loadProfile();
        Set<String> codes = new HashSet<>();
        for (Profession p : loaded.getProfessions()) {
            codes.add(p.getCode());
        }
        assertEquals(Set.of("MED", "INF"), codes);
        // After retrieval, loadProfile returns the very profile LocalStorage keeps.
        assertSame(loaded, LocalStorage.getInstance().getProfile());
    }
}
