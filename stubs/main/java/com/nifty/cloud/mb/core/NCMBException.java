// Stand-in for the NCMB push backend SDK (not served here): an error with the backend's code.
package com.nifty.cloud.mb.core;

public class NCMBException extends Exception {
    private final String code;

    public NCMBException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
