package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the media's ad configuration, and the creatives' media, from the ad server. The server's
 * address is the setting "obvanex.ad.uri" (a system property), by default this machine.
 */
class MediaDownloader {
    static String serverUri() {
        return System.getProperty("obvanex.ad.uri", "http://127.0.0.1:18081");
    }

    static AdHolder download(String mediaId, boolean isDev) throws AdException {
        // Checked before any request, so an offline device gets NETWORK_NOT_READY rather than
        // NETWORK.
        if (DeviceInfo.getNetworkType().equals("")) {
            throw new AdException(AdErrorType.NETWORK_NOT_READY);
        }
        // The media id is URL-encoded; isDev becomes "true" or "false".
        byte[] body = fetch(serverUri() + "/config?media_id=" + Uri.encode(mediaId) + "&test=" + isDev);
        try {
            // Decoded as UTF-8 whatever charset the server declares.
            return new AdHolder(new JSONObject(new String(body, StandardCharsets.UTF_8)));
        } catch (JSONException | ParseException e) {
            throw new AdException(AdErrorType.RESPONSE);
        }
    }

    /** GET; anything but 200 is a RESPONSE error, a failed connection a NETWORK error. */
    static byte[] fetch(String url) throws AdException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new AdException(AdErrorType.RESPONSE);
            }
            // The whole body is held in memory, media files included.
            return StreamUtils.readFully(connection.getInputStream());
        } catch (IOException e) {
            throw new AdException(AdErrorType.NETWORK);
        } finally {
            if (connection != null) {
                // Runs on every path, the non-200 throw included.
                connection.disconnect();
            }
        }
    }
}
