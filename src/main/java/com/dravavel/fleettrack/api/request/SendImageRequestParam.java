/*
 * Holds an image as Base64 text, its file name and a numeric delivery-note id; only the
 * constructor sets them.
 */
package com.dravavel.fleettrack.api.request;

public class SendImageRequestParam {
    private String imagenBase64;
    private String nombreArchivo;
    private long idRemito;

    public SendImageRequestParam(String imagenBase64, String nombreArchivo, long idRemito) {
        this.imagenBase64 = imagenBase64;
        this.nombreArchivo = nombreArchivo;
        this.idRemito = idRemito;
    }
}
