/*
 * Shows a dialog fragment where the user picks exactly one rejection reason and may add an
 * observation, for either a whole job or a given list of shipments. While the view is built,
 * delivered quantities are zeroed when nothing is outstanding; cancel restores them from
 * resetDelivered in the same traversal order. Only messages of type TYPE_CANCEL become reason
 * rows. The checkbox listener keeps messageType and reasonChecked current. Send only dismisses,
 * and onDismiss then reports the job, observation and reason to the callback set through
 * setCallBack, but only while reasonChecked is true.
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

/**
 * Class uses for pick rejections reason when discharge is been rejected
 */
public class DialogRejectionCausePicker extends DialogFragment {

    public View rootView;
    /**
     * Holds one row per reason. Each row is a LinearLayout whose child at index 1 is the
     * SmoothCheckBox, and the listener relies on that layout.
     */
    public ViewGroup mContainerView;
    /**
     * Reason reported on dismiss. It is set by checking a box, or preset to the fallback built
     * when no messages are available.
     */
    public MessageType messageType;
    /**
     * Gate for both send and onDismiss. It is true while any reason box is checked and is cleared
     * by cancel before dismissing.
     */
    private boolean reasonChecked;
    private EditText etObservation;
    // Delivered quantities reset to "0" while the view is built, in line order, for cancel.
    private final List<String> resetDelivered = new ArrayList<>();
    public Activity c;
    public Job rejectedJob;
    /**
     * When non-null and non-empty, these shipments are used instead of rejectedJob's own remitos.
     */
    public List<Shipments> rejectedShipmentsList;

    RejectionDialogCallback dialogCallback;

    /**
     * Used when the framework recreates the fragment. The fields that the other constructors set
     * are then null.
     */
    public DialogRejectionCausePicker() {
        // Required empty constructor
    }

    public DialogRejectionCausePicker(Activity mActivity, Job job) {
        this.c = mActivity;
        this.rejectedJob = job;
    }

