package th.in.ecoshop.ecolife.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Locale;

import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Badge;
import th.in.ecoshop.ecolife.domain.Result;

public class EcoUtil {

	/**
	 * The dashboard's distance value from metres, in the unit User.getDis() names: from 1000 m up
	 * kilometres with one decimal ("1534" gives "1.5"), below that whole metres.
	 */
	public static String convertUnit2NumDashboard(String metres) {
		double distance = Double.parseDouble(metres);
		if (distance >= 1000) {
			return String.format(Locale.US, "%.1f", distance / 1000);
		}
		return String.valueOf((int) distance);
	}

	/**
	 * Whether a whole number of hours is at least one, so hours are the unit of the time shown.
	 */
	public static boolean checkTimeIsHour(String hours) {
		return Integer.parseInt(hours) >= 1;
	}

	/**
	 * Keeps the badges newly earned in a reply for the dashboard to pop up.
	 */
	public static void saveBadge(Result result) {
		if (result.getNewBadge() == null || result.getNewBadge().isEmpty()) {
			return;
		}
		if (EcolifeApplication.badges == null) {
			EcolifeApplication.badges = new ArrayList<Badge>();
		}
		EcolifeApplication.badges.addAll(result.getNewBadge());
	}

	/**
	 * A new bitmap where each pixel is the mean of the (2 * radius + 1) square around it.
	 */
	public static Bitmap fastblur(Bitmap source, int radius) {
		int w = source.getWidth();
		int h = source.getHeight();
		return bitmap(boxBlur(boxBlur(pixels(source), w, h, radius, 1, w), w, h, radius, w, 1), w, h);
	}

	// Blurs along one direction: step is the index distance between neighbours, lineStep between
	// lines.
	private static int[] boxBlur(int[] in, int w, int h, int radius, int step, int lineStep) {
		int[] out = new int[in.length];
		int length = step == 1 ? w : h;
		int lines = step == 1 ? h : w;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int c = in[start + k * step];
					a += Color.alpha(c);
					r += Color.red(c);
					g += Color.green(c);
					b += Color.blue(c);
					n++;
				}
				out[start + i * step] = Color.argb(a / n, r / n, g / n, b / n);
			}
		}
		return out;
	}

	/**
	 * A new bitmap with amount added to each colour channel, e.g. -60 darkens.
	 */
	public static Bitmap SetBrightness(Bitmap source, int amount) {
		int[] pixels = pixels(source);
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			pixels[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) + amount),
					clamp(Color.green(c) + amount), clamp(Color.blue(c) + amount));
		}
		return bitmap(pixels, source.getWidth(), source.getHeight());
	}

	/**
	 * The bitmap's pixels, row by row.
	 */
	public static int[] pixels(Bitmap source) {
		int[] pixels = new int[source.getWidth() * source.getHeight()];
		source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
		return pixels;
	}

	/**
	 * A new bitmap of w by h pixels, given row by row.
	 */
	public static Bitmap bitmap(int[] pixels, int w, int h) {
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}

}
