package fr.galmera.cpam78.controller;

import android.content.Context;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.event.GuiEvent;
import fr.galmera.cpam78.event.SupportEvent;
import fr.galmera.cpam78.formatting.Formatter;
import fr.galmera.cpam78.model.DeliveryInfo;
import fr.galmera.cpam78.model.OrderItem;
import fr.galmera.cpam78.model.Product;
import fr.galmera.cpam78.model.Profession;
import fr.galmera.cpam78.model.Profile;
import fr.galmera.cpam78.service.CloudCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Support Controller
 *
 */
public class SupportController {

    /**
     * Singleton. The basket and increments caches live only in memory, keyed by Product.
     */
    private static SupportController instance = null;

    // retrieved support materials which are shown in products list
    private List<Product> products;

    // deliveryInfo
    private volatile DeliveryInfo deliveryInfo;

    // basket support materials
    private Map<Product, OrderItem> productBasketMap = new HashMap<>();
    // cache product increments (retrieved from product saved string)
    private Map<Product, Integer[]> productIncrementsMap = new HashMap<>();

    public static synchronized SupportController getInstance() {
        if (instance == null) {
            instance = new SupportController();
        }
        return instance;
    }

    private SupportController() {
    }

    /**
     * Only available products are fetched, at most 1000. If the loaded profile has professions,
     * professionCodes must match the regex built from them. A non-empty result replaces products
     * and posts TYPE_RETRIEVED_PRODUCTS; an empty result keeps the previous list.
     */
    public void retrieveProducts(List<Profession> professions) {

        Profile p = ProfileController.getInstance().loadProfile();
        List<Profession> userProfs = null;
        if (p != null) {
            userProfs = p.getProfessions();
        }

        // load products list
        ParseQuery<Product> prodQuery = ParseQuery.getQuery(Product.class)
                .setLimit(FeedController.DEFAULT_QUERY_LIMIT) // max 1000 products
                .whereEqualTo(Product.COL_AVAILABLE, true);

        // filter by user professions
        if (userProfs != null && !userProfs.isEmpty()) {

            String profRegex = Formatter.buildRegex(userProfs);
            Log.w("prod regex", " " + profRegex);
            prodQuery.whereMatches(Product.COL_PROFESSION_CODES, profRegex);
        }

        prodQuery.findInBackground(new FindCallback<Product>() {
            @Override
            public void done(List<Product> products, ParseException e) {
                if (e == null) {
                    if (products != null && !products.isEmpty()) {
                        SupportController.this.products = products;
                        SupportEvent supportEvent = new SupportEvent(SupportEvent.TYPE_RETRIEVED_PRODUCTS);
                        EventBus.getDefault().post(supportEvent);
                    }
                } else {
                    Log.e("query products", "error " + e);
                }
            }
        });
    }

    /**
     * Search in basket product and returns its quantity
     */
    public Integer getProductQuantity(Product p) {
        // A product that is not in the basket counts as 0.
        OrderItem oi = productBasketMap.get(p);
        int quantity = 0;
        if (oi != null) {
            quantity = oi.getQuantity();
        }
        return quantity;
    }

    /**
     * Decrease product quantity and returns its new quantity
     */
    public int decreaseProductQuantity(Product p) {

        // Nothing changes at 0. Reaching 0 removes the item from the basket and refreshes the
        // indicator.
        Integer quantity = getProductQuantity(p);
        int prevQuantity = quantity;
        if (prevQuantity > 0) {
            prevQuantity = getPreviousValue(p, prevQuantity);
            // update quantity if product has been already placed in basket
            OrderItem oi = productBasketMap.get(p);
            if (oi != null) {
                if (prevQuantity == 0) {
                    // remove from basket
                    productBasketMap.remove(p);
                    updateBasketIndicator();
                } else {
                    oi.setQuantity(prevQuantity);
                }
            }
        }
        return prevQuantity;
    }

