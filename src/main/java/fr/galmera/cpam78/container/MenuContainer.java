/*
 * Drives a slide-in category filter panel. The constructor wires the views and sizes the panel to
 * the screen width minus the left margin. open() and close() slide the panel and the anchor view
 * together, and the all-categories toggle selects or clears every category in the adapter given to
 * setData(). Each close() ends by posting the adapter's current selection on the EventBus as a
 * categories-selected feed event, so a new filter is sent only once the panel has slid away. The
 * transitioning flag stays raised for the length of each slide.
 */
package fr.galmera.cpam78.container;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.adapter.CategoriesAdapter;
import fr.galmera.cpam78.event.FeedEvent;
import fr.galmera.cpam78.graphics.FontManager;
import fr.galmera.cpam78.model.Category;

import java.util.Collection;

/**
 * Container for categories menu.
 */
public class MenuContainer implements View.OnClickListener {
    /**
     * rootGroup is the whole panel; anchorGroup is the content view that slides left by the panel
     * width while the panel is open.
     */
    protected View rootGroup, anchorGroup, menuGroup, allArticlesButton, menuOverlay, filterButton;
    protected ListView categoryList;
    protected CheckBox allArticlesCheck;
    protected int screenWidth;
    protected int leftMargin;
    protected CategoriesAdapter adapter;

    protected int animDuration;
    protected Interpolator interpolator;
    /**
     * True from the start of open() or close() until that slide's last animation ends; callers
     * read it through isTransitioning().
     */
    protected volatile boolean transitioning;


    /**
     * root must contain the overlay, categories_menu_group (laid out in a RelativeLayout),
     * filter_button, all_categories_toggle with its icon_image and selection_check, and
     * category_list; a missing view makes the constructor throw.
     */
    public MenuContainer(final Context context, final View root, final int screenWidth, final int leftMargin, final View anchor) {
        this.rootGroup = root;

        // Setting a listener makes the root clickable, so touches on it stop there; such clicks
        // match neither branch of onClick and do nothing.
        this.rootGroup.setOnClickListener(this);
        this.anchorGroup = anchor;
        this.screenWidth = screenWidth;
        this.leftMargin = leftMargin;


        // One duration from resources is shared by every slide and fade below.
        animDuration = context.getResources().getInteger(R.integer.activity_anim_delay);
        interpolator = new AccelerateDecelerateInterpolator();

        menuOverlay = rootGroup.findViewById(R.id.overlay);
        menuGroup = rootGroup.findViewById(R.id.categories_menu_group);

        // The panel spans the screen right of leftMargin, e.g. a 1080 px screen with a 200 px
        // margin gives 880 px; the overlay gets the same LayoutParams object, so it takes the same
        // width.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuGroup.getLayoutParams();
        lp.width = screenWidth - leftMargin;
        menuGroup.setLayoutParams(lp);
        menuGroup.requestLayout();

        menuOverlay.setLayoutParams(lp);
        menuOverlay.requestLayout();

        filterButton = rootGroup.findViewById(R.id.filter_button);
        filterButton.setOnClickListener(this);
        allArticlesButton = rootGroup.findViewById(R.id.all_categories_toggle);
        allArticlesButton.setOnClickListener(this);

        Drawable drw = context.getResources().getDrawable(R.drawable.icon_category);
        allArticlesButton.findViewById(R.id.icon_image).setBackground(drw);

        allArticlesCheck = (CheckBox) allArticlesButton.findViewById(R.id.selection_check);
        allArticlesCheck.setOnClickListener(this);

        categoryList = (ListView) rootGroup.findViewById(R.id.category_list);
    }

    /**
     * Decided by visibility, not by the transitioning flag: the root becomes VISIBLE partway
     * through open() and GONE only when close() finishes.
     */
    public boolean isOpen() {
        return (rootGroup.getVisibility() == View.VISIBLE);
    }


