// Stand-in for the Bralavo/MP ad SDK's click recorder: one session id per placement, kept in memory.
package com.ralnorio.common.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClickRecorder {
    private static ClickRecorder instance;
    private final Map<String, String> sessions = new HashMap<String, String>();

    public static synchronized ClickRecorder getInstance(DatabaseHelper helper) {
        if (instance == null) {
            instance = new ClickRecorder();
        }
        return instance;
    }

    public void cleanExpired() {
    }

    public synchronized String getSessionId(String placementId) {
        if (!sessions.containsKey(placementId)) {
            sessions.put(placementId, UUID.randomUUID().toString());
        }
        return sessions.get(placementId);
    }
}