    /**
     * Increase product quantity and returns its new quantity
     */
    public int increaseProductQuantity(Context context, Product p) {

        Integer quantity = getProductQuantity(p);
        int nextQuantity = quantity;
        // At the maximum, the quantity is left unchanged and a TYPE_SHOW_ONE_BUTTON_DLG dialog is
        // posted, using the singular message when the maximum is 1.
        if (quantity < p.getMaxQuantity()) {
            nextQuantity = getNextValue(p, nextQuantity);
            // update quantity if product has been already placed in basket
            OrderItem oi = productBasketMap.get(p);
            if (oi == null) {
                oi = new OrderItem(p);
                // add to basket
                productBasketMap.put(p, oi);
            }
            oi.setQuantity(nextQuantity);
            // the product has just entered the basket, whatever its first increment
            if (quantity == 0) {
                updateBasketIndicator();
            }
        } else {
            // event (error) can be used handled by fragment(s)
            GuiEvent reqActionEvt = new GuiEvent(GuiEvent.TYPE_SHOW_ONE_BUTTON_DLG);
            int maxQ = p.getMaxQuantity();
            final String msg;
            if (maxQ == 1) {
                msg = String.format(context.getString(R.string.error_max_quantity_reached_singular),
                        maxQ);
            } else {
                msg = String.format(context.getString(R.string.error_max_quantity_reached),
                        maxQ);
            }
            reqActionEvt.setDialogInfo(R.drawable.sad_basket, msg, new int[]{ R.string.agree});
            EventBus.getDefault().post(reqActionEvt);
        }

        return nextQuantity;
    }

    /**
     * Parses the comma-separated increments once per product and caches them; spaces around a
     * value are ignored. A null or empty string, or one with a value that is not a number,
     * returns null and caches nothing, so the product falls back to steps of one. The scans below
     * expect ascending values.
     */
    protected Integer[] getProductIncrements(Product p) {
        Integer[] prodIncrements = productIncrementsMap.get(p);
        if (prodIncrements == null) {
            String prodIncrementsStr = p.getIncrements();
            String[] strIncValues;

            if (prodIncrementsStr != null && !prodIncrementsStr.isEmpty()) {
                strIncValues = prodIncrementsStr.split(",");

                if (strIncValues != null && strIncValues.length > 0) {
                    prodIncrements = new Integer[strIncValues.length];
                    for (int i = 0; i < strIncValues.length; i++) {
                        try {
                            prodIncrements[i] = Integer.parseInt(strIncValues[i].trim());
                        } catch (Exception ee) {
                            Log.e("order product", "bad increment value " + strIncValues[i] + "/ " + ee.toString());
                            prodIncrements = null;
                            break;
                        }
                    }
                }
                productIncrementsMap.put(p, prodIncrements);
            }
        }
        return prodIncrements;
    }

    /**
     * Example with increments 5,10,20: 20 becomes 10, and 12 becomes 10. At 5 no smaller increment
     * exists, so 5 - 5 = 0. At 3 the result is 3 - 5 = -2, which is clamped to 0.
     */
    protected int getPreviousValue(Product p, int currQuantity) {

        int prevQuantity = currQuantity;
        int currIncrValue = 0;
        Integer[] incrValues = getProductIncrements(p);

        if (incrValues != null) {

            for (int i = incrValues.length - 1; i >= 0; i--) {

                currIncrValue = incrValues[i];
                Log.d("-", "increment " + currIncrValue);
                if (currIncrValue < currQuantity) {
                    break;
                }
            }

            // if match not found, the first increment value is used
            Log.d("-", "prev value " + prevQuantity);
            prevQuantity = currIncrValue;

            // no smaller increment found: subtract it from the current quantity
            if (prevQuantity >= currQuantity) {
                prevQuantity = currQuantity - currIncrValue;
            }
        } else {
            // no increments
            prevQuantity--;
        }

        if (prevQuantity < 0) {
            prevQuantity = 0;
        }
        return prevQuantity;

    }

    /**
     * Example with increments 5,10,20: 0 becomes 5, 7 becomes 10, and 10 becomes 20. At 20 no
     * greater increment exists, so the result is 20 + 20 = 40, then capped by getMaxQuantity.
     */
    protected int getNextValue(Product p, int currQuantity) {
        int nextQuantity = currQuantity;
        int currIncrValue = 0;
        Integer[] incrValues = getProductIncrements(p);

        if (incrValues != null) {

            for (int i = 0; i < incrValues.length; i++) {
                currIncrValue = incrValues[i];
                Log.d("+", "increment " + nextQuantity);
                // the current quantity value can correspond to a moreIncrement value or be
                // exactly in the middle
                if (currIncrValue > currQuantity) {
                    break;
                }
            }

            nextQuantity = currIncrValue;

            // no greater increment found: add it to the current quantity
            if (nextQuantity <= currQuantity) {
                nextQuantity = currQuantity + currIncrValue;
            }
            Log.d("+", "next value " + nextQuantity);
        } else {
            // no increments
            nextQuantity++;
        }
        // ensure nextQuantity do not overflow max possible quantity
        if (nextQuantity > p.getMaxQuantity()) {
            nextQuantity = p.getMaxQuantity();
        }
        return nextQuantity;
    }

