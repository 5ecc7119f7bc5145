package unnamed;

/**
 * A zone's values as the HTML ad reads them.
 */
public interface MediaInfo {
	boolean isDefaultMute();
	boolean isAllowedSkip();

	String getZoneId();
	int getZoneNumber();
	int getSkippableAfterSec();
}
