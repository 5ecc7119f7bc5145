// Stand-in for the NCMB push backend SDK (not served here): this device's installation, kept in
// memory. A registration id is a generated device token; a save gives a generated object id (kept
// if already set) and puts the installation in the static list of saved ones, which queries search.
// Nothing fails. Callbacks run synchronously on the calling thread.
package com.nifty.cloud.mb.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NCMBInstallation {
    static final List<NCMBInstallation> saved = new ArrayList<>();
    private static NCMBInstallation current;
    final Map<String, Object> fields = new HashMap<>();

    public static synchronized NCMBInstallation getCurrentInstallation() {
        if (current == null) {
            current = new NCMBInstallation();
        }
        return current;
    }

    public static NCMBQuery<NCMBInstallation> getQuery() {
        return new NCMBQuery<>();
    }

    public String getObjectId() {
        return (String) fields.get("objectId");
    }

    public void setObjectId(String objectId) {
        fields.put("objectId", objectId);
    }

    public String getDeviceToken() {
        return (String) fields.get("deviceToken");
    }

    public void put(String key, String value) {
        fields.put(key, value);
    }

    public void put(String key, int value) {
        fields.put(key, value);
    }

    public void remove(String key) {
        fields.remove(key);
    }

    public void getRegistrationIdInBackground(String senderId, DoneCallback callback) {
        if (getDeviceToken() == null) {
            fields.put("deviceToken", UUID.randomUUID().toString().replace("-", ""));
        }
        callback.done(null);
    }

    public void saveInBackground(DoneCallback callback) {
        if (getObjectId() == null) {
            setObjectId(UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        }
        synchronized (saved) {
            if (!saved.contains(this)) {
                saved.add(this);
            }
        }
        if (callback != null) {
            callback.done(null);
        }
    }

    public void saveInBackground() {
        saveInBackground(null);
    }
}
