/*
 * Holds a single integer version value in a public field.
 */
package th.in.ecoshop.ecolife.domain;

public class CheckUpdate {

	public int version;

}
