/*
 * Formats and parses dates with fixed patterns, reads an optional string from a JSON object, and
 * shows modal alert dialogs. Every date method maps null to null, and text that does not parse
 * also gives null, so callers test for null instead of catching.
 */
package it.pelrato.app2date.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {

	private static final String FORMAT_DATE_TIME = "dd/MM/yyyy HH:mm";
	private static final String FORMAT_DATE = "dd/MM/yyyy";
	private static final String FORMAT_DATE_LONG = "EEEE d MMMM yyyy";
	private static final String FORMAT_DATE_COMPACT = "yyyy-MM-dd";
	/**
	 * Gives 14 digits, year first, so these stamps sort as text in time order.
	 */
	private static final String FORMAT_TIMESTAMP = "yyyyMMddHHmmss";

	public static String formatDateTime(Date date) {
		return format(FORMAT_DATE_TIME, date);
	}

	public static String formatDate(Date date) {
		return format(FORMAT_DATE, date);
	}

	public static String formatDateLong(Date date) {
		return format(FORMAT_DATE_LONG, date);
	}

	/** The server's date of forecasts and comments */
	public static String formatDateCompact(Date date) {
		return format(FORMAT_DATE_COMPACT, date);
	}

	public static Date parseDateCompact(String text) {
		return parse(FORMAT_DATE_COMPACT, text);
	}

	/** The update stamps sent to the server */
	public static String formatTimestamp(Date date) {
		return format(FORMAT_TIMESTAMP, date);
	}

	public static Date parseTimestamp(String text) {
		return parse(FORMAT_TIMESTAMP, text);
	}

	/**
	 * A new SimpleDateFormat on each call means no formatter is shared between threads, which that
	 * class does not support. The patterns use the default locale, so FORMAT_DATE_LONG gives day
	 * and month names in that locale.
	 */
	private static String format(String pattern, Date date) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	private static Date parse(String pattern, String text) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The string under key, or null when the object has none or holds null there */
	public static String hasOrNullString(JSONObject obj, String key) {
		// isNull covers both a missing key and a JSON null; otherwise optString turns the value to
		// text, so {"k":5} gives "5".
		return obj.isNull(key) ? null : obj.optString(key, null);
	}

	public static AlertDialog showErrorDialog(Activity activity, String title, String message) {
		return showErrorDialog(activity, title, message, false);
	}

	/** The dialog's OK finishes the activity */
	public static AlertDialog showErrorDialogAndFinish(Activity activity, String title, String message) {
		return showErrorDialog(activity, title, message, true);
	}

	private static AlertDialog showErrorDialog(final Activity activity, String title, String message,
			final boolean finish) {
		// The dialog can't be cancelled, so only OK closes it; with finish set, OK also ends the
		// activity.
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (finish) {
							activity.finish();
						}
					}
				})
				.create();
		dialog.show();
		return dialog;
	}
}
