// Stand-in for the Altamob ad error, under its obfuscated name com.mobi.sdk.b_2.
package com.mobi.sdk;

public class b_2 {
    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
