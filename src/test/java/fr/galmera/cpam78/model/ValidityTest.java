/*
 * Checks isValid on Profile and DeliveryInfo. A profile needs non-blank names and at least one
 * profession but no email, and a delivery needs names plus street, postal code and city. The test
 * also shows that a profile replica has its own professions list.
 */
package fr.galmera.cpam78.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.parse.ParseObject;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidityTest {

    @Test
    public void profileNeedsBothNamesAndAProfessionButNoEmail() {
        // A last name of a single space counts as missing.
        Profile p = new Profile("Marie", " ", null);
        p.getProfessions().add(ParseObject.create(Profession.class));
        assertFalse(p.isValid());
        p.setLastName("Curie");
        assertTrue(p.isValid());

        // Clearing the replica's professions leaves the original valid, so createReplica does not
        // share that list.
        Profile replica = p.createReplica();
        replica.getProfessions().clear();
        assertFalse(replica.isValid());
        assertTrue(p.isValid());
    }

    @Test
    public void deliveryNeedsNamesAndTheWholeAddress() {
        assertTrue(new DeliveryInfo("Marie", "Curie", "", "1 rue de Paris", "78000", "Versailles", new Date()).isValid());
        assertFalse(new DeliveryInfo("Marie", "Curie", "", "1 rue de Paris", "78000", null, new Date()).isValid());
        // An empty last name fails even when an email is given.
        assertFalse(new DeliveryInfo("Marie", "", "m@example.org", "1 rue de Paris", "78000", "Versailles", new Date()).isValid());
    }
}
