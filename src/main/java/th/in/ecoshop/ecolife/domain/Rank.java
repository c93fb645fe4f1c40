/*
 * One leaderboard row from the server: first name, last name and ecopoints, as strings.
 */
package th.in.ecoshop.ecolife.domain;

public class Rank {

	private String firstname;
	private String lastname;
	private String ecopoint;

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
