/*
 * Edits the stored profile from the side menu. The form comes from ProfileBaseActivity; validating
 * copies the fields into the edited profile, saves it and returns to the feed, unless the email
 * fails the check.
 */
package fr.galmera.cpam78.activity;

import android.os.Bundle;
import android.view.View;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.controller.ProfileController;
import fr.galmera.cpam78.dialog.OneButtonDialog;
import fr.galmera.cpam78.model.Profile;

public class ProfileActivity extends ProfileBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        setupLeftMenu(R.layout.activity_profile);
        init();
        topBarContainer.getLeftButton().setImageResource(R.drawable.menu);
        // Here the button always shows the validate state, unlike the first-time screen, whose
        // saveInputs override switches it.
        validateButton.setBackgroundColor(activeColor);
        validateButton.setText(R.string.validate);

        validateArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * First and last name are copied into the edited profile before the email check, so they
     * change even when an invalid email stops the save. The other fields are copied only once the
     * email passes.
     */
    @Override
    protected void validateClicked() {
        Profile p = ProfileController.getInstance().getEditedProfile();
        p.setFirstName(firstNameEdit.getText().toString());
        p.setLastName(lastNameEdit.getText().toString());

        String emailStr = emailEdit.getText().toString();
        if(!isEmailValid(emailStr)){
            // email is invalid, show error
            OneButtonDialog dialog = new OneButtonDialog(this, R.drawable.icon_star_big_on,
                    getString(R.string.error_invalid_email),R.string.agree);
            dialog.show();
        }else {
            p.setEmail(emailStr);
            p.setId(idEdit.getText().toString());
            p.setStreetAddress(streetAddressEdit.getText().toString());
            p.setPostalCode(postalCodeEdit.getText().toString());
            p.setCity(cityEdit.getText().toString());

            ProfileController.getInstance().saveProfileData(p);
            // go back to feed page
            openActivity(FeedActivity.class.getName());
        }
    }
}
