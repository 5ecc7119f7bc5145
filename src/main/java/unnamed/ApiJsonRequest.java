/*
 * Builds a Volley JSON GET request to a fixed base address. Each time the URL is read, it appends
 * a query string built from AppConfig pieces and the caller's parameter map. Responses go through
 * the JsonObjectRequest default parsing.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Class for api json request
 */
public class ApiJsonRequest extends JsonObjectRequest
{
	/**
	 * Computed once, when the class loads.
	 */
	private static final String BASE_URL = AppConfig.getApiUri() + AppConfig.getApiFileName();

	private final String tag = this.getClass().getSimpleName();
	private Map<String, String> params;

	public ApiJsonRequest(Response.Listener<JSONObject> listener, JSONObject requestJson, Response.ErrorListener errorListener, Map<String, String> params)
	{
		super(com.android.volley.Request.Method.GET, BASE_URL, requestJson, listener, errorListener);
		this.params = params;
	}

	// 値を構築
	private String buildRequestPath()
	{
		// The URL suffix is getConfigQuestion, "Service", getConfigEqual and getServiceNameKey,
		// followed by one "&key=value" pair per map entry.
		String base = AppConfig.getConfigQuestion() + "Service";
		String equal = base + AppConfig.getConfigEqual();
		String requestPath = equal + AppConfig.getServiceNameKey();
		// Keys and values are percent-encoded (UTF-8), and their order follows the map's
		// iteration order. A null params map throws here.
		for (Map.Entry<String, String> entry : this.params.entrySet()) {
			requestPath += "&" + Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue());
		}
		return requestPath;
	}

	@Override
	public String getUrl()
	{
		// The suffix is rebuilt on every read, so later changes to the stored params map show up
		// in the next URL.
		Log.v(tag, super.getUrl() + buildRequestPath());
		return super.getUrl() + buildRequestPath();
	}

	@Override
	protected Response<JSONObject>
	parseNetworkResponse(NetworkResponse response)

	{
		return super.parseNetworkResponse(response);
	}
}
