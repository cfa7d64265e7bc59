package fr.galmera.cpam78.event;

/**
 * Events related to support handling.
 */
public class SupportEvent
{
	/**
	 * Activity event type: retrieved the list of products.
	 */
	public static final int	TYPE_RETRIEVED_PRODUCTS	= 8143;

	/**
	 * Activity event type: loaded the delivery info for the current user.
	 */
	public static final int	TYPE_LOADED_DELIVERY_INFO	= 8191;

	/**
	 * Activity event type: changed the delivery info for the current user.
	 */
	public static final int	TYPE_CHANGED_DELIVERY_INFO	= 7419;

	/**
	 * Activity event type: updated the current shopping cart total.
	 */
	public static final int TYPE_UPDATED_TOTAL = 5436;
	
	/**
	 * Activity event type: created an order for the current user.
	 */
	public static final int	TYPE_CREATED_ORDER	= 6572;

	/**
	 * Event type.
	 */
	protected int type;

	/**
	 * Total number of products in the shopping cart.
	 */
	protected int productsTotal;

	/**
	 * Creates a new SupportEvent.
	 * 
	 * @param type Type associated with the event.
	 */
	public SupportEvent(int type)
	{
		// productsTotal starts at 0 and stays there unless setProductsTotal is called, whatever
		// the type.
		this.type = type;
	}

	/**
	 * Gets the type associated with the event.
	 * 
	 * @return Type of the event.
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Gets the total number of products in the shopping cart.
	 * 
	 * @return Number of products.
	 */
	public int getProductsTotal()
	{
		return productsTotal;
	}

	/**
	 * Sets the total number of products in the shopping cart.
	 * 
	 * @param total Number of products.
	 */
	public void setProductsTotal(int total)
	{
		// The value is stored as given; negative totals are not rejected.
		productsTotal	= total;
	}
}
