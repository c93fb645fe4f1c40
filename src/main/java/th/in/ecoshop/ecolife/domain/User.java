/*
 * Gson's shape for the account the server returns in Result.user or Result.profile: profile
 * fields, ecopoints, card code and dashboard totals, all as strings. The annotations map the
 * server's snake_case keys onto the fields; keys without an annotation must match the field name.
 */
package th.in.ecoshop.ecolife.domain;

import com.google.gson.annotations.SerializedName;

public class User {

	/**
	 * This is the id the app keeps in the ecolife_user_id file so it can sign in again at start.
	 */
	private String id;
	private String firstname;
	private String lastname;
	private String email;
	private String gender;
	/**
	 * Comes back as day-month-year: a form entry of 1985-12-24 reads 24-12-1985 here.
	 */
	private String birthday;
	private String weight;
	private String height;
	private String address;
	private String telephone;
	/**
	 * The Facebook id linked to the account; Facebook login finds the user by it.
	 */
	private String facebook;
	/**
	 * EditAccountActivity shows this as the profile picture.
	 */
	@SerializedName("user_image")
	private String userImage;
	/**
	 * Kept as a string; RankAdapter prints it exactly as sent.
	 */
	private String ecopoint;
	@SerializedName("card_code")
	private String cardCode;
	@SerializedName("created_time")
	private String createdTime;
	// Display values worked out by the server from its raw totals: metres as a whole number, with
	// dis "KM" or "M"; hours with one decimal or whole minutes, with time "Hr" or "Min".
	@SerializedName("total_distance")
	private String totalDistance;
	private String dis;
	@SerializedName("total_time")
	private String totalTime;
	private String time;
	@SerializedName("total_burn")
	private String totalBurn;
	@SerializedName("total_co2")
	private String totalCo2;
	@SerializedName("total_tree")
	private String totalTree;
	@SerializedName("total_tree_number")
	private String totalTreeNumber;

	public String getId() {
		return id;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getWeight() {
		return weight;
	}

	public String getHeight() {
		return height;
	}

	public String getAddress() {
		return address;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getFacebook() {
		return facebook;
	}

	public String getUserImage() {
		return userImage;
	}

	public String getEcopoint() {
		return ecopoint;
	}

	public String getCardCode() {
		return cardCode;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public String getTotalDistance() {
		return totalDistance;
	}

	public String getDis() {
		return dis;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public String getTime() {
		return time;
	}

	public String getTotalBurn() {
		return totalBurn;
	}

	public String getTotalCo2() {
		return totalCo2;
	}

	public String getTotalTree() {
		return totalTree;
	}

	public String getTotalTreeNumber() {
		return totalTreeNumber;
	}
}
