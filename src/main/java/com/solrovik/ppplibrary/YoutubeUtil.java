/*
 * Pulls the video id out of a watch link and builds thumbnail image URLs, default.jpg for the
 * small size and hqdefault.jpg for the large one.
 */
package com.solrovik.ppplibrary;

public class YoutubeUtil {

	public static String getYoutubeId(String youtubeLink) {
		// The id is the text after "v=" in the part before the first "&", so "watch?v=abc&t=5"
		// gives "abc"; a link without "v=" throws ArrayIndexOutOfBoundsException.
		String[] arr = youtubeLink.split("&");
		String result = arr[0].split("v=")[1];
		return result;
	}

	public static String getThumbnailUrlByLink(String youtubeLink) {
		String id = getYoutubeId(youtubeLink);
		return "http://img.youtube.com/vi/" + id + "/default.jpg";
	}

	public static String getThumbnailUrlById(String youtubeId) {
		return "http://img.youtube.com/vi/" + youtubeId + "/default.jpg";
	}

	public static String getLargeThumbnailUrlByLink(String youtubeLink) {
		String id = getYoutubeId(youtubeLink);
		return "http://img.youtube.com/vi/" + id + "/hqdefault.jpg";
	}

	public static String getLargeThumbnailUrlById(String youtubeId) {
		return "http://img.youtube.com/vi/" + youtubeId + "/hqdefault.jpg";
	}

}
