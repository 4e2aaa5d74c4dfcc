/*
 * Names the numeric error codes that responses are compared against.
 */
package com.weldemex.dial0.constants;

public class ConstantsErrorCodes {

    /**
     * AUTHENTICATION_FAILED and INVALID_USERNAME_PASSWORD share the value 10. A switch therefore
     * cannot list both as case labels, and a code of 10 cannot tell the two apart.
     */
    public final static int AUTHENTICATION_FAILED = 10;
    public final static int INVALID_USERNAME_PASSWORD = 10;
    public final static int TOKEN_EXPIRED = 11;

    public final static int VALIDATION_FAILED = 13;
    public final static int EMAIL_ALREADY_EXISTS = 14;
    public final static int EMAIL_NOT_VERIFIED = 17;
    public final static int CONTACT_ALREADY_EXISTS = 29;

}
