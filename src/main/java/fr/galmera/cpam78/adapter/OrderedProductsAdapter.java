/*
 * Shows the items of an order as rows with alternating backgrounds, a product image, quantity,
 * name, description and a delete button. Deleting asks for confirmation in a TwoButtonDialog. On
 * the yes button it asks SupportController to remove the item from the backend, and only when that
 * returns true removes it from this adapter and refreshes the list. Each delete button carries its
 * OrderItem as tag, so one listener serves all rows.
 */
package fr.galmera.cpam78.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.parse.ParseFile;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.controller.SupportController;
import fr.galmera.cpam78.dialog.TwoButtonDialog;
import fr.galmera.cpam78.model.OrderItem;

import java.util.List;

public class OrderedProductsAdapter extends ArrayAdapter<OrderItem>
        implements View.OnClickListener {

    private RequestManager imageLoader;
    /**
     * Resolved once in the constructor rather than on every bind.
     */
    private int bkWhiteColor, bkGrayColor;

    public OrderedProductsAdapter(Context context, List<OrderItem> objects) {
        super(context, R.layout.item_ordered_product, objects);

        imageLoader = Glide.with(context);

        bkWhiteColor = context.getResources().getColor(R.color.white);
        bkGrayColor = context.getResources().getColor(R.color.product_bk_gray);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = View.inflate(getContext(), R.layout.item_ordered_product, null);
        }

        // alternate background color
        v.setBackgroundColor(bkWhiteColor);
        // Even positions (0, 2, 4) are gray and odd ones white; white is set first because a
        // recycled row may still be gray.
        if ((position & 1) == 0) {
            v.setBackgroundColor(bkGrayColor);
        }

        OrderItem item = getItem(position);
        ImageView prodImage = (ImageView) v.findViewById(R.id.product_image);
        ParseFile pf = item.getProduct().getImage();
        if (pf != null) {
            imageLoader.load(pf.getUrl()).into(prodImage);
        } else {
            prodImage.setImageResource(R.drawable.icon_product_no_image);
        }

        TextView qtyText = (TextView) v.findViewById(R.id.quantity_text);
        // Concatenating with an empty string turns the int into text; passing the bare int to
        // setText would be read as a string resource id.
        qtyText.setText("" + item.getQuantity());

        TextView nameText = (TextView) v.findViewById(R.id.name_text);
        nameText.setText(item.getProduct().getTitle());

        TextView descText = (TextView) v.findViewById(R.id.description_text);
        descText.setText(item.getProduct().getDescription());

        View deleteButton = v.findViewById(R.id.delete_button);
        // The tag is rebound on every getView, so a recycled button always deletes the item now
        // shown in its row.
        deleteButton.setTag(item);
        deleteButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(final View v) {
        // the delete button carries its OrderItem as tag
        Object tag = v.getTag();
        if (tag != null && tag instanceof OrderItem) {
            final OrderItem item = (OrderItem) tag;
            // The buttons are identified by string resource ids; the handler compares the clicked
            // button's Integer tag with bids[0], the yes string.
            final int[] bids = new int[] { R.string.yes, R.string.no };

            // item and bids are final so the anonymous dialog subclass can capture them for use
            // when a button is clicked.
            new TwoButtonDialog(getContext(), R.drawable.trash_white, R.string.confirm_delete, bids) {
                @Override
                public void buttonClicked(View button) {
                    super.buttonClicked(button);

                    // if it's the 'yes' button
                    Object tag = button.getTag();
                    if (tag != null && tag instanceof Integer) {
                        int val = (Integer) tag;
                        if (val == bids[0]) {
                            // delete item from backend
                            if (SupportController.getInstance().removeOrderItem(item)) {
                                // delete locally
                                OrderedProductsAdapter.this.remove(item);
                                // update UI
                                OrderedProductsAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }.show();
        }
    }
}
