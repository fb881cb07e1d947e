/*
 * Lists the product lines (ShipmentDetail) of a delivery note and lets the user change each line's
 * delivered amount. The edit icon opens DialogEditShipmentAmountDelivered with the line and its
 * position. The dialog answers through dialogCallback, which stores the new amount as text, marks
 * the line edited and asks RecyclerView to rebind that row. The rebind colours the row from
 * compareAmounts and the edited flag, so the list itself holds the edit state, and getAllDetails
 * exposes it.
 */
package com.dravavel.fleettrack.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.ShipmentDetail;
import com.dravavel.fleettrack.utils.DialogCallback;
import com.dravavel.fleettrack.view.DialogEditShipmentAmountDelivered;

import java.util.List;

public class ShipmentDetailAdapter extends RecyclerView.Adapter<ShipmentDetailAdapter.ShipmentsDetailViewHolder> {
    /**
     * Public and returned as-is by getAllDetails, so edits made through the dialog are visible to
     * whoever holds the list.
     */
    public List<ShipmentDetail> mDataset;
    private Activity mActivity;
    private Job mJob;

    /**
     * Both branches mark the line edited and rebind it; the compareAmounts result does not change
     * anything here, because the colour is chosen in onBindViewHolder. position must still index
     * mDataset, or get throws IndexOutOfBoundsException.
     */
    DialogCallback dialogCallback = new DialogCallback() {
        @Override
        public void getResults(long amount, int position, String detailId) {
            mDataset.get(position).setcantidadentregada(String.valueOf(amount));
            if (mDataset.get(position).compareAmounts() == 1) {
                mDataset.get(position).setEdited(true);
                notifyItemChanged(position);
            } else {
                mDataset.get(position).setEdited(true);
                notifyItemChanged(position);
            }
        }
    };

    public ShipmentDetailAdapter(Activity activity, List<ShipmentDetail> mDataset, Job job) {
        this.mActivity = activity;
        this.mDataset = mDataset;
        this.mJob = job;
    }

    @NonNull
    @Override
    public ShipmentsDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shipment_detail,
                parent, false); //layout inflate

        return new ShipmentsDetailViewHolder(viewItem); //returns viewHolder
    }

    @Override
    public void onBindViewHolder(@NonNull ShipmentsDetailViewHolder holder, @SuppressLint("RecyclerView") final int position) { //recyclerView callback on bind the view holder

        ShipmentDetail shipmentDetail = mDataset.get(position);

        // Unedited lines stay white whatever compareAmounts returns. After an edit, a result of 1
        // gives the partial colour and 0 the ok colour. Example: an edited line whose
        // compareAmounts returns 0 is painted state_ok_background, and an edited line with any
        // result other than 0 or 1 falls to white.
        if (shipmentDetail.compareAmounts() == 1 && shipmentDetail.isEdited()) {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.state_parcial_background));
        } else if (shipmentDetail.compareAmounts() == 0 && shipmentDetail.isEdited()) {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.state_ok_background));
        } else {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
        }

        if (!StringHelper.isEmpty(shipmentDetail.getComentario())) {
            holder.relativeComment.setVisibility(View.VISIBLE);
            holder.tvComment.setText(shipmentDetail.getComentario());
        }

        holder.tvShipmentDetailCode.setText(shipmentDetail.getcodigoproducto());
        holder.tvShipmentDetailDescription.setText(shipmentDetail.getdescripcion());
        holder.tvShipmentTotalQuantity.setText(shipmentDetail.getcantidad());
        holder.tvShipmentTotalQuantityDelivered.setText(shipmentDetail.getcantidadentregada());

        // The listener reads the line at the bind-time position when tapped and passes that
        // position to the dialog, which returns it to dialogCallback.getResults.
        holder.ivEditQuantity.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View view) {
                                                         ShipmentDetail shipmentDetail = mDataset.get(position);
                                                         new DialogEditShipmentAmountDelivered(mActivity, shipmentDetail, position)
                                                                 .setCallBack(dialogCallback)
                                                                 .show();
                                                     }
                                                 }
        );


    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public List<ShipmentDetail> getAllDetails() {
        return mDataset;
    }

    /**
     * Static, so it holds no reference to the adapter; views are looked up once per holder.
     */
    public static class ShipmentsDetailViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        TextView tvShipmentDetailCode;
        TextView tvShipmentDetailDescription;
        TextView tvShipmentTotalQuantity;
        TextView tvShipmentTotalQuantityDelivered;
        TextView tvComment;
        ImageView ivEditQuantity;
        RelativeLayout relativeComment;

        public ShipmentsDetailViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            tvShipmentDetailCode = (TextView) itemView.findViewById(R.id.tvShipmentDetailCode);
            tvShipmentDetailDescription = (TextView) itemView.findViewById(R.id.tvShipmentDetailDescription);
            tvShipmentTotalQuantity = (TextView) itemView.findViewById(R.id.tvShipmentTotalQuantity);
            tvShipmentTotalQuantityDelivered = (TextView) itemView.findViewById(R.id.tvShipmentTotalQuantityDelivered);
            tvComment = (TextView) itemView.findViewById(R.id.tvComment);
            ivEditQuantity = (ImageView) itemView.findViewById(R.id.ivEditQuantity);
            relativeComment = (RelativeLayout) itemView.findViewById(R.id.relativeComment);
        }
    }

    /**
     * One view type per position, so RecyclerView reuses a holder only for the same row position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Ids equal positions, so they follow row slots rather than particular lines.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
