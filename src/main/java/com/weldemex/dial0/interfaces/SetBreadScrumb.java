/*
 * Callback contract that takes one BreadScrumbPojo in one method and a string tag in two others.
 */
package com.weldemex.dial0.interfaces;

import com.weldemex.dial0.pojo.BreadScrumbPojo;

public interface SetBreadScrumb {
    void setBreadScrumb(BreadScrumbPojo breadScrumbPojo);
    void removeBreadScrumb(String tag);
    void removeBreadScrumbOnClik(String tag);
}
