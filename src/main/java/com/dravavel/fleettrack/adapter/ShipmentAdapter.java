/*
 * Lists the delivery notes (Shipments) of one job and lets the user confirm or reject each one
 * from its row. Binding sums each note's delivered quantities. It then decides which of the reject
 * and confirm icons stay visible from the note's state and from the parent job's state, loaded
 * through Database. Rejected, partly rejected and confirmed notes get their row painted with a
 * short background colour animation. Tapping an icon hands the note to every ShipmentsFragment
 * attached to the hosting JobDetailActivity and repaints the row at once; tapping the card stores
 * the note in mSelectedShipment and passes it to mCallBack.
 */
package com.dravavel.fleettrack.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.JobDetailActivity;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.fragments.ShipmentsFragment;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.ShipmentDetail;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.persistence.Database;

import java.util.List;

public class ShipmentAdapter extends RecyclerView.Adapter<ShipmentAdapter.ShipmentsViewHolder> {

    /**
     * Held by reference and also handed out by getDataset, so callers and this adapter share one
     * list; onBindViewHolder may write a default state into its items.
     */
    private List<Shipments> mDataset;
    private Context mContext;
    /**
     * Card-tap receiver; callOnClick invokes it without a null check, so it must be set before the
     * list can be tapped.
     */
    public IShipmentCallBack mCallBack;
    private Shipments mSelectedShipment;

    public ShipmentAdapter(Context context, List<Shipments> mDataset) {
        this.mContext = context;
        this.mDataset = mDataset;
    }

    @Override
    public ShipmentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { //recyclerView callback on create holder

        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shipment,
                parent, false); //layout inflate

