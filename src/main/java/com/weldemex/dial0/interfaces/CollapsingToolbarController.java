/*
 * Callback contract with two no-argument methods for an implementer to supply.
 */
package com.weldemex.dial0.interfaces;

public interface CollapsingToolbarController {
    void scrollToolbar();
    void returnToNormal();
}
