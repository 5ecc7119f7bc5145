/*
 * One ad view as ViewLogManager stores and serializes it: token detects duplicates, sent marks a
 * successful post of payload, and timestamp drives pruning and counting.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

final class ViewLogEntry implements Serializable {
    public String adId;
    public String token;
    public String payload;
    public Boolean skipped;
    public Boolean sent;

    public Date timestamp;

    /**
     * Private and unread by this class, so these three only travel in the serialized form.
     */
    private String mediaId;
    private String zoneId;
    private String userId;

    public ViewLogEntry(String mediaId, String adId, String zoneId, String userId, Boolean skipped, String token, String payload, Boolean sent, Date timestamp) {
        super();

        this.mediaId = mediaId;
        this.adId = adId;
        this.zoneId = zoneId;
        this.userId = userId;

        this.skipped = skipped;
        this.token = token;
        this.payload = payload;
        this.sent = sent;
        this.timestamp = timestamp;
    }
}
