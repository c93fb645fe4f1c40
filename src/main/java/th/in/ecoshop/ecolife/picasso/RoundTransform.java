/*
 * Takes the centred square whose side is min(width, height): for 100×60 that is 60, starting at x
 * 20. Pixels lying beyond radius 30 from the middle turn transparent. The source is recycled
 * because Picasso keeps only the returned bitmap.
 */
package th.in.ecoshop.ecolife.picasso;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.squareup.picasso.Transformation;

import th.in.ecoshop.ecolife.util.EcoUtil;

/**
 * A round crop: the centred square of the image, transparent outside its inscribed circle.
 */
public class RoundTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		int[] pixels = new int[size * size];
		source.getPixels(pixels, 0, size, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
		float r = size / 2f;
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Adding half a pixel tests each pixel's centre, which keeps the circle symmetric.
				float dx = x + 0.5f - r, dy = y + 0.5f - r;
				if (dx * dx + dy * dy > r * r) {
					pixels[y * size + x] = Color.TRANSPARENT;
				}
			}
		}
		Bitmap result = EcoUtil.bitmap(pixels, size, size);
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		return "round";
	}

}
