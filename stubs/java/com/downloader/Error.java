// Stand-in for PRDownloader's Error: why a download failed, a server answer or a connection problem.
package com.downloader;

public class Error {

    private final boolean serverError;
    private final boolean connectionError;
    private final int responseCode;
    private final String message;

    public Error(boolean serverError, boolean connectionError, int responseCode, String message) {
        this.serverError = serverError;
        this.connectionError = connectionError;
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    /** The HTTP status of a server error, 0 otherwise. */
    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}
