/*
 * Volley request that sends a string the caller has already built, with headers the caller
 * supplies, and hands the raw reply text to the listener. Unlike form parameters, the body goes as
 * one UTF-8 string labelled text/html.
 */
package com.galrenor.menatracks;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request that sends a text body with the given headers and delivers the reply as text.
 */
public class TextBodyRequest extends Request<String> {
    private final Map<String, String> headers;
    private final String body;
    private final Response.Listener<String> listener;

    public TextBodyRequest(int method, String url, Map<String, String> headers, String body,
                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.body = body;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "text/html; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body sends no body bytes.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The reply is always decoded as UTF-8, whatever charset it declares.
        String text = new String(response.data, StandardCharsets.UTF_8);
        // The cache headers are parsed so that Volley's cache can keep the reply according to
        // them.
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on the main thread, so the listener can update views directly.
        listener.onResponse(response);
    }
}
