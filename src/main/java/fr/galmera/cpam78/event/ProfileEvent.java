package fr.galmera.cpam78.event;

/**
 * Events related to profile handling.
 */
public class ProfileEvent
{
	/**
	 * Activity event type: reloaded the list of known professions.
	 */
	public static final int LOADED_PROFESSIONS = 3452;
	
	/**
	 * Activity event type: the user's professions have been selected.
	 */
	public static final int SELECTED_USER_PROFESSIONS = 7619;

	/**
	 * Event type.
	 */
	protected int type;

	/**
	 * Creates a new ProfileEvent.
	 * 
	 * @param type Type associated with the event.
	 */
	public ProfileEvent(int type)
	{
		// Any int is accepted; receivers match it against LOADED_PROFESSIONS or
		// SELECTED_USER_PROFESSIONS.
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
}
