// Stand-in for the Bralavo/MP ad SDK's event reporter: keeps the events in memory, sends nothing.
package com.ralnorio.common.log.report;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
    /** "id:message" of every event reported. */
    public static final List<String> events = new ArrayList<String>();

    public static synchronized void report(int eventId, String message) {
        events.add(eventId + ":" + message);
    }
}
