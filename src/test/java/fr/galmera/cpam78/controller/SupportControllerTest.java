/*
 * Tests SupportController's quantity steps: getNextValue and getPreviousValue walk a product's
 * comma-separated increments, bounded by its maximum quantity and by zero.
 */
package fr.galmera.cpam78.controller;

import static org.junit.Assert.assertEquals;

import com.parse.ParseObject;

import fr.galmera.cpam78.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportControllerTest {

    /**
     * Builds an unsaved Product with the given increments text, left unset when null, and a
     * maximum quantity.
     */
    static Product product(String increments, int maxQuantity) {
        Product p = ParseObject.create(Product.class);
        if (increments != null) {
            p.put(Product.COL_INCREMENTS, increments);
        }
        p.put(Product.COL_MAX_QUANTITY, maxQuantity);
        return p;
    }

    @Test
    public void nextValueTakesTheNextIncrementThenAddsTheLastUpToTheMaximum() {
        SupportController c = SupportController.getInstance();
        Product p = product("5,10,20", 30);
        // From 7, the next increment above is 10.
        assertEquals(10, c.getNextValue(p, 7));
        // past the last increment it is added, then capped at the maximum
        assertEquals(30, c.getNextValue(p, 20));
        // Without increments the step is one, and the maximum still caps: 10 stays 10.
        assertEquals(4, c.getNextValue(product(null, 10), 3));
        assertEquals(10, c.getNextValue(product(null, 10), 10));
    }

    @Test
    public void incrementsAreReadWithSpacesAndABadOneLeavesStepsOfOne() {
        SupportController c = SupportController.getInstance();
        // "5, 10" is read as 5 and 10, so 5 goes to 10.
        assertEquals(10, c.getNextValue(product("5, 10", 30), 5));
        // One unreadable entry makes the whole list fall back to steps of one, so 0 goes to 1.
        assertEquals(1, c.getNextValue(product("5,x", 30), 0));
    }

    @Test
    public void previousValueTakesTheIncrementBelowAndNeverGoesUnderZero() {
        SupportController c = SupportController.getInstance();
        Product p = product("5,10,20", 40);
        // 12 goes down to 10, the highest increment below it.
        assertEquals(10, c.getPreviousValue(p, 12));
        // From 5 or 3 there is no increment below, so the result is 0.
        assertEquals(0, c.getPreviousValue(p, 5));
        assertEquals(0, c.getPreviousValue(p, 3));
        // An empty increments text means steps of one.
        assertEquals(2, c.getPreviousValue(product("", 10), 3));
    }
}
