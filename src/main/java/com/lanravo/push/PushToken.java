package com.lanravo.push;

/**
 * Body of the push token registration.
 */
public class PushToken {

    public String token;
    public String platform = "android";

    public PushToken(String token) {
        this.token = token;
    }
}
