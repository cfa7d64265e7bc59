/*
 * Describes one media attachment holding a video URL or an image file; the has methods report
 * whether a column is present before its getter is read.
 */
package fr.galmera.cpam78.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * Represents any attached file:<br>
 * video or image for now 
 */
@ParseClassName("File")
public class File extends ParseObject {

	//columns
	public static final String COL_VIDEO_URL = "videoUrl";
	public static final String COL_IMAGE_FILE = "imageFile";

	public boolean hasVideo() {
		return has(COL_VIDEO_URL);
	}

	public boolean hasImage() {
		return has(COL_IMAGE_FILE);
	}

	public String getVideoUrl() {
		return getString(COL_VIDEO_URL);
	}

	public ParseFile getImage() {
		return getParseFile(COL_IMAGE_FILE);
	}
}
