package com.solrovik.ppplibrary;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtil {

	public static boolean isTablet(Context context) {
		// Normal or small screens return false, so only large and xlarge count as tablets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

}
