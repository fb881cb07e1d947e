/*
 * Lists deliveries with a code, a description and a checkbox. Each checkbox change is written back
 * into the matching Delivery's checked flag, so the list itself holds the selection. A tap on the
 * whole row stores the delivery in mSelectedDelivery and passes it with the view to mCallBack. The
 * list is the caller's own, so the caller can read the checked flags from it after the user edits.
 */
package com.dravavel.fleettrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.model.Delivery;

import java.util.List;

public class DeliveryRouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Delivery> mDeliveryList;
    private Context mContext;
    /**
     * Holds the last tapped delivery. DeliveryRouteViewHolder.onClick writes it right before
     * onEvent reads it.
     */
    private Delivery mSelectedDelivery;

    public DeliveryRouteAdapter(List<Delivery> deliveryList, Context context) {
        this.mDeliveryList = deliveryList;
        this.mContext = context;
    }

    /**
     * The owner assigns this. onEvent calls it without a check, so a row tap before it is set
     * throws NullPointerException.
     */
    public DeliveryRouteAdapter.IDeliveryRouteCallBack mCallBack;

    public interface IDeliveryRouteCallBack {
        void callbackCall(Delivery delivery, View view);
    }

    void onEvent(View v) {
        mCallBack.callbackCall(mSelectedDelivery, v);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        view = inflater.inflate(R.layout.item_delivery, parent, false);

        return new DeliveryRouteAdapter.DeliveryRouteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Delivery item = mDeliveryList.get(position);

        DeliveryRouteAdapter.DeliveryRouteViewHolder holder = (DeliveryRouteAdapter.DeliveryRouteViewHolder) viewHolder;

        if ((item != null) && (holder != null)) {
            holder.txtCode.setText(item.getCodigo());
            holder.txtDetail.setText(item.getDescripcion());

            // A recycled holder still carries the listener of its previous item. Without clearing
            // it first, setChecked would write this row's state into that earlier Delivery.
            holder.chkDelivery.setOnCheckedChangeListener(null);
            holder.chkDelivery.setChecked(item.isCkecked());
            // Each bind replaces the listener with one tied to this row's item.
            holder.chkDelivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // indexOf finds the first equal entry, so with equal duplicates the first one
                    // is updated. The item must still be in the list, otherwise indexOf gives -1
                    // and get throws.
                    Delivery delivery = mDeliveryList.get(mDeliveryList.indexOf(item));
                    delivery.setCkecked(isChecked);
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mDeliveryList.size();
    }

    public class DeliveryRouteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtCode;
        private TextView txtDetail;
        private CheckBox chkDelivery;

        DeliveryRouteViewHolder(View itemView) {
            super(itemView);
            txtCode= itemView.findViewById(R.id.txtCode);
            txtDetail = itemView.findViewById(R.id.txtDetail);
            chkDelivery = itemView.findViewById(R.id.chkDelivery);
            // The whole row is clickable. A CheckBox handles its own clicks, so a tap on it
            // toggles the box and does not reach this listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position is used directly as the list index.
            int position = getLayoutPosition(); // gets item position
            mSelectedDelivery = getItem(position);
            onEvent(v);
        }
    }


    /**
     * Throws IndexOutOfBoundsException for positions outside 0..size-1.
     */
    public Delivery getItem(int position) {
        return mDeliveryList.get(position);
    }
}
