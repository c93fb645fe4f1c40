package th.in.ecoshop.ecolife.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Result {

	// "true" or "false", as the server sends it
	private String success;
	private String message;
	private String error;
	private User user;
	private User profile;
	@SerializedName("redeem_code")
	private String redeemCode;
	public String redeem_time;
	public Static staticdata;
	@SerializedName("all_badge")
	private List<Badge> allBadge;
	@SerializedName("user_badge")
	private List<UserBadge> userBadge;
	@SerializedName("new_badge")
	private List<Badge> newBadge;

	public String getSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getError() {
		return error;
	}

	public User getUser() {
		return user;
	}

	public User getProfile() {
		return profile;
	}

	public String getRedeemCode() {
		return redeemCode;
	}

	public List<Badge> getAllBadge() {
		return allBadge;
	}

	public List<UserBadge> getUserBadge() {
		return userBadge;
	}

	public List<Badge> getNewBadge() {
		return newBadge;
	}

	/**
	 * The calculation constants: thresholds in seconds and metres, speeds in m/s, and the factors
	 * that turn speed into ecopoints, CO2 and trees.
	 */
	public static class Static {
		public double time_threshold;
		public double distance_threshold;
		public double co2;
		public double tree;
		public double drive;
		public double cod;
		public double bicycle;
		public double cob;
		public double walk_run;
		public double cow;
		public double tree_invert;
		public double min_drive;
		public double min_bicycle;
		public double min_run;
	}
}
