/*
 * Lists categories as rows with a tinted icon, a bold name and a checkbox, and keeps which ones
 * are checked in a set owned by the adapter. Both the row and its checkbox carry the category as
 * tag and share one click handler, so tapping either toggles membership. Removing a category posts
 * a deselection FeedEvent on the default EventBus; adding one only records it. After each toggle
 * the list is redrawn so every checkbox matches the set.
 */
package fr.galmera.cpam78.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.event.FeedEvent;
import fr.galmera.cpam78.graphics.DrawableEditor;
import fr.galmera.cpam78.graphics.FontManager;
import fr.galmera.cpam78.model.Category;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoriesAdapter extends ArrayAdapter<Category> implements View.OnClickListener {

    /**
     * A HashSet, so membership depends on Category's equals and hashCode.
     */
    protected Set<Category> categorySelection = new HashSet<>();
    protected Typeface typeface;

    public CategoriesAdapter(Context context, List<Category> objects) {
        super(context, R.layout.item_category, objects);

        typeface = FontManager.getInstance().getTypeface(FontManager.DIN_BOLD);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = View.inflate(getContext(), R.layout.item_category, null);
        }

        Category cat = getItem(position);
        v.setTag(cat);
        v.setOnClickListener(this);

        ImageView iconImage = (ImageView) v.findViewById(R.id.icon_image);
        // The icon's drawable is recolored with the category color on each bind, so recycled rows
        // pick up the new category's color.
        DrawableEditor.changeColor(iconImage.getDrawable(), cat.getColor());

        TextView categoryText = (TextView) v.findViewById(R.id.category_text);
        categoryText.setTypeface(typeface);
        categoryText.setText(cat.getName());

        CheckBox selCheck = (CheckBox) v.findViewById(R.id.selection_check);
        selCheck.setTag(cat);
        selCheck.setOnClickListener(this);
        // The checkbox state is always taken from the set, never kept from the recycled row.
        selCheck.setChecked(categorySelection.contains(cat));
        String s = Integer.toHexString(cat.getColor());
        Log.i("color debug",cat.getName()+"hex /  = "+s);
        return v;
    }

    public void clearSelection() {
        categorySelection.clear();
    }

    public Set<Category> getSelection() {
        // Returns the live set, not a copy; callers see later toggles, and clearSelection empties
        // what they hold.
        return categorySelection;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Category) {
            boolean checkState;
            if (categorySelection.contains(tag)) {
                categorySelection.remove(tag);
                checkState = false;
                // Only deselection is broadcast; listeners hear nothing when a category is added.
                EventBus.getDefault().post(new FeedEvent(FeedEvent.TYPE_CATEGORY_DESELECTED));
            } else {
                categorySelection.add((Category) tag);
                checkState = true;
            }

            ((CheckBox) v.findViewById(R.id.selection_check)).setChecked(checkState);
            notifyDataSetChanged();
        }
    }
}
