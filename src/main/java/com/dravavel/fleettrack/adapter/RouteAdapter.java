/*
 * Shows a list of routes as rows and reports taps on a row back through a callback.
 * onBindViewHolder copies each Route's code, start time (formatted "HH:mm"), status text, patente,
 * interno, places and delivery count into the holder's views. It highlights the data block when
 * the status text marks the route active. Taps on the row container, the deliveries block or the
 * places text all go to the holder's onClick, which stores the tapped Route in mSelectedRoute and
 * then calls onEvent, so the callback receives both the route and the view that was tapped.
 */
package com.dravavel.fleettrack.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Route;

import java.util.List;

public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receiver for row taps; onEvent reads it with no null check, so it must be assigned before
     * the first tap.
     */
    public IRouteCallBack mCallBack;
    private List<Route> mRouteList;
    /**
     * Route of the most recent tap, written by RouteViewHolder.onClick just before onEvent reads
     * it.
     */
    private Route mSelectedRoute;
    private Context mContext;

    /**
     * The list is kept by reference, so getItemCount and getItem always reflect its current
     * contents; changes to it still need a notify call before the rows redraw.
     */
    public RouteAdapter(List<Route> list, Context mContext) {
        this.mRouteList = list;
        this.mContext = mContext;
    }

    /**
     * Forwards the stored selection together with the tapped view, so one callback can tell the
     * three click targets apart.
     */
    void onEvent(View v) {
        mCallBack.callbackCall(this.mSelectedRoute, v);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_route, parent, false);

        return new RouteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 @SuppressLint("RecyclerView") final int position) {

        Route item = mRouteList.get(position);

        RouteViewHolder contentHolder = (RouteViewHolder) holder;

        if (item != null && contentHolder != null) {

            contentHolder.routeCode.setText(item.getCode());
            contentHolder.routeTime.setText(StringHelper.getStringForTime(item.getStartDateTime(), "HH:mm", true));
            contentHolder.routeState.setText(item.getStatusString());
            contentHolder.routePatente.setText(item.getPatente());
            contentHolder.routeIntern.setText(item.getInterno());
            contentHolder.routeDeliveries.setText(item.getPlaces());
            // Lets the places text scroll inside its own bounds when it is longer than the view.
            contentHolder.routeDeliveries.setMovementMethod(new ScrollingMovementMethod());
            contentHolder.routeDeliveriesAmount.setText(String.valueOf(item.getDeliveriesNumber()));

            if (contentHolder.routeState.getText() != null) {
                String state = contentHolder.routeState.getText().toString();
                // The active background is chosen from the displayed status text, not a status
                // code, so it depends on getStatusString wording containing "Activo"; any other
                // text clears the background a recycled row may still have.
                if (!StringHelper.isEmpty(state) && state.contains("Activo")) {
                    setTitleActiveColor(contentHolder.routeLinear);
                } else {
                    contentHolder.routeLinear.setBackgroundResource(0);
                }
            }
        }
    }

    private void setTitleActiveColor(LinearLayout container) {
        if (container != null) {
            // setBackground only exists from API 16 (Jelly Bean); older devices need the
            // deprecated setBackgroundDrawable to apply the same drawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                container.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_title_active));
            } else {
                container.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_title_active));
            }
        }
    }

    /**
     * Maps the status to a fill for the code view: pending and active get their own colours, and
     * any other status keeps black.
     */
    private void setTitleBgColor(Route item, TextView code) {
        int color = mContext.getResources().getColor(R.color.black);

        switch (item.getStatus()) {
            case Route.STATUS_PENDING:
                color = mContext.getResources().getColor(R.color.state_pending);
                break;
            case Route.STATUS_ACTIVE:
                color = mContext.getResources().getColor(R.color.state_ok);
                break;

        }
        code.setBackgroundColor(color);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mRouteList.size();
    }

    /**
     * Same lookup as onBindViewHolder, so a position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public Route getItem(int position) {
        return mRouteList.get(position);
    }

    public interface IRouteCallBack {
        void callbackCall(Route route, View view);
    }

    public class RouteViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView routeCode;
        TextView routeTime;
        TextView routeState;
        TextView routeDeliveries;
        TextView routePatente;
        TextView routeIntern;
        LinearLayout routeLinear;
        LinearLayout linearContainer;
        LinearLayout linearEntregas;
        TextView routeDeliveriesAmount;




        /**
         * Binds views by id once per holder; the three setOnClickListener calls make the row
         * container, the deliveries block and the places text share one onClick.
         */
        RouteViewHolder(@NonNull View itemView) {
            super(itemView);

            routeCode = itemView.findViewById(R.id.tvCodigoRuta);
            routeTime = itemView.findViewById(R.id.tvHoraRuta);
            routeState = itemView.findViewById(R.id.tvEstadoRutaValue);
            routeDeliveries = itemView.findViewById(R.id.tvEntregas);
            routePatente = itemView.findViewById(R.id.tvPatenteRutaValue);
            routeIntern = itemView.findViewById(R.id.tvInternoRutaValue);
            routeLinear = itemView.findViewById(R.id.lyDatosRuta);
            linearContainer = itemView.findViewById(R.id.linearContainer);
            linearEntregas = itemView.findViewById(R.id.lyEntregas);
            routeDeliveriesAmount = itemView.findViewById(R.id.tvCantidadEntregasRutaValue);

            linearContainer.setOnClickListener(this);
            linearEntregas.setOnClickListener(RouteViewHolder.this);
            routeDeliveries.setOnClickListener(RouteViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is the position as currently drawn, which matches the row the user
            // tapped even while adapter updates are pending.
            final int position = getLayoutPosition();
            // A row being removed or not yet laid out has no position: the tap is dropped.
            if (position == RecyclerView.NO_POSITION)
                return;
            mSelectedRoute = getItem(position);
            onEvent(v);

        }
    }
}
