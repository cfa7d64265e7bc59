package fr.galmera.cpam78.graphics;

import android.content.Context;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app-wide image loader, set up once from the Application.
 */
public class ImageLoader {

	private static ImageLoader instance;

	private RequestManager requestManager;

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance() {
		if(instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Must run before getRequestManager or load. The application context keeps the loads going
	 * whatever the screen.
	 */
	public void init(Context context) {
		requestManager = Glide.with(context.getApplicationContext());
	}

	public RequestManager getRequestManager() {
		return requestManager;
	}

	public DrawableTypeRequest<String> load(String url) {
		return requestManager.load(url);
	}
}
