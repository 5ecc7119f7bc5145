package unnamed;

/**
 * Describes a media item; only the accessor signatures are declared here.
 */
public interface MediaInfo {
	boolean isPlayable();
	boolean isReady();

	String getTitle();
	int getDuration();
	int getSize();
}
