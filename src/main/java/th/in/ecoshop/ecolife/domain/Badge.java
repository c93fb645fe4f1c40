/*
 * Gson's shape for one badge in a reply: its server id, name, detail, image and ecopoint value,
 * all kept as the strings sent. Result holds lists of these.
 */
package th.in.ecoshop.ecolife.domain;

import com.google.gson.annotations.SerializedName;

public class Badge {

	private String id;
	@SerializedName("badge_name")
	private String badgeName;
	@SerializedName("badge_detail")
	private String badgeDetail;
	private String image;
	private String ecopoint;

	public String getId() {
		return id;
	}

	public String getBadgeName() {
		return badgeName;
	}

	public String getBadgeDetail() {
		return badgeDetail;
	}

	public String getImage() {
		return image;
	}

	public String getEcopoint() {
		return ecopoint;
	}
}
