/*
 * Base screen for the app's activities. It measures the screen and builds a left slide-out drawer
 * that shows the user's name and first profession. It wires a top bar and sends clicks from both
 * to other activities or to the browser. Subclasses call setupLeftMenu with their layout, then
 * setCurrentMenuOption with their own drawer entry, then setupTopBar; displayUserInfo does nothing
 * until setupLeftMenu has run. The GuiEvent and ProfileEvent handlers are reached only in
 * subclasses that register on the event bus, and one progress dialog is shared through
 * showProgressDialog and hideProgressDialog.
 */
package fr.galmera.cpam78.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.container.TopBarContainer;
import fr.galmera.cpam78.controller.LocalStorage;
import fr.galmera.cpam78.controller.ProfileController;
import fr.galmera.cpam78.event.GuiEvent;
import fr.galmera.cpam78.event.ProfileEvent;
import fr.galmera.cpam78.formatting.Formatter;
import fr.galmera.cpam78.graphics.FontManager;
import fr.galmera.cpam78.model.Profession;
import fr.galmera.cpam78.model.Profile;
import fr.galmera.cpam78.net.NetworkState;

import java.util.Collections;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

public class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * Screen size in pixels, set in onCreate; the drawer and subclass menus are sized from
     * screenWidth, so they must be built after super.onCreate.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected MenuDrawer leftMenu;
    protected View profileButton;
    protected View feedButton;
    protected View favoritesButton;
    protected View supportButton;
    protected View conventionalDocuments;
    protected View siteButton;
    protected View contactButton;
    protected View proSpaceButton;
    protected View paymentButton;
    protected View shareAppButton;

    protected TopBarContainer topBarContainer;
    protected int selectedMenuColor;
    protected int defaultMenuColor;

    protected TextView professionText;
    protected TextView usernameText;
    protected View emptyProfileText;

    /**
     * Drawer entry of the running screen; it is highlighted, and onClick ignores clicks on it so a
     * screen never restarts itself.
     */
    protected View currentMenuOption;
    /**
     * Single dialog reused by showProgressDialog and hideProgressDialog; it is replaced only when
     * none is showing.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Background colors that setCurrentMenuOption swaps between the highlighted entry and the
        // previous one.
        selectedMenuColor = getResources().getColor(R.color.menu_sel_gray);
        defaultMenuColor = getResources().getColor(R.color.white);

    }

    /**
     * Runs each posted GuiEvent's action against this activity on the main thread, for example the
     * show and hide progress events from the favorites loader.
     */
    public void onEventMainThread(GuiEvent e) {
        e.doAction(this);
    }

    protected void setupLeftMenu(int contentViewId) {
        // The drawer sits behind the content and takes 80% of the screen width, e.g. 864 px on a
        // 1080 px screen; multiplying before dividing keeps the integer result exact for widths
        // that are multiples of 10.
        leftMenu = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND);
        leftMenu.setMenuSize(screenWidth * 8 / 10);
        leftMenu.setContentView(contentViewId);
        leftMenu.setMenuView(R.layout.menu_left);

        // These lookups go through the activity after setMenuView, because the attached drawer
        // then holds both the content layout and menu_left.
        usernameText = (TextView) findViewById(R.id.username_text);
        professionText = (TextView) findViewById(R.id.professions_text);
        emptyProfileText = findViewById(R.id.empty_text);

        profileButton = findViewById(R.id.edit_profile_button);
        profileButton.setOnClickListener(this);
        feedButton = findViewById(R.id.articles_option);
        feedButton.setOnClickListener(this);
        favoritesButton = findViewById(R.id.favorites_option);
        favoritesButton.setOnClickListener(this);
        supportButton = findViewById(R.id.support_option);
        supportButton.setOnClickListener(this);
        conventionalDocuments = findViewById(R.id.conventional_docs);
        conventionalDocuments.setOnClickListener(this);
        siteButton = findViewById(R.id.site_option);
        siteButton.setOnClickListener(this);
        contactButton = findViewById(R.id.contact);
        contactButton.setOnClickListener(this);
        proSpaceButton = findViewById(R.id.pro_space);
        proSpaceButton.setOnClickListener(this);
        paymentButton = findViewById(R.id.online_pay_option);
        paymentButton.setOnClickListener(this);
        shareAppButton = findViewById(R.id.share_the_app);
        shareAppButton.setOnClickListener(this);

        FontManager.getInstance().setupTypeface(FontManager.MONT_REGULAR, usernameText, professionText);
        setupMenuFonts();
        // Fills the header now that its views exist and leftMenu is set.
        displayUserInfo();
    }

    /**
     * Applies the regular font to the header texts and to every drawer label, looked up by id in
     * the attached layouts.
     */
    void setupMenuFonts() {
        int[] ids = { R.id.username_text, R.id.professions_text, R.id.empty_text, R.id.articles_text,
                R.id.favorites_text, R.id.support_text, R.id.conventional_text, R.id.site_text, R.id.contact_text,
                R.id.pro_space_text, R.id.online_pay_text, R.id.share_the_app_text };
        TextView[] txt = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            txt[i] = (TextView) findViewById(ids[i]);
        }
        FontManager.getInstance().setupTypeface(FontManager.MONT_REGULAR, txt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the header each time the screen comes back, so profile changes made elsewhere
        // appear.
        displayUserInfo();
    }

    /**
     * Both buttons report to onClick, which forwards them to the two top bar hooks below.
     */
    protected void setupTopBar(ViewGroup container) {
        topBarContainer = new TopBarContainer(container);
        topBarContainer.getLeftButton().setOnClickListener(this);
        topBarContainer.getRightButton().setOnClickListener(this);
        topBarContainer.getTitleText().setTypeface(
                FontManager.getInstance().getTypeface(FontManager.MONT_REGULAR));
    }

    protected void displayUserInfo() {
        Log.d("base", "display user info");
        // Before setupLeftMenu there are no header views to fill.
        if (leftMenu == null) {
            return;
        }
        // Online with an empty professions cache: the list is requested again, and the
        // LOADED_PROFESSIONS event then calls this method once more.
        if (NetworkState.isConnected(this) && LocalStorage.getInstance().getProfessions().isEmpty()) {
            Log.w("display info", "professions not available! reloading... " + getClass().getSimpleName());
            ProfileController.getInstance().retrieveProfessions();
        }

        Profile profile = ProfileController.getInstance().loadProfile();
        if (profile != null) {
            String fullName = Formatter.formatName(nonNull(profile.getFirstName()),
                    nonNull(profile.getLastName()));
            // A profile whose first and last names are both empty counts as no profile: the
            // placeholder shows and the profession line is hidden.
            if (fullName.trim().isEmpty()) {
                emptyProfileText.setVisibility(View.VISIBLE);
                professionText.setVisibility(View.INVISIBLE);
            } else {
                emptyProfileText.setVisibility(View.INVISIBLE);
                professionText.setVisibility(View.VISIBLE);
                usernameText.setText(fullName);
                List<Profession> professions = profile.getProfessions();
                if (professions != null && !professions.isEmpty()) {
                    // Sorts the returned list in place by Profession's natural order and shows
                    // only its first entry; a null or empty list leaves the previous profession
                    // text.
                    Collections.sort(professions);
                    professionText.setText(professions.get(0).getName());
                }
            }
        } else {
            // No saved profile: only the placeholder is made visible, and the other header views
            // keep their state.
            emptyProfileText.setVisibility(View.VISIBLE);
        }

    }

    public void onEventMainThread(ProfileEvent event) {
        // Only LOADED_PROFESSIONS refreshes the view. This handler gets events only in subclasses
        // that register with the event bus.
        if (event.getType() == ProfileEvent.LOADED_PROFESSIONS) {
            displayUserInfo();
        }
    }

    @Override
    public void onClick(View v) {

        if (v != currentMenuOption) {

            // The top bar is optional; the returns keep a top bar button from also being matched
            // against the drawer entries.
            if (topBarContainer != null) {
                /* top bar */
                if (v == topBarContainer.getLeftButton()) {
                    onTopBarLeftButtonClicked();
                    return;
                } else if (v == topBarContainer.getRightButton()) {
                    onTopBarRightButtonClicked();
                    return;
                }
            }

            /* menu */
            if (v == profileButton) {
                overridePendingTransition(R.anim.slide_to_right, R.anim.slide_to_left);
                Intent i = new Intent(this, ProfileActivity.class);
                startActivity(i);
                finish();
            } else if (v == feedButton) {
                startActivity(new Intent(this, FeedActivity.class));
                finish();
            } else if (v == favoritesButton) {
                startActivity(new Intent(this, FavoritesActivity.class));
                finish();
            } else if (v == supportButton) {
                startActivity(new Intent(this, SupportActivity.class));
                finish();
            } else if (v == conventionalDocuments) {
                openInBrowser(getString(R.string.url_docs));
            } else if (v == siteButton) {
                openInBrowser(getString(R.string.url_site));
            } else if (v == contactButton) {
                startActivity(new Intent(this, ContactActivity.class));
                finish();
            } else if (v == proSpaceButton) {
                openInBrowser(getString(R.string.url_pro_space));
            } else if (v == paymentButton) {
                openInBrowser(getString(R.string.url_payment));
            } else if (v == shareAppButton) {
                startShareActivity();
            }

        }

    }

    /**
     * Sends the app link as plain text to an app that handles ACTION_SEND; resolveActivity covers
     * the case with no such app by showing a toast, and any other failure is only logged.
     */
    protected void startShareActivity() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_url));
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(shareIntent);
            } else {
                Toast.makeText(this, R.string.error_share_no_app, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("share article", "caught exception " + e.toString());
        }

    }

    /**
     * Resets the previous entry's background, then highlights v; v must not be null, so this runs
     * after setupLeftMenu has found the entries.
     */
    protected void setCurrentMenuOption(View v) {
        if (currentMenuOption != null) {
            currentMenuOption.setBackgroundColor(defaultMenuColor);
        }
        currentMenuOption = v;
        currentMenuOption.setBackgroundColor(selectedMenuColor);
    }

    /**
     * Default left button action: open the drawer if one was set up.
     */
    protected void onTopBarLeftButtonClicked() {
        if (leftMenu != null) {
            leftMenu.openMenu();
        }
    }

    /**
     * Hook for subclasses; FeedActivity uses it to toggle its category menu.
     */
    @SuppressWarnings("unused")
    protected void onTopBarRightButtonClicked() {
        /* override */
    }

    /**
     * Any failure to start a viewer, such as no app for the URL, is only logged.
     */
    protected void openInBrowser(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            Log.e("open url", "error " + e.toString());
        }
    }

    /**
     * Shows an untitled, indeterminate, cancelable dialog; a call while one is showing does
     * nothing, so repeated shows create no second dialog.
     */
    public void showProgressDialog() {
        if (pd == null || !pd.isShowing()) {
            pd = ProgressDialog.show(this, "", "", true, true);
        }
    }

    public void hideProgressDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Turns a null name part into an empty string, so formatName always gets two strings and the
     * blank check in displayUserInfo works.
     */
    String nonNull(String s) {
        if (s == null) {
            return "";
        } else {
            return s;
        }
    }
}
