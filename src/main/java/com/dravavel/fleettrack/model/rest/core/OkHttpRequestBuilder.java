package com.dravavel.fleettrack.model.rest.core;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequestBuilder {

    /**
     * Media type of the JSON bodies; its utf-8 charset sets how json is encoded.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Construccion del okhttp request.
     *
     * @param baseURI base endPoint del ws
     * @param endPoint url del metodo del ws
     * @param params   parametros adicionales
     * @return okhttp request
     * @throws Exception
     */
    public Request buildRequest(final String baseURI, final String endPoint, Map<String, String> params) throws Exception {
        // Form POST: a null map gives an empty form, and entries with null values are skipped.
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                String data = params.get(key);
                if (data != null) {
                    formBuilder.add(key, data);
                }
            }
        }
        RequestBody requestBody = formBuilder.build();
        // The URL is plain concatenation, so the separator must already be on baseURI or endPoint;
        // an invalid result makes url() throw.
        return new Request.Builder().url(baseURI + endPoint).post(requestBody).build();
    }

    /**
     * Construccion del okhttp get json request.
     *
     * @param baseURI  base endPoint del ws
     * @param endPoint url del metodo del ws
     * @return okhttp get json request
     * @throws Exception
     */
    public Request buildGetJsonRequest(final String baseURI, final String endPoint) throws Exception {
        // No method is set, so OkHttp sends a GET with no body.
        return new Request.Builder().url(baseURI + endPoint).build();
    }

    /**
     * Construccion del okhttp get json request.
     *
     * @param baseURI  base endPoint del ws
     * @return okhttp get json request
     * @throws Exception
     */
    public Request buildGetJsonRequest(final String baseURI) throws Exception {
        // baseURI here is the whole URL, used as given.
        return new Request.Builder().url(baseURI).build();
    }

    /**
     * Construccion del okhttp json request.
     *
     * @param baseURI  base endPoint del ws
     * @param endPoint url del metodo del ws
     * @param json     en formato json como request
     * @return okhttp json request
     * @throws Exception
     */
    public Request buildJsonRequest(final String baseURI, final String endPoint, String json) throws Exception {

        RequestBody body = RequestBody.create(JSON, json);
        // Every JSON POST carries a fixed apikey header beside the content type.
        return new Request.Builder().url(baseURI + endPoint)
                .addHeader("content-type", "application/json; charset=utf-8")
                .addHeader("apikey", "YOUR_API_KEY")
                .post(body)
                .build();
    }
}
