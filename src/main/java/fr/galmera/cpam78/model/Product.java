/*
 * Gives typed access to the "Product" server object: title, description, image, availability,
 * maximum quantity, increments string and profession targeting. Professions appear both as a raw
 * value from the professionsArray column and as a codes string, and only the codes string can be
 * written back through the setter.
 */
package fr.galmera.cpam78.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("Product")
public class Product extends ParseObject {

	public static final String COL_TITLE = "title";
	public static final String COL_DESCRIPTION = "productDesc";
	public static final String COL_IMAGE = "image";
	public static final String COL_PROFESSIONS = "professionsArray";
	public static final String COL_PROFESSION_CODES = "professionCodes";
	public static final String COL_AVAILABLE = "available";
	public static final String COL_MAX_QUANTITY = "maxQuantity";
	public static final String COL_INCREMENTS = "increments";

	public String getTitle() {
		return getString(COL_TITLE);
	}

	public String getDescription() {
		return getString(COL_DESCRIPTION);
	}

	public ParseFile getImage() {
		return getParseFile(COL_IMAGE);
	}

	/**
	 * The value comes back untyped, so callers must cast it to whatever the column holds.
	 */
	public Object getProfessions() {
		return get(COL_PROFESSIONS);
	}

	public boolean isAvailable() {
		return getBoolean(COL_AVAILABLE);
	}

	public int getMaxQuantity() {
		return getInt(COL_MAX_QUANTITY);
	}

	public String getIncrements() {
		return getString(COL_INCREMENTS);
	}

	public String getProfessionCodes() {
		return getString(COL_PROFESSION_CODES);
	}

	public void setProfessionCodes(String codes) {
		put(COL_PROFESSION_CODES, codes);
	}
}
