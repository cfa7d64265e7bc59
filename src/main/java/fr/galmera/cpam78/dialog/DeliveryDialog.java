package fr.galmera.cpam78.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.controller.SupportController;
import fr.galmera.cpam78.event.SupportEvent;
import fr.galmera.cpam78.graphics.FontManager;
import fr.galmera.cpam78.model.DeliveryInfo;

import java.util.Date;

/**
 * Dialog that lets the user enter delivery information.
 */
public class DeliveryDialog extends Dialog implements OnClickListener
{
	/**
	 * Validate button.
	 */
	protected View	validateButton;
	
	/**
	 * First name edit box.
	 */
	protected EditText	firstNameEdit;
	
	/**
	 * Last name edit box.
	 */
	protected EditText	lastNameEdit;
	
	/**
	 * E-mail edit box.
	 */
	protected EditText	emailEdit;
	
	/**
	 * Galmera ID edit box.
	 */
	protected EditText	idEdit;
	
	/**
	 * Street address edit box.
	 */
	protected EditText	addressEdit;
	
	/**
	 * Postal code edit box.
	 */
	protected EditText	codeEdit;
	
	/**
	 * City edit box.
	 */
	protected EditText	cityEdit;

	/**
	 * Creates a new delivery dialog.
	 * 
	 * @param context Activity context.
	 */
	public DeliveryDialog(Context context)
	{
		super(context);
		// Must precede setContentView below, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window	window	= getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // Set the window to fill the screen width, and to adjust its
																																						// height to the height of the content

		setCancelable(true);
		setCanceledOnTouchOutside(true);

		// Every findViewById below depends on this layout, so the content must be set before the
		// fields are bound.
		setContentView(R.layout.dialog_delivery);
		firstNameEdit	= (EditText) findViewById(R.id.first_name_edit);
		lastNameEdit	= (EditText) findViewById(R.id.last_name_edit);
		emailEdit	= (EditText) findViewById(R.id.email_edit);
		idEdit	= (EditText) findViewById(R.id.id_edit);
		addressEdit	= (EditText) findViewById(R.id.street_address_edit);
		codeEdit	= (EditText) findViewById(R.id.postal_code_edit);
		cityEdit	= (EditText) findViewById(R.id.city_edit);
		validateButton	= findViewById(R.id.validate_button);
		validateButton.setOnClickListener(this);

		FontManager.getInstance().setupTypeface(FontManager.DIN_MEDIUM, firstNameEdit, lastNameEdit, emailEdit, idEdit, addressEdit, codeEdit, cityEdit);
		FontManager.getInstance().setupTypeface(FontManager.MONT_REGULAR, validateButton);

		// Runs last because it writes into the edit boxes bound above.
		displayDeliveryInfo();
	}

	/**
	 * Displays the available delivery information in the dialog.
	 */
	void displayDeliveryInfo()
	{
		DeliveryInfo	info	= SupportController.getInstance().getDeliveryInfo();
		// With no stored info, the fields keep whatever the layout gives them.
		if (info != null)
		{
			firstNameEdit.setText(info.getFirstName());
			lastNameEdit.setText(info.getLastName());
			emailEdit.setText(info.getEmail());
			idEdit.setText(info.getId());
			addressEdit.setText(info.getStreetAddress());
			codeEdit.setText(info.getPostalCode());
			cityEdit.setText(info.getCity());
		}
	}

	/**
	 * Saves the delivery info entered by the user.
	 * 
	 * @return true if all required data was entered, false otherwise.
	 */
	boolean saveDeliveryInfo()
	{
		boolean	result	= false;
		// Built from the current field text and stamped with the time of saving.
		DeliveryInfo info = new DeliveryInfo(firstNameEdit.getText().toString(), lastNameEdit.getText().toString(), emailEdit.getText().toString(),
																					addressEdit.getText().toString(), codeEdit.getText().toString(), cityEdit.getText().toString(),
																					new Date());
		// The ID is set separately because the constructor takes no ID argument.
		info.setId(idEdit.getText().toString());

		// On failed validation nothing is stored or posted, and the dialog stays open for
		// correction.
		if (info.isValid())
		{
			SupportController.getInstance().setDeliveryInfo(info);
			// Posted only after the controller holds the new info, so receivers read the updated
			// values.
			EventBus.getDefault().post(new SupportEvent(SupportEvent.TYPE_CHANGED_DELIVERY_INFO));
			result	= true;
		}
		return result;
	}

	@Override
	public void onClick(View v)
	{
		if (v == validateButton)
		{
			// The dialog closes only when the save succeeded.
			if (saveDeliveryInfo())
				dismiss();
		}
	}
}
