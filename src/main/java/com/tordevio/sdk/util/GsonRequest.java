/*
 * Volley request that sends an optional JSON body as UTF-8 and decodes the response bytes as UTF-8
 * into the target type with the shared GSON. Headers given here replace Volley's defaults. The
 * parsed value goes to the listener on delivery, and malformed JSON becomes a ParseError for the
 * error listener.
 */
package com.tordevio.sdk.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request whose JSON answer is read with Gson into the given type; an empty answer
 * is delivered as null.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * Dates travel as ISO 8601 text.
     */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssX").create();

    /**
     * A Type rather than a Class, so generic targets built with TypeToken, such as a list of
     * requests, can be read.
     */
    private final Type mType;
    private final Map<String, String> mHeaders;
    private final String mBody;
    private final Response.Listener<T> mListener;

    /**
     * Shortcut for a GET with no body, read into a plain class.
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, headers, null, listener, errorListener);
    }

    public GsonRequest(int method, String url, Type type, Map<String, String> headers, JsonElement body,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mType = type;
        mHeaders = headers;
        // Serialized once here; getBody encodes the same text to bytes on each call.
        mBody = body == null ? null : body.toString();
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's defaults instead of sending none.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mBody == null ? null : mBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            T result = GSON.fromJson(json, mType);
            // Cache headers are parsed from the response so Volley can cache the entry by them.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Runs where Volley delivers responses, which by default is the main thread.
        mListener.onResponse(response);
    }
}
