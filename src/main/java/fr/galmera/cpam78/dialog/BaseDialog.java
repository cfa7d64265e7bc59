package fr.galmera.cpam78.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base class for dialogs.
 */
public class BaseDialog extends Dialog
{
	/**
	 * Creates a new BaseDialog.
	 * 
	 * @param context The current context.
	 */
	public BaseDialog(Context context)
	{
		super(context);
		// Subclasses call setContentView only after super() returns, so this no-title request
		// comes first, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
}
