// Stand-in for the DU Ad Platform's ad error, under its obfuscated name com.duapps.ad.a_2.
package com.duapps.ad;

public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    /** The error message. */
    public String a() {
        return message;
    }
}
