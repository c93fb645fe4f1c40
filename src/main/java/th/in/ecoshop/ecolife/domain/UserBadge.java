/*
 * Holds one badge id, which Gson reads from the JSON key "badge_id".
 */
package th.in.ecoshop.ecolife.domain;

import com.google.gson.annotations.SerializedName;

public class UserBadge {

	@SerializedName("badge_id")
	private String badgeId;
	
	public String getBadgeId() {
		return badgeId;
	}

	public void setBadgeId(String badgeId) {
		this.badgeId = badgeId;
	}
}
