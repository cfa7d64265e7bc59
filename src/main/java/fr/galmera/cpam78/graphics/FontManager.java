/*
 * Loads a fixed set of bundled font assets into a shared map of Typeface objects, keyed by asset
 * file name, and applies them to views. getInstance creates the single instance, and its
 * constructor creates the map. init must then run with a Context before setupTypeface or
 * getTypeface can find any font; until then every lookup returns null.
 */
package fr.galmera.cpam78.graphics;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontManager {

	protected static Map<String, Typeface> faceMap;

	/*
	 * assets files available
	 */
	public static final String DIN_BOLD = "dinpro_bold.otf";
	public static final String DIN_MEDIUM = "dinpro_medium.otf";
	public static final String MONT_BOLD = "montserrat_bold.otf";
	public static final String MONT_LIGHT = "montserrat_light.otf";
	public static final String MONT_REGULAR = "montserrat_regular.otf";

	/**
	 * init loads each name in this list and uses it as that font's map key.
	 */
	private static String[] fontNames = new String[] {
		MONT_REGULAR,
		MONT_BOLD,
		MONT_LIGHT,
		DIN_MEDIUM,
		DIN_BOLD
	};

	private static FontManager instance;

	private FontManager() {
		faceMap = new HashMap<String, Typeface>();
	}

	public static synchronized FontManager getInstance() {
		if(instance == null) {
			instance = new FontManager();
		}
		return instance;
	}

	/**
	 * Initialize all fonts
	 * @param context the context
	 */
	public void init(Context context) {
		AssetManager mng = context.getAssets();
		Typeface f = null;
		for(String arg : fontNames) {
			f = Typeface.createFromAsset(mng, arg);
			if(f != null) {
				faceMap.put(arg, f);
			}
		}
	}

	/**
	 * Changes typeface of all {@link TextView}s referenced by views
	 * @param fontName the font key name
	 * @param views an array containing all views
	 */
	public void setupTypeface(String fontName, View... views) {
		// An unknown or unloaded key logs an error and leaves every view unchanged; views that are
		// not TextViews are skipped without notice.
		Typeface face = faceMap.get(fontName);
		if(face != null) {
			for(View view : views) {
				if(view instanceof TextView) {
					((TextView)view).setTypeface(face);
				}
			}
		}
		else {
			Log.e("font error", "no font named " + fontName);
		}
	}

	public Typeface getTypeface(String name) {
		return faceMap.get(name);
	}

}
