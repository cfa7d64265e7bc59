/*
 * Lists catalog products as rows with alternating backgrounds, an image, a title, a description
 * and a quantity with minus and plus buttons. Each row's view caches a ProductHolder in its tag;
 * getView rebinds that holder to the product at the row's position. The holder's buttons change
 * the quantity through SupportController, which owns the counts, and the label shows the value the
 * controller returns.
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
import fr.galmera.cpam78.model.Product;

import java.util.List;

public class ProductsAdapter extends ArrayAdapter<Product> {

    private RequestManager imageLoader;
    private int bkGrayColor, bkWhiteColor;

    public ProductsAdapter(Context context, List<Product> objects) {

        super(context, R.layout.item_product, objects);

        imageLoader = Glide.with(getContext());
        bkGrayColor = context.getResources().getColor(R.color.product_bk_gray);
        bkWhiteColor = context.getResources().getColor(R.color.white);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = View.inflate(getContext(), R.layout.item_product, null);
        }

        // alternate background color
        v.setBackgroundColor(bkWhiteColor);
        // Even positions are gray and odd ones white; white is set first so a recycled gray row is
        // reset.
        if ((position & 1) == 0) {
            v.setBackgroundColor(bkGrayColor);
        }

        // holder pattern implementation
        Product prod = getItem(position);
        Object tag = v.getTag();

        // A view recycled from this adapter already holds a ProductHolder; a newly inflated view
        // has no tag and gets a new holder, which looks its children up once.
        if (tag != null && tag instanceof ProductHolder) {
            ProductHolder holder = (ProductHolder) tag;
            holder.display(prod);
        } else {
            ProductHolder holder = new ProductHolder(v);
            v.setTag(holder);
            holder.display(prod);
        }

        return v;
    }

    // class to help implementing the holder pattern
    class ProductHolder implements View.OnClickListener {

        View decreaseButton, increaseButton;
        TextView titleText, descriptionText, qtyText;
        ImageView prodImage;

        /**
         * Rebound on every display call, so the click handler always acts on the product the
         * recycled row now shows.
         */
        Product product;

        public ProductHolder(View v) {
            titleText = (TextView) v.findViewById(R.id.product_title);
            descriptionText = (TextView) v.findViewById(R.id.product_description);
            prodImage = (ImageView) v.findViewById(R.id.product_image);

            decreaseButton = v.findViewById(R.id.decrease_button);
            decreaseButton.setOnClickListener(this);

            increaseButton = v.findViewById(R.id.increase_button);
            increaseButton.setOnClickListener(this);

            qtyText = (TextView) v.findViewById(R.id.quantity_text);
        }

        public void display(Product prod) {
            product = prod;

            titleText.setText(prod.getTitle());
            descriptionText.setText(prod.getDescription());
            ParseFile imageFile = prod.getImage();
            if (imageFile != null) {
                // Products without an image file show a fixed no-image icon instead.
                imageLoader.load(imageFile.getUrl()).into(prodImage);
            } else {
                prodImage.setImageResource(R.drawable.icon_product_no_image);
            }
            // The quantity is read from SupportController, not from the Product, so it reflects
            // earlier taps after the row scrolls away and back.
            qtyText.setText("" + SupportController.getInstance().getProductQuantity(product));
        }

        @Override
        public void onClick(View v) {
            // Compared by identity with the two buttons of this holder; any other view is ignored.
            if (v == decreaseButton) {
                int newQty = SupportController.getInstance().decreaseProductQuantity(product);
                // The label shows the count the controller returns rather than one computed here;
                // the increase call also receives a Context.
                qtyText.setText(newQty + "");
            } else if (v == increaseButton) {
                int newQty = SupportController.getInstance().increaseProductQuantity(getContext(), product);
                qtyText.setText(newQty + "");
            }
        }
    }
}
