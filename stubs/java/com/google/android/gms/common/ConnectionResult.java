/*
 * Stand-in for Google Play services' ConnectionResult (which can't be had here): the stand-in
 * GoogleApiClient never fails to connect, so it is never made.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
