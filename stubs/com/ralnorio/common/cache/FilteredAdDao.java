// Stand-in for the Bralavo/MP ad SDK's list of ad ids to leave out of the next request; nothing here adds to it.
package com.ralnorio.common.cache;

public class FilteredAdDao {
    private static FilteredAdDao instance;

    public static synchronized FilteredAdDao getInstance(DatabaseHelper helper) {
        if (instance == null) {
            instance = new FilteredAdDao();
        }
        return instance;
    }

    public long[] queryIds(String placementId) {
        return new long[0];
    }

    public void clean() {
    }
}
