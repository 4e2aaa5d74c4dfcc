/*
 * Stand-in for Google Analytics' tracker. Analytics is a service not rebuilt here, and the app
 * only declares a field of this type without using it, so the class has no members.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
