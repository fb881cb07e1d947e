/*
 * Shows logistic states as cards, each with a logo loaded from a URL and a description. The start
 * and end times choose the card's look. With neither set it shows a green play icon; with only a
 * start it shows a red stop icon. With both set it hides the icon, shows the start and end clock
 * times and removes the click listeners. Taps on the ripple, card, logo or description store the
 * state and pass it to mCallBack. Last, every child view in the item layout is enabled or disabled
 * from the state's enabled flag.
 */
package com.dravavel.fleettrack.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.LogisticState;

import java.util.List;

public class LogisticStateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<LogisticState> mLogisticStateList;
    /**
     * Used to load the logo image and to look up drawables in changeImage.
     */
    private Activity mContext;
    private LogisticState mSelectedLogisticState;

    public LogisticStateAdapter(List<LogisticState> logisticStateList, Activity context) {
        this.mLogisticStateList = logisticStateList;
        this.mContext = context;
    }

    /**
     * The owner assigns this. It must be set before any tap, because onCallClick calls it
     * directly.
     */
    public ILogisticStateCallBack mCallBack;

    public interface ILogisticStateCallBack {
        void callbackCall(LogisticState logisticState, View view);
    }

    /**
     * Relies on LogisticStateViewHolder.onClick having stored the tapped state first.
     */
    void onCallClick(View v) {
        mCallBack.callbackCall(mSelectedLogisticState, v);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        view = inflater.inflate(R.layout.item_logistic_state, parent, false);

        return new LogisticStateAdapter.LogisticStateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LogisticState logisticstate = mLogisticStateList.get(position);

        LogisticStateAdapter.LogisticStateViewHolder holder = (LogisticStateAdapter.LogisticStateViewHolder) viewHolder;

        if ((logisticstate != null) && (holder != null)) {
            ResourcesHelper.loadImage(mContext, logisticstate.getLogoUrl(), holder.imgIcon);
            holder.txtDescrip.setText(logisticstate.getDescripcion());

            // Started but not finished shows the red stop icon. A state with an end time but no
            // start time matches neither icon case: imgAction keeps its previous drawable, and the
            // state falls to the else branch below.
            if (!StringHelper.isEmpty(logisticstate.getStartTime()) && StringHelper.isEmpty(logisticstate.getEndTime())) {
                changeImage(holder.imgAction, R.drawable.ic_stop_red);
            }

            // Neither time is set, so the state has not started and gets the green play icon.
            if (StringHelper.isEmpty(logisticstate.getStartTime()) && StringHelper.isEmpty(logisticstate.getEndTime())) {
                changeImage(holder.imgAction, R.drawable.ic_play_green);
            }
            // Item terminado
            if (!StringHelper.isEmpty(logisticstate.getStartTime()) && !StringHelper.isEmpty(logisticstate.getEndTime())) {
                // Removes the four click listeners so a finished state cannot be tapped. The else
                // branch puts them back when the holder is reused for an unfinished state.
                disableItem(holder);
                holder.imgAction.setVisibility(View.GONE);
                holder.linearResults.setVisibility(View.VISIBLE);

                if (!StringHelper.isEmpty(logisticstate.getStartTime())) {
                    // Keeps the last 8 characters, so a value ending in "12:05:30" shows "12:05:30
                    // HS". A string shorter than 8 characters makes substring throw.
                    holder.txtDesde.setText(logisticstate.getStartTime().substring(logisticstate.getStartTime().length()-8) + " HS");
                }

                if (!StringHelper.isEmpty(logisticstate.getEndTime())) {
                    // Does the same for the end time: the last 8 characters followed by " HS".
                    holder.txtHasta.setText(logisticstate.getEndTime().substring(logisticstate.getEndTime().length()-8) + " HS");
                }

            } else {
                // A recycled holder may have shown a finished item: its icon and clicks come back.
                holder.imgAction.setVisibility(View.VISIBLE);
                holder.linearResults.setVisibility(View.GONE);
                holder.ripple.setOnClickListener(holder);
                holder.state.setOnClickListener(holder);
                holder.imgIcon.setOnClickListener(holder);
                holder.txtDescrip.setOnClickListener(holder);
            }

            // Runs after the branches for every item, so enabled false disables and blocks clicks
            // on all child views whatever the state's times are.
            disableEnableControls(logisticstate.enabled, holder.linearLogisticState);

        }
    }

    /**
     * Clears exactly the four listeners that the holder constructor and the else branch set.
     */
    private void disableItem(LogisticStateViewHolder holder){
        holder.ripple.setOnClickListener(null);
        holder.state.setOnClickListener(null);
        holder.imgIcon.setOnClickListener(null);
        holder.txtDescrip.setOnClickListener(null);
    }

    private void changeImage(ImageView image, int resource){
        // From Jelly Bean on, the icon is set as the image content. Below that version it is set
        // as the view's background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            image.setImageDrawable(mContext.getResources().getDrawable(resource));
        } else {
            image.setBackgroundDrawable(mContext.getResources().getDrawable(resource));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mLogisticStateList.size();
    }

    /**
     * Four of its views share this holder as their click listener: ripple, card, logo and
     * description.
     */
    public class LogisticStateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView state;
        ImageView imgIcon;
        TextView txtDescrip;
        TextView txtDesde;
        TextView txtHasta;
        ImageView imgAction;
        MaterialRippleLayout ripple;
        LinearLayout linearResults;
        LinearLayout linearLogisticState;

        LogisticStateViewHolder(View itemView) {
            super(itemView);

            state = itemView.findViewById(R.id.cardState);
            ripple = itemView.findViewById(R.id.rippleState);
            linearLogisticState = itemView.findViewById(R.id.linearLogisticState);
            linearResults = itemView.findViewById(R.id.linear_results);
            imgIcon = itemView.findViewById(R.id.imgLogo);
            imgAction = itemView.findViewById(R.id.imgAction);
            txtDescrip = itemView.findViewById(R.id.txtDescripcion);
            txtDesde = itemView.findViewById(R.id.txtDesde);
            txtHasta = itemView.findViewById(R.id.txtHasta);
            ripple.setOnClickListener(this);
            state.setOnClickListener(this);
            imgIcon.setOnClickListener(this);
            txtDescrip.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position is used directly as the list index.
            int position = getLayoutPosition(); // gets item position
            mSelectedLogisticState = getItem(position);
            onCallClick(v);
        }

    }

    /**
     * Throws IndexOutOfBoundsException for positions outside 0..size-1.
     */
    public LogisticState getItem(int position) {
        return mLogisticStateList.get(position);
    }

    /**
     * Walks depth-first, setting enabled and clickable to bool on each child and recursing into
     * any child that is a ViewGroup. vg itself is left unchanged. For example, a TextView inside a
     * LinearLayout inside linearLogisticState gets the flag too.
     */
    private void disableEnableControls(boolean bool, ViewGroup vg){
        for (int i = 0; i < vg.getChildCount(); i++){
            View child = vg.getChildAt(i);
            child.setEnabled(bool);
            child.setClickable(bool);
            if (child instanceof ViewGroup){
                disableEnableControls(bool, (ViewGroup)child);
            }
        }
    }

}
