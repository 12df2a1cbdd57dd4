/*
 * Read-only pair of an access token and a refresh token.
 */
package com.lanravo.model;

public class Grant {
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
