/*
 * Checks the favorites store of DbHelper: adding an existing key returns false, the list comes
 * newest first by the given time, and a removal returns true only once.
 */
package fr.galmera.cpam78.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void favoritesAreKeptOnceNewestFirstAndRemovedOnce() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        assertTrue(db.addFavorite("old", 1000L));
        assertTrue(db.addFavorite("new", 3000L));
        // A second add of old is refused; with time 2000 it would still sort after new at 3000.
        assertFalse(db.addFavorite("old", 2000L));
        assertEquals(Arrays.asList("new", "old"), db.getFavorites());

        assertTrue(db.removeFavorite("old"));
        assertFalse(db.removeFavorite("old"));
        assertEquals(Arrays.asList("new"), db.getFavorites());
    }
}
