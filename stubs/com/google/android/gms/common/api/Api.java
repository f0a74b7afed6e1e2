/*
 * Stand-in for Google Play services' Api, in the in-process data layer of stubs/ (README).
 * The token of an API that a client is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
