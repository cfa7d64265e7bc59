/*
 * Runs once per process, before any activity. It registers the five model subclasses with Parse,
 * then initializes the Parse client from string resources with the local datastore on, and finally
 * sets up four app-wide singletons with this Application as their Context. Screens use those
 * singletons through getInstance() and expect init to have run already, so the singleton calls
 * stay after Parse.initialize.
 */
package fr.galmera.cpam78;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;

import fr.galmera.cpam78.controller.LocalStorage;
import fr.galmera.cpam78.controller.PrefsController;
import fr.galmera.cpam78.graphics.FontManager;
import fr.galmera.cpam78.graphics.ImageLoader;
import fr.galmera.cpam78.model.Article;
import fr.galmera.cpam78.model.Category;
import fr.galmera.cpam78.model.File;
import fr.galmera.cpam78.model.Product;
import fr.galmera.cpam78.model.Profession;

/**
 * Sets up the backend and the app-wide singletons before any screen starts.
 */
public class CpamApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Subclasses are registered before initialize, so queries return them.
        ParseObject.registerSubclass(Article.class);
        ParseObject.registerSubclass(Category.class);
        ParseObject.registerSubclass(File.class);
        ParseObject.registerSubclass(Product.class);
        ParseObject.registerSubclass(Profession.class);
        // The local datastore keeps favourite articles for offline reading.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());

        // Each init receives this Application, which lives as long as the process. ImageLoader
        // keeps only the application context taken from it.
        LocalStorage.getInstance().init(this);
        PrefsController.getInstance().init(this);
        FontManager.getInstance().init(this);
        ImageLoader.getInstance().init(this);
    }
}
