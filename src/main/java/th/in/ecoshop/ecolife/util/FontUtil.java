/*
 * Sets a TextView's typeface to one of three Roboto files under assets/fonts. Each call builds a
 * new Typeface from the asset, so a missing file fails at that call.
 */
package th.in.ecoshop.ecolife.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtil {

	public static void setRobotoRegularFont(Context context, TextView textView) {
		setFont(context, textView, "fonts/Roboto-Regular.ttf");
	}

	public static void setRobotoBoldFont(Context context, TextView textView) {
		setFont(context, textView, "fonts/Roboto-Bold.ttf");
	}

	public static void setRobotoBlackFont(Context context, TextView textView) {
		setFont(context, textView, "fonts/Roboto-Black.ttf");
	}

	private static void setFont(Context context, TextView textView, String path) {
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), path));
	}

}
