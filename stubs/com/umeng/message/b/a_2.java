// Stand-in for Umeng push's tag manager (obfuscated com.umeng.message.b.a_2): keeps the tags in memory; a_3 is its result.
package com.umeng.message.b;

import java.util.LinkedHashSet;
import java.util.Set;

public class a_2 {
    private final Set<String> tags = new LinkedHashSet<String>();

    /** add tag */
    public synchronized a_3 a(String tag) {
        tags.add(tag);
        return new a_3(tags.toString());
    }

    /** delete tag */
    public synchronized a_3 b(String tag) {
        tags.remove(tag);
        return new a_3(tags.toString());
    }

    public static class a_3 {
        private final String tags;

        a_3(String tags) {
            this.tags = tags;
        }

        @Override
        public String toString() {
            return "status:ok, tags:" + tags;
        }
    }
}
