/*
 * Shows a dialog where the user picks one completion reason and writes an observation for a job or
 * for a list of its shipments, then reports both through a RejectionDialogCallback. onCreateView
 * first totals ordered against delivered quantities. When every line is fully delivered, it sets
 * all delivered amounts to "0" and saves the old values so Cancel can restore them. It then lists
 * one checkbox row per TYPE_COMPLETE message, keeps at most one checked, and tracks the choice in
 * messageType and reasonChecked. onDismiss hands the results to the callback whenever
 * reasonChecked is still true, so setCallBack must be called before the dialog is shown.
 */
package com.dravavel.fleettrack.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.model.MessageType;
import com.dravavel.fleettrack.model.controller.AppController;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.ShipmentDetail;
import com.dravavel.fleettrack.model.entity.Shipments;

import java.util.ArrayList;
import java.util.List;

public class DialogConfirmationCausePicker extends DialogFragment {

    public Activity c;
    public Job confirmedJob;
    /**
     * When null or empty, the job's own remitos are used instead, both when building the view and
     * in Cancel; onDismiss chooses its callback overload by null alone.
     */
    public List<Shipments> confirmedShipmentsList;
    public View rootView;
    public ViewGroup mContainerView;
    /**
     * The chosen reason, set whenever a box is checked; it is also set to the built default
     * message when the controller returns no messages.
     */
    public MessageType messageType;
    /**
     * True while at least one reason box is checked; it decides whether onDismiss reports, and
     * Cancel clears it to stop the report.
     */
    private boolean reasonChecked;
    private EditText etObservation;
    // Delivered quantities reset to "0" while the view is built, in line order, for cancel.
    private final List<String> resetDelivered = new ArrayList<>();
    RejectionDialogCallback dialogCallback;

    public DialogConfirmationCausePicker() {
    }

    public DialogConfirmationCausePicker(Activity a, Job confirmedJob) {
        super();
        this.c = a;
        this.confirmedJob = confirmedJob;
    }
    /**
     * Passing shipments makes the totals, the reset and the callback work on those shipments
     * rather than on all of the job's remitos.
     */
    public DialogConfirmationCausePicker(Activity a, Job confirmedJob, List<Shipments> confirmedShipmentsList) {
        super();
        this.c = a;
        this.confirmedJob = confirmedJob;
        this.confirmedShipmentsList = confirmedShipmentsList;
    }



