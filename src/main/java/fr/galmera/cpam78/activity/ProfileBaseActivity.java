/*
 * Holds the profile form shared by the first-time and regular profile screens. init binds the
 * views, fills them from the stored profile and registers for events, so subclasses call it only
 * after setting their layout. Every text change calls saveInputs, which copies all fields into the
 * controller's edited profile and saves it, so the edited profile follows the form as the user
 * types. Profession choices come back as a ProfileEvent that refreshes the profession label. A
 * one-time layout listener spreads spare vertical space between the form fields.
 */
package fr.galmera.cpam78.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.controller.LocalStorage;
import fr.galmera.cpam78.controller.ProfileController;
import fr.galmera.cpam78.dialog.ProfessionDialog;
import fr.galmera.cpam78.event.ProfileEvent;
import fr.galmera.cpam78.graphics.FontManager;
import fr.galmera.cpam78.model.Profession;
import fr.galmera.cpam78.model.Profile;

import java.util.List;

/**
 * This activity manages the view used by a user to input his personal profile information.
 * It is reused to create the regular profile activity and the first time profile activity.
 * @see FirstTimeProfileActivity
 * @see ProfileActivity
 * */
public class ProfileBaseActivity extends BaseActivity implements View.OnLayoutChangeListener,
        TextWatcher, View.OnKeyListener {

    /**
     * Used twice in onLayoutChange. Spare space must reach this many field heights before it is
     * spread, and it is then divided into this many steps.
     */
    protected static final int FORM_SPACES = 8;

    protected EditText firstNameEdit;
    protected EditText lastNameEdit;
    protected EditText emailEdit;
    protected TextView professionsButton;
    protected EditText idEdit;
    protected EditText streetAddressEdit;
    protected EditText postalCodeEdit;
    protected EditText cityEdit;
    protected TextView validateButton;
    protected View skipButton;
    protected View validateArrow;
    protected int activeColor;
    protected int disabledColor;
    protected View scroll;
    protected View formGroup;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adds to the existing top margin rather than replacing it, so repeated calls accumulate. The
     * cast requires the view's parent to be a LinearLayout.
     */
    protected void addTopMarginToView(View v, int pixels){
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        lp.topMargin += pixels;
        v.setLayoutParams(lp);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(v != null){
            int scrollHeight = scroll.getHeight();
            int formHeight = formGroup.getHeight();
            Log.d("layout change", "scroll height " + scrollHeight + " form height " + formHeight);

            // Both heights are zero before the first measure pass, so nothing happens until real
            // sizes are known.
            if(formHeight > 0 && scrollHeight > 0){
                // if form group height is less than scroll height,
                // add more top margins on form fields to fill the excess space
                int excessSpace = scrollHeight - formHeight;
                // not a good idea to add too much space
                int tooMuchSpace = firstNameEdit.getHeight() * FORM_SPACES;
                Log.d("profile layout", "lot of space" + tooMuchSpace);
                // Example: with a 1600 px scroll, a 1000 px form and 60 px fields, the threshold
                // is 480 and the excess 600. Each of the seven fields below then gets 75 px more
                // margin, 525 px in all. With less than 480 px of excess nothing changes, and the
                // listener stays attached for later layouts.
                if(excessSpace >= tooMuchSpace){
                    Log.d("layout change", "distributing excess space " + excessSpace);

                    // distribute the excess space in step intervals
                    int marginStep = excessSpace/ FORM_SPACES;
                    // firstNameEdit gets no extra margin. Because addTopMarginToView accumulates,
                    // the listener removal below is what keeps the relayout this triggers from
                    // adding the margins a second time.
                    addTopMarginToView(lastNameEdit, marginStep);
                    addTopMarginToView(idEdit, marginStep);
                    addTopMarginToView(emailEdit, marginStep);
                    addTopMarginToView(professionsButton, marginStep);
                    addTopMarginToView(streetAddressEdit, marginStep);
                    addTopMarginToView(postalCodeEdit, marginStep);
                    addTopMarginToView(cityEdit, marginStep);

                    // remove listener, we won't do this twice
                    formGroup.removeOnLayoutChangeListener(this);

                    // calculate new layout
                    formGroup.requestLayout();

                }
            }

        }
    }

    /**
     * Must run after the subclass sets its content view, since every field here comes from
     * findViewById. displaySavedProfile needs the fields and colours set above it. The bus
     * registration pairs with the unregister in onDestroy.
     */
    protected void init(){
        activeColor = getResources().getColor(R.color.blue);
        disabledColor = getResources().getColor(R.color.gray);
        // setup top bar
        setupTopBar((ViewGroup) findViewById(R.id.title_bar));
        topBarContainer.getRightButton().setVisibility(View.INVISIBLE);
        topBarContainer.getTitleText().setText(R.string.profile_title);

        // setup the various buttons to listen to clicks
        validateButton = (TextView) findViewById(R.id.validate_button);
        validateButton.setOnClickListener(this);
        validateArrow = findViewById(R.id.validate_arrow);
        skipButton = findViewById(R.id.skip_button);
        skipButton.setOnClickListener(this);

        scroll = findViewById(R.id.scroll);
        formGroup = findViewById(R.id.form_group);

        // initialize form field
        firstNameEdit = (EditText) findViewById(R.id.first_name_edit);
        firstNameEdit.addTextChangedListener(this);
        lastNameEdit = (EditText) findViewById(R.id.last_name_edit);
        lastNameEdit.addTextChangedListener(this);
        idEdit = (EditText) findViewById(R.id.id_edit);
        idEdit.addTextChangedListener(this);
        emailEdit = (EditText) findViewById(R.id.email_edit);
        emailEdit.addTextChangedListener(this);
        emailEdit.setOnKeyListener(this);
        professionsButton = (TextView) findViewById(R.id.profession_button);
        professionsButton.setOnClickListener(this);
        streetAddressEdit = (EditText) findViewById(R.id.street_address_edit);
        streetAddressEdit.addTextChangedListener(this);
        postalCodeEdit = (EditText) findViewById(R.id.postal_code_edit);
        postalCodeEdit.addTextChangedListener(this);
        cityEdit = (EditText) findViewById(R.id.city_edit);
        cityEdit.addTextChangedListener(this);

        // listen to form layout changes in order to add space between items
        formGroup.addOnLayoutChangeListener(this);

        // setup typefaces
        FontManager.getInstance().setupTypeface(FontManager.MONT_REGULAR, firstNameEdit, lastNameEdit,
                idEdit, emailEdit, professionsButton, streetAddressEdit, postalCodeEdit, cityEdit, validateButton);

        // retrieve and populate with existing data
        displaySavedProfile();

        // listen to profile events
        EventBus.getDefault().register(this);
    }

    /**
     * The form edits a replica of the loaded profile, so the loaded one is not altered by typing.
     * With no stored profile, a new Profile built from three empty strings becomes the edited one
     * and the profession label is grayed. Each setText fires afterTextChanged and so saveInputs.
     * The final call still runs it at least once when nothing was set, which lets the first-time
     * screen's override set the initial validate or pass state.
     */
    protected void displaySavedProfile(){
        Profile p = ProfileController.getInstance().loadProfile();
        if(p != null){
            ProfileController.getInstance().setEditedProfile(p.createReplica());

            firstNameEdit.setText(nonNull(p.getFirstName()));
            lastNameEdit.setText(nonNull(p.getLastName()));
            idEdit.setText(nonNull(p.getId()));
            emailEdit.setText(nonNull(p.getEmail()));
            // display profession
            displayProfessions(p);
            streetAddressEdit.setText(nonNull(p.getStreetAddress()));
            postalCodeEdit.setText(nonNull(p.getPostalCode()));
            cityEdit.setText(nonNull(p.getCity()));
        }else {
            professionsButton.setTextColor(disabledColor);
            ProfileController.getInstance().setEditedProfile(new Profile("","",""));
        }
        // save changes to the profile
        saveInputs();
    }

    /**
     * Joins profession names with a comma and a space, so professions A and B give "A, B", shown
     * in the active colour. A null or empty list shows the default label in the disabled colour.
     */
    void displayProfessions(Profile p) {
        List<Profession> professions = p.getProfessions();
        if(professions == null || professions.isEmpty()){
            professionsButton.setText(R.string.professions);
            professionsButton.setTextColor(disabledColor);
        }else{
            StringBuilder builder = new StringBuilder(professions.get(0).getName());
            for(int i=1; i< professions.size(); i++){
                builder.append(", ");
                builder.append(professions.get(i).getName());
            }
            professionsButton.setText(builder.toString());
            professionsButton.setTextColor(activeColor);
        }
    }

    /**
     * Hook for the validate button, empty here; subclasses supply their own checks and navigation.
     */
    protected void validateClicked(){}

    @Override
    public void onClick(View v) {
        if(v == validateButton){
            validateClicked();
        }else if(v == skipButton){
            openActivity(FeedActivity.class.getName());
        }else if(v == professionsButton){
            // display professions choice dialog
            ProfessionDialog dialog = new ProfessionDialog(this);
            dialog.show();
        }else super.onClick(v);
    }


    // saves in memory all the contents of the input form views
    protected void saveInputs(){
        // Runs on every keystroke through afterTextChanged and saves immediately through
        // saveProfileData. No setter here touches professions, so they stay as the edited profile
        // already holds them.
        Profile p = ProfileController.getInstance().getEditedProfile();

        p.setFirstName(firstNameEdit.getText().toString());
        p.setLastName(lastNameEdit.getText().toString());
        p.setEmail(emailEdit.getText().toString());
        p.setId(idEdit.getText().toString());
        p.setStreetAddress(streetAddressEdit.getText().toString());
        p.setPostalCode(postalCodeEdit.getText().toString());
        p.setCity(cityEdit.getText().toString());

        ProfileController.getInstance().saveProfileData(p);
    }

    // Events handling

    @Override
    public void onEventMainThread(ProfileEvent event) {
        // The label is refreshed from the edited profile. clearArticles, however, gets the
        // professions of the profile returned by loadProfile, read before saveInputs below saves
        // the edited one.
        if(event.getType() == ProfileEvent.SELECTED_USER_PROFESSIONS){
            // display newly selected professions
            displayProfessions(ProfileController.getInstance().getEditedProfile());

            // clear cached articles according to the saved professions
            LocalStorage.getInstance().clearArticles(ProfileController.getInstance().loadProfile().getProfessions());

            // store this selection into local memory
            saveInputs();
        }
    }

    /**
     * start a new activity with the given class name
     * */
    void openActivity(String className) {
        // The class is loaded by name and started only if it is an Activity. CLEAR_TOP reuses an
        // instance already in the task and closes the activities above it. finish runs in every
        // case, including when the class is not found.
        try {
            Class<?> cl = Class.forName(className);
            if (cl != null && Activity.class.isAssignableFrom(cl)) {
                Intent intent = new Intent(this, cl);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }

    protected boolean isEmailValid(String emailStr){
        // An empty string passes, so a blank email does not block validation. Any other text must
        // match the platform's email pattern.
        return (emailStr != null && emailStr.isEmpty()) || Patterns.EMAIL_ADDRESS.matcher(emailStr).matches();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // saves inputs whenever any field's text is changed
        saveInputs();
    }

    // capture 'enter' (newline) key pressed events
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter in the email field is consumed; returning true stops the
        // newline. Every other key event, including that key's key-up, goes on to the field.
        if((v == emailEdit) && event.getAction() == KeyEvent.ACTION_DOWN &&  (keyCode == KeyEvent.KEYCODE_ENTER)){
            // replace keystroke by opening the professions dialog
            new ProfessionDialog(this).show();
            return true;
        }else return false;
    }
}
