/*
 * Carries activity stats as Strings, each starting as "0", so an unset field is still sent as "0".
 * SerializedName maps userId, saveCo2 and badgeId to the JSON keys user_id, save_co_2 and
 * badge_id. The other fields use their own names.
 */
package th.in.ecoshop.ecolife.domain;

import com.google.gson.annotations.SerializedName;

public class Point {

	@SerializedName("user_id")
	private String userId = "0";
	private String ecopoint = "0";
	private String distance = "0";
	private String time = "0";
	private String burn = "0";
	/**
	 * This name applies only to Gson (de)serialisation. ShareApi builds its own form key
	 * "save_co2" from the getter.
	 */
	@SerializedName("save_co_2")
	private String saveCo2 = "0";
	private String tree = "0";
	@SerializedName("badge_id")
	private String badgeId = "0";
	private String activity = "0";
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEcopoint() {
		return ecopoint;
	}

	public void setEcopoint(String ecopoint) {
		this.ecopoint = ecopoint;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBurn() {
		return burn;
	}

	public void setBurn(String burn) {
		this.burn = burn;
	}

	public String getSaveCo2() {
		return saveCo2;
	}

	public void setSaveCo2(String saveCo2) {
		this.saveCo2 = saveCo2;
	}

	public String getTree() {
		return tree;
	}

	public void setTree(String tree) {
		this.tree = tree;
	}

	public String getBadgeId() {
		return badgeId;
	}

	public void setBadgeId(String badgeId) {
		this.badgeId = badgeId;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}
}
