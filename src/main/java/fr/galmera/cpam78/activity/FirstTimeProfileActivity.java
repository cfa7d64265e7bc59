package fr.galmera.cpam78.activity;

import android.content.Intent;
import android.os.Bundle;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.controller.PrefsController;
import fr.galmera.cpam78.controller.ProfileController;
import fr.galmera.cpam78.dialog.OneButtonDialog;
import fr.galmera.cpam78.model.Profile;

/**
 * activity used the first time the application is run. It prompts the user to indicate his/her
 * personal profile information (or to skip this step by simply pressing the 'pass' button).
 * After this step the user normally proceeds to the content activity, and the intro
 * will not be displayed thereafter.
 * @see WelcomeActivity
 * @see FeedActivity
 * */
public class FirstTimeProfileActivity extends ProfileBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        init();
        topBarContainer.getLeftButton().setImageResource(R.drawable.back);
    }

    @Override
    protected void onTopBarLeftButtonClicked() {
        // go back to the welcome activity
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    @Override
    protected void saveInputs() {
        super.saveInputs();
        // The validate button doubles as the 'pass' button. A non-null tag marks pass mode, and
        // validateClicked reads that tag to let an incomplete profile through.
        if(ProfileController.getInstance().getEditedProfile().isValid()){
            validateButton.setBackgroundColor(activeColor);
            validateButton.setText(R.string.validate);
            validateButton.setTag(null);
        }else{
            validateButton.setBackgroundColor(disabledColor);
            validateButton.setText(R.string.pass);
            validateButton.setTag(true);
        }
    }

    @Override
    protected void validateClicked() {
        String emailStr = emailEdit.getText().toString();
        // An empty email counts as valid here, so only a non-empty malformed address blocks
        // progress, even in pass mode.
        if(!isEmailValid(emailStr)){
            // email is invalid, show error
            OneButtonDialog dialog = new OneButtonDialog(this, R.drawable.icon_star_big_on,
                    getString(R.string.error_invalid_email),R.string.agree);
            dialog.show();

        }else{
            Profile p = ProfileController.getInstance().getEditedProfile();
            // allow proceeding if user clicked pass or profile is valid
            if(validateButton.getTag() != null || (p != null && p.isValid())){
                // The flag is written only on this path, just before leaving for the feed.
                PrefsController.getInstance().putBoolean(PrefsController.KEY_TUT, true);
                openActivity(FeedActivity.class.getName());
            }
        }
    }
}
