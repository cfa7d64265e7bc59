package fr.galmera.cpam78.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.R;
import fr.galmera.cpam78.adapter.ProfessionsAdapter;
import fr.galmera.cpam78.controller.LocalStorage;
import fr.galmera.cpam78.controller.ProfileController;
import fr.galmera.cpam78.event.ProfileEvent;
import fr.galmera.cpam78.graphics.FontManager;
import fr.galmera.cpam78.model.Profession;
import fr.galmera.cpam78.model.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dialog used to select user professions.
 */
public class ProfessionDialog	extends BaseDialog
															implements OnClickListener
{
	/**
	 * ListView of professions.
	 */
	protected ListView professionsList;
	
	/**
	 * Root view.
	 */
	protected View 		root;
	
	/**
	 * Close button.
	 */
	protected TextView	closeButton;
	
	/**
	 * Professions adapter.
	 */
	protected ProfessionsAdapter	adapter;
	
	/**
	 * Set of professions chosen by the user.
	 */
	protected Set<Profession>		userProfessions;
	
	/**
	 * Creates a ProfessionDialog.
	 * 
	 * @param context The current context.
	 */
	public ProfessionDialog(Context context)
	{
		super(context);
		// Repeats BaseDialog's setup, and it still comes before setContentView as Android
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		setContentView(R.layout.dialog_professions);
		
		root				= findViewById(R.id.root);
		professionsList		= (ListView) findViewById(R.id.professions_list);
		closeButton			= (TextView) findViewById(R.id.ok_button);
		FontManager.getInstance().setupTypeface(FontManager.MONT_BOLD, findViewById(R.id.dialog_title), closeButton);

		closeButton.setOnClickListener(this);
		// Must exist before setupOptions runs, because that method fills it.
		userProfessions	= new HashSet<Profession>();

		setupOptions();
	}

	/**
	 * Displays the options in the dialog's list box.
	 */
	protected void setupOptions()
	{
		Collection<Profession>	professions	= LocalStorage.getInstance().getProfessions();
		// If the professions are not loaded yet (LocalStorage then holds an empty collection),
		// request them and rebuild the list when a ProfileEvent arrives.
		if (professions == null || professions.isEmpty())
		{
			Log.w("Profile prof chooser", "reload professions!");
			ProfileController.getInstance().retrieveProfessions();
			EventBus.getDefault().register(this);
		}
		else
		{
			List<Profession>	profs	= new ArrayList<Profession>(professions);
			// Sorts a copy by Profession's natural order, so the stored collection is left
			// untouched.
			Collections.sort(profs);

			Profile	p	= ProfileController.getInstance().getEditedProfile();
			// Without an edited profile no adapter is set, and the list stays empty.
			if (p != null)
			{
				List<Profession> l = p.getProfessions();
				if (l != null)
					userProfessions.addAll(l);

				adapter	= new ProfessionsAdapter(getContext(), profs, userProfessions);
				professionsList.setAdapter(adapter);
			}
		}
	}

	/**
	 * Called when class-wide events regarding profile handling are triggered.
	 * 
	 * @param event Profile event.
	 */
	public void onEventMainThread(ProfileEvent event)
	{
		// The event type is not checked, so any ProfileEvent triggers a rebuild.
		setupOptions();
	}

	@Override
	public void onClick(View v)
	{
		if (v == closeButton)
		{
			// Without an adapter (professions still loading, or no edited profile) nothing was
			// chosen, and the dialog only closes.
			if (adapter != null)
			{
				Profile		profile	= ProfileController.getInstance().getEditedProfile();
				List<Profession>	pl		= profile.getProfessions();
				// The profile's own list is replaced in place, so every holder of that list sees
				// the new selection.
				pl.clear();
				pl.addAll(adapter.getSelection());
				// Posted after the profile is updated, so listeners read the new selection.
				EventBus.getDefault().post(new ProfileEvent(ProfileEvent.SELECTED_USER_PROFESSIONS));
			}

			dismiss();
		}
	}

	@Override
	public void dismiss()
	{
		// Closing, cancelling included, ends the wait for professions that setupOptions began.
		EventBus.getDefault().unregister(this);
		super.dismiss();
	}
}
