// Stand-in for the Huawei OBS error: a message and the response code of the failed request.
package com.obs.services.exception;

public class ObsException extends RuntimeException {

    private final int responseCode;

    public ObsException(String message, int responseCode) {
        super(message);
        this.responseCode = responseCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public int getResponseCode() {
        return responseCode;
    }
}
