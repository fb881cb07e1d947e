package com.dravavel.fleettrack.model.entity;

/**
 * Photo of a delivery note waiting in FT_SHIPMENT_IMAGE to be uploaded. shipmentId is the
 * shipment's id as text; imageBase64 is the JPEG data and fileName its name without extension.
 */
public class ShipmentImage {

    private long id;
    private String shipmentId;
    private String entregaId;
    private String fechaHora;
    private String imageBase64;
    private String fileName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getEntregaId() {
        return entregaId;
    }

    public void setEntregaId(String entregaId) {
        this.entregaId = entregaId;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