    public DialogRejectionCausePicker(Activity activity, Job job, List<Shipments> shipments) {
        this.c = activity;
        this.rejectedJob = job;
        this.rejectedShipmentsList = shipments;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public DialogRejectionCausePicker setCallBack(RejectionDialogCallback callback) {
        this.dialogCallback = callback;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before any content is attached to the dialog
        // window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_rejection_cause_picker, container, false);
        mContainerView = rootView.findViewById(R.id.container);
        // The container's own LayoutParams object is set to MATCH_PARENT both ways and shared with
        // rootView, so both views fill their parent.
        ViewGroup.LayoutParams layoutParams = mContainerView.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(layoutParams);
        mContainerView.setLayoutParams(layoutParams);
        // Any exception in this block ends setup at that point, for example a
        // NumberFormatException from a non-numeric quantity, or a null rejectedJob once the
        // fragment was recreated. The dialog then closes, since it could neither send nor cancel.
        try {
            if (rejectedShipmentsList != null && rejectedShipmentsList.size() != 0) {
                if (rejectedShipmentsList.size() > 0) {
                    // t counts outstanding units: for each line delivered below ordered, it adds
                    // ordered minus delivered. For example, lines of 5 ordered with 3 delivered
                    // and 2 ordered with 2 delivered give t = 2. t stays 0 only when every line
                    // has delivered at least what was ordered.
                    int t = 0;
                    for (Shipments remito : rejectedShipmentsList) {
                        for (ShipmentDetail detalle : remito.getdetalleremito()) {
                            if (Integer.parseInt(detalle.getcantidadentregada()) < Integer.parseInt(detalle.getcantidad())) {
                                t = t + (Integer.parseInt(detalle.getcantidad()) - Integer.parseInt(detalle.getcantidadentregada()));
                            }
                        }
                    }

                    // When nothing is outstanding, every line's delivered quantity is reset to
                    // "0", so the whole list is treated as rejected; cancel puts them back.
                    if (t == 0) {
                        for (Shipments remito : rejectedShipmentsList) {   // por los remitos
                            for (ShipmentDetail detalle : remito.getdetalleremito()) { //por cada articulo del remito
                                resetDelivered.add(detalle.getcantidadentregada());
                                detalle.setcantidadentregada("0");
                            }
                        }
                    }
                }
            } else {
                // Job branch, used when no shipment list was given. The same outstanding-unit
                // count and reset run over rejectedJob's remitos, so rejectedJob must be non-null
                // here.
                if (rejectedJob.getremitos().size() > 0) {
                    int t = 0;
                    for (Shipments remito : rejectedJob.getremitos()) {
                        for (ShipmentDetail detalle : remito.getdetalleremito()) {
                            if (Integer.parseInt(detalle.getcantidadentregada()) < Integer.parseInt(detalle.getcantidad())) {
                                t = t + (Integer.parseInt(detalle.getcantidad()) - Integer.parseInt(detalle.getcantidadentregada()));
                            }
                        }
                    }

                    // Same reset as the shipment-list branch. resetDelivered records the old
                    // values in traversal order so that cancel can restore them one by one.
                    if (t == 0) {
                        for (Shipments remito : rejectedJob.getremitos()) {   // por los remitos
                            for (ShipmentDetail detalle : remito.getdetalleremito()) { //por cada articulo del remito
                                resetDelivered.add(detalle.getcantidadentregada());
                                detalle.setcantidadentregada("0");
                            }
                        }
                    }
                }
            }

            List<MessageType> messageTypeList = AppController.getInstance().getMessages();
            //It should never happen...
            if (messageTypeList == null || messageTypeList.size() < 1) {
                if (messageTypeList == null) {
                    messageTypeList = new ArrayList<>();
                }
                // Fallback reason built from string resources. message_rejection_type must parse
                // as an integer. It is also stored in messageType, but it gets a row only if its
                // type equals TYPE_CANCEL.
                messageType = new MessageType(Integer.valueOf(getString(R.string.message_rejection_type)), getString(R.string.message_rejection_code), getString(R.string.message_rejection_description));
                messageTypeList.add(messageType);
            }

            for (MessageType mt : messageTypeList) {
                if (mt.getType() == MessageType.TYPE_CANCEL) {
                    // Inflated into the container without attaching, then added by hand at index
                    // 0. Rows therefore appear in reverse list order.
                    ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(rootView.getContext()).inflate(R.layout.item_rejection_reason, mContainerView, false);
                    TextView tvText = viewGroup.findViewById(R.id.tvReason);
                    final SmoothCheckBox checkBox = viewGroup.findViewById(R.id.cbReason);
                    // The row carries its MessageType as a tag, so the listener can recover the
                    // reason from the checkbox's parent.
                    viewGroup.setTag(mt);
                    tvText.setText(mt.getDescription());
                    checkBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(SmoothCheckBox cb, boolean isChecked) {
                            // On uncheck, reasonChecked is recomputed by scanning every row.
                            // messageType keeps the last checked reason but is not reported while
                            // reasonChecked is false.
                            if (!isChecked) {
                                reasonChecked = false;
                                for (int i = 0; i < mContainerView.getChildCount(); i++) {
                                    // Casts without an instanceof check, so every container child
                                    // must be a LinearLayout with a SmoothCheckBox at index 1.
                                    SmoothCheckBox tmpCheckBox = (SmoothCheckBox) ((LinearLayout) mContainerView.getChildAt(i)).getChildAt(1);
                                    if (tmpCheckBox.isChecked()) {
                                        reasonChecked = true;
                                        break;
                                    }
                                }
                            } else {
                                // The checked box's parent is the row, whose tag is the
                                // MessageType assigned when the row was built.
                                messageType = (MessageType) ((View) cb.getParent()).getTag();
                                reasonChecked = true;
                                // Only one reason can be selected at a time
                                for (int i = 0; i < mContainerView.getChildCount(); i++) {
                                    View tmpView = ((LinearLayout) mContainerView.getChildAt(i)).getChildAt(1);

                                    if (tmpView instanceof SmoothCheckBox) {
                                        SmoothCheckBox tmpCheckBox = (SmoothCheckBox) tmpView;
                                        if (cb != tmpCheckBox && tmpCheckBox.isChecked()) {
                                            tmpCheckBox.setChecked(false, true);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    mContainerView.addView(viewGroup, 0);
                }
            }

            TextView tvObservation = rootView.findViewById(R.id.tvObservationTitle);
            tvObservation.setText(getString(R.string.observaciones));
            etObservation = rootView.findViewById(R.id.etObservation);

            Button btCancel = rootView.findViewById(R.id.btCancel);
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close this dialog only, with the delivered quantities reset above put back
                    for (Shipments remito : rejectedShipmentsList != null && rejectedShipmentsList.size() != 0 ? rejectedShipmentsList : rejectedJob.getremitos())
                        for (ShipmentDetail detalle : remito.getdetalleremito())
                            if (!resetDelivered.isEmpty())
                                detalle.setcantidadentregada(resetDelivered.remove(0));
                    // Cleared before dismiss because onDismiss reads it. Otherwise a checked
                    // reason would still be reported after cancel.
                    reasonChecked = false;
                    dismiss();
                }
            });

            Button btSend = rootView.findViewById(R.id.btSend);
            btSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a checked reason the dialog stays open with a toast. Otherwise
                    // dismissing hands off to onDismiss, which delivers the result.
                    if (!reasonChecked) {
                        Toast.makeText(view.getContext(), getString(R.string.empty_reject_reason), Toast.LENGTH_SHORT).show();
                    } else {
                        dismiss();
                    }
                }
            });
        } catch (Exception ignore) {
            dismiss();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizes the dialog to 90% of the screen width with content height. For example, a width of
        // 1080 px gives 972. If there is no window, the default size is kept.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        Window window = getDialog().getWindow();
        if (window == null)
            return;
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = (int) Math.round(width * 0.9);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, but reports only when a reason is checked. dialogCallback must
        // have been set through setCallBack.
        if (reasonChecked) {
            String observation = etObservation.getText().toString();
            if (observation == null)
                observation = "";

            // A non-null shipment list, even an empty one, selects the shipment overload.
            // Otherwise the job-only overload is called.
            if (rejectedShipmentsList != null) {
                dialogCallback.getResults(rejectedJob, rejectedShipmentsList, observation, messageType);
            } else
                dialogCallback.getResults(rejectedJob, observation, messageType);
        }
    }
}
