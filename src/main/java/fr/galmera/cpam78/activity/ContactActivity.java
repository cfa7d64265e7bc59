/*
 * Contact screen reached from the drawer: it highlights the contact entry, hides the top bar's
 * right button and adds two actions, one opening the professional space URL and one opening the
 * dialer with the contact number.
 */
package fr.galmera.cpam78.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import fr.galmera.cpam78.R;

public class ContactActivity extends BaseActivity {

    /**
     * Separate from BaseActivity's drawer field of the same name; it holds the button in the
     * contact layout, while the drawer's entry is still handled by super.onClick.
     */
    private View proSpaceButton;
    private View phoneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

        setupLeftMenu(R.layout.activity_contact);
        setCurrentMenuOption(contactButton);

        setupTopBar((ViewGroup) findViewById(R.id.title_bar));
        topBarContainer.getTitleText().setText(R.string.contact_cpam);
        topBarContainer.getLeftButton().setImageResource(R.drawable.menu);
        topBarContainer.getRightButton().setVisibility(View.INVISIBLE);

        proSpaceButton = findViewById(R.id.pro_space_contact);
        proSpaceButton.setOnClickListener(this);

        phoneButton = findViewById(R.id.phone_text);
        phoneButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Screen buttons are checked first; every other view, including drawer and top bar
        // buttons, falls through to BaseActivity.
        if (v == proSpaceButton) {
            openInBrowser(getString(R.string.url_pro_space));
        } else if (v == phoneButton) {
            try {
                // ACTION_DIAL only places the number in the dialer without calling; failures are
                // logged.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.contact_phone)));
                startActivity(intent);
            } catch (Exception e) {
                Log.e("dial phone number", "failed " + e.toString());
            }
        } else {
            super.onClick(v);
        }

    }
}
