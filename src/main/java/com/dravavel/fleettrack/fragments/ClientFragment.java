/*
 * Shows the job held by the host activity in `mJob` and lets the driver put it back to pending.
 * `initialize` runs only when a job is present. It fills the text views, underlines the phone and
 * asks for confirmation before a call, and shows the reset button only for jobs that are not
 * pending. Pressing reset calls `sendToApi`, which marks the job pending, saves it, stores a new
 * `JobState` with the current position, and then either starts `SendStoredJobStatesService` or
 * offers a retry. `sendJobReset` builds the same record but hands it to `SendJobUpdateTask`
 * instead.
 */
package com.dravavel.fleettrack.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.JobState;
import com.dravavel.fleettrack.model.entity.PendingJob;
import com.dravavel.fleettrack.model.entity.ShipmentDetail;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.services.SendStoredJobStatesService;
import com.dravavel.fleettrack.tasks.SendJobUpdateTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Fragmento que muestra el detalle una entrega. Contiene información acerca
 * del cliente y su dirección, costos, etc.
 */
public class ClientFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These views are bound in `initialize` only when the activity has a job; otherwise they stay
     * null.
     */
    private TextView nameValue;
    private TextView clientValue;
    private TextView timeValue;
    private TextView addressValue;
    private TextView deliveryDays;
    private TextView quantityValue;
    private TextView weightValue;
    private TextView valValue;
    private TextView volumenValue;
    private TextView telephoneValue;
    private TextView comment1Value;
    private TextView comment2Value;
    private TextView comment3Value;

    /**
     * The reset button. `checkFloatingButtons` sets its visibility, and its clicks reach `onClick`
     * below.
     */
    private FloatingActionButton mFabReset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views in this layout are looked up later through the activity's `findViewById`, so
        // they are found only once this view is attached to the activity.
        return inflater.inflate(R.layout.fragment_detail_client, container, false);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // `initialize` runs here because by now the inflated layout is part of the activity, which
        // its `findViewById` lookups need.
        initialize();
    }

    /**
     * Inicializa el componente.
     */
    public void
    initialize() {
        // With no job, nothing is bound and no listener is set, so neither the reset button nor
        // the phone reacts.
        if (getSuperActivity().mJob != null) {
            nameValue = (TextView) getActivity().findViewById(R.id.tvNameValue);
            clientValue = (TextView) getActivity().findViewById(R.id.tvClientValue);
            addressValue = (TextView) getActivity().findViewById(R.id.tvAddressValue);
            timeValue = (TextView) getActivity().findViewById(R.id.tvTimeValue);
            deliveryDays = (TextView) getActivity().findViewById(R.id.tvDeliveryDaysValue);
            quantityValue = (TextView) getActivity().findViewById(R.id.tvQuantityValue);
            weightValue = (TextView) getActivity().findViewById(R.id.tvWeightValue);
            valValue = (TextView) getActivity().findViewById(R.id.tvValueValue);
            volumenValue = (TextView) getActivity().findViewById(R.id.tvVolumeValue);
            telephoneValue = (TextView) getActivity().findViewById(R.id.tvTelephoneValue);
            comment1Value = (TextView) getActivity().findViewById(R.id.tvComment1Value);
            comment2Value = (TextView) getActivity().findViewById(R.id.tvComment2Value);
            comment3Value = (TextView) getActivity().findViewById(R.id.tvComment3Value);

            clientValue.setText(getSuperActivity().mJob.getCode());
            nameValue.setText(getSuperActivity().mJob.getName());
            addressValue.setText(getSuperActivity().mJob.getdireccionreal());

            // The fragment itself is the listener, and `onClick` filters on the `fabReset` id.
            mFabReset = (FloatingActionButton) getActivity().findViewById(R.id.fabReset);
            mFabReset.setOnClickListener(this);

            // The real address wins when present; the plain address is shown only when the real
            // one is null. If both are null, the value set above stays in place.
            if (getSuperActivity().mJob.getdireccionreal() == null && getSuperActivity().mJob.getAddress() != null) {
                addressValue.setText(getSuperActivity().mJob.getAddress());
            } else {
                if (getSuperActivity().mJob.getdireccionreal() != null) {
                    addressValue.setText(getSuperActivity().mJob.getdireccionreal());
                }
            }


            // Shows the window as "start a end"; string concatenation would print a null date as
            // "null".
            timeValue.setText(getSuperActivity().mJob.getStartDate() + " a " + getSuperActivity().mJob.getEndDate());
            deliveryDays.setText(getSuperActivity().mJob.getDiasDeEntrega());
            // Converting with `String.valueOf` makes `setText` take text rather than the
            // `setText(int)` overload, which reads an int as a resource id.
            quantityValue.setText(String.valueOf(getSuperActivity().mJob.getQuantity()));
            weightValue.setText(String.valueOf(getSuperActivity().mJob.getWeight()));
            valValue.setText(String.valueOf(getSuperActivity().mJob.getValue()));
            volumenValue.setText(String.valueOf(getSuperActivity().mJob.getVolumen()));
            comment1Value.setText(getSuperActivity().mJob.getComentario1());
            comment2Value.setText(getSuperActivity().mJob.getComentario2());
            comment3Value.setText(getSuperActivity().mJob.getComentario3());

            // The underline marks the phone as tappable. With no phone the view keeps whatever
            // text the layout gives it.
            if (getSuperActivity().mJob.getTelefono()
                    != null) {
                SpannableString content = new SpannableString(getSuperActivity().mJob.getTelefono());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                telephoneValue.setText(content);
            }

            telephoneValue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The displayed text is trimmed before the check, so a blank number opens no
                    // dialog. The call itself uses the untrimmed text.
                    if (!StringHelper.isEmpty(telephoneValue.getText().toString().trim())) {

                        DialogHelper.createConfirmationMessage(getSuperActivity(),
                                getString(R.string.call_confirmation_title),
                                getString(R.string.call_confirmation),
                                getString(R.string.llamar), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DeviceHelper.callPhone(telephoneValue.getText().toString(),
                                                getSuperActivity());
                                    }
                                });
                    }
                }
            });

            // Must come after `mFabReset` is assigned above, since it sets that button's
            // visibility.
            checkFloatingButtons();
        }
    }

    private void checkFloatingButtons() {
        // Any state other than `STATE_PENDING` shows reset, for example a completed job. A pending
        // job hides it, since there is nothing to reset.
        if (getSuperActivity().mJob.getState().compareTo(Job.STATE_PENDING) != 0) {
            mFabReset.setVisibility(View.VISIBLE);

        } else {
            mFabReset.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as `sendToApi` up to the insert. Here the state time is the `Date`'s `toString`
     * text, and the stored state goes out as a one-item `PendingJob` through `SendJobUpdateTask`,
     * with no service, header refresh or retry. Any exception ends the method with no message.
     */
    public void sendJobReset(Job job) {

        try {
            // Position priority: the device's current location, then the location stored on the
            // job, then the fixed coordinates below.
            Location location = DeviceHelper.getLocation(getActivity());
            double lat = -34.6056657;
            double lon = -58.3786301;

            if (location != null) {
                lat = location.getLatitude();
                lon = location.getLongitude();
            } else if (job.getLocation() != null) {
                lat = job.getLocation().getLatitude();
                lon = job.getLocation().getLongitude();
            }

            // A job that is already pending is left untouched and nothing is stored or sent.
            if (job.getState().intValue() != Job.STATE_PENDING) {
                job.setState(Job.STATE_PENDING);

                // Starts at the epoch, so if parsing fails the state's `dateTime` is built from 1
                // January 1970.
                Date parsedDate = new Date(0);

                // Obtener StateDateTime en formato special
                SimpleDateFormat sdfSpecial1 = new SimpleDateFormat("ddMMyyHHmmss");
                // Formats the current time in UTC at second precision, for example "150624153045"
                // at 15:30:45.678 UTC.
                sdfSpecial1.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dateNow = new Date(System.currentTimeMillis());
                String formattedDate1 = sdfSpecial1.format(dateNow);

                // Obtener StateDateTime en formato Date

                SimpleDateFormat sdfSpecial2 = new SimpleDateFormat("ddMMyyHHmmss");
                try {
                    // The parser uses the device time zone, so the UTC reading is taken as local
                    // time with milliseconds dropped. On a device at UTC-3, "153045" parses to
                    // 15:30:45 local, which is 18:30:45 UTC.
                    parsedDate = sdfSpecial2.parse(formattedDate1);
                } catch (ParseException ex) {

                }

                job.setStateDateTime(String.valueOf(parsedDate));

                // Before saving, each shipment is marked `STATE_COMPLETED` and its delivered
                // quantity is set equal to its ordered quantity.
                for (Shipments remito : job.getremitos()) {
                    remito.setEstado(Job.STATE_COMPLETED);
                    for (ShipmentDetail shipmentDetail : remito.getdetalleremito()) {
                        shipmentDetail.setcantidadentregada(shipmentDetail.getcantidad());
                    }
                }

                // The save happens while the shipments still carry `STATE_COMPLETED`. The pending
                // marking below comes after it.
                Database.getJobDao().updateJob(job, null);

                // The `ArrayList` constructor copies references, so the `setEstado` calls below
                // change the `Shipments` objects returned by `getRemitos`, not copies.
                List<Shipments> deliverys = new ArrayList<>(job.getRemitos());

                for (Shipments delivery : deliverys) {
                    delivery.setEstado(Job.STATE_PENDING);
                    for (ShipmentDetail shipmentDetail : delivery.getDetalleremito()) {
                        shipmentDetail.setCantidadentregada(shipmentDetail.getCantidad());
                    }
                }

                // The update timestamp keeps milliseconds, for example "150624153045.678" in UTC.
                SimpleDateFormat sdfSpecialTimeStamp = new SimpleDateFormat("ddMMyyHHmmss.SSS");
                sdfSpecialTimeStamp.setTimeZone(TimeZone.getTimeZone("UTC"));

                String timeTimeStampUpdate = sdfSpecialTimeStamp.format(new Date(System.currentTimeMillis()));

                // -- Insert job state
                JobState jobState = new JobState()
                        .setdateTimeTimeStapupdate(timeTimeStampUpdate)
                        .setremitos(deliverys)
                        .setJobId(job.getId())
                        .setsaveState(false)
                        .setJobStatus(Job.STATE_PENDING)
                        .setMessageId(null)
                        .setLatitude(lat)
                        .setLongitude(lon)
                        .setdateTime(StringHelper.formatApiDate(parsedDate));


                // The state carries both job ids: `getId` through `setJobId` above, and `get_id`
                // here.
                jobState.setJob_id(job.get_id());

                // The returned row id is put back on the state so the sent record refers to its
                // stored row.
                long jobStateId = Database.getJobStateDAO().insertJobState(jobState);

                jobState.setJobStateId(jobStateId);

                PendingJob pending = new PendingJob();
                List<JobState> states = new ArrayList<>();
                states.add(jobState);
                pending.setJobStates(states);

                new SendJobUpdateTask(getSuperActivity(), false).execute(pending);
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Called from the reset button. The state time comes from `StringHelper.now()`, and the
     * outcome depends on whether the insert returned a row id. Any exception ends the method with
     * no message.
     */
    public void sendToApi(final Job job) {
        try {
            // Position priority: the device's current location, then the job's stored location,
            // then the fixed coordinates below.
            Location location = DeviceHelper.getLocation(getActivity());
            double lat = -34.6056657;
            double lon = -58.3786301;

            if (location != null) {
                lat = location.getLatitude();
                lon = location.getLongitude();
            } else if (job.getLocation() != null) {
                lat = job.getLocation().getLatitude();
                lon = job.getLocation().getLongitude();
            }

            if (job.getState().intValue() != Job.STATE_PENDING) {
                // Kept for the retry below, which starts again from the job's state before the reset
                final Integer previousState = job.getState();
                job.setState(Job.STATE_PENDING);

                // Starts at the epoch, so a failed parse leaves `dateTime` built from 1 January
                // 1970.
                Date parsedDate = new Date(0);

                // Obtener StateDateTime en formato special
                SimpleDateFormat sdfSpecial1 = new SimpleDateFormat("ddMMyyHHmmss");
                sdfSpecial1.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dateNow = new Date(System.currentTimeMillis());
                String formattedDate1 = sdfSpecial1.format(dateNow);

                // Obtener StateDateTime en formato Date

                SimpleDateFormat sdfSpecial2 = new SimpleDateFormat("ddMMyyHHmmss");
                try {
                    // Parses the UTC reading back in the device time zone, dropping milliseconds.
                    // At 15:30:45.678 UTC on a UTC-3 device, the result is 15:30:45 local.
                    parsedDate = sdfSpecial2.parse(formattedDate1);
                } catch (ParseException ex) {

                }

                job.setStateDateTime(StringHelper.now());

                // The job is saved with every shipment completed and fully delivered.
                for (Shipments remito : job.getremitos()) {
                    remito.setEstado(Job.STATE_COMPLETED);
                    for (ShipmentDetail shipmentDetail : remito.getdetalleremito()) {
                        shipmentDetail.setcantidadentregada(shipmentDetail.getcantidad());
                    }
                }

                Database.getJobDao().updateJob(job, null);

                // The copy shares the `Shipments` objects, so the pending marking below applies to
                // those same objects.
                List<Shipments> deliverys = new ArrayList<>(job.getRemitos());

                for (Shipments delivery : deliverys) {
                    delivery.setEstado(Job.STATE_PENDING);
                    for (ShipmentDetail shipmentDetail : delivery.getDetalleremito()) {
                        shipmentDetail.setCantidadentregada(shipmentDetail.getCantidad());
                    }
                }

                SimpleDateFormat sdfSpecialTimeStamp = new SimpleDateFormat("ddMMyyHHmmss.SSS");
                sdfSpecialTimeStamp.setTimeZone(TimeZone.getTimeZone("UTC"));

                String timeTimeStampUpdate = sdfSpecialTimeStamp.format(new Date(System.currentTimeMillis()));


                // -- Insert job state
                JobState jobState = new JobState()
                        .setdateTimeTimeStapupdate(timeTimeStampUpdate)
                        .setremitos(deliverys)
                        .setJobId(job.getId())
                        .setsaveState(false)
                        .setJobStatus(Job.STATE_PENDING)
                        .setMessageId(null)
                        .setLatitude(lat)
                        .setLongitude(lon)
                        .setdateTime(StringHelper.formatApiDate(parsedDate));


                jobState.setJob_id(job.get_id());

                long jobStateId = Database.getJobStateDAO().insertJobState(jobState);

                jobState.setJobStateId(jobStateId);

                // A positive row id means the state was stored. Zero or a negative value leads to
                // the retry dialog instead.
                if (jobStateId > 0) {

                    Intent intent = new Intent(getSuperActivity(), SendStoredJobStatesService.class);

                    // From Android 8.0 a service started in this way must promptly call
                    // `startForeground`; earlier versions use a plain `startService`.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(getSuperActivity(), intent);
                    } else {
                        getSuperActivity().startService(intent);
                    }

                    // The header is rebuilt from the job reloaded by its local id, so it shows the
                    // values just saved.
                    getSuperActivity().buildHeader(Database.getJobDao().getJobBy_Id(jobState.getJob_id()));

                    returnToDetails(job);

                } else {
                    // Restoring `previousState` is what lets the retry run. Without it, the job is
                    // already pending and the `!= STATE_PENDING` check would skip everything.
                    DialogHelper.reintentar(getSuperActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            job.setState(previousState);
                            sendToApi(job);
                        }
                    });
                }
            }

        } catch (Exception ex) {

        }

    }

    @Override
    public void onClick(View view) {
        // Only the reset button reaches this method; the phone view has its own listener.
        if (view.getId() == R.id.fabReset) {
            sendToApi(getSuperActivity().mJob);
        }
    }

}
