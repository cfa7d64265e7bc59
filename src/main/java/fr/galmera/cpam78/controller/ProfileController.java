package fr.galmera.cpam78.controller;

import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import de.greenrobot.event.EventBus;

import fr.galmera.cpam78.event.ProfileEvent;
import fr.galmera.cpam78.formatting.Formatter;
import fr.galmera.cpam78.model.Profession;
import fr.galmera.cpam78.model.Profile;
import fr.galmera.cpam78.service.CloudCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Profile controller.
 * Profile data is stored in preferences.
 *
 */
public class ProfileController {

    private static final String KEY_PROFESSIONS = "professions";
    private static final String KEY_ID = "identifier";
    private static final String KEY_FIRST_NAME = "firstName";
    private static final String KEY_LAST_NAME = "lastName";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_STREET_ADDRESS = "streetAddress";
    private static final String KEY_POSTAL_CODE = "postalCode";
    private static final String KEY_CITY = "city";

    private static ProfileController instance = null;

    // used to temporary store edited data
    private Profile editedProfile;

    private ProfileController() {
    }

    public static synchronized ProfileController getInstance() {
        if (instance == null) {
            instance = new ProfileController();
        }
        return instance;
    }

    /**
     * Each field goes to preferences through apply(), so the writes are asynchronous. Professions
     * are stored as a CSV of ids, which loadProfile splits on "," and resolves by id.
     */
    public void saveProfileData(Profile p) {

        LocalStorage ls = LocalStorage.getInstance();
        ls.putString(KEY_ID, p.getId());
        ls.putString(KEY_FIRST_NAME, p.getFirstName());
        ls.putString(KEY_LAST_NAME, p.getLastName());
        ls.putString(KEY_EMAIL, p.getEmail());
        List<Profession> profCodes = p.getProfessions();
        String pCSV = Formatter.idsToCsv(profCodes);
        Log.d("save profile", "save user professions " + pCSV);
        ls.putString(KEY_PROFESSIONS, pCSV);
        ls.putString(KEY_STREET_ADDRESS, p.getStreetAddress());
        ls.putString(KEY_POSTAL_CODE, p.getPostalCode());
        ls.putString(KEY_CITY, p.getCity());

        // update user professions also in parse installation table
        ParseInstallation pI = ParseInstallation.getCurrentInstallation();
        // The installation gets profession codes, not object ids. Installation save failures are
        // not reported.
        List<String> pcl = new ArrayList<String>(profCodes.size());
        for (Profession prof: profCodes) {
            pcl.add(prof.getCode());
        }
        pI.put(CloudCode.COL_INSTALLATION_PROFESSIONS, Formatter.toCsv(pcl));
        pI.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.i("profile update", "professions saved in installation table");
                }
            }
        });

        // The in-memory profile is replaced only after the preferences writes have been queued.
        ls.setProfile(p);
    }

    /**
     * Load profile from local storage, or from shared preferences if no valid profile is stored
     * @return
     */
    public Profile loadProfile() {

        LocalStorage ls = LocalStorage.getInstance();

        Profile p = ls.getProfile();

        Log.i("load profile", "start");

        // if no local profile stored (eg. app fresh install or restart),
        // then retrieve professions objects using ids stored in local prefs
        if (p == null || !p.isValid()) {
            Log.i("load profile", "read sharedpref");
            String fn = ls.getString(KEY_FIRST_NAME);
            String ln = ls.getString(KEY_LAST_NAME);
            String em = ls.getString(KEY_EMAIL);

            // A profile is rebuilt only if a first name, last name or email was saved. Otherwise
            // the profile from LocalStorage is returned unchanged.
            if (fn != null || ln != null || em != null) {

                p = new Profile(fn, ln, em);
                p.setId(ls.getString(KEY_ID));
                p.setStreetAddress(ls.getString(KEY_STREET_ADDRESS));
                p.setPostalCode(ls.getString(KEY_POSTAL_CODE));
                p.setCity(ls.getString(KEY_CITY));

                String profIdsCSV = ls.getString(KEY_PROFESSIONS);

                if (profIdsCSV != null) {
                    Log.i("loaded user professions", profIdsCSV);
                    // Ids that match no retrieved profession are skipped.
                    String[] loadedIds = profIdsCSV.split(",");
                    Profession prof;
                    List<Profession> profList = p.getProfessions();
                    // profession are preserved only if the retrieve process has finished correctly
                    // otherwise the user is required to select profession again
                    Collection<Profession> profs = ls.getProfessions();
                    // If professions have not been retrieved yet, the rebuilt profile is returned
                    // without its professions and is not stored. The next call then rebuilds it
                    // again.
                    if (profs != null && !profs.isEmpty()) {
                        for (String pid: loadedIds) {
                            prof = ls.getProfessionById(pid);
                            if (prof != null) {
                                profList.add(prof);
                            }
                        }
                        // store loaded profile into local storage
                        Log.i("load profile", "save in local storage");
                        ls.setProfile(p);
                    }
                }
            }
        }

        return p;
    }

    /**
     * Retrieve professions from backend to local storage
     *
     */
    public void retrieveProfessions() {

        // load professions list
        ParseQuery profQuery = ParseQuery.getQuery(Profession.class)
                .setLimit(FeedController.DEFAULT_QUERY_LIMIT); // max 1000 professions

        // The query returns at most 1000 professions. LOADED_PROFESSIONS is posted only for a
        // non-empty result. An empty result or an error keeps the previous professions and posts
        // nothing.
        profQuery.findInBackground(new FindCallback<Profession>() {
            @Override
            public void done(List<Profession> professions, ParseException e) {
                if (e == null) {
                    if (professions != null && !professions.isEmpty()) {
                        LocalStorage.getInstance().setProfessions(professions);
                        Log.w("retrieve professions", "saved " + professions.size() + " profs in local storage ");
                        EventBus.getDefault().post(new ProfileEvent(ProfileEvent.LOADED_PROFESSIONS));
                    }
                } else {
                    Log.e("retrieve professions", "caught exception " + e);
                }
            }
        });
    }

    public Profile getEditedProfile() {
        return editedProfile;
    }

    public void setEditedProfile(Profile p) {
        editedProfile = p;
    }
}
