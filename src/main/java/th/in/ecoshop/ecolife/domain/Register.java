/*
 * Holds what the account forms collect before sending, every value as a String. EditUserApi reads
 * the user id, name, email, gender, birthday, weight, height, address and telephone fields, and
 * excute also reads avatar. password, password2 and facebook are not part of either edit request.
 */
package th.in.ecoshop.ecolife.domain;

public class Register {

	/**
	 * Sent as user_id; it names the account an edit applies to.
	 */
	private String userId;
	private String firstname;
	private String lastname;
	private String email;
	private String password;
	/**
	 * This is the repeated password. AccountsTest shows that a mismatch with password stops
	 * sign-up with an alert.
	 */
	private String password2;
	private String gender;
	private String birthday;
	private String weight;
	private String height;
	private String address;
	private String telephone;
	private String facebook;
	/**
	 * A local file path, not a URL. excute uploads the file's contents and skips the part when
	 * this is null or empty.
	 */
	private String avatar;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword2() {
		return password2;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
