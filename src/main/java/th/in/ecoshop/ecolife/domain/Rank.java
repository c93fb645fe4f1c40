package th.in.ecoshop.ecolife.domain;

import com.google.gson.annotations.SerializedName;

public class Rank {

	@SerializedName("user_id")
	private String userId;
	private String firstname;
	private String lastname;
	private String ecopoint;

	public String getUserId() {
		return userId;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getEcopoint() {
		return ecopoint;
	}
}
