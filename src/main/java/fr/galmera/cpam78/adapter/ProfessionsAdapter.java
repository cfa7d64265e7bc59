/*
 * Shows professions as toggle buttons bound to a selection set that the caller supplies and that
 * the adapter changes in place. A selected button has a gray background, white text and a visible
 * image; an unselected one has a white background, black text and a hidden image. Clicks update
 * the set and restyle the tapped button directly, without redrawing the list, while getView
 * restores the same styles from the set for recycled rows.
 */
package fr.galmera.cpam78.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.graphics.FontManager;
import fr.galmera.cpam78.model.Profession;

import java.util.List;
import java.util.Set;

public class ProfessionsAdapter
        extends ArrayAdapter<Profession>
        implements View.OnClickListener {

    protected int defaultBkColor, selectedBkColor;
    protected int blackColor;
    /**
     * The caller's own set, not a copy; getSelection returns this same instance.
     */
    private Set<Profession> selection;
    private Typeface typeface;

    public ProfessionsAdapter(Context context, List<Profession> objects,
                              Set<Profession> selection) {
        super(context, R.layout.item_profession, objects);
        this.selection = selection;

        selectedBkColor = context.getResources().getColor(R.color.gray);
        defaultBkColor = context.getResources().getColor(R.color.white);
        blackColor = context.getResources().getColor(R.color.black);

        typeface = FontManager.getInstance().getTypeface(FontManager.DIN_MEDIUM);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View bGroup = convertView;
        if (bGroup == null) {
            bGroup = View.inflate(getContext(), R.layout.item_profession, null);
        }

        Profession prof = getItem(position);
        View button = bGroup.findViewById(R.id.button);
        // Text and image are looked up under the button, the view that carries the tag and the
        // click listener, so onClick can find them from the clicked view.
        TextView ptext = (TextView) button.findViewById(R.id.button_text);
        ptext.setText(prof.getName());
        ptext.setTypeface(typeface);

        button.setTag(prof);
        button.setOnClickListener(this);
        View img = button.findViewById(R.id.button_image);
        if (selection.contains(prof)) {
            button.setBackgroundColor(selectedBkColor);
            // The white default background color doubles as the text color on a selected button.
            ptext.setTextColor(defaultBkColor);
            img.setVisibility(View.VISIBLE);
        } else {
            button.setBackgroundColor(defaultBkColor);
            ptext.setTextColor(blackColor);
            img.setVisibility(View.GONE);
        }

        return bGroup;
    }

    @Override
    public void onClick(View v) {
        // get profession
        Object tag = v.getTag();
        if (tag != null && tag instanceof Profession) {
            View img = v.findViewById(R.id.button_image);
            TextView ptext = (TextView) v.findViewById(R.id.button_text);
            // remove returns true only if the profession was selected, so one call both tests and
            // deselects; otherwise it was absent, and add selects it.
            if (selection.remove(tag)) {
                v.setBackgroundColor(defaultBkColor);
                ptext.setTextColor(blackColor);
                img.setVisibility(View.GONE);
            } else if (selection.add((Profession) tag)) {
                v.setBackgroundColor(selectedBkColor);
                ptext.setTextColor(defaultBkColor);
                img.setVisibility(View.VISIBLE);
                v.requestLayout();
            }
        }
    }

    public Set<Profession> getSelection() {
        return selection;
    }
}
