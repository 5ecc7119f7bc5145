/*
 * Wraps a raw query string such as "a=1&b=2", parsing it into a map on first access. After that,
 * reads and writes go to the map, and toString rebuilds the string from it. No percent-decoding or
 * encoding is done, and the rebuilt pair order follows HashMap iteration, not the original order.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

class QueryParams {

    /**
     * Null until first parsed; getParams fills it lazily.
     */
    private HashMap<String, String> params = null;
    private final String query;

    QueryParams(@NonNull String query) {
        this.query = query;
    }

    private String getValue(String name) {
        final HashMap<String, String> params = getParams();
        // Checks the key rather than the value, so a parameter given without a value yields ""
        // instead of failing.
        if (!params.containsKey(name)) {
            throw new NoSuchElementException(name);
        }
        return params.get(name);
    }

    private HashMap<String, String> getParams() {
        if (this.params == null) {
            // For "a=1&b&=x&c=d=e" this gives a="1", b="", skips "=x" because its name is empty,
            // and gives c="d=e" because only the first '=' splits. When a name repeats, the later
            // pair wins. An empty query produces an empty map.
            this.params = new HashMap<>();
            for (String p : this.query.split("&")) {
                final String[] nameValue = p.split("=", 2);
                if (nameValue[0].equals("")) {
                    continue;
                }
                final String key = nameValue[0];
                final String value = nameValue.length == 1 ? "" : nameValue[1];
                this.params.put(key, value);
            }
        }
        return this.params;
    }

    private void setParams(@NonNull HashMap<String, String> params) {
        this.params = params;
    }

    float getFloat(@NonNull String name) {
        // Throws NoSuchElementException for a missing name and NumberFormatException for a value
        // that is not a number.
        return Float.parseFloat(getValue(name));
    }

    String putFloat(@NonNull String name, float value) {
        return put(name, Float.toString(value));
    }

    String putInt(@NonNull String name, int value) {
        return put(name, Integer.toString(value));
    }

    String put(@NonNull String name, String value) {
        // A null value is stored as an empty string, which toString renders as "name=".
        if (value == null) {
            value = "";
        }
        final HashMap<String, String> params = getParams();
        // Returns the replaced value, or null when the name was new.
        final String old = params.put(name, value);
        setParams(params);
        return old;
    }

    boolean getBoolean(@NonNull String name) {
        // Yields true only for "true" in any letter case; any other value, including "", is false.
        return Boolean.parseBoolean(getValue(name));
    }

    @Override
    public String toString() {
        final HashMap<String, String> params = getParams();
        final Iterator<String> it = params.keySet().iterator();
        if (!it.hasNext()) {
            // An empty map yields an empty string rather than a lone separator.
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for (;;) {
            String key = it.next();
            String val = params.get(key);
            if (val == null) {
                val = "";
            }
            sb.append(key);
            sb.append("=");
            sb.append(val);
            if (!it.hasNext()) {
                return sb.toString();
            }
            sb.append("&");
        }
    }
}
