package fr.galmera.cpam78.event;

import fr.galmera.cpam78.model.Category;

import java.util.Collection;

/**
 * Event used when handling articles.
 */
public class FeedEvent
{
	/**
	 * Event type: the categories of interest for the user have been selected.
	 */
	public static final int	TYPE_CATEGORIES_SELECTED		= 4621;

	/**
	 * Event type: a favourite has been toggled.
	 */
	public static final int	TYPE_FAVORITE_TOGGLE		= 2579;

	/**
	 * Event type: the categories have been retrieved.
	 */
	public static final int	TYPE_CATEGORIES_RETRIEVED		= 5543;

	/**
	 * Event type: A category has been deselected.
	 */
	public static final int	TYPE_CATEGORY_DESELECTED		= 6789;

	/**
	 * Type of the event.
	 */
	protected int					type;

	/**
	 * Categories related to the event.
	 */
	protected Collection<Category> categories;

	/**
	 * Creates a new FeedEvent.
	 * 
	 * @param type Type of the event.
	 */
	public FeedEvent(int type)
	{
		// Receivers compare the type against the constants above, so those values must stay
		// distinct. Categories stay null unless setCategories is called.
		this.type	= type;
	}

	/**
	 * Gets the event type.
	 * 
	 * @return Type of the event.
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Gets the categories related to the event.
	 * 
	 * @return Categories related to the event.
	 */
	public Collection<Category> getCategories()
	{
		return categories;
	}

	/**
	 * Sets the categories related to the event.
	 * 
	 * @param categories Categories related to the event.
	 */
	public void setCategories(Collection<Category> categories)
	{
		this.categories = categories;
	}
}
