package fr.galmera.cpam78.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.graphics.FontManager;

/**
 * Simple dialog with a title icon, a message text and 1 button.
 */
public class OneButtonDialog	extends BaseDialog
															implements OnClickListener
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
	 * Dialog button.
	 */
	protected TextView dialogButton;

	/**
	 * Creates a new OneButtonDialog.
	 * 
	 * @param context Activity context.
	 * @param titleIconId Resource ID of the title image for the dialog.
	 * @param messageText Message text for the dialog.
	 * @param actionTextId String resource index of the button action.
	 */
	public OneButtonDialog(Context context, int titleIconId, String messageText, int actionTextId)
	{
		super(context);

		// BaseDialog has already requested no title, so setting the content here keeps the
		// required order.
		setContentView(R.layout.dialog_one_button);

		dialogTitle		= (ImageView) findViewById(R.id.dialog_title);
		dialogMessage	= (TextView) findViewById(R.id.dialog_message);
		dialogButton	= (TextView) findViewById(R.id.dialog_button);
		dialogButton.setOnClickListener(this);

		FontManager.getInstance().setupTypeface(FontManager.MONT_REGULAR, dialogMessage, dialogButton);

		// An ID of zero or less leaves the layout's icon as it is; the button text below follows
		// the same rule.
		if (titleIconId > 0)
			dialogTitle.setImageResource(titleIconId);
		dialogMessage.setText(messageText);
		if (actionTextId > 0)
			dialogButton.setText(actionTextId);
	}

	@Override
	public void onClick(View v)
	{
		if (v == dialogButton)
			buttonClicked();
	}

	/**
	 * Performs the action attached to the dialog button.
	 */
	public void buttonClicked()
	{
		dismiss();
	}
}
