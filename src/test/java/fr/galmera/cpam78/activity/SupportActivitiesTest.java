/*
 * Covers the support-material flow: a catalogue filtered by the stored profile's professions,
 * quantity buttons that step through each product's increments, a basket badge, and an order
 * screen that needs a complete delivery address before sending. Helpers open the catalogue with a
 * saved profile, tap a product row found by title, and read the badge and the latest dialog's
 * message. The order test passes the catalogue's started intent to OrderActivity, edits the
 * delivery dialog, deletes a line and sends the order. It then queries the saved Order object
 * through ParseQuery to check what was sent.
 */
package fr.galmera.cpam78.activity;

import static fr.galmera.cpam78.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.AppTestSupport;
import fr.galmera.cpam78.R;
import fr.galmera.cpam78.controller.SupportController;
import fr.galmera.cpam78.model.Product;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The support catalogue, the basket and the order, against the sample products of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportActivitiesTest {

    /**
     * Saves a profile with the MED profession, builds SupportActivity and waits until the product
     * list has an adapter, so callers can read its items at once.
     */
    static SupportActivity openCatalogue() {
        AppTestSupport.saveProfile("Marie", "Curie", "MED");
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.products_list);
        idleUntil(() -> list.getAdapter() != null);
        return activity;
    }

    /**
     * Taps + or - on the product's row and returns the quantity the row then shows.
     */
    static String tap(SupportActivity activity, String title, int buttonId) {
        // Looks the product up by title among the adapter's items; the row is built with getView
        // and a null convertView, and the click goes through that row.
        ListView list = (ListView) activity.findViewById(R.id.products_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Product) list.getAdapter().getItem(i)).getTitle())) {
                View row = list.getAdapter().getView(i, null, list);
                row.findViewById(buttonId).performClick();
                // The condition is already true, so this call does not wait for any state before
                // the quantity is read.
                idleUntil(() -> true);
                // The quantity is read from the same row view that was clicked.
                return ((TextView) row.findViewById(R.id.quantity_text)).getText().toString();
            }
        }
        // An unknown title fails the test instead of returning an empty quantity.
        throw new AssertionError("no product " + title);
    }

    /**
     * The badge view is found by id Integer.MAX_VALUE. A hidden badge is reported as an empty
     * string, and a missing one throws a NullPointerException.
     */
    static String badge(Activity activity) {
        TextView badge = (TextView) activity.findViewById(Integer.MAX_VALUE);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /**
     * Reads the message text of the most recently shown dialog; it throws if no dialog has been
     * shown or the latest one has no such view.
     */
    static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void catalogueListsTheAvailableProductsOfTheProfileProfessions() {
        ListView list = (ListView) openCatalogue().findViewById(R.id.products_list);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Product) list.getAdapter().getItem(i)).getTitle());
        }
        // Only these three titles come back for the MED profile; comparing sets ignores the list
        // order.
        assertEquals(Set.of("Affiche dépistage", "Brochure vaccination", "Guide de la convention"), titles);
    }

    @Test
    public void plusAndMinusFollowTheIncrementsUpToTheMaximumAndTheBadgeCountsProducts() {
        SupportActivity activity = openCatalogue();
        // increments 5,10,20 and at most 40: the first tap puts 5 in the basket
        assertEquals("5", tap(activity, "Brochure vaccination", R.id.increase_button));
        // The badge counts distinct products, not copies: 5 brochures give 1.
        assertEquals("1", badge(activity));
        assertEquals("10", tap(activity, "Brochure vaccination", R.id.increase_button));
        assertEquals("20", tap(activity, "Brochure vaccination", R.id.increase_button));
        assertEquals("40", tap(activity, "Brochure vaccination", R.id.increase_button));
        // At 40 a further tap leaves the quantity unchanged and shows the maximum-quantity dialog.
        assertEquals("40", tap(activity, "Brochure vaccination", R.id.increase_button));
        assertEquals("Vous ne pouvez pas commander plus de 40 exemplaires de ce support.", latestDialogMessage());
        // Minus from 40 takes the highest increment below it, 20.
        assertEquals("20", tap(activity, "Brochure vaccination", R.id.decrease_button));

        // This product allows one copy, so the first tap reaches its maximum and the second shows
        // the message in its singular wording.
        assertEquals("1", tap(activity, "Guide de la convention", R.id.increase_button));
        assertEquals("1", tap(activity, "Guide de la convention", R.id.increase_button));
        assertEquals("Vous ne pouvez pas commander plus de 1 exemplaire de ce support.", latestDialogMessage());
        // Two distinct products are now in the basket.
        assertEquals("2", badge(activity));

        // Going back to zero removes the product from the badge count.
        assertEquals("0", tap(activity, "Guide de la convention", R.id.decrease_button));
        assertEquals("1", badge(activity));
    }

    @Test
    public void basketIsOrderedOnceTheDeliveryIsComplete() throws Exception {
        SupportActivity catalogue = openCatalogue();
        tap(catalogue, "Affiche dépistage", R.id.increase_button);
        tap(catalogue, "Brochure vaccination", R.id.increase_button);
        // The badge click starts the basket screen; the intent the catalogue started is used to
        // build OrderActivity, keeping whatever extras it carries.
        catalogue.findViewById(Integer.MAX_VALUE).performClick();
        Intent intent = shadowOf(catalogue).getNextStartedActivity();
        // The controller is kept so the activity can be destroyed at the end.
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, intent).setup();
        OrderActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.products_list);
        assertEquals(2, list.getAdapter().getCount());

        // the profile has no address: the order is refused and the form shown
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
        activity.findViewById(R.id.order_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.order_form).getVisibility());
        activity.findViewById(R.id.edit_button).performClick();
        Dialog delivery = ShadowDialog.getLatestDialog();
        ((EditText) delivery.findViewById(R.id.street_address_edit)).setText("1 rue de Paris");
        ((EditText) delivery.findViewById(R.id.postal_code_edit)).setText("78000");
        // Validating while the city is still empty keeps the delivery dialog open; once the city
        // is set, the dialog closes.
        delivery.findViewById(R.id.validate_button).performClick();
        assertTrue(delivery.isShowing());
        ((EditText) delivery.findViewById(R.id.city_edit)).setText("Versailles");
        delivery.findViewById(R.id.validate_button).performClick();
        assertFalse(delivery.isShowing());
        // The address is applied asynchronously; the empty text turning INVISIBLE marks that the
        // form has been filled.
        idleUntil(() -> activity.findViewById(R.id.empty_text).getVisibility() == View.INVISIBLE);
        View form = activity.findViewById(R.id.order_form);
        assertEquals("Marie Curie", ((TextView) form.findViewById(R.id.name_text)).getText().toString());
        // The address text is the street, a space and a line break, then postal code and city.
        assertEquals("1 rue de Paris \n78000 Versailles",
                ((TextView) form.findViewById(R.id.address_text)).getText().toString());

        // the poster is deleted once confirmed
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // dialog_button_1 confirms the deletion; both the list adapter and the SupportController
        // basket drop to one product.
        confirm.findViewById(R.id.dialog_button_1).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, SupportController.getInstance().getBasket().size());
        // The remaining product's title is kept to compare with what the order sends.
        String kept = SupportController.getInstance().getBasket().keySet().iterator().next().getTitle();

        activity.findViewById(R.id.order_button).performClick();
        // Sending is asynchronous; the success message in the latest dialog marks its end.
        idleUntil(() -> "Votre commande a bien été envoyée.".equals(latestDialogMessage()));
        // The saved order is found by its address in the order street, city, postal code, newest
        // first, so an earlier order with the same address does not hide this one.
        List<ParseObject> orders = ParseQuery.getQuery("Order").whereEqualTo("address", "1 rue de Paris Versailles 78000")
                .orderByDescending("createdAt").find();
        assertEquals("Marie Curie", orders.get(0).getString("fullName"));
        List<?> products = orders.get(0).getList("products");
        assertEquals(1, products.size());
        // Each product is stored as a map whose Name entry is the product title.
        assertEquals(kept, ((java.util.Map<?, ?>) products.get(0)).get("Name"));

        // Closing the success dialog opens the feed with FLAG_ACTIVITY_CLEAR_TASK and starts
        // nothing else.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // once closed, the basket screen no longer gets events
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
