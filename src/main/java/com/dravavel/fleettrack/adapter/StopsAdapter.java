/*
 * Shows a list of Parada stops in a RecyclerView, one row each with the stop's geographic
 * description and a check box, and collects a duration for every stop the user checks. Checking a
 * box saves the flag on the Parada and opens an input dialog through DialogHelper. A nonzero
 * duration typed there is stored on the same Parada. Zero, empty input or the dialog's second
 * button resets the row through setInvalidDuration. The rows change the list's elements in place,
 * so getParadas and getItem return those edits to the caller.
 */
package com.dravavel.fleettrack.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Parada;
import com.dravavel.fleettrack.view.SmoothCheckBox;

import java.util.List;

public class StopsAdapter extends RecyclerView.Adapter<StopsAdapter.SimpleViewHolder> {

    /**
     * Held by reference, not copied, so the rows write the check flag and the duration straight
     * into the caller's Parada objects.
     */
    private List<Parada> mParadasLst;
    private Activity mContext;
    public IStopCallBack mCallBack;
    private Parada mSelectedStop;

    public interface IStopCallBack {
        void callbackCall(Parada parada, View v);
    }

    /**
     * Passes mSelectedStop and the given view to mCallBack, which must be assigned first or this
     * call throws NullPointerException.
     */
    void onEvent(View view){
        mCallBack.callbackCall(mSelectedStop, view);
    }

    public StopsAdapter(List<Parada> paradas, Activity context) {
        this.mParadasLst = paradas;
        this.mContext = context;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // parent is used only for layout parameters; attachToRoot is false because RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_step, parent, false);
        // Return a new holder instance
        StopsAdapter.SimpleViewHolder viewHolder = new StopsAdapter.SimpleViewHolder(view);
        // A holder marked not recyclable stays bound to its own row, so the listener and check
        // state set in onBindViewHolder stay with that row's stop.
        viewHolder.setIsRecyclable(false);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, int position) {
        //Get data model based on position
        final Parada item = mParadasLst.get(position);

        //Set item views
        if(item != null && viewHolder != null && item.getReferenciaGeografica() != null) {
            // Rows whose stop is null or has no geographic reference are left as inflated, with no
            // text and no listener.
            viewHolder.txtNombre.setText(StringHelper.getValue(item.getReferenciaGeografica().getDescripcion()));
            viewHolder.chkStop.setVisibility(View.VISIBLE);
            // The stored flag is applied before the listener below is attached, so restoring it
            // cannot run that listener or open the dialog.
            viewHolder.chkStop.setChecked(item.isCkecked());
            viewHolder.chkStop.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                    // The flag is read back from the box and saved on every change, checked or
                    // unchecked; only a check opens the dialog.
                    item.setCkecked(checkBox.isChecked());
                    if(isChecked) {
                        // The first click listener handles the entered value. The second one
                        // resets the row.
                        DialogHelper.inputDialogOnEditText(mContext, null,
                                mContext.getString(R.string.stop_duration), viewHolder.chkStop, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (v != null) {
                                            // v is treated as the dialog's EditText; a null v
                                            // skips to the reset at the end.
                                            EditText editText = (EditText)v;
                                            if (editText != null && editText.getText() != null && !StringHelper.isEmpty(editText.getText().toString())) {
                                                if (v != null) {
                                                    //Valido Duracion
                                                    if(StringHelper.isValidNumeric(editText.getText().toString())){
                                                        long duration = Long.valueOf(editText.getText().toString());
                                                        // Example: "0" parses to 0, shows the
                                                        // invalid-duration toast, unchecks the box and
                                                        // clears the duration. "20" parses to 20 and goes on
                                                        // to be stored. Text that
                                                        // StringHelper.isValidNumeric rejects skips this
                                                        // check.
                                                        if(duration == 0){
                                                            Toast.makeText(mContext, mContext.getString(R.string.invalid_duration), Toast.LENGTH_SHORT).show();
                                                            setInvalidDuration(mContext, viewHolder, item, editText);
                                                            return;
                                                        }
                                                    }

                                                    //Obtengo el dato seteado en el EditText
                                                    String duration = editText.getText().toString();
                                                    // The raw text is stored, not the parsed number, so
                                                    // "015" is saved as "015".
                                                    item.setDuracion(duration);
                                                    //oculto el teclado
                                                    ResourcesHelper.hideKeyboard(mContext,editText);
                                                }
                                                // Returning here keeps the row checked with its new
                                                // duration and skips the reset below.
                                                return;
                                            }
                                        }
                                        // Reached when v is null or the entered text is empty.
                                        setInvalidDuration(mContext, viewHolder, item, (EditText)v);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        // The second button always resets the row, whatever was
                                        // typed.
                                        setInvalidDuration(mContext, viewHolder, item, (EditText)v);
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Shared reset for zero, empty or dismissed input. It unchecks the box, hides the keyboard and
     * sets the duration to an empty string, not null. The Parada's checked flag is not set here
     * directly.
     */
    private void setInvalidDuration(Activity context, SimpleViewHolder viewHolder, Parada item, EditText editText){
        viewHolder.chkStop.setChecked(false);
        ResourcesHelper.hideKeyboard(context, editText);
        item.setDuracion("");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the adapter was built with a null list.
        return mParadasLst.size();
    }

    public Parada getItem(int position) {
        return mParadasLst.get(position);
    }

    /**
     * Returns the same list the constructor received, carrying the flags and durations the rows
     * have set.
     */
    public List<Parada> getParadas(){
        return mParadasLst;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when stops are inserted or removed before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a row's view is never handed to a different
        // position.
        return position;
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        TextView txtNombre;
        SmoothCheckBox chkStop;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        SimpleViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            // Both casts need item_step to hold these ids with these view types. A missing id
            // leaves the field null, and binding then fails.
            txtNombre = (TextView) itemView.findViewById(R.id.txtNombre);
            chkStop = (SmoothCheckBox) itemView.findViewById(R.id.chkStop);
        }
    }
}
