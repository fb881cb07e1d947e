/*
 * Stand-in for com.google.android.gms.common.api.Api of Google Play services (needs the Google
 * Play services app, which these machines lack): an API a GoogleApiClient is built with
 * (LocationServices.API); the stand-in client offers every API, so it carries nothing.
 */
package com.google.android.gms.common.api;

public final class Api {

    public Api() {
    }
}
