/*
 * Callback contract that is handed one scan id string and returns nothing.
 */
package com.weldemex.dial0.interfaces;

public interface DeleteOrganizationScanById {
    void deleteOrganizationScanById(String scanId);
}
