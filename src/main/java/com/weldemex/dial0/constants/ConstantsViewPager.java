package com.weldemex.dial0.constants;

public class ConstantsViewPager {

    /**
     * Slideshow period in milliseconds. The product screens change it in steps of 1000 between
     * 3000 and 10000; it is static, so the chosen speed carries over to later screens.
     */
    public static int timerTime = 5000;
}
