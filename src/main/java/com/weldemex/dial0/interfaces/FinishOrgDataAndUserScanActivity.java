/*
 * Callback contract with a single no-argument method returning nothing.
 */
package com.weldemex.dial0.interfaces;

public interface FinishOrgDataAndUserScanActivity {
    void finishOrgDataAndUserScanActivity();
}
