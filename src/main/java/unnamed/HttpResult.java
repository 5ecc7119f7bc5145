/*
 * Snapshots an HTTP response's status code and headers together with a body the caller has already
 * read and converted.
 */
package unnamed;

import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

class HttpResult<T> {

    public final int statusCode;
    public final HashMap<String, String> headers;
    public final T body;

    public HttpResult(HttpResponse response, T body) {
        this.statusCode = response.getStatusLine().getStatusCode();
        this.headers = new HashMap<>();
        // Headers go into a plain map, so when a name repeats only the last value is kept.
        for (final Header header: response.getAllHeaders()) {
            this.headers.put(header.getName(), header.getValue());
        }
        this.body = body;
    }

    public String getEncoding() {
        // Always reports UTF-8, whatever the response headers say.
        return "utf-8";
    }
}
