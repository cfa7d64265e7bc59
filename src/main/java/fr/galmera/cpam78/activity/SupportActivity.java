package fr.galmera.cpam78.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.adapter.ProductsAdapter;
import fr.galmera.cpam78.controller.SupportController;
import fr.galmera.cpam78.event.SupportEvent;

/**
 * Product catalog screen with a red counter badge beside the basket icon. The badge shows the
 * number of items added.
 */
public class SupportActivity extends BaseActivity {

    private ProductsAdapter adapter;
    private ListView productsList;
    private TextView productsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        setupLeftMenu(R.layout.activity_support);
        setCurrentMenuOption(supportButton);
        setupTopBar((ViewGroup) findViewById(R.id.title_bar));
        topBarContainer.getTitleText().setText(R.string.support);

        ImageView basketView = topBarContainer.getRightButton();
        // use proper basket icon
        basketView.setImageResource(R.drawable.basket_copie);
        // adjust padding
        int padding = basketView.getPaddingLeft();
        // Only the left padding shrinks. For example, a padding of 16 gives 4 on the left and 16
        // elsewhere.
        basketView.setPadding(padding/4,padding,padding,padding);


        // add products view
        createProductsView();

        productsList = (ListView) findViewById(R.id.products_list);

        // listen to support events
        EventBus.getDefault().register(this);

        // reset support cart
        SupportController.getInstance().clearBasket();

        // display products
        showProgressDialog();
        // The bus registration above precedes this call so the result event reaches
        // onEventMainThread. The progress dialog is hidden only by event
        // TYPE_RETRIEVED_PRODUCTS.
        SupportController.getInstance().retrieveProducts(null);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // each time this view is displayed again, refresh any visible products
        if(adapter != null){
            // The adapter stays null until the first product event, so there is nothing to refresh
            // before then.
            adapter.notifyDataSetChanged();
        }
    }

    // layout the view used to display the total amount of items added to support cart
    protected void createProductsView(){
        productsText = new TextView(this);
        // give this view an id
        productsText.setId(Integer.MAX_VALUE);
        productsText.setTextColor(getResources().getColor(R.color.white));
        productsText.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // add it on the left of shopping cart icon
        int anchorId = topBarContainer.getRightButton().getId();
        lp.addRule(RelativeLayout.LEFT_OF, anchorId);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        topBarContainer.getTopBarGroup().addView(productsText, lp);

        // resize title text to make room for products text
        View titleGroup = topBarContainer.getTitleGroup();
        RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) titleGroup.getLayoutParams();
        // title group no longer aligned on left of shopping cart icon
        titleLp.removeRule(RelativeLayout.LEFT_OF);
        int id = productsText.getId();
        Log.w("prod view", "view id="+id);
        // place title group on the left of products text
        titleLp.addRule(RelativeLayout.LEFT_OF, id);
        titleGroup.setLayoutParams(titleLp);
        titleGroup.requestLayout();


        // by default products total is 0, so keep hidden
        productsText.setVisibility(View.INVISIBLE);
        productsText.setOnClickListener(this);


        // The background is pre-sized for one digit while the badge is hidden, so it already has a
        // shape when first shown.
        updateProductsBackground(1);
    }

    protected void updateProductsBackground(int textLength){
        int iconHeight = getResources().getDrawable(R.drawable.basket_copie).getIntrinsicHeight();
        // The diameter grows by a quarter of the icon height per digit. A 48 px icon gives 60 px
        // for one digit and 72 px for two. Multiplying first avoids truncating 5/4 to 1.
        int radius = iconHeight * (textLength + 4)/4;
        Bitmap bitmap = Bitmap.createBitmap(radius,radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.basket_red));
        paint.setAntiAlias(true);
        // draw a circle filling the canvas
        canvas.drawOval(new RectF(0,0,radius,radius),paint);

        // update the view's background
        productsText.setBackground(new BitmapDrawable(getResources(), bitmap));
        // The top bar is laid out again so a wider badge pushes the title group left.
        topBarContainer.getTopBarGroup().requestLayout();
    }

    protected void updateProductsView(int total){
        Log.d("update total ","value="+total);
        // A zero or negative total hides the badge, which also disables opening the order screen.
        if(total > 0){
            productsText.setVisibility(View.VISIBLE);
            String totalText = total + "";
            productsText.setText(totalText);

            updateProductsBackground(totalText.length());
        }else productsText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    // launch support order activity
    @Override
    protected void onTopBarRightButtonClicked() {
        // The visible badge is the gate: the order screen opens only when the total is above 0.
        if(productsText.getVisibility() == View.VISIBLE) {
            startActivity(new Intent(this, OrderActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        if(v == productsText){
            // user is trying to send the order
            onTopBarRightButtonClicked();
        }
        else super.onClick(v);
    }

    public void onEventMainThread(SupportEvent event){
        switch(event.getType()){
            case SupportEvent.TYPE_RETRIEVED_PRODUCTS: // product selection was updated
                // Each product update builds a new adapter, and onResume later refreshes that same
                // adapter.
                adapter = new ProductsAdapter(this, SupportController.getInstance().getProducts());
                productsList.setAdapter(adapter);
                hideProgressDialog();
                break;
            case SupportEvent.TYPE_UPDATED_TOTAL: // products total amount has changed
                updateProductsView(event.getProductsTotal());
                break;
        }
    }
}
