/*
 * Callback contract that is handed one scan id string and returns nothing.
 */
package com.weldemex.dial0.interfaces;

public interface DeleteUserScanById {
     void deleteUserScanById(String scanId);
}
