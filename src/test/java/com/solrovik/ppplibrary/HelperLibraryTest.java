/*
 * Checks the helper library under Robolectric: time formatting, YouTube ids and thumbnail links,
 * and tablet detection by the screen size class set through qualifiers.
 */
package com.solrovik.ppplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The helper library's calls, made as the README's "Helper library" example makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperLibraryTest {

	@Test
	public void secondsAreShownAsUnpaddedHoursMinutesAndSeconds() {
		// 3725 s is 1 h, 2 min and 5 s; there is no zero padding, so the result is not 01:02:05.
		assertEquals("1:2:5", TimeUtil.convertSecound2HourString(3725));
	}

	@Test
	public void youtubeLinksGiveTheirIdAndThumbnails() {
		// The id stops at the next query parameter, so "&t=5" is dropped.
		assertEquals("abc123", YoutubeUtil.getYoutubeId("https://www.youtube.com/watch?v=abc123&t=5"));
		assertEquals("http://img.youtube.com/vi/abc123/default.jpg",
				YoutubeUtil.getThumbnailUrlByLink("https://www.youtube.com/watch?v=abc123"));
		assertEquals("http://img.youtube.com/vi/abc123/hqdefault.jpg",
				YoutubeUtil.getLargeThumbnailUrlByLink("https://www.youtube.com/watch?v=abc123"));
	}

	@Test
	@Config(qualifiers = "normal")
	public void aNormalScreenIsNoTablet() {
		// Robolectric's qualifiers pick the screen size: normal counts as a phone, while large and
		// xlarge count as tablets.
		assertFalse(DeviceUtil.isTablet(RuntimeEnvironment.getApplication()));
	}

	@Test
	@Config(qualifiers = "large")
	public void aLargeScreenIsATablet() {
		assertTrue(DeviceUtil.isTablet(RuntimeEnvironment.getApplication()));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void anXlargeScreenIsATablet() {
		assertTrue(DeviceUtil.isTablet(RuntimeEnvironment.getApplication()));
	}

}
