package com.solnefen;

import com.android.volley.toolbox.HurlStack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * The app percent-encodes its API parameters (ApiJsonRequest); any non-ASCII text left in a URL,
 * and a space, ", ', < and >, Android's HttpURLConnection percent-encodes as UTF-8. The JVM's
 * HttpURLConnection under Robolectric sends them raw instead, which the stand-in's HTTP server
 * refuses (400); this shadow encodes them as Android would.
 */
@Implements(HurlStack.class)
public class ShadowHurlStack {

    @Implementation
    protected HttpURLConnection createConnection(URL url) throws IOException {
        try {
            // URI refuses these five characters, so they are encoded by hand first. toASCIIString
            // then encodes only non-ASCII, as UTF-8. A URL still invalid as a URI opens unchanged.
            String raw = url.toString().replace(" ", "%20").replace("\"", "%22").replace("'", "%27")
                    .replace("<", "%3C").replace(">", "%3E");
            url = new URL(new URI(raw).toASCIIString());
        } catch (URISyntaxException e) {
            // left as it is
        }
        return (HttpURLConnection) url.openConnection();
    }
}
