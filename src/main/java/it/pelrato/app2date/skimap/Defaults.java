package it.pelrato.app2date.skimap;

public class Defaults
{
	/**
	 * These strings are the keys values are stored under, so renaming one loses any value already
	 * saved under the old key.
	 */
	public static final String PREF_TOP_SPEED_TODAY               = "TopSpeedToday";
	public static final String PREF_TOP_SPEED_LASTUPDATE_DATE     = "TopSpeedLastUpdateDate";
	public static final String PREF_ALTITUDE_TODAY                = "TopAltitudeToday";
	public static final String PREF_DISTANCE_TODAY                = "TopDistanceToday";
	public static final String PREF_LASTUPDATE_DATE               = "LastUpdateDate";
	public static final String PREF_NIK_NAME                      = "sender_nik_name";
	public static final String PREF_CURRENT_MAP                   = "current_map";
	public static final String PREF_LICENSE_ACCEPTED              = "license_accepted";
	public static final String APP_PREFERENCES_NAME               = "HpwgPreferences";
	/**
	 * Path with a leading and trailing slash, so a root can go in front and a file name can be
	 * appended directly.
	 */
	public static final String APP_CACHE                          = "/Android/data/it.pelrato.app2date/cache/";

	/**
	 * Velocità minima in km/h sotto la quale non considero il record di velocità
	 */
	public static final float  TOP_SPEED_MIN_SPEED                = 5;

	/**
	 * Same unit as TOP_SPEED_MIN_SPEED; speeds from 5 to 180 form the accepted range.
	 */
	public static final float  TOP_SPEED_MAX_SPEED                = 180;

	public static final int    TOP_SPEED_MAX_ACCURACY             = 30;

	/**
	 * Distanza minima in metri entro la quale non considero il record di velocità
	 */
	public static final int    TOP_SPEED_MIN_DISTANCE             = 100;

	/**
	 * Distanza minima in Km entro la quale non considero la distanza
	 */
	public static final float  DISTANCE_MIN                       = 0f;

	public static final float  ALTITUDE_MIN                       = 0f;

	/**
	 * Distanza minima in Km prima di vedere informazioni relative a distanza
	 * di pista e altitudine.
	 */
	public static final float  TRACK_INFO_MIN_DISTANCE            = (float) 0.062;

}
