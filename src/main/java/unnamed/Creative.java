package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One creative of a campaign: a video, or a zip of an HTML page, cached under
 * files/WebApiManager/videos/<videoId>/<mediaKey>.
 */
public class Creative implements AdDataSource {
    public enum State { None, Ready }

    public final int creativeId;
    final int videoId;
    final Campaign campaign;
    final String type;
    final String mediaUrl;
    /** The cache file's name: the MD5 of the media URL. */
    public final String mediaKey;
    public final String clickUrl;
    final String viewCompletedUrl;
    final int forceViewSeconds;
    final String ctid;
    private State state = State.None;

    Creative(JSONObject json, Campaign campaign) throws JSONException {
        this.campaign = campaign;
        creativeId = json.getInt("creative_id");
        // A missing video_id falls back to creative_id, and that id picks the cache directory in
        // fileFor.
        videoId = json.optInt("video_id", creativeId);
        // Any type other than "html" counts as a video in isVideo, an absent type included.
        type = json.optString("type", "video");
        mediaUrl = json.getString("media_url");
        // Equal URLs give equal keys, so a changed media URL is fetched into a new file.
        mediaKey = Md5Util.md5(mediaUrl);
        clickUrl = json.optString("click_url");
        viewCompletedUrl = json.optString("view_completed_tracking_url");
        forceViewSeconds = json.optInt("force_view_seconds");
        ctid = json.optString("ctid");
    }

    void setState(State state) {
        this.state = state;
    }

    /** Drops the cached media, so that the next download fetches it again. */
    void reset() {
        fileFor(mediaKey).delete();
    }

    /** Fetches the media unless the cache has it already. */
    void download() throws AdException {
        File file = fileFor(mediaKey);
        // An existing file counts as cached, whatever its size; reset is the way to force a fresh
        // fetch.
        if (!file.exists()) {
            byte[] data = MediaDownloader.fetch(mediaUrl);
            // The per-video directory may not exist yet on the first download.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                throw new AdException(AdErrorType.VIDEO);
            }
        }
        // Also reached when the file was cached already, without any network call.
        state = State.Ready;
    }

    /** Downloaded and still in the cache. */
    public boolean isReady() {
        // Both checks matter: a file left on disk does not make a new object ready until download
        // runs, and a deleted file makes it not ready.
        return state == State.Ready && fileFor(mediaKey).exists();
    }

    public boolean isVideo() {
        return !"html".equals(type);
    }

    public File fileFor(String key) {
        return new File(AppContext.getFilesDirPath() + "/WebApiManager/videos/" + videoId + "/" + key);
    }

    @Override
    public int getCreativeId() {
        return creativeId;
    }

    @Override
    public int getCampaignId() {
        return campaign.campaignId;
    }

    /** Nothing in the SDK hands a creative more information. */
    @Override
    public void applyInfo(JSONObject adInfo) {
    }

    @Override
    public String getViewCompletedUrl() {
        return viewCompletedUrl;
    }

    @Override
    public int getForceViewSeconds() {
        return forceViewSeconds;
    }

    @Override
    public File getCacheFile(String urlOrMd5) {
        // A value with a slash is taken as a URL and hashed like mediaKey; anything else is used
        // as the key itself.
        return fileFor(urlOrMd5.contains("/") ? Md5Util.md5(urlOrMd5) : urlOrMd5);
    }

    @Override
    public CampaignInfo getAdSettings() {
        return campaign;
    }

    @Override
    public String getHtmlUrl() {
        // Only HTML creatives have a page URL; videos give null.
        return isVideo() ? null : mediaUrl;
    }

    @Override
    public String getAdMediaId() {
        return campaign.getAdMediaId();
    }

    @Override
    public String getCtid() {
        return ctid;
    }
}
