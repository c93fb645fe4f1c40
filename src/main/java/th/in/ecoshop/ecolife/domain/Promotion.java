/*
 * Plain holder of promotion data: an integer id and five public String fields.
 */
package th.in.ecoshop.ecolife.domain;

public class Promotion {
		
	public int promotion_id;
	public String promotion_image;
	public String promotion_detail;
	public String promotion_name;
	public String promotion_time;
	public String timestamp;
	
}
