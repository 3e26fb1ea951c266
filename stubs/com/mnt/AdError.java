// Stand-in for the BatMobi (renamed com.mnt) ad error.
package com.mnt;

public class AdError {
    private final String msg;

    public AdError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
