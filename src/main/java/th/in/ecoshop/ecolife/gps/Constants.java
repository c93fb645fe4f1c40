/*
 * Shared numeric settings: two unit scale factors, a default speed limit, seconds-per-minute and
 * seconds-per-hour multipliers, two list indices and two text sizes.
 */
package th.in.ecoshop.ecolife.gps;

public interface Constants {

    static final double[] UNIT_MULTIPLIERS = new double[] { 0.001, 0.000621371192 };

    static final int DEFAULT_SPEED_LIMIT = 80;

    static final int MINUTE_MULTIPLIER = 60;

    static final int HOUR_MULTIPLIER = 60 * 60;

    static final int INDEX_KM = 0;

    static final int INDEX_MILES = 1;

    static final int TEXT_SIZE_LARGE = 80;

    static final int TEXT_SIZE_SMALL = 15;
}
