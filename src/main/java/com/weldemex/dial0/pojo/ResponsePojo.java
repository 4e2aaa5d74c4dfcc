package com.weldemex.dial0.pojo;

/**
 * Server status body: the error body of a failed call (responseCode from ConstantsErrorCodes),
 * and the success body of sign-up and of the favourite POST (extras.id is the new id).
 */
public class ResponsePojo {

    private int status;
    private int responseCode;
    private String message;
    private Extras extras;

    public int getStatus() {
        return status;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public Extras getExtras() {
        return extras;
    }

    public static class Extras {

        private String id;

        public String getId() {
            return id;
        }
    }
}
