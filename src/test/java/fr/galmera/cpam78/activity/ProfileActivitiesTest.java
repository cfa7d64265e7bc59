/*
 * Exercises the profile screens end to end under Robolectric: filling the first-run form, choosing
 * professions in ProfessionDialog, validation messages, and what is stored through
 * ProfileController and PrefsController. Text fields are set directly and buttons clicked, and
 * asynchronous work such as retrieving professions is awaited with AppTestSupport.idleUntil on a
 * visible result. Each test checks the next screen by class name through
 * WelcomeActivityTest.nextActivity, and the drawer test reads the saved data back from a newly
 * built ContactActivity.
 */
package fr.galmera.cpam78.activity;

import static fr.galmera.cpam78.AppTestSupport.idleUntil;
import static fr.galmera.cpam78.activity.WelcomeActivityTest.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.AppTestSupport;
import fr.galmera.cpam78.R;
import fr.galmera.cpam78.controller.LocalStorage;
import fr.galmera.cpam78.controller.PrefsController;
import fr.galmera.cpam78.controller.ProfileController;
import fr.galmera.cpam78.dialog.ProfessionDialog;
import fr.galmera.cpam78.model.Profession;
import fr.galmera.cpam78.model.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivitiesTest {

    /**
     * Writes text into the EditText with that id. A wrong id or a view that is not an EditText
     * fails with an exception rather than an assertion.
     */
    static void type(ProfileBaseActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the current text of any TextView with that id, which also covers buttons and EditText
     * fields, since both extend TextView.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunProfileIsFilledValidatedAndStored() {
        FirstTimeProfileActivity activity = Robolectric.buildActivity(FirstTimeProfileActivity.class).setup().get();
        // With the form still empty the validate button reads Passer; after the profession is
        // chosen below it reads Valider.
        assertEquals("Passer", text(activity, R.id.validate_button));
        type(activity, R.id.first_name_edit, "Marie");
        type(activity, R.id.last_name_edit, "Curie");
        type(activity, R.id.email_edit, "marie@");

        // An address without a domain stops validation: a dialog shows the message and no activity
        // is started.
        activity.findViewById(R.id.validate_button).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals("L'adresse e-mail n'est pas valide.", message.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, R.id.email_edit, "marie@example.org");
        // nothing has retrieved the professions yet: the dialog asks for them
        activity.findViewById(R.id.profession_button).performClick();
        ProfessionDialog dialog = (ProfessionDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.professions_list);
        // The dialog fetches the professions in the background, so the test waits until the
        // adapter holds the three expected items.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Only the row whose profession code is MED gets its button clicked; getView with a null
        // convertView builds the row on which the click is performed.
        for (int i = 0; i < 3; i++) {
            if ("MED".equals(((Profession) list.getAdapter().getItem(i)).getCode())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.button).performClick();
            }
        }
        dialog.findViewById(R.id.ok_button).performClick();
        // The profession button label is updated asynchronously after OK, so the test waits until
        // it shows the chosen profession's name.
        idleUntil(() -> text(activity, R.id.profession_button).equals("Médecin"));
        assertEquals("Valider", text(activity, R.id.validate_button));

        // With a valid email and a profession, validation opens FeedActivity, stores the profile
        // and sets the KEY_TUT preference.
        activity.findViewById(R.id.validate_button).performClick();
        assertEquals(FeedActivity.class.getName(), nextActivity(activity));
        Profile stored = ProfileController.getInstance().loadProfile();
        assertEquals("Marie", stored.getFirstName());
        assertEquals("marie@example.org", stored.getEmail());
        assertEquals("MED", stored.getProfessions().get(0).getCode());
        assertTrue(PrefsController.getInstance().contains(PrefsController.KEY_TUT));
    }

    @Test
    public void okWhileTheProfessionsLoadClosesTheDialog() {
        FirstTimeProfileActivity activity = Robolectric.buildActivity(FirstTimeProfileActivity.class).setup().get();
        activity.findViewById(R.id.profession_button).performClick();
        ProfessionDialog dialog = (ProfessionDialog) ShadowDialog.getLatestDialog();
        // Tapping OK before the professions arrive must still dismiss the dialog.
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        // the professions that arrive later no longer reach it
        idleUntil(() -> !LocalStorage.getInstance().getProfessions().isEmpty());
        assertFalse(EventBus.getDefault().isRegistered(dialog));
    }

    @Test
    public void passLeavesAnIncompleteProfileAndTheNextStartOpensTheFeed() {
        FirstTimeProfileActivity activity = Robolectric.buildActivity(FirstTimeProfileActivity.class).setup().get();
        type(activity, R.id.first_name_edit, "Marie");
        // An incomplete form is still accepted by the validate button: the click leads to the
        // feed, and the stored profile stays invalid.
        activity.findViewById(R.id.validate_button).performClick();
        assertEquals(FeedActivity.class.getName(), nextActivity(activity));
        assertFalse(ProfileController.getInstance().loadProfile().isValid());

        // A later start through the welcome screen also goes to the feed, even though the stored
        // profile is invalid.
        assertEquals(FeedActivity.class.getName(), nextActivity(WelcomeActivityTest.startAfterSplash()));
    }

    @Test
    public void profileFromTheDrawerIsValidatedStoredAndShownInTheDrawer() {
        // Stores a valid profile first so that ProfileActivity opens pre-filled.
        AppTestSupport.saveProfile("Marie", "Curie", "MED");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Marie", text(activity, R.id.first_name_edit));
        type(activity, R.id.first_name_edit, "Maria");
        type(activity, R.id.city_edit, "Versailles");

        // Validating saves the edited fields, including the new city, and opens the feed.
        activity.findViewById(R.id.validate_button).performClick();
        assertEquals(FeedActivity.class.getName(), nextActivity(activity));
        assertEquals("Versailles", ProfileController.getInstance().loadProfile().getCity());

        // A newly built drawer screen shows the saved full name and profession name, so the edit
        // made above is reflected there.
        ContactActivity next = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals("Maria Curie", text(next, R.id.username_text));
        assertEquals("Médecin", text(next, R.id.professions_text));
    }
}
