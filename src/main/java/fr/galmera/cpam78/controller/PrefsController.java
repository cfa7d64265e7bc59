/*
 * Wraps a private shared-preferences file named "pref" behind one lazily created instance. init
 * must run with a Context before contains or putBoolean are used.
 */
package fr.galmera.cpam78.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences controller
 *
 */
public class PrefsController {

    private static final String PREF_NAME = "pref";

    public static final String KEY_TUT = "introDisplayed";

    private static PrefsController instance = null;

    private SharedPreferences prefs;

    public static synchronized PrefsController getInstance() {
        if (instance == null) {
            instance = new PrefsController();
        }
        return instance;
    }

    private PrefsController() {
    }

    public void init(Context c) {
        prefs = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return true if the pref is defined
     */
    public boolean contains(String prefName) {
        return prefs.contains(prefName);
    }

    public void putBoolean(String prefName, boolean value) {
        // apply saves asynchronously, but contains sees the key immediately.
        prefs.edit().putBoolean(prefName, value).apply();
    }
}
