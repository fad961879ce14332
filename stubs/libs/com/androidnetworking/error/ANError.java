package com.androidnetworking.error;

/**
 * Stand-in for the Fast Android Networking library (not served by any registry): a failed request.
 */
public class ANError extends Exception {

    /**
     * Only the cause constructor; the library's ANError also carries an error code and body.
     */
    public ANError(Throwable cause) {
        super(cause);
    }
}
