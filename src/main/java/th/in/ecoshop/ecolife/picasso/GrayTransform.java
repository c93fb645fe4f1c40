/*
 * Turns each pixel gray with luma weights 0.299, 0.587 and 0.114, keeping alpha, so pure red
 * (255,0,0) becomes 76. Picasso needs the source recycled once a new bitmap replaces it, and key
 * names the result for its cache.
 */
package th.in.ecoshop.ecolife.picasso;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.squareup.picasso.Transformation;

import th.in.ecoshop.ecolife.util.EcoUtil;

/**
 * Draws the image in gray, keeping its transparency.
 */
public class GrayTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int[] pixels = EcoUtil.pixels(source);
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			int gray = (int) (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c));
			pixels[i] = Color.argb(Color.alpha(c), gray, gray, gray);
		}
		Bitmap result = EcoUtil.bitmap(pixels, source.getWidth(), source.getHeight());
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		return "gray";
	}

}
