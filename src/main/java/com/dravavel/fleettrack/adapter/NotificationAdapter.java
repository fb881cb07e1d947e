/*
 * Lists notifications with their date, time and message. Unread ones (estado 0) are shown in bold,
 * with a "new" label only when the notification's date equals today. Read ones (estado 1) are
 * shown plain with no label. Taps on the card or its ripple store the notification in
 * mSelectedNotification and pass it with the view to mCallBack, which must be set before any tap.
 */
package com.dravavel.fleettrack.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
import com.dravavel.fleettrack.model.entity.Notification;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Notification> mNotificationList;
    private Context mContext;
    private Notification mSelectedNotification;

    public NotificationAdapter(List<Notification> notificationList, Context context) {
        this.mNotificationList = notificationList;
        this.mContext = context;
    }

    public NotificationAdapter.INotificationCallBack mCallBack;

    public interface INotificationCallBack {
        void callbackCall(Notification notification, View view);
    }

    void onEvent(View v) {
        mCallBack.callbackCall(mSelectedNotification, v);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        view = inflater.inflate(R.layout.item_notification, parent, false);

        return new LogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Notification notification = mNotificationList.get(position);

        LogViewHolder holder = (LogViewHolder) viewHolder;

        if ((notification != null) && (holder != null)) {
            holder.txtFechaHora.setText(notification.getFechaHora());
            holder.txtMessage.setText(notification.getMensaje());
            // Only estado values 1 and 0 are handled. For any other value, the typeface and label
            // keep whatever a recycled view last showed.
            if (notification.getEstado() == 1) {
                // A null family keeps the current font and sets only the style, which undoes bold
                // left by a recycled view.
                holder.txtMessage.setTypeface(null, Typeface.NORMAL);
                holder.txtNew.setVisibility(View.GONE);
            }
            if (notification.getEstado() == 0) {
                holder.txtMessage.setTypeface(null, Typeface.BOLD);
                // Compares the first 10 characters of fechaHora with StringHelper.today();
                // compareTo returns 0 only when the strings are equal. fechaHora must have at
                // least 10 characters, or substring throws.
                if (notification.getFechaHora().substring(0, 10).compareTo(StringHelper.today()) == 0 ) {
                    holder.txtNew.setVisibility(View.VISIBLE);
                } else {
                    holder.txtNew.setVisibility(View.GONE);
                }

            }

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mNotificationList.size();
    }

    public class LogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView card;
        TextView txtFechaHora;
        TextView txtNew;
        TextView txtMessage;
        MaterialRippleLayout rippleNotification;

        LogViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.notificacion);
            txtFechaHora = itemView.findViewById(R.id.txtFechaHora);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            txtNew = itemView.findViewById(R.id.txtNew);
            rippleNotification = itemView.findViewById(R.id.rippleNotification);
            // Both the card and the ripple get this holder as their listener, so a tap on either
            // reaches onClick.
            card.setOnClickListener(this);
            rippleNotification.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position is used directly as the list index.
            int position = getLayoutPosition(); // gets item position
            mSelectedNotification = getItem(position);
            onEvent(v);
        }

    }

    /**
     * Throws IndexOutOfBoundsException for positions outside 0..size-1.
     */
    public Notification getItem(int position) {
        return mNotificationList.get(position);
    }

}
