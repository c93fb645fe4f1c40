package th.in.ecoshop.ecolife.picasso;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.squareup.picasso.Transformation;

/**
 * Draws the image in gray, keeping its transparency.
 */
public class GrayTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			int gray = (int) (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c));
			pixels[i] = Color.argb(Color.alpha(c), gray, gray, gray);
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		return "gray";
	}

}
