/*
 * Holds the starting breadcrumb value and the tags naming breadcrumb entries.
 */
package com.weldemex.dial0.constants;

public class ConstantsBreadScrumb {

    public static int BREADSCRUMB_INIT = 1;

    // TAG B
    public final static String TAG_B_NODE = "node";
    public final static String TAG_B_NODE_HOME = "home";

}
