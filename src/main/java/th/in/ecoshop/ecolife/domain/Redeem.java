/*
 * Describes a redeemable item as Gson fills it. Its id may come from either "redeem_id" or "id",
 * with redeem_id taking precedence in getId. Partner, code and event details are mixed between
 * private fields with accessors and public fields read directly.
 */
package th.in.ecoshop.ecolife.domain;

import com.google.gson.annotations.SerializedName;

public class Redeem {
	@SerializedName("redeem_id")
	private String redeem_id;
	private String id;
	@SerializedName("category_id")
	private String categoryId;
	private String image;
	@SerializedName("redeem_name")
	private String redeemName;
	private String ecopoint;
	@SerializedName("last_code")
	private String lastCode;
	
	/**
	 * This reads the public isPartner field that Gson fills from "is_partner"; the setter writes
	 * the same field.
	 */
	public boolean isPartner(){
		return isPartner;
	}
	
	public void setPartner(boolean isPartner){
		this.isPartner = isPartner;
	}
	
	@SerializedName("redeem_time")
	private String redeemTime;
	
	public String getRedeemTime() {
		return redeemTime;
	}

	public void setRedeemTime(String redeemTime) {
		this.redeemTime = redeemTime;
	}

	@SerializedName("is_partner")
	public boolean isPartner;
	
	/**
	 * Because this is an int, a reply without "partner_id" leaves it at 0.
	 */
	@SerializedName("partner_id")
	private int parnerId;
	
	@SerializedName("image_detail")
	private String imageDetail;
	
	/**
	 * There is no setter, so this flag is set only through deserialisation and otherwise stays
	 * false.
	 */
	@SerializedName("is_usecode")
	private boolean isUseCode;

	public int getParnerId() {
		return parnerId;
	}

	public boolean isUseCode() {
		return isUseCode;
	}

	public String getLastCode() {
		return lastCode;
	}

	public void setLastCode(String lastcode) {
		this.lastCode = lastcode;
	}

	public String getImageDetail() {
		return imageDetail;
	}

	public void setImageDetail(String imageDetail) {
		this.imageDetail = imageDetail;
	}

	/**
	 * With {"redeem_id":"7","id":"3"} this returns "7". With only {"id":"3"} it returns "3", and
	 * with neither key it returns null. setId writes only id, so it has no effect while redeem_id
	 * is set.
	 */
	public String getId() {
		if(redeem_id == null)return id;
		else return redeem_id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRedeemName() {
		return redeemName;
	}

	public void setRedeemName(String redeemName) {
		this.redeemName = redeemName;
	}

	public String getEcopoint() {
		return ecopoint;
	}

	public void setEcopoint(String ecopoint) {
		this.ecopoint = ecopoint;
	}
	
	/**
	 * Fields without SerializedName are matched by their own names, underscores included.
	 */
	public  String ecopoint_text;
	public String partner_image;
	public  String partner_name;
	public String partner_detail;
	public int event_id;
	@SerializedName("redeem_codetitle")
	public  String redeem_codetitle;
	public int event_status;
	@SerializedName("is_open")
	public boolean is_open;


}
