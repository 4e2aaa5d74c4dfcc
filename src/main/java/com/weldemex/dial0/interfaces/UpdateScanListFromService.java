/*
 * Callback contract with one no-argument method that returns nothing.
 */
package com.weldemex.dial0.interfaces;

public interface UpdateScanListFromService {
    void updateScanList();
}
