package fr.galmera.cpam78.graphics;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableEditor {

	/**
	 * Attempts to change color of the Drawable<br>
	 * If the selector is not a {@link GradientDrawable} this method has no effect
	 * @param selector the object that has to have color changed
	 * @param color the new color (existing color is overridden)
	 * @return <code>true</code> if color was changed, <code>false</code> otherwise
	 */
	public static boolean changeColor(Drawable selector, int color) {
		boolean result = false;
		// Only GradientDrawable offers setColor. Any other drawable type is left unchanged, and
		// the method returns false.
		if(selector instanceof GradientDrawable) {
			((GradientDrawable)selector).setColor(color);
			result = true;
		}
		return result;
	}
}
