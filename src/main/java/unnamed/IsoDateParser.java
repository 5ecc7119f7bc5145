/*
 * Parses ISO 8601 timestamps into a Calendar by rewriting the zone suffix into the numeric form
 * that the Z letter of the shared SimpleDateFormat pattern accepts.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Utility class for parsing ISO 8601 dates.
 */
final class IsoDateParser {
	/**
	 * SimpleDateFormat is not thread-safe, so parseIso is synchronized.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	public static synchronized Calendar parseIso(String dateString) throws ParseException {
		String replaceZ = dateString;

		// A Z becomes +0000 and anything after it is dropped; otherwise the last colon is removed,
		// turning +09:00 into +0900, and a string with neither fails.
		int indexZ = replaceZ.lastIndexOf("Z");
		if (indexZ >= 0) {
			replaceZ = replaceZ.substring(0, indexZ) + "+0000";
		} else {
			int index = replaceZ.lastIndexOf(":");
			if (index < 0) {
				throw new ParseException("Invalid length", 0);
			}
			replaceZ = replaceZ.substring(0, index) + replaceZ.substring(index + 1);
		}

		Date date = formatter.parse(replaceZ);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
