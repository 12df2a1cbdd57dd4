package com.lanravo.api;

/**
 * What the interceptors need from the API client when a request fails for its token or location.
 */
public abstract class ApiCommon {

    /** Gets a new token and stores it; returns only once it is stored. */
    public abstract void refreshToken();

    /** "Bearer <access token>", or null when no token is stored. */
    public abstract String createAuthHeader();

    /** Fills the request headers again from the stored values. */
    public abstract void refreshHeaders();
}
