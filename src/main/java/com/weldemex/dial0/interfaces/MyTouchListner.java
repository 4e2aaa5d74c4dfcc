/*
 * Callback contract with a single no-argument method that returns nothing.
 */
package com.weldemex.dial0.interfaces;

public interface MyTouchListner {
    void touch();
}
