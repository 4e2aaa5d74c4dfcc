/*
 * Callback contract that is handed a single string id and returns nothing.
 */
package com.weldemex.dial0.interfaces;

public interface IDeleteScanFromFragment {
    void deleteScanFromFragment(String id);
}
