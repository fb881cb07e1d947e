/*
 * Stores shipments in FT_SHIPMENT. Each shipment is tied to a job by jobId and owns detail rows,
 * which are written and read through the ShipmentDetailDAO reached via Database. insertShipments
 * writes the shipment, stores the id returned by the insert as _id, and inserts every detail under
 * that _id. getShipmentsForJob and getShipmentById read rows back by column position and load the
 * details for each one. A shipment therefore carries two ids: id from the entity, and _id, the
 * local value that links its details.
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
import com.dravavel.fleettrack.persistence.dao.interfaces.IShipmentDAO;
import com.dravavel.fleettrack.persistence.schema.IShipmentSchema;

import java.util.ArrayList;
import java.util.List;

public class ShipmentDAO extends DbContentProvider implements IShipmentSchema, IShipmentDAO {

    private ContentValues mInitialValues;

    public static String SERVER_STATUS_UP_TO_DATE = "UP_TO_DATE";

    public ShipmentDAO(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public void insertShipments(Shipments entity, long jobId) {
        // Any exception is caught and dropped, so callers get no signal of failure. If a detail
        // fails partway through, the shipment row and the details already inserted stay in place.
        try {
            final ContentValues initialValues = new ContentValues();
            initialValues.put("id", entity.getId());
            initialValues.put("jobId", jobId);
            initialValues.put("code", entity.getcodigoremito());
            // A missing state defaults to 9
            initialValues.put("state", (entity.getEstado() == null ? 9 : entity.getEstado()));
            initialValues.put("comment", entity.getComentario());
            // Only a result greater than 0 counts as success. Otherwise no details are inserted
            // and the entity's _id is left unchanged.
            long shipmentId = super.insert("FT_SHIPMENT", initialValues);

            if (shipmentId > 0) {
                // The new id is set on the entity, and on each detail before that detail's insert,
                // so each detail row's shipmentId points at this shipment's _id.
                entity.set_id(shipmentId);
                // If getdetalleremito returns null, the exception is swallowed below and the
                // shipment row stays without details.
                for (ShipmentDetail d : entity.getdetalleremito()) {

                    d.setShipmentId(shipmentId);
                    Database.shipmentDetailDAO.insertShipmentDetails(d, shipmentId);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int deleteShipmentsByRouteId(long routeId) {
        int result = 0;
        // Shipments are found through their jobs, so the jobs must still exist when this runs.
        // Deleting the jobs first would leave these shipments and job states behind.
        List<Job> jobList = Database.getJobDao().getJobsByRouteId(routeId);
        for (Job job : jobList) {
            try {
                Database.getJobStateDAO().deleteJobStatesByJobId(job.get_id());
                // result keeps only the count from the last job, not a total, and stays 0 when
                // there are no jobs. Example: jobs that delete 2 and then 3 shipments return 3.
                result = super.delete("FT_SHIPMENT", "jobId = '" + job.get_id() + "'", null);
            } catch (Exception e) {
                // The first exception ends the loop, so later jobs keep their shipments and states
                // while earlier deletions remain.
                return -1;
            }
        }
        return result;
    }

    @Override
    public List<Shipments> getShipmentsForJob(long jobId, long idTrabajo) {
        try {
            // Rows are selected by the jobId argument, but idTrabajo is what goes into each
            // entity's jobId, so the returned jobId can differ from the stored one.
            Cursor q = super.rawQuery(
                    "SELECT * FROM FT_SHIPMENT WHERE jobId = '" + jobId + "'", null);
            List<Shipments> shipmentsList = new ArrayList<Shipments>();
            if (q.moveToFirst()) {
                do {
                    Shipments entity = new Shipments();
                    // Reads by position (0, 1, 3, 4 and 5; 2 is skipped), so FT_SHIPMENT's column
                    // order must not change.
                    entity.set_id(q.getLong(0));
                    entity.setId(q.getLong(1));
                    // Details are fetched by this row's _id, which insertShipments wrote into each
                    // detail's shipmentId. getId() is passed as the second argument, and
                    // getShipmentsDetails puts it into each detail's shipmentId.
                    entity.setdetalleremito(Database.getShipmentDetailDAO().getShipmentsDetails(entity.get_id(), entity.getId()));
                    entity.setJobId(idTrabajo);
                    entity.setcodigoremito(q.getString(3));
                    entity.setEstado(q.getInt(4));
                    entity.setComentario(q.getString(5));
                    shipmentsList.add(entity);
                } while (q.moveToNext());
            }

            q.close();
            return shipmentsList;
        } catch (Exception e) {
            // Any exception returns null, whereas no matching rows returns an empty list.
            return null;
        }

    }

    @Override
    public Shipments getShipmentById(long shipmentId) {
        try {
            Cursor q = super.rawQuery(
                    "SELECT * FROM FT_SHIPMENT WHERE _id = '" + shipmentId + "'", null);
            // The entity is created before the read, so an unknown _id returns an empty Shipments
            // rather than null. Null only signals an exception. jobId is not set here.
            Shipments entity = new Shipments();
            if (q.moveToFirst()) {
                do {
                    entity.set_id(q.getLong(0));
                    entity.setId(q.getLong(1));
                    entity.setdetalleremito(Database.getShipmentDetailDAO().getShipmentsDetails(entity.get_id(), entity.getId()));
                    entity.setcodigoremito(q.getString(3));
                    entity.setEstado(q.getInt(4));
                    entity.setComentario(q.getString(5));
                } while (q.moveToNext());
            }

            q.close();
            return entity;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Updates the row matched on the local _id, writing id, code, state and jobId but not comment,
     * then updates each detail through ShipmentDetailDAO. The returned count comes only from the
     * shipment update. An exception in any step returns -1, though updates already made stay
     * written.
     */
    public long updateShipments(Shipments entity, long jobId) {

        long result = -1;
        try {
            final ContentValues initialValues = new ContentValues();
            initialValues.put("id", entity.getId());
            initialValues.put("code", entity.getcodigoremito());
            initialValues.put("state", entity.getEstado());
            initialValues.put("jobId", jobId);
            result = super.update("FT_SHIPMENT", initialValues, "_id = '" + entity.get_id() + "'", null);

            for (ShipmentDetail d : entity.getdetalleremito()) {
                Database.shipmentDetailDAO.updateShipmentDatails(d);
            }

        } catch (Exception e) {
            return -1;
        }

        return result;

    }

    @Override
    protected Shipments cursorToEntity(Cursor cursor) {
        Shipments entity = new Shipments();

        if (cursor != null) {
            // Reads by column name with a presence check, so any projection works and absent
            // columns keep their defaults.
            if (cursor.getColumnIndex("_id") != -1)
                entity._id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            if (cursor.getColumnIndex("id") != -1)
                entity.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            if (cursor.getColumnIndex("jobId") != -1)
                entity.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("jobId"));
            if (cursor.getColumnIndex("code") != -1)
                entity.codigoremito = cursor.getString(cursor.getColumnIndexOrThrow("code"));
            if (cursor.getColumnIndex("state") != -1)
                entity.estado = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
            if (cursor.getColumnIndex("comment") != -1)
                entity.comentario = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
        }
        return entity;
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
