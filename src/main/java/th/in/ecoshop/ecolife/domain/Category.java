/*
 * Gson's shape for a category: its id and two images, a plain one and one for the active state.
 */
package th.in.ecoshop.ecolife.domain;

import com.google.gson.annotations.SerializedName;

public class Category {

	@SerializedName("category_id")
	private String categoryId;
	private String image;
	@SerializedName("active_image")
	private String activeImage;

	public String getCategoryId() {
		return categoryId;
	}

	public String getImage() {
		return image;
	}

	public String getActiveImage() {
		return activeImage;
	}
}
