/*
 * Callback contract with one no-argument method and no return value.
 */
package com.weldemex.dial0.interfaces;

public interface Communicator {
   void pauseBackground();
}
