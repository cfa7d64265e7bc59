/*
 * Holds the top-bar views, each found once by id under the given root, so callers can style or
 * wire the buttons, title text and title image without repeated lookups. It adds no behaviour of
 * its own.
 */
package fr.galmera.cpam78.container;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.galmera.cpam78.R;

/**
 * Container for top bar
 */
public class TopBarContainer {

    protected ImageView leftButton, rightButton, titleImage;
    protected TextView titleText;

    protected ViewGroup topBar, topBarGroup;
    protected View titleGroup;


    /**
     * Any id missing under root leaves that field null; a view of another type makes its cast
     * throw.
     */
    public TopBarContainer(final ViewGroup root) {
        topBar = root;

        topBarGroup = (ViewGroup) root.findViewById(R.id.top_bar_group);
        leftButton = (ImageView) root.findViewById(R.id.left_button);
        rightButton = (ImageView) root.findViewById(R.id.right_button);
        titleGroup = root.findViewById(R.id.title_group);
        titleText = (TextView) root.findViewById(R.id.title_text);
        titleImage = (ImageView) root.findViewById(R.id.title_image);
    }


    // getters

    public ViewGroup getRoot() {
        return topBar;
    }

    public ViewGroup getTopBarGroup() {
        return topBarGroup;
    }

    public ImageView getLeftButton() {
        return leftButton;
    }

    public ImageView getRightButton() {
        return rightButton;
    }

    public View getTitleGroup() {
        return titleGroup;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getTitleImage() {
        return titleImage;
    }
}