    /**
     * Animate closing the menu.
     */
    public void close() {
        transitioning = true;

        // Slides the panel right by its own width (880 px in the example above), which puts it
        // just past the screen edge; only when that ends is it hidden and the selection posted.
        rootGroup.animate().translationX(screenWidth - leftMargin).setInterpolator(interpolator).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                rootGroup.setVisibility(View.GONE);
                transitioning = false;

                selectCategories();
            }
        });

        // While closing, the overlay fades up to 0.75 alpha over the same duration.
        menuOverlay.animate().setDuration(animDuration).alpha(0.75f);

        // The anchor returns to its resting position in step with the panel.
        anchorGroup.animate().translationX(0).setInterpolator(interpolator).setDuration(animDuration);
    }

    /**
     * Animate opening the menu.
     */
    public void open() {
        TextView v = (TextView) allArticlesButton.findViewById(R.id.category_text);
        v.setTypeface(FontManager.getInstance().getTypeface(FontManager.DIN_BOLD));
        v.invalidate();
        transitioning = true;

        // A 1 ms animation first parks the panel at the closed offset, so the visible slide starts
        // from the right edge; all the real animations start in its end callback.
        rootGroup.animate().setDuration(1).translationX(screenWidth - leftMargin).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // ensure we're in the right place
                menuOverlay.animate().setDuration(animDuration).alpha(0f);

                // The anchor moves left by the panel width (-880 px in the example) while the
                // panel slides in to 0, so both move together.
                anchorGroup.animate().translationX(-screenWidth + leftMargin).setInterpolator(interpolator).setDuration(animDuration);

                rootGroup.setVisibility(View.VISIBLE);
                rootGroup.animate().translationX(0).setInterpolator(interpolator).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // Cleared only after the slide-in has fully ended.
                        transitioning = false;
                    }
                });
            }
        });
    }

    /**
     * Set the category data and update the UI.
     */
    public void setData(final CategoriesAdapter adapter) {
        // Kept so the toggle and selectCategories() can reach the selection; until this is called,
        // both do nothing.
        this.adapter = adapter;

        categoryList.setAdapter(adapter);
    }

    @Override
    public void onClick(final View v) {
        // For the row, isChecked() still holds the old state: a checked box clears the selection,
        // an unchecked one selects all, and the box is then flipped by hand.
        if (v == allArticlesButton) {
            // select all / none
            boolean state = allArticlesCheck.isChecked();

            setGlobalSelection(state);
            allArticlesCheck.setChecked(!state);
        } else if (v == allArticlesCheck) {
            // A CheckBox flips its own state before calling its click listener, so state is
            // already the new value; it is negated to fit setGlobalSelection's old-state meaning,
            // so a newly checked box selects all.
            boolean state = allArticlesCheck.isChecked();

            setGlobalSelection(!state);
        }
    }

    /**
     * Send out events with the new category selection.
     */
    protected void selectCategories() {
        // With no adapter set, no event is posted.
        if (this.adapter != null) {
            Collection<Category> sel = adapter.getSelection();
            for (Category cat : sel) {
                Log.d("category selection", " " + cat.getName());
            }

            // The event carries the collection the adapter returns as its selection.
            FeedEvent event = new FeedEvent(FeedEvent.TYPE_CATEGORIES_SELECTED);
            event.setCategories(sel);

            EventBus.getDefault().post(event);
        }
    }

    /**
     * Select/deselect all categories.
     *
     * @param currentCheckboxState the current checkbox state
     */
    void setGlobalSelection(final boolean currentCheckboxState) {
        // Does nothing when there is no adapter or no selection collection; true clears the
        // selection, false adds each of the getCount() items by position, then the list is told to
        // redraw.
        if ((this.adapter != null) && (this.adapter.getSelection() != null)) {
            if (currentCheckboxState) {
                this.adapter.getSelection().clear();
            } else {
                int n = this.adapter.getCount();

                for (int i = 0; i < n; i++) {
                    this.adapter.getSelection().add(this.adapter.getItem(i));
                }
            }

            // trigger update
            adapter.notifyDataSetChanged();
        }
    }

    // getters

    /**
     * Get the section title views to set the fonts.
     *
     * @return the section title text views
     */
    public TextView[] getTextViews() {
        // Both views are looked up again under rootGroup on every call.
        return new TextView[]{(TextView) rootGroup.findViewById(R.id.filter_title), (TextView) rootGroup.findViewById(R.id.category_text)};
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public boolean isTransitioning() {
        return transitioning;
    }

    public CheckBox getAllArticlesCheck() {
        return allArticlesCheck;
    }
}