    /**
     * Returns this so it can be chained after the constructor; onDismiss calls the callback
     * without a null check.
     */
    public DialogConfirmationCausePicker setCallBack(RejectionDialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;

        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return super.onCreateDialog(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_confirmation_cause_picker, container, false);
        mContainerView = (ViewGroup) rootView.findViewById(R.id.container);
        // The same params object is given to both the root and the container, so both fill their
        // parent.
        ViewGroup.LayoutParams params = mContainerView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(params);

        mContainerView.setLayoutParams(params);

        try{
            // Picks the detail lines to check: the job's remitos when no shipments were passed,
            // otherwise the passed list; both branches run the same totals and reset.
            if (confirmedShipmentsList == null || confirmedShipmentsList.size() == 0){
                if (confirmedJob.getremitos().size()>0){
                    int cantidadEnRemitoOriginal =0;
                    int cantidadEntregadaInput=0;

                    // Totals the ordered quantities and the delivered quantities, with each
                    // delivered amount capped at its ordered amount. Ordered 10 and delivered 4
                    // adds 10 and 4; ordered 5 and delivered 7 adds 5 and 5. The totals are equal
                    // only when every line is fully delivered. A non-integer quantity throws and
                    // jumps to the catch, which closes the dialog.
                    for (Shipments r : confirmedJob.getremitos()) {
                        for (ShipmentDetail d: r.getdetalleremito()) {
                            if(Integer.parseInt(d.getcantidadentregada()) < Integer.parseInt(d.getcantidad()) )
                            {
                                cantidadEnRemitoOriginal = cantidadEnRemitoOriginal +  Integer.parseInt(d.getcantidad());
                                cantidadEntregadaInput = cantidadEntregadaInput + Integer.parseInt(d.getcantidadentregada());
                            }
                            else
                            {
                                cantidadEnRemitoOriginal = cantidadEnRemitoOriginal +  Integer.parseInt(d.getcantidad());
                                cantidadEntregadaInput = cantidadEntregadaInput + Integer.parseInt(d.getcantidad());
                            }
                        }
                    }
                    // Nothing pending: mark every item as not delivered
                    if (cantidadEntregadaInput == cantidadEnRemitoOriginal)
                    {
                        // Resets delivered amounts to "0" directly on the shared ShipmentDetail
                        // objects; cancel puts them back.
                        for (Shipments r : confirmedJob.getremitos()) {
                            for (ShipmentDetail d:r.getdetalleremito()) {
                                // Saved in the same nested order that Cancel walks, so each old
                                // value goes back to its own line.
                                resetDelivered.add(d.getcantidadentregada());
                                d.setcantidadentregada("0");
                            }
                        }
                    }
                }
            }
            else{
                if (confirmedShipmentsList.size()>0){
                    int cantidadEnRemitoOriginal =0;
                    int cantidadEntregadaInput=0;

                    for (Shipments r : confirmedShipmentsList) {
                        for (ShipmentDetail d: r.getdetalleremito()) {
                            if(Integer.parseInt(d.getcantidadentregada()) < Integer.parseInt(d.getcantidad()) )
                            {
                                cantidadEnRemitoOriginal = cantidadEnRemitoOriginal +  Integer.parseInt(d.getcantidad());
                                cantidadEntregadaInput = cantidadEntregadaInput + Integer.parseInt(d.getcantidadentregada());
                            }
                            else
                            {
                                cantidadEnRemitoOriginal = cantidadEnRemitoOriginal +  Integer.parseInt(d.getcantidad());
                                cantidadEntregadaInput = cantidadEntregadaInput + Integer.parseInt(d.getcantidad());
                            }
                        }
                    }
                    // Nothing pending: mark every item as not delivered
                    if (cantidadEntregadaInput == cantidadEnRemitoOriginal)
                    {
                        for (Shipments r : confirmedShipmentsList) {
                            for (ShipmentDetail d:r.getdetalleremito()) {
                                resetDelivered.add(d.getcantidadentregada());
                                d.setcantidadentregada("0");
                            }
                        }
                    }
                }

            }



            // With no messages from the controller, one message is built from string resources; a
            // non-integer type string throws into the catch, and the row only appears if that
            // message's type is TYPE_COMPLETE.
            List<MessageType> messages = AppController.getInstance().getMessages();
            if (messages == null || messages.size() < 1) {
                if (messages == null) {
                    messages = new ArrayList<>();
                }
                messages.add(messageType = new MessageType(Integer.valueOf(getString(R.string.message_rejection_type)),
                        getString(R.string.message_rejection_code), getString(R.string.message_rejection_description) ));
            }


            for (final MessageType m : messages) {
                // Only completion messages are offered as reasons
                if (m.getType() == MessageType.TYPE_COMPLETE) {
                    final ViewGroup newView = (ViewGroup) LayoutInflater.from(rootView.getContext()).inflate(R.layout.item_confirmation_reason, mContainerView, false);
                    final TextView tvReason = (TextView) newView.findViewById(R.id.tvReason);
                    final SmoothCheckBox cbReason = (SmoothCheckBox) newView.findViewById(R.id.cbReason);
                    newView.setTag(m);
                    tvReason.setText(m.getDescription());
                    cbReason.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                            // On uncheck the rows are rescanned, so reasonChecked stays true if
                            // another box is still checked; the cast requires each row to be a
                            // LinearLayout whose second child is the checkbox.
                            if (!isChecked) {
                                reasonChecked = false;

                                for (int i = 0; i < mContainerView.getChildCount(); i++) {
                                    final SmoothCheckBox reason = (SmoothCheckBox) ((LinearLayout) mContainerView.getChildAt(i)).getChildAt(1);

                                    if (reason.isChecked()) {
                                        reasonChecked = true;

                                        break;
                                    }
                                }
                            } else {
                                // The row's tag holds the MessageType it was built from.
                                messageType= (MessageType) ((View) checkBox.getParent()).getTag();
                                reasonChecked = true;

                                // Unchecks every other box so only one reason stays selected;
                                // should that fire this listener for those boxes, the rescan still
                                // finds this box checked and reasonChecked stays true.
                                for (int i = 0; i < mContainerView.getChildCount(); i++) {
                                    View view = ((LinearLayout) mContainerView.getChildAt(i)).getChildAt(1);

                                    if (view instanceof SmoothCheckBox) {
                                        SmoothCheckBox reason = (SmoothCheckBox) view;

                                        if (checkBox != reason && reason.isChecked()) {
                                            reason.setChecked(false, true);
                                        }
                                    }
                                }
                            }
                        }
                    });

                    // Index 0 puts each new row on top, so rows show in reverse message order:
                    // messages A, B, C appear as C, B, A.
                    mContainerView.addView(newView, 0);

                }
            }

            ((TextView) rootView.findViewById(R.id.tvObservationTitle)).setText(getString(R.string.observaciones));

            etObservation = (EditText) rootView.findViewById(R.id.etObservation);
            ((Button) rootView.findViewById(R.id.btCancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delivered quantities reset above are put back.
                    for (Shipments r : confirmedShipmentsList == null || confirmedShipmentsList.size() == 0 ? confirmedJob.getremitos() : confirmedShipmentsList)
                        for (ShipmentDetail d : r.getdetalleremito())
                            if (!resetDelivered.isEmpty())
                                d.setcantidadentregada(resetDelivered.remove(0));
                    // Cleared so onDismiss sends nothing, even if a reason had been checked.
                    reasonChecked = false;

                    dismiss();
                }
            });
            ((Button) rootView.findViewById(R.id.btSend)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a checked reason a toast asks for one and the dialog stays open;
                    // with one, dismiss leads to onDismiss, which sends the results.
                    if (!reasonChecked) {
                        Toast.makeText(v.getContext(), getString(R.string.empty_comfirm_reason), Toast.LENGTH_SHORT).show();
                    } else {

                        dismiss();
                    }
                }
            });

        }
        catch (Exception ex){
            // Without its reasons and buttons the dialog could neither send nor cancel, as when
            // it is recreated without its job.
            dismiss();
        }

        return rootView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int alto = dm.heightPixels;
        int ancho = dm.widthPixels;
        android.view.Window window = getDialog().getWindow();
        if( null == window )
            return;
        WindowManager.LayoutParams wlp = window.getAttributes();
        // 90% of the display width, rounded: a 1080 px wide display gives 972; the height follows
        // the content.
        wlp.width = (int)Math.round( ancho*0.9 );
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes( wlp );
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal with a reason still checked reports, not only Send: closing with back or
        // an outside touch after checking a box also reaches the callback.
        if (reasonChecked) {
            String observation = etObservation.getText().toString();

            if (observation == null) {
                observation = "";
            }
            // Only null picks the three-argument call; an empty, non-null list takes the
            // four-argument one, although the view then worked on the job's remitos.
            if (confirmedShipmentsList != null)
            {
                dialogCallback.getResults(confirmedJob, confirmedShipmentsList, observation, messageType);
            }
            else
            {dialogCallback.getResults(confirmedJob, observation, messageType);}

        }

    }

}
