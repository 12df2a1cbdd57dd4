package com.lanravo.push;

/**
 * Body of the push token registration; the server answers with its id.
 */
public class PushToken {

    public String token;
    public String platform = "android";
    public String id;

    public PushToken(String token) {
        this.token = token;
    }
}
