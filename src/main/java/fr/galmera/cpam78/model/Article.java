/*
 * Maps the "Article" server object class onto typed getters, each reading the column named by one
 * of the constants. Two articles are equal when their object ids match. Natural ordering puts
 * newer articles first, using the date column or the creation time when no date is set.
 */
package fr.galmera.cpam78.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

@ParseClassName("Article")
public class Article extends ParseObject implements Comparable<Article>{

	//columns
	public static final String COL_BODY = "body";
	public static final String COL_CATEGORY = "category";
	public static final String COL_DATE = "date";
	public static final String COL_MEDIA = "media";
	public static final String COL_PROF_CODES = "professionCodes";
	public static final String COL_PUBLISHED = "Published";
	public static final String COL_TITLE = "title";
	public static final String COL_VIEWS = "views";
	public static final String COL_PREVIEW_IMAGE = "previewImage";
	public static final String COL_RICH_BODY = "richBody";

	public Article() {

	}

	public String getTitle() {
		return getString(COL_TITLE);
	}

	public String getBody() {
		return getString(COL_BODY);
	}

	public ParseFile getRichBody() {
		return getParseFile(COL_RICH_BODY);
	}

	public boolean isPublished() {
		return getBoolean(COL_PUBLISHED);
	}

	public Category getCategory() {
		return (Category) getParseObject(COL_CATEGORY);
	}

	public int getViews() {
		return getInt(COL_VIEWS);
	}

	public ParseFile getPreviewImage() {
		return getParseFile(COL_PREVIEW_IMAGE);
	}

	/**
	 * Queues an increment of the views counter by one, which reaches the server when the object is
	 * saved.
	 */
	public void incrementViews() {
		increment(COL_VIEWS);
	}

	public Date getDate() {
		return getDate(COL_DATE);
	}

	/**
	 * The list holds this package's File media entries, not java.io files.
	 */
	public List<File> getMedia() {
		return getList(COL_MEDIA);
	}

	public String getProfessionCodes() {
		return getString(COL_PROF_CODES);
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof Article)) {
			return false;
		}
		String oid = ((Article)o).getObjectId();
		if(getObjectId().equals(oid)) {
			return true;
		} 
		return false;
	}

	@Override
	public int hashCode() {
		return getObjectId().hashCode();
	}

	@Override
	public int compareTo(Article another) {
		int i;
		if(another == null) {
			i = 1;
		} else {
			// Example: an article dated in March compared with one dated in January gives a
			// positive date comparison, which is negated to a negative result, so the March
			// article sorts first. A null argument yields 1.
			Date d = getDate();
			Date ad = another.getDate();
			if(d == null) {
				d = getCreatedAt();
			}
			if(ad == null) {
				ad = another.getCreatedAt();
			}
			i = -d.compareTo(ad);
		}
		return i;
	}
}
