package com.dravavel.fleettrack.model.rest.core;

import com.dravavel.fleettrack.api.Service;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Clase base de un request al servidor.
 */
public abstract class LTRequest {

    /**
     * request
     */
    protected Request mOkHttpRequest;

    /**
     * callback
     */
    protected Callback mOkHttpCallback;

    /**
     * Timeout listener
     */
    protected LTTimeoutListener mTimeoutListener;

    /**
     * Set TimeOut Listener
     * @param listener
     */
    public void setTimeoutListener(LTTimeoutListener listener){
        this.mTimeoutListener = listener;
    }

    /**
     * @return el request como okhttp request.
     */
    public Request getOkHttpRequest() {
        // mOkHttpRequest is shared by all four getters: whichever runs first fixes the request,
        // and later calls to any of them return that same one.
        if (mOkHttpRequest == null) {
            Map<String, String> params = getParams();
            mOkHttpRequest = createOkHttpRequest(getPath(), params);
        }
        return mOkHttpRequest;
    }

    /**
     * @return el request como okhttp json request.
     */
    public Request getOkHttpJsonRequest() {
        // getJson runs only on first use; later changes to the source object never reach the body.
        if (mOkHttpRequest == null) {
            String json = getJson();
            mOkHttpRequest = createOkHttpJsonRequest(getPath(), json);
        }
        return mOkHttpRequest;
    }

    /**
     * @return el request como okhttp get json request.
     */
    public Request getOkHttpGetJsonRequest() {
        if (mOkHttpRequest == null) {
            mOkHttpRequest = createOkHttpGetJsonRequest(getPath());
        }
        return mOkHttpRequest;
    }

    /**
     * @return el request como okhttp get json request.
     */
    public Request getOkHttpGetExternalJsonRequest() {
        // getPath here must return a full URL, because Service.WS_URL is not prepended.
        if (mOkHttpRequest == null) {
            mOkHttpRequest = createOkHttpGetExternalJsonRequest(getPath());
        }
        return mOkHttpRequest;
    }

    /**
     * @return el handler de la respuesta del webservice como okhttp callback.
     */
    public Callback getOkHttpCallback() {
        // One Callback per instance, created lazily and reused for every call.
        if (mOkHttpCallback == null) {
            mOkHttpCallback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Transport errors such as no connection report status -1, which is not an
                    // HTTP code.
                    LTRequest.this.failed(e, -1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int code = response.code();
                    // Only 200 counts as success; any other status, other 2xx codes included,
                    // takes the failure branch.
                    if (code == 200) {
                        // Reads the whole body into memory as a String before passing it on.
                        String responseBody = response.body().string();
                        try {
                            LTRequest.this.success(responseBody, code);
                        } catch (JsonParseException e) {
                            // A body that is not the expected JSON, such as an error page,
                            // goes to failed.
                            LTRequest.this.failed(new IOException(e), code);
                        }
                    } else {
                        response.close();
                        // A 500 goes to the timeout listener instead of failed when one is set;
                        // without a listener it reaches failed like any other code.
                        if(mTimeoutListener != null && code == 500){
                            mTimeoutListener.onTimeout(code);
                        }else {
                            LTRequest.this.failed(new IOException(response.message().toString()), code);
                        }
                    }
                }
            };
        }
        return mOkHttpCallback;
    }

    /**
     * @return la ruta del webservice al que invocara.
     */
    protected abstract String getPath();

    /**
     * @return parametros de la llamada
     */
    protected abstract Map<String, String> getParams();

    /**
     * @return el json de la llamada
     */
    protected abstract String getJson();

    /**
     * Es llamada al fallar el webservice.
     *
     * @param e excepcion
     * @param httpStatus codigo de error
     */
    protected abstract void failed(IOException e, int httpStatus);

    /**
     * Es llamada al tener exito en la llamada.
     *
     * @param response la respuesta
     * @param httpStatus codigo de exito
     */
    protected abstract void success(String response, int httpStatus);

    /**
     * Creacion del request como okhttp request.
     *
     * @param endPoint url del ws
     * @param params   parametros opcionales
     * @return el request en formato okhttp request
     */
    protected static Request createOkHttpRequest(final String endPoint, Map<String, String> params) {
        // Returns null if building throws, for example on a malformed URL; the exception is only
        // printed.
        Request request = null;
        OkHttpRequestBuilder requestBuilder = new OkHttpRequestBuilder();
        try {
            request = requestBuilder.buildRequest(Service.WS_URL, endPoint, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Creacion del request como okhttp json request.
     *
     * @param endPoint url del ws
     * @param json     en formato json
     * @return el request en formato okhttp json request
     */
    protected static Request createOkHttpJsonRequest(final String endPoint, String json) {
        Request request = null;
        OkHttpRequestBuilder requestBuilder = new OkHttpRequestBuilder();
        try {
            request = requestBuilder.buildJsonRequest(Service.WS_URL, endPoint, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Creacion del request como okhttp get json request.
     *
     * @param endPoint url del ws
     * @return el request en formato okhttp get json request
     */
    protected static Request createOkHttpGetJsonRequest(final String endPoint) {
        Request request = null;
        OkHttpRequestBuilder requestBuilder = new OkHttpRequestBuilder();
        try {
            request = requestBuilder.buildGetJsonRequest(Service.WS_URL, endPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Creacion del request como okhttp get json request.
     *
     * @param endPoint url del ws
     * @return el request en formato okhttp get json request
     */
    protected static Request createOkHttpGetExternalJsonRequest(final String endPoint) {
        Request request = null;
        OkHttpRequestBuilder requestBuilder = new OkHttpRequestBuilder();
        try {
            request = requestBuilder.buildGetJsonRequest(endPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

}
