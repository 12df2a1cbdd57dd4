/*
 * Adapts Retrofit 1's Client to OkHttp 3: it copies the URL, method, non-null headers and buffered
 * body into an OkHttp request, runs it synchronously on the calling thread, then copies the
 * status, every response header and the whole body back into a Retrofit Response.
 */
package com.lanravo.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

/**
 * Runs Retrofit 1.9 requests on an OkHttp 3 client. Headers whose value is null are left out.
 */
public class OkClient3 implements Client {

    private final OkHttpClient mClient;

    public OkClient3(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public Response execute(Request request) throws IOException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Header h : request.getHeaders()) {
            if (h.getValue() != null) {
                builder.addHeader(h.getName(), h.getValue());
            }
        }
        RequestBody body = null;
        TypedOutput out = request.getBody();
        // The body is written fully into memory and given its parsed MIME type; a request without
        // a body passes null, which OkHttp requires for GET.
        if (out != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            out.writeTo(bytes);
            body = RequestBody.create(MediaType.parse(out.mimeType()), bytes.toByteArray());
        }
        okhttp3.Response response = mClient.newCall(builder.method(request.getMethod(), body).build()).execute();

        List<Header> headers = new ArrayList<>();
        Headers h = response.headers();
        for (int i = 0; i < h.size(); i++) {
            headers.add(new Header(h.name(i), h.value(i)));
        }
        ResponseBody in = response.body();
        // bytes() reads the whole response body into memory and closes it; a missing content type
        // becomes a null MIME type.
        MediaType type = in.contentType();
        return new Response(request.getUrl(), response.code(), response.message(), headers,
                new TypedByteArray(type == null ? null : type.toString(), in.bytes()));
    }
}
