package fr.galmera.cpam78.event;

import fr.galmera.cpam78.activity.BaseActivity;
import fr.galmera.cpam78.dialog.OneButtonDialog;
import fr.galmera.cpam78.dialog.TwoButtonDialog;

/**
 * Event related to the application's GUI.
 */
public class GuiEvent
{
	/**
	 * Event type: show the progress dialog.
	 */
	public static final int TYPE_SHOW_PROGRESS			= 3576;
	
	/**
	 * Event type: hide the progress dialog.
	 */
	public static final int	TYPE_HIDE_PROGRESS			= 4324;
	
	/**
	 * Event type: show a dialog with one button.
	 */
	public static final int	TYPE_SHOW_ONE_BUTTON_DLG	= 1354;
	
	/**
	 * Event type: show a dialog with two buttons.
	 */
	public static final int	TYPE_SHOW_TWO_BUTTON_DLG	= 2679;

	/**
	 * Type of the event.
	 */
	protected int			type;
	
	/**
	 * Dialog title icon ID.
	 */
	protected int titleIconId;
	
	/**
	 * Dialog message text ID.
	 */
	protected int messageTextId;
	
	/**
	 * Dialog button text IDs.
	 */
	protected int[] buttonTextIds;

	/**
	 * Dialog message.
	 */
	protected String	messageText;

	/**
	 * Creates a new GuiEvent.
	 * 
	 * @param type Type of the event.
	 */
	public GuiEvent(int type)
	{
		// Dialog fields stay zero or null until setDialogInfo is called; the progress types use
		// none of them.
		this.type	= type;
	}

	/**
	 * Sets the dialog information for dialog-creating events.
	 * 
	 * @param titleIconId Dialog title icon ID.
	 * @param messageTextId Dialog message text ID.
	 * @param buttonTextIds Dialog button text IDs.
	 */
	public void setDialogInfo(int titleIconId, int messageTextId, int... buttonTextIds)
	{
		this.titleIconId	= titleIconId;
		this.messageTextId	= messageTextId;
		this.buttonTextIds	= buttonTextIds;
	}

	/**
	 * Sets the dialog information for dialog-creating events.
	 * 
	 * @param titleIconId Dialog title icon ID.
	 * @param messageText Dialog message.
	 * @param buttonTextIds Dialog button text IDs.
	 */
	public void setDialogInfo(int titleIconId, String messageText, int... buttonTextIds)
	{
		this.titleIconId	= titleIconId;
		// messageTextId is left unchanged here; for one-button dialogs a non-null messageText
		// takes precedence over it.
		this.messageText	= messageText;
		this.buttonTextIds	= buttonTextIds;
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
	 * Gets the title icon ID for the dialog.
	 * 
	 * @return Resource ID.
	 */
	public int getTitleIconId()
	{
		return titleIconId;
	}

	/**
	 * Gets the message ID for the dialog.
	 * 
	 * @return Resource ID.
	 */
	public int getMessageTextId()
	{
		return messageTextId;
	}

	/**
	 * Gets the resource IDs of the dialog button texts.
	 * 
	 * @return Array of resource IDs.
	 */
	public int[] getButtonTextIds()
	{
		// Returns the stored array itself, not a copy.
		return buttonTextIds;
	}

	/**
	 * Executes the action attached to the event.
	 * 
	 * @param act Event target.
	 */
	public void doAction(BaseActivity act)
	{
		// Types not listed below do nothing.
		switch (type)
		{
			case TYPE_SHOW_PROGRESS:
			{
				act.showProgressDialog();
				break;
			}
			case TYPE_HIDE_PROGRESS:
			{
				act.hideProgressDialog();
				break;
			}
			case TYPE_SHOW_ONE_BUTTON_DLG:
			{
				// Needs at least one button ID. An empty array or a missing setDialogInfo call
				// makes this line throw.
				int actStrId = getButtonTextIds()[0];
				String msg = messageText;
				if (msg == null)
					msg = act.getString(getMessageTextId());
				new OneButtonDialog(act, getTitleIconId(), msg, actStrId).show();
				break;
			}
			case TYPE_SHOW_TWO_BUTTON_DLG:
			{
				// Only the message resource ID is used here; a string message is ignored.
				new TwoButtonDialog(act, getTitleIconId(), getMessageTextId(), getButtonTextIds()).show();
				break;
			}
		}
	}
}
