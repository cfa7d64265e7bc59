/*
 * Shows the support basket held by SupportController as a list, together with the delivery details
 * an order will use, and sends the order when those details are valid. Delivery info is read once
 * from loadProfileData at creation and then refreshed from getDeliveryInfo whenever a SupportEvent
 * reports a change. The order result also arrives as a SupportEvent, delivered on the main thread.
 * The activity registers on the default EventBus at the end of onCreate and unregisters in
 * onDestroy.
 */
package fr.galmera.cpam78.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.adapter.OrderedProductsAdapter;
import fr.galmera.cpam78.controller.SupportController;
import fr.galmera.cpam78.dialog.DeliveryDialog;
import fr.galmera.cpam78.dialog.OneButtonDialog;
import fr.galmera.cpam78.event.SupportEvent;
import fr.galmera.cpam78.formatting.Formatter;
import fr.galmera.cpam78.graphics.FontManager;
import fr.galmera.cpam78.model.DeliveryInfo;
import fr.galmera.cpam78.model.OrderItem;

import java.util.ArrayList;
import java.util.Collection;

public class OrderActivity  extends BaseActivity{

    private ListView productsList;
    private TextView orderButton;
    private View expandDeliveryToggle;
    private View deliveryForm;
    private TextView nameText;
    private TextView emailText;
    private TextView addressText;
    private TextView emptyText;
    private View editButton;
    /**
     * Order button backgrounds: gray marks delivery info that is not valid and blue marks info
     * ready for ordering. Both are read from resources in onCreate before the first display uses
     * them.
     */
    private int grayColor;
    private int blueColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        grayColor = getResources().getColor(R.color.gray);
        blueColor = getResources().getColor(R.color.blue);

        setContentView(R.layout.activity_order);
        setupTopBar((ViewGroup) findViewById(R.id.title_bar));
        topBarContainer.getTitleText().setText(R.string.your_basket);
        // hide basket icon
        topBarContainer.getRightButton().setVisibility(View.INVISIBLE);
        // use a back arrow rather than the menu hamburger
        topBarContainer.getLeftButton().setImageResource(R.drawable.back);

        productsList = (ListView) findViewById(R.id.products_list);
        // The basket is a map whose values are the ordered items. A null or empty collection
        // leaves the list with no adapter, so nothing is shown.
        Collection<OrderItem> basketContents = SupportController.getInstance().getBasket().values();
        if(basketContents != null && !basketContents.isEmpty()) {
            productsList.setAdapter(new OrderedProductsAdapter(this, new ArrayList<>(basketContents)));
        }

        expandDeliveryToggle = findViewById(R.id.delivery_toggle_button);
        expandDeliveryToggle.setOnClickListener(this);

        orderButton = (TextView) findViewById(R.id.order_button);
        orderButton.setOnClickListener(this);

        deliveryForm = findViewById(R.id.order_form);

        editButton = findViewById(R.id.edit_button);
        editButton.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.name_text);
        emailText = (TextView) findViewById(R.id.email_text);
        addressText = (TextView) findViewById(R.id.address_text);
        emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setOnClickListener(this);

        // setup typefaces
        FontManager.getInstance().setupTypeface(FontManager.MONT_REGULAR, topBarContainer.getTitleText(), orderButton);
        FontManager.getInstance().setupTypeface(FontManager.DIN_MEDIUM,
                nameText, emailText, addressText, emptyText, findViewById(R.id.info_text));

        // The first display reads loadProfileData. Later refreshes (TYPE_CHANGED_DELIVERY_INFO)
        // read getDeliveryInfo instead.
        displayDeliveryInfo(SupportController.getInstance().loadProfileData());

        // Registration comes last, after every view field is assigned, because a delivered event
        // calls displayDeliveryInfo, which writes to those views.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Picks one of two states by info.isValid(). Valid info shows the formatted name and address
     * and turns the order button blue. Invalid info hides name and address, shows the empty
     * placeholder and turns the button gray. The email text is set only in the valid branch.
     */
    private void displayDeliveryInfo(DeliveryInfo info) {
        if(info.isValid()){
            addressText.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);

            nameText.setText(Formatter.formatName(info.getFirstName(), info.getLastName()));
            String address = Formatter.formatAddress(info.getStreetAddress(), info.getPostalCode(), info.getCity());

            emailText.setText(info.getEmail());
            addressText.setText(address);

            orderButton.setBackgroundColor(blueColor);
            emptyText.setVisibility(View.INVISIBLE);
        }else{
            orderButton.setBackgroundColor(grayColor);

            addressText.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onTopBarLeftButtonClicked() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v == orderButton){
            handleOrder();
        }else if(v == expandDeliveryToggle){
            toggleDeliveryForm();
        } else if(v == editButton || v == emptyText) {
            // Both the edit button and the empty placeholder open the same delivery dialog, so
            // tapping the placeholder shown for invalid info leads to filling it in.
            DeliveryDialog dialog = new DeliveryDialog(this);
            dialog.show();
        } else
            super.onClick(v);
    }

    /**
     * Reads the current delivery info, not the value displayed at creation. Valid info sends the
     * order, and its success is handled as TYPE_CREATED_ORDER below. Invalid info expands the
     * delivery form instead. The gray button stays clickable, so this check is what keeps an order
     * from going out.
     */
    public void handleOrder(){
        DeliveryInfo info = SupportController.getInstance().getDeliveryInfo();
        if(info.isValid()){
            SupportController.getInstance().sendOrder();
        }else{
            // show it
            deliveryForm.setVisibility(View.VISIBLE);
            deliveryForm.requestLayout();
        }
    }

    /**
     * Flips the form between VISIBLE and GONE. GONE rather than INVISIBLE lets the collapsed form
     * give up its layout space.
     */
    protected void toggleDeliveryForm(){
        if(deliveryForm.getVisibility() == View.VISIBLE){
            // hide it
            deliveryForm.setVisibility(View.GONE);
        }else{
            // show it
            deliveryForm.setVisibility(View.VISIBLE);
        }
    }

    // Events handling

    public void onEventMainThread(SupportEvent event){
        switch(event.getType()){
            case SupportEvent.TYPE_CREATED_ORDER:// order successful
                new OneButtonDialog(this, R.drawable.send_popup, getString(R.string.order_sent),
                        R.string.return_home){
                    @Override
                    public void dismiss() {
                        super.dismiss();
                        // return to feed
                        Intent intent = new Intent(getContext(), FeedActivity.class);
                        // make sure to clear history
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // NEW_TASK with CLEAR_TASK empties the task before the feed starts, so
                        // back navigation does not lead back to this order screen.
                        OrderActivity.this.startActivity(intent);
                    }
                }.show();
                break;
            case SupportEvent.TYPE_CHANGED_DELIVERY_INFO: // profile has probably changed
                // Refreshes from getDeliveryInfo, the same source handleOrder checks, so the
                // button colour matches what ordering will accept.
                displayDeliveryInfo(SupportController.getInstance().getDeliveryInfo());
                break;
        }
    }

}
