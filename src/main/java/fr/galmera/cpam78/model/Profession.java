/*
 * Names one professional category with a display name and a code, and sorts professions
 * alphabetically by name.
 */
package fr.galmera.cpam78.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Example : Médecin, infirmier
 */

@ParseClassName("Profession")
public class Profession extends ParseObject implements Comparable<Profession> {

	public static final String COL_NAME = "name";
	public static final String COL_CODE = "code";

	public static final String ALL_PROFESSIONS_CODE = "*";

	public String getName() {
		return getString(COL_NAME);
	}

	public String getCode() {
		return getString(COL_CODE);
	}

	@Override
	public int compareTo(Profession another) {
		// A null argument gives 1 and a null own name gives -1. A non-null own name against a null
		// other name keeps 1, placing named professions after unnamed ones.
		int result = 1;
		if(another != null) {
			if(getName() != null) {
				if(another.getName() != null) {
					result = getName().compareTo(another.getName());
				}
			}
			else {
				result = -1;
			}
		}
		return result;
	}

}
