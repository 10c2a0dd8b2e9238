// Stand-in for the vivo ads SDK's VivoAdError (the SDK is not served): the code and message of a failure.
package com.vivo.mobilead.unified.base;

public class VivoAdError {
    /** Reported by every stand-in load: no ad to fill the position. */
    public static final int CODE_NO_AD = 402;

    private final int code;
    private final String msg;

    public VivoAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "VivoAdError{code=" + code + ", msg='" + msg + "'}";
    }
}
