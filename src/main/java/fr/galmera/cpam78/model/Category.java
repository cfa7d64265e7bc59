/*
 * Wraps the "Category" server object, exposing its name and a display color parsed once from its
 * hex color column, with equality and hashing by object id.
 */
package fr.galmera.cpam78.model;

import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Category")
public class Category extends ParseObject {

	public static final String COL_COLOR = "color";
	public static final String COL_NAME = "name";

	//color is cached for faster access
	protected int color;

	public Category() {
		//empty constructor for ParseQuery
	}

	public String getName() {
		return getString(COL_NAME);
	}

	/**
	 * A value of 0 means not yet parsed; OR-ing in 0xFF000000 makes any parsed color opaque and
	 * nonzero, so "3366CC" gives 0xFF3366CC. A missing or malformed string logs an error and
	 * returns 0, and the next call retries.
	 */
	public int getColor() {
		if(color == 0) {
			try {
				color = (int) (Long.parseLong(super.getString(COL_COLOR), 16) | 0xFF000000);
			} catch (NumberFormatException e) {
				Log.e("category", "bad color for category with id " + getObjectId());
			}
		}
		return color;
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof Category)) {
			return false;
		} 
		else {
			return getObjectId().equals(((Category)o).getObjectId());
		}
	}

	@Override
	public int hashCode() {
		return getObjectId().hashCode();
	}
}
