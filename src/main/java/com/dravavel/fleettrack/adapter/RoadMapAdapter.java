/*
 * Lists stops by the code and description of their geographic reference, each with a checkbox.
 * Checking a stop marks its Parada checked and opens a dialog asking for the stop duration. A
 * non-empty entry is stored as the duration unless it is numeric and zero. An empty entry, a zero
 * or the dialog's second listener unchecks the box and clears the duration, and unchecking also
 * clears it. Row taps go to mCallBack, and getParadaPermitidaLst returns this same list with its
 * flags and durations.
 */
package com.dravavel.fleettrack.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Parada;

import java.util.List;

public class RoadMapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Parada> mParadaLst;
    private Activity mContext;
    /**
     * Holds the last tapped stop, written by RoadMapViewHolder.onClick before onEvent reads it.
     */
    private Parada mParada;

    public RoadMapAdapter(List<Parada> paradaLst, Activity context) {
        this.mParadaLst = paradaLst;
        this.mContext = context;
    }

    /**
     * The owner assigns this. It must be set before any row tap, because onEvent calls it
     * directly.
     */
    public IRoadMapCallBack mCallBack;

    public interface IRoadMapCallBack {
        void callbackCall(Parada parada, View view);
    }

    void onEvent(View v) {
        mCallBack.callbackCall(mParada, v);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        view = inflater.inflate(R.layout.item_stop_allowed, parent, false);

        return new RoadMapViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Parada item = mParadaLst.get(position);
        final RoadMapViewHolder vh= (RoadMapViewHolder) viewHolder;

        if ((item != null) && (vh != null)) {
            // getReferenciaGeografica must return non-null, because its fields are read without a
            // check.
            vh.txtCode.setText(item.getReferenciaGeografica().getCodigo());
            vh.txtDetail.setText(item.getReferenciaGeografica().getDescripcion());

            // Clearing first stops a recycled holder's old listener from firing. Otherwise it
            // would mark the earlier Parada and even open a duration dialog for it.
            vh.chkStop.setOnCheckedChangeListener(null);
            vh.chkStop.setChecked(item.isCkecked());
            vh.chkStop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // indexOf finds the first equal entry, so the item must still be in the list
                    // or get(-1) throws.
                    Parada parada= mParadaLst.get(mParadaLst.indexOf(item));
                    parada.setCkecked(isChecked);

                    if(isChecked){
                        // DialogHelper receives two listeners, and both cast the view they get to
                        // EditText. The first checks the entry and stores it; the second always
                        // resets the stop.
                        DialogHelper.inputDialogOnEditText(mContext, null, mContext.getString(R.string.stop_duration), vh.chkStop, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A null view, null text or empty text falls to the else branch,
                                // which unchecks the stop.
                                if ((view != null) && (((EditText)view).getText() != null) && !StringHelper.isEmpty(((EditText)view).getText().toString()) ) {
                                    EditText editText = (EditText)view;
                                    if(view != null) {
                                        // Only numeric text is tested for zero. Non-numeric text
                                        // skips this check and is still stored as the duration
                                        // below.
                                        if(StringHelper.isValidNumeric(editText.getText().toString())){
                                            // Both "0" and "000" parse to 0 and are rejected,
                                            // while "15" passes and is stored.
                                            if (Long.valueOf(editText.getText().toString()) == 0) {
                                                Toast.makeText(mContext, mContext.getString(R.string.invalid_duration), Toast.LENGTH_SHORT).show();
                                                setInvalidDuration(mContext, vh, item, editText);
                                                return;
                                            }
                                        }
                                        // The duration is stored as the raw entered text.
                                        Parada parada = mParadaLst.get(mParadaLst.indexOf(item));
                                        parada.setDuracion(editText.getText().toString());
                                        ResourcesHelper.hideKeyboard(mContext,editText);
                                    }

                                }else{
                                    setInvalidDuration(mContext, vh, item, ((EditText)view));
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The second listener ignores the entry and always resets the
                                // stop.
                                setInvalidDuration(mContext, vh, item, ((EditText)view));
                            }
                        });
                    }else {
                        // Reached when the user unchecks the box or when setInvalidDuration
                        // unchecks it. Either way the duration is cleared.
                        setInvalidDuration(mContext, vh, item, null);
                    }
                }
            });
        }
    }

    private void setInvalidDuration(Activity activity, RoadMapViewHolder vh, Parada parada, EditText editText){
        // If the box was checked, this fires the listener with false. That marks the Parada
        // unchecked and calls this method again with a null EditText. The second setChecked
        // changes nothing, so no further callback fires.
        vh.chkStop.setChecked(false);
        ResourcesHelper.hideKeyboard(activity, editText);
        // An empty string means the stop has no duration.
        parada.setDuracion("");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mParadaLst.size();
    }

    public class RoadMapViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtCode;
        private TextView txtDetail;
        private CheckBox chkStop;
        private EditText edtTimeStop;

        RoadMapViewHolder(View itemView) {
            super(itemView);
            txtCode = itemView.findViewById(R.id.txtCode);
            txtDetail = itemView.findViewById(R.id.txtDetail);
            chkStop = itemView.findViewById(R.id.chkStop);
            edtTimeStop = itemView.findViewById(R.id.edtTimeStop);
            // The whole row is clickable. The CheckBox handles its own taps.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position is used directly as the list index.
            int position = getLayoutPosition(); // gets item position
            mParada = getItem(position);
            onEvent(v);
        }
    }

    public Parada getItem(int position) {
        return mParadaLst.get(position);
    }

    /**
     * Returns the adapter's own list, which holds the checked flags and durations written above.
     */
    public List<Parada> getParadaPermitidaLst() {
        return mParadaLst;
    }
}
