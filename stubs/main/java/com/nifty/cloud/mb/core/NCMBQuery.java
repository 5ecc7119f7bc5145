// Stand-in for the NCMB push backend SDK (not served here): a query over the saved installations
// (field equality only). The callback runs synchronously on the calling thread.
package com.nifty.cloud.mb.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NCMBQuery<T> {
    private final Map<String, Object> conditions = new HashMap<>();

    public void whereEqualTo(String key, Object value) {
        conditions.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(FindCallback<T> callback) {
        List<T> results = new ArrayList<>();
        synchronized (NCMBInstallation.saved) {
            for (NCMBInstallation installation : NCMBInstallation.saved) {
                boolean match = true;
                for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                    Object value = installation.fields.get(condition.getKey());
                    match &= value == null ? condition.getValue() == null : value.equals(condition.getValue());
                }
                if (match) {
                    results.add((T) installation);
                }
            }
        }
        callback.done(results, null);
    }
}
