/*
 * Shows a list of alerts, one item_alert card per entry, with its date and time, a description
 * looked up from the alert type id, and a blue severity mark. A tap on the ripple layout stores
 * the tapped alert in mSelectedAlert and then passes it, with the clicked view, to mCallBack. The
 * constructor keeps the caller's list itself, so the adapter shows that list's current contents.
 */
package com.dravavel.fleettrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.AlertType;
import com.dravavel.fleettrack.model.entity.Alerta;

import java.util.List;

public class AlertaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Alerta> mAlertaList;
    private Context mContext;
    /**
     * Holds the last tapped alert and is null before the first tap. onClick writes it just before
     * onEvent reads it.
     */
    private Alerta mSelectedAlert;

    public AlertaAdapter(List<Alerta> alertaList, Context context) {
        this.mAlertaList = alertaList;
        this.mContext = context;
    }

    /**
     * The owner assigns this after construction. It must be non-null before any tap, because
     * onEvent calls it directly.
     */
    public IAlertCallBack mCallBack;

    public interface IAlertCallBack {
        void callbackCall(Alerta alerta, View view);
    }

    /**
     * Relies on AlertaViewHolder.onClick having set mSelectedAlert first.
     */
    void onEvent(View v) {
        mCallBack.callbackCall(mSelectedAlert, v);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        view = inflater.inflate(R.layout.item_alert, parent, false);

        return new AlertaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // get throws if position is outside the list. The null check below only covers null
        // entries.
        Alerta alerta = mAlertaList.get(position);

        AlertaViewHolder holder = (AlertaViewHolder) viewHolder;

        if ((alerta != null) && (holder != null)) {
            holder.txtFechaHora.setText(StringHelper.getValue(alerta.fechaHora));
            // alerta.tipoAlerta must be non-null here, because its id is read without a check.
            holder.txtDescrip.setText(AlertType.description(alerta.tipoAlerta.id));
            // The colour does not depend on the alert. Every bound row is set to blue, which also
            // replaces whatever colour a recycled view held.
            holder.severityMark.setBackgroundResource(R.color.blue);

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mAlertaList.size();
    }

    public class AlertaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView alerta;
        TextView txtDescrip;
        TextView txtFechaHora;
        MaterialRippleLayout ripple;
        View severityMark;

        AlertaViewHolder(View itemView) {
            super(itemView);

            alerta = itemView.findViewById(R.id.alerta);
            txtDescrip = itemView.findViewById(R.id.txtAlertDescrip);
            txtFechaHora = itemView.findViewById(R.id.txtAlertDateTime);
            severityMark = itemView.findViewById(R.id.severityMark);
            ripple = itemView.findViewById(R.id.rippleAlert);
            // Only the ripple view gets this holder as its click listener.
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position is used directly as the list index.
            int position = getLayoutPosition(); // gets item position
            mSelectedAlert = getItem(position);
            onEvent(v);
        }

    }

    /**
     * Uses the same lookup as onBindViewHolder and throws IndexOutOfBoundsException outside
     * 0..size-1.
     */
    public Alerta getItem(int position) {
        return mAlertaList.get(position);
    }

}
