// Stand-in for the Bralavo/MP ad SDK's callback of its shortcut offer opener (obfuscated name com.ralnorio.c.c_2).
package com.ralnorio.c;

public interface c_2 {
    /** The opener is done. */
    void a();
}
