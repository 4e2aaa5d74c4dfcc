/*
 * Holds paging sizes, the placeholder for empty text, and the API base URL.
 */
package com.weldemex.dial0.constants;

import com.weldemex.dial0.interceptor.ApplicationController;

public class Constants {

    public final static int DEFAULT_LAZY_LOADING_SIZE = 10;
    public final static int DEFAULT_PAGE = 0;
    public final static int DEFAULT_PRODUCT_GET_SIZE = 1000;
    public final static int DEFAULT_MY_PRODUCT_GET_SIZE = 100;
    public final static int DEFAULT_NODE_SIZE = 10000;
    public final static int DEFAULT_USER_SCAN_LOADING_SIZE = 10;
    public static String IF_EMPTY = "-";

    /**
     * The value is read once, when Constants is first loaded, so a base URL changed later in
     * ApplicationController is not seen unless this field is reassigned.
     */
    public static String BASE_ENDPOINT = ApplicationController.getBaseUrl();

}
