package com.lanravo.model;

import com.lanravo.Lanravo;

import okhttp3.Response;

public class Error {
    public String name;
    public String message;

    /**
     * Reads a peeked copy of the body, so the response stays readable. Null when unparsable.
     */
    public static Error fromResponse(Response response) {
        try {
            return Lanravo.GSON.fromJson(response.peekBody(65536).string(), Error.class);
        } catch (Exception e) {
            return null;
        }
    }
}