        return new ShipmentsViewHolder(viewItem); //returns viewHolder
    }


    @Override
    public void onBindViewHolder(@NonNull ShipmentsViewHolder holder, int position) { //recyclerView callback on bind the view holder
        // Total delivered units across the note's detail lines, shown as the quantity and used for
        // the value text.
        int amountdelivered = 0;

        final Shipments shipments = mDataset.get(position);

        // Visibility is set explicitly on both branches so a rebound holder does not keep the
        // state of its previous bind.
        if (shipments != null && shipments.getEstado() != null && shipments.getEstado().compareTo(Job.STATE_COMPLETED) == 0) {
            holder.buttonConfirm.setVisibility(View.INVISIBLE);
        } else {
            holder.buttonConfirm.setVisibility(View.VISIBLE);
        }

        if (shipments != null && shipments.getEstado() != null && shipments.getEstado().compareTo(Job.STATE_CANCELED) == 0) {
            holder.buttonReject.setVisibility(View.INVISIBLE);
        } else {
            holder.buttonReject.setVisibility(View.VISIBLE);
        }

        ImageView buttonReject = holder.buttonReject;
        ImageView buttonConfirm = holder.buttonConfirm;

        // Runs after the per-note checks and can only hide: when the parent job is completed or
        // canceled, both icons end up invisible whatever the note's own state.
        hideButtonsIfNeeded(buttonReject, buttonConfirm);

        // Each getcantidadentregada string goes through Integer.parseInt, so a non-numeric or
        // empty value throws NumberFormatException and aborts the bind. Example: details
        // delivering "2", "4" and "1" give amountdelivered 7.
        for (ShipmentDetail item : shipments.getdetalleremito()) {
            amountdelivered += Integer.parseInt(item.getcantidadentregada());
        }

        if (!StringHelper.isEmpty(shipments.getComentario())) {
            holder.relativeComment.setVisibility(View.VISIBLE);
            holder.tvComment.setText(shipments.getComentario());
        }

        // Resets the row to the unanswered look first; the state branches below overwrite it for
        // answered notes, while pending notes keep it.
        holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        buttonReject.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.reject_red));
        buttonReject.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_shape_red_border));
        buttonConfirm.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.check_green));
        buttonConfirm.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_shape_green_border));

        // Only canceled, partly canceled, completed and partly completed states repaint the row; a
        // pending or any other state leaves the white default.
        if (shipments.getEstado() != null) {
            if (shipments.getEstado() == Job.STATE_CANCELED) {
                setRejectedView(holder.itemLayout, position);
            } else if (shipments.getEstado() == Job.STATE_CANCELEDPARTIAL) {
                setParcialRejectedView(holder.itemLayout, position);
            } else if (shipments.getEstado() == Job.STATE_COMPLETED || shipments.getEstado() == Job.STATE_COMPLETEDPARTIAL) {
                setConfirmedView(holder.itemLayout, position);
            }
        } else {
            // A missing state is written back into the model as pending, so later binds and the
            // fragments see STATE_PENDING.
            shipments.setEstado(Job.STATE_PENDING);
        }


        // At tap time the note is looked up again by the position captured when this row was
        // bound.
        holder.buttonReject.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           Shipments shipmentActual = mDataset.get(position);
                           // The fragment is told first, then the row is repainted from the
                           // button's parent view, which must contain item_layout, ivReject and
                           // ivConfirm for the findViewById calls in setRejectedView.
                           sendSingleRejection(view, shipmentActual);
                           setRejectedView((View) view.getParent(), position);
                       }
                   }
        );

        holder.buttonConfirm.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           Shipments shipmentActual = mDataset.get(position);
                           sendSingleConfirmation(view, shipmentActual);
                           setConfirmedView((View) view.getParent(), position);
                       }
                   }
        );

        holder.tvShipmentCode.setText(shipments.getcodigoremito());
        // The value text is "$ " followed by the delivered total times five; with 7 units
        // delivered it reads "$ 35".
        holder.tvShipmentValue.setText("$ " + amountdelivered * 5);
        holder.tvShipmentTotalQuantityDelivered.setText(String.valueOf(amountdelivered));
    }

    /**
     * Passes the note stored by the holder's onClick together with the tapped view.
     */
    void callOnClick(View v) {
        mCallBack.callbackCall(this.mSelectedShipment, v);
    }

    /**
     * Hides both icons when isFinalState is true and otherwise leaves them as the caller set them.
     */
    private void hideButtonsIfNeeded(ImageView buttonReject, ImageView buttonConfirm) {
        if (isFinalState()) {
            buttonReject.setVisibility(View.INVISIBLE);
            buttonConfirm.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses only the first item's job id, so one answer covers every row. Each call runs a Job DAO
     * lookup, and it is called on every bind and on each rejected or confirmed repaint. Returns
     * false for a null or empty list.
     */
    private boolean isFinalState() {
        if (mDataset != null && mDataset.size() > 0) {
            Job parentJob = Database.getJobDao().getJobById(mDataset.get(0).getJobId());
            return (parentJob.getState().compareTo(Job.STATE_COMPLETED) == 0 || parentJob.getState().compareTo(Job.STATE_CANCELED) == 0);
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public List<Shipments> getDataset() {
        return mDataset;
    }

    /**
     * Each position gets its own view type, and RecyclerView only reuses a holder for the same
     * view type, so a holder is recycled only into the row position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Ids equal positions; they identify a row slot rather than a note, so inserting or removing a
     * note shifts the ids of the rows after it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ShipmentsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout itemLayout;
        private TextView tvShipmentCode;
        private TextView tvShipmentValue;
        private TextView tvShipmentTotalQuantityDelivered;
        private TextView tvComment;
        private ImageView buttonReject;
        private ImageView buttonConfirm;
        private ImageView buttonComment;
        private CardView mCardShipment;
        private RelativeLayout relativeComment;

        /**
         * Looks up all row views once; only the card gets a listener here, while the reject and
         * confirm icons get theirs on every bind.
         */
        public ShipmentsViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            tvShipmentCode = (TextView) itemView.findViewById(R.id.tvShipmentCode);
            tvShipmentValue = (TextView) itemView.findViewById(R.id.tvShipmentValue);
            tvShipmentTotalQuantityDelivered = (TextView) itemView.findViewById(R.id.tvShipmentTotalQuantityDelivered);
            tvComment = (TextView) itemView.findViewById(R.id.tvComment);
            buttonReject = (ImageView) itemView.findViewById(R.id.ivReject);
            buttonConfirm = (ImageView) itemView.findViewById(R.id.ivConfirm);
            buttonComment = (ImageView) itemView.findViewById(R.id.ivComment);
            mCardShipment = (CardView) itemView.findViewById(R.id.cardShipment);
            relativeComment = (RelativeLayout) itemView.findViewById(R.id.relativeComment);

            mCardShipment.setOnClickListener(ShipmentsViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the position as drawn, which is the row the user tapped.
            final int position = getLayoutPosition();
            mSelectedShipment = mDataset.get(position); //storing the data item
            callOnClick(v);
        }
    }

    /**
     * view.getContext() must be the JobDetailActivity, otherwise the casts throw
     * ClassCastException. Every attached ShipmentsFragment receives the rejection, so with none
     * attached nothing is sent.
     */
    public void sendSingleRejection(View view, Shipments actualshipment) {
        Activity activity = (Activity) view.getContext();
        List<Fragment> fragments = ((JobDetailActivity) activity).getSupportFragmentManager().getFragments();
        for (Fragment fragmentActual : fragments) {
            if (fragmentActual instanceof ShipmentsFragment) {
                ShipmentsFragment shipmentsFragment = (ShipmentsFragment) fragmentActual;
                shipmentsFragment.rejectShipment(actualshipment);
            }
        }
    }

    /**
     * Same fragment lookup as sendSingleRejection, but each ShipmentsFragment gets confirmShipment
     * instead.
     */
    public void sendSingleConfirmation(View view, Shipments actualshipment) {
        Activity activity = (Activity) view.getContext();
        List<Fragment> fragments = ((JobDetailActivity) activity).getSupportFragmentManager().getFragments();
        for (Fragment fragmentActual : fragments) {
            if (fragmentActual instanceof ShipmentsFragment) {
                ShipmentsFragment shipmentsFragment = (ShipmentsFragment) fragmentActual;
                shipmentsFragment.confirmShipment(actualshipment);
            }
        }
    }

    /**
     * Marks the row rejected: the reject icon becomes filled on white and the confirm icon is
     * shown disabled. The background then fades from white to the bad-state colour over the
     * animator's default duration. Last, if the parent job is final, both icons are hidden.
     */
    public void setRejectedView(View itemView, int position) {
        RelativeLayout itemLayout = itemView.findViewById(R.id.item_layout);
        ImageView rejectView = itemView.findViewById(R.id.ivReject);
        ImageView confirmView = itemView.findViewById(R.id.ivConfirm);

        rejectView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.reject_red));
        rejectView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_shape_white));
        confirmView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.check_disabled));
        confirmView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_shape_disabled_border));

        int colorFrom = ContextCompat.getColor(Application.getInstance(), R.color.white);
        int colorTo = ContextCompat.getColor(Application.getInstance(), R.color.state_bad_background);

        // ArgbEvaluator blends the two ARGB values channel by channel, and each frame writes the
        // blended colour to item_layout.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                itemLayout.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        colorAnimation.start();
        hideButtonsIfNeeded(rejectView, confirmView);
    }

    /**
     * Same as setRejectedView but with the purple reject icon and the partial background colour;
     * unlike the rejected and confirmed variants, it does not call hideButtonsIfNeeded.
     */
    public void setParcialRejectedView(View itemView, int position) {
        RelativeLayout itemLayout = itemView.findViewById(R.id.item_layout);
        ImageView rejectView = itemView.findViewById(R.id.ivReject);
        ImageView confirmView = itemView.findViewById(R.id.ivConfirm);

        rejectView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.reject_purple));
        rejectView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_shape_white));
        confirmView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.check_disabled));
        confirmView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_shape_disabled_border));

        int colorFrom = ContextCompat.getColor(Application.getInstance(), R.color.white);
        int colorTo = ContextCompat.getColor(Application.getInstance(), R.color.state_parcial_background);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                itemLayout.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        colorAnimation.start();
    }

    /**
     * Mirror of setRejectedView for a confirmed note: the confirm icon is filled on white, the
     * reject icon is disabled, the row fades to the ok background, then the final-job check runs.
     */
    public void setConfirmedView(View itemView, int position) {
        RelativeLayout itemLayout = itemView.findViewById(R.id.item_layout);
        ImageView rejectView = itemView.findViewById(R.id.ivReject);
        ImageView confirmView = itemView.findViewById(R.id.ivConfirm);

        rejectView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.reject_disabled));
        rejectView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_shape_disabled_border));
        confirmView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.check_green));
        confirmView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_shape_white));

        int colorFrom = ContextCompat.getColor(Application.getInstance(), R.color.white);
        int colorTo = ContextCompat.getColor(Application.getInstance(), R.color.state_ok_background);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                itemLayout.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        colorAnimation.start();
        hideButtonsIfNeeded(rejectView, confirmView);
    }

    /**
     * Puts the row back to the unanswered look used at the start of onBindViewHolder; both
     * animator endpoints are white, so the background simply becomes white.
     */
    public void setDefaultView(View itemView, int position) {
        RelativeLayout itemLayout = itemView.findViewById(R.id.item_layout);
        ImageView rejectView = itemView.findViewById(R.id.ivReject);
        ImageView confirmView = itemView.findViewById(R.id.ivConfirm);

        rejectView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.reject_red));
        rejectView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_shape_red_border));
        confirmView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.check_green));
        confirmView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_shape_green_border));

        int colorFrom = ContextCompat.getColor(Application.getInstance(), R.color.white);
        int colorTo = ContextCompat.getColor(Application.getInstance(), R.color.white);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                itemLayout.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        colorAnimation.start();
    }


    /**
     * Implemented by the owner to receive the note from a card tap along with the view that was
     * tapped.
     */
    public interface IShipmentCallBack {
        void callbackCall(Shipments shipment, View view);
    }
}
