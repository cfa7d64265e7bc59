package fr.galmera.cpam78.formatting;

import android.text.Html;

import com.parse.ParseObject;

import fr.galmera.cpam78.model.DeliveryInfo;
import fr.galmera.cpam78.model.Profession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Utility class to format
 * stuff.
 * @see DateFormat
 */
public class Formatter {

	/**
	 * The pattern gives a zero-padded two-digit day and month and a four-digit year, separated by
	 * slashes.
	 */
	public static final SimpleDateFormat articleDateFormat;
	public static final String ARTICLE_DATE_FORMAT_STR = "dd/MM/yyyy";

	static {
		articleDateFormat = new SimpleDateFormat(ARTICLE_DATE_FORMAT_STR);
	}

	public static String formatAddress(DeliveryInfo info) {
		return String.format("%s %s %s", info.getStreetAddress(), info.getCity(), info.getPostalCode());
	}


	/**
	 * A null date gives an empty string instead of throwing.
	 */
	public static String format(Date d) {
		String result = "";
		if(d != null) {
			result = articleDateFormat.format(d);
		}
		return result;
	}

	public static String formatName(String firstName, String lastName) {
		return firstName + " " + lastName;
	}

	/**
	 * Keeps at most the first 300 characters: a 1000-character body gives 300 characters, a
	 * 120-character body is returned whole. A null body gives "".
	 */
	public static String getSummary(String body) {
		String result = "";
		if(body != null) {
			result = body.substring(0, Math.min(body.length(), 300));
		}
		return result;
	}

	/**
	 * Street on its own line, then postal code before city. The DeliveryInfo overload puts
	 * everything on one line, with the city first.
	 */
	public static String formatAddress(String street, String postal, String city) {
		return street + " \n" + postal + " " + city;
	}

	/**
	 * Joins object ids with commas and drops the trailing comma. Two objects give "id1,id2"; no
	 * objects give "".
	 */
	public static String toCsv(ParseObject... objects) {
		StringBuilder bld = new StringBuilder();
		for(ParseObject p :objects) {
			bld.append(p.getObjectId());
			bld.append(',');
		}
		if(bld.length() > 0) {
			bld.deleteCharAt(bld.length() - 1);
		}
		return bld.toString();
	}

	/**
	 * Converts a list of {@link Profession} to a list of their {@link ParseObject#getObjectId()}
	 * @param profs a list of {@link Profession}
	 * @return a comma separated ({@link String}) list of all {@link Profession} ids
	 */
	public static String idsToCsv(List<Profession> profs) {
		StringBuilder bld = new StringBuilder();
		for(Profession p : profs) {
			bld.append(p.getObjectId());
			bld.append(',');
		}
		if(bld.length() > 0) {
			bld.deleteCharAt(bld.length() - 1);
		}
		return bld.toString();
	}

	public static String toCsv(Profession... profs) {
		StringBuilder bld = new StringBuilder();
		for(Profession p : profs) {
			bld.append(p.getName());
			bld.append(',');
		}
		if(bld.length() > 0) {
			bld.deleteCharAt(bld.length() - 1);
		}
		return bld.toString();
	}

	public static String toCsv(List<String> strs) {
		StringBuilder b = new StringBuilder();
		for(String str : strs) {
			b.append(str);
			b.append(',');
		}
		if(b.length() > 0) {
			b.deleteCharAt(b.length() - 1);
		}
		return b.toString();
	}

	/**
	 * @param profs the list of professions whose codes build the regexp
	 * @return the regexp
	 */
	public static String buildRegex(List<Profession> profs) {
		// The list must not be empty: get(0) throws otherwise. For codes A and B this gives
		// \*|(.*A|B.*). Codes go in unescaped, so regex characters inside a code take effect.
		StringBuilder regex = new StringBuilder("\\*|(.*");
		regex.append(profs.get(0).getCode()); //first without | then the rest
		for(int i = 1; i < profs.size(); i++) {
			Profession p = profs.get(i);
			regex.append('|');
			regex.append(p.getCode());
		}
		regex.append(".*)");
		return regex.toString();
	}

	public static String toHtml(String plainText) {
		//escapes the text and wraps it in an html body
		return "<html><body><p>" + Html.escapeHtml(plainText) + "</p></body></html>";
	}
}