    public boolean removeOrderItem(OrderItem oi) {
        return productBasketMap.remove(oi.getProduct()) != null;
    }

    /**
     * Counts distinct products with a positive quantity, not units, and posts the count with
     * TYPE_UPDATED_TOTAL.
     */
    protected void updateBasketIndicator() {

        // notify change for updated indicator
        int productTot = 0;
        for (OrderItem oi : productBasketMap.values()) {
            if (oi.getQuantity() > 0) {
                productTot++;
            }
        }
        SupportEvent evt = new SupportEvent(SupportEvent.TYPE_UPDATED_TOTAL);
        evt.setProductsTotal(productTot);
        EventBus.getDefault().post(evt);
    }

    /**
     * The increments cache is also cleared, so changed product increments are re-parsed.
     */
    public void clearBasket() {
        productBasketMap.clear();
        productIncrementsMap.clear();
    }

    /**
     * Any missing profile fields become empty strings, and the delivery date is set to the current
     * time. TYPE_LOADED_DELIVERY_INFO is posted after deliveryInfo has been replaced.
     */
    public DeliveryInfo loadProfileData() {

        Profile profile = LocalStorage.getInstance().getProfile();
        String fn = "", ln = "", em = "", id = "", sa = "", pc = "", cy = "";
        if (profile != null) {
            fn = profile.getFirstName();
            ln = profile.getLastName();
            em = profile.getEmail();
            id = profile.getId();
            sa = profile.getStreetAddress();
            pc = profile.getPostalCode();
            cy = profile.getCity();
        }
        Date deliveryDate = new Date();
        deliveryInfo = new DeliveryInfo(fn, ln, em, sa, pc, cy, deliveryDate);
        deliveryInfo.setId(id);

        EventBus.getDefault().post(new SupportEvent(SupportEvent.TYPE_LOADED_DELIVERY_INFO));

        return deliveryInfo;
    }

    /**
     * deliveryInfo must already be set, through loadProfileData or setDeliveryInfo.
     * TYPE_CREATED_ORDER is posted only when the cloud function succeeds; a failure posts a
     * TYPE_SHOW_ONE_BUTTON_DLG dialog.
     */
    public void sendOrder() {

        // Parse encodes lists and maps as JSON arrays and objects.
        List<Map<String, Object>> orderProds = new ArrayList<>();

        for (OrderItem suppItem: productBasketMap.values()) {
            Map<String, Object> pi = new HashMap<>();
            pi.put(CloudCode.KEY_ORDER_PRODUCT_NAME, suppItem.getProduct().getTitle());
            pi.put(CloudCode.KEY_ORDER_PRODUCT_QTY, suppItem.getQuantity());
            orderProds.add(pi);
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(CloudCode.P_ORDER_USER_ID, deliveryInfo.getId());
        params.put(CloudCode.P_ORDER_FULL_NAME, deliveryInfo.getFirstName() +
                " " + deliveryInfo.getLastName());
        params.put(CloudCode.P_ORDER_ADDRESS, Formatter.formatAddress(deliveryInfo));
        params.put(CloudCode.P_ORDER_PRODUCTS, orderProds);

        ParseCloud.callFunctionInBackground(CloudCode.FUNCTION_SAVE_ORDER, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (e == null) {
                    EventBus.getDefault().post(new SupportEvent(SupportEvent.TYPE_CREATED_ORDER));
                } else {
                    Log.e("send order", "error " + e);
                    GuiEvent errorEvt = new GuiEvent(GuiEvent.TYPE_SHOW_ONE_BUTTON_DLG);
                    errorEvt.setDialogInfo(R.drawable.sad_basket, R.string.error_order_not_sent, R.string.agree);
                    EventBus.getDefault().post(errorEvt);
                }
            }
        });

    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * Returns the live map, so callers' changes affect the basket directly.
     */
    public Map<Product, OrderItem> getBasket() {
        return productBasketMap;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(DeliveryInfo deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }
}
