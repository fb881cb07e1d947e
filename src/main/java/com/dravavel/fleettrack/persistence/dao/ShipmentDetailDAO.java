/*
 * Stores the line items of a shipment in FT_SHIPMENT_DETAIL, each linked by shipmentId to the
 * local _id of its FT_SHIPMENT row. ShipmentDAO calls insertShipmentDetails when it inserts a
 * shipment, getShipmentsDetails when it reads one, and updateShipmentDatails when it updates one.
 * deleteShipmentDetailByRouteId walks from route to jobs to shipments through the other DAOs, so
 * it must run before those shipments or jobs are deleted. Rows hold the entity's id in id and the
 * local row id in _id, and updates match on the former before the latter.
 */
package com.dravavel.fleettrack.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.ShipmentDetail;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.persistence.DbContentProvider;
import com.dravavel.fleettrack.persistence.dao.interfaces.IShipmentDetailDAO;
import com.dravavel.fleettrack.persistence.schema.IShipmentDetailSchema;

import java.util.ArrayList;
import java.util.List;

public class ShipmentDetailDAO extends DbContentProvider implements IShipmentDetailSchema, IShipmentDetailDAO {

    private ContentValues mInitialValues;

    public ShipmentDetailDAO(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public void insertShipmentDetails(ShipmentDetail entity, long shipmentID) {

        final ContentValues initialValues = new ContentValues();
        initialValues.put("id", entity.getId());
        // The shipmentID argument is stored, not the entity's own shipmentId, so the link follows
        // what the caller passes.
        initialValues.put("shipmentId", shipmentID);
        initialValues.put("codigoProducto", entity.getcodigoproducto());
        initialValues.put("descripcion", entity.getdescripcion());
        initialValues.put("cantidad", entity.getcantidad());
        initialValues.put("cantidadEntregada", entity.getcantidadentregada());
        initialValues.put("valor", entity.getvalor());
        initialValues.put("comment", entity.getComentario());

        // On success the entity gets the local row id as _id; getId() keeps the server id.
        long shipmentDatailId = super.insert("FT_SHIPMENT_DETAIL", initialValues);
        if (shipmentDatailId > 0) {
            entity.set_id(shipmentDatailId);
        }
    }

    @Override
    public long updateShipmentDatails(ShipmentDetail shipmentDetail) {
        // A server id of 0 counts as absent and falls back to _id. Only the two quantity columns
        // are written. Example: id 0, _id 17 gives idAux 17, which tries "_id = 17" alone.
        long idAux = shipmentDetail.getId();
        if (idAux == 0)
            idAux = shipmentDetail.get_id();
        final ContentValues key = new ContentValues();
        key.put("cantidad", shipmentDetail.getcantidad());
        key.put("cantidadEntregada", shipmentDetail.getcantidadentregada());

        // Skipping the id match when id is 0 keeps "id = 0" from updating unrelated rows whose id
        // column is 0. Example: id 42 updates the rows with id 42, and if there are none, the
        // fallback below tries _id = 42.
        long updatedRows = shipmentDetail.getId() == 0 ? 0 : super.update("FT_SHIPMENT_DETAIL", key, "id = " + idAux, null);

        // Fall back to "_id = idAux" when there is no server id or no row matched it
        if (updatedRows == 0) {
            updatedRows = super.update("FT_SHIPMENT_DETAIL", key, "_id = " + idAux, null);
        }
        return updatedRows;
    }

    @Override
    public int deleteShipmentDetailByRouteId(long routeId) {
        int result = 0;
        // Jobs and shipments are looked up here, so they must still exist. Each shipment's states
        // are cleared before its detail rows.
        List<Job> jobList = Database.getJobDao().getJobsByRouteId(routeId);
        for (Job job : jobList) {
            // 0 is passed as idTrabajo because only each shipment's _id is used below.
            List<Shipments> shipmentsList = Database.getShipmentDAO().getShipmentsForJob(job.get_id(), 0);
            for (Shipments shipment : shipmentsList) {
                try {
                    Database.getShipmentStateDAO().deleteShipmentStatesByShipmentId(shipment.get_id());
                    // result holds only the last shipment's deleted count. It stays 0 when there
                    // are no jobs or shipments, and the first exception returns -1, leaving later
                    // shipments untouched.
                    result = super.delete("FT_SHIPMENT_DETAIL", "shipmentId = '" + shipment.get_id() + "'", null);
                } catch (Exception e) {
                    return -1;
                }
            }
        }
        return result;
    }

    /**
     * shipmentsId matches the stored shipmentId, but idDetalleTrabajo, not the stored value, goes
     * into each entity's shipmentId. ShipmentDAO passes the shipment's id there.
     */
    public List<ShipmentDetail> getShipmentsDetails(long shipmentsId, long idDetalleTrabajo) {
        try {
            Cursor q = super.rawQuery(
                    "SELECT * FROM FT_SHIPMENT_DETAIL WHERE shipmentId = '" + shipmentsId + "'", null);
            List<ShipmentDetail> shipmentDetailList = new ArrayList<ShipmentDetail>();
            if (q.moveToFirst()) {
                do {
                    ShipmentDetail entity = new ShipmentDetail();
                    // Reads by position (position 2 is skipped): 3 and 4 hold the quantities, and
                    // 5 to 8 hold description, product code, value and comment, so the table's
                    // column order must match.
                    entity.set_id(q.getLong(0));
                    entity.setId(q.getLong(1));
                    entity.setShipmentId(idDetalleTrabajo);
                    entity.setcantidad(q.getString(3));
                    entity.setcantidadentregada(q.getString(4));
                    entity.setdescripcion(q.getString(5));
                    entity.setcodigoproducto(q.getString(6));
                    entity.setvalor(q.getString(7));
                    entity.setComentario(q.getString(8));
                    shipmentDetailList.add(entity);
                } while (q.moveToNext());
            }

            q.close();
            return shipmentDetailList;
        } catch (Exception e) {
            // Any exception returns null, whereas no matching rows returns an empty list.
            return null;
        }

    }

    @Override
    protected ShipmentDetail cursorToEntity(Cursor cursor) {
        return null;
    }

    private void setContentValue(Job job) {
        mInitialValues = new ContentValues();

    }

    /**
     * Return ContentValues to insert
     */
    private ContentValues getContentValue() {
        return mInitialValues;
    }
}
