package fr.galmera.cpam78.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.graphics.FontManager;

/**
 * Simple dialog with a title icon, a message text and 2 buttons.
 */
public class TwoButtonDialog extends BaseDialog implements OnClickListener
{
	/**
	 * Dialog image view.
	 */
	protected ImageView dialogTitle;
	
	/**
	 * Text view that holds the dialog message.
	 */
	protected TextView dialogMessage;
	
	/**
	 * First dialog button.
	 */
	protected TextView dialogButton1;
	
	/**
	 * Second dialog button.
	 */
	protected TextView dialogButton2;

	/**
	 * Creates a new TwoButtonDialog.
	 * 
	 * @param context Activity context.
	 * @param titleIconId Resource ID of the title image for the dialog.
	 * @param messageTextId String resource index for the dialog message.
	 * @param actionTextIds Action description for the first and second buttons. If the array has less than two elements the button texts are left unchanged.
	 */
	public TwoButtonDialog(Context context, int titleIconId, int messageTextId, int... actionTextIds)
	{
		super(context);

		setContentView(R.layout.dialog_two_button);

		dialogTitle		= (ImageView) findViewById(R.id.dialog_title);
		dialogMessage	= (TextView) findViewById(R.id.dialog_message);
		dialogButton1	= (TextView) findViewById(R.id.dialog_button_1);
		dialogButton1.setOnClickListener(this);
		dialogButton2	= (TextView) findViewById(R.id.dialog_button_2);
		dialogButton2.setOnClickListener(this);

		FontManager.getInstance().setupTypeface(FontManager.MONT_REGULAR, dialogMessage, dialogButton1, dialogButton2);

		// Unlike OneButtonDialog, both IDs are applied without a check, so messageTextId must be a
		// valid string resource.
		dialogTitle.setImageResource(titleIconId);
		dialogMessage.setText(messageTextId);

		// With fewer than two IDs, both buttons keep their layout text and get no tag. IDs beyond
		// the second are ignored.
		if (actionTextIds != null && actionTextIds.length > 1)
		{
			dialogButton1.setText(actionTextIds[0]);
			// Each button's tag holds its text resource ID, so overrides of buttonClicked can tell
			// the buttons apart.
			dialogButton1.setTag(actionTextIds[0]);
			dialogButton2.setText(actionTextIds[1]);
			dialogButton2.setTag(actionTextIds[1]);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the two buttons have this listener, so every click comes from one of them.
		buttonClicked(v);
	}

	/**
	 * Called when a dialog button was clicked.
	 * 
	 * @param button The clicked button.
	 */
	public void buttonClicked(View button)
	{
		dismiss();
	}
}
