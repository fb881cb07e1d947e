/*
 * Binds a list of Job entries to swipeable RecyclerView rows. A left drag reveals a confirm action
 * and a right drag a reject action, a tap either hands the job to mCallBack or toggles its
 * selection, and a long press opens map options that can switch the list into a multi-select mode.
 * Two filters, one by state codes and one by text, rebuild the bound list from mOriginalValues and
 * tell the hosting JobsActivity whether to show the list or its empty view. Confirm and reject
 * presses store the pressed row in mSelectedViewHolder, so the activity can later restyle that row
 * through confirmCompleteView or confirmRejectView.
 */
package com.dravavel.fleettrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.JobsActivity;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.Message;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.utils.ItemTouchHelperAdapter;
import com.dravavel.fleettrack.view.SmoothCheckBox;
import com.dravavel.fleettrack.view.VerticalTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JobAdapter extends RecyclerSwipeAdapter<JobAdapter.SimpleViewHolder> implements Filterable, ItemTouchHelperAdapter {

    /**
     * Set by showSelectionChecks and cleared by clearSelectionChecks. While true, a row tap
     * toggles that job's selection instead of calling mCallBack, and binding disables swiping on
     * rows that are not selected.
     */
    public boolean isSelectionMode = false;

    /**
     * Position of the row last tapped while its swipe layout was not closed.
     */
    private int mPosition;

    /**
     * Holder of that same row, stored together with mPosition.
     */
    private SimpleViewHolder mViewHolder;

    /**
     * Row whose confirm or reject control was pressed last; confirmCompleteView and
     * confirmRejectView restyle this holder.
     */
    private SimpleViewHolder mSelectedViewHolder;

    /**
     * When true, onBindViewHolder attaches no tap, long-press or swipe listener to rows. It is
     * fixed at construction.
     */
    private boolean isSortMode;

    private Context mContext;

    /**
     * List the rows are bound from; positions, getItemCount and every listener index into it. The
     * filters replace it.
     */
    private List<Job> mDataset;

    /**
     * Result of the most recent filter.
     */
    private ArrayList<Job> mDisplayedValues;

    /**
     * Source list that both filters search.
     */
    private ArrayList<Job> mOriginalValues;

    /**
     * Job of the last tapped closed row, which callOnClick passes to mCallBack.
     */
    private Job mSelectedJob;

    /**
     * Must be assigned before a row is tapped outside selection mode, because callOnClick calls it
     * without a check.
     */
    public IJobCallBack mCallBack;

    // provide a reference to the views for each data item
    // complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrder;
        SwipeLayout swipeLayout;
        TextView tvName;
        TextView tvAddress;
        TextView tvLocality;
        TextView tvShipments;
        TextView txtRejectTitle;
        TextView txtConfirmTitle;
        TextView txtStatusControl;

        ImageView haveMessage;
        ImageView ivTruckStatus;
        ImageView ivConfirm;
        ImageView ivReject;
        ImageView imgComment;
        
        /**
         * Shown only for jobs flagged selectionable, which showSelectionChecks sets on pending
         * jobs.
         */
        SmoothCheckBox chkSelected;
        
        TextView tvTimeWindow;
        TextView tvTimeWindow2;
        ImageView timeState;
        ImageView documentsState;
        /**
         * Background view that ResourcesHelper colors according to the job state.
         */
        View state;

        /**
         * Visible only when the job's client type is "1".
         */
        VerticalTextView txtPickup;

        Button buttonReject;
        Button buttonConfirm;

        /**
         * Each child view is looked up once here, so binding does not search the view tree again;
         * every id must exist in the item_job layout.
         */
        public SimpleViewHolder(View v) {
            super(v);
            swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe);
            txtStatusControl = v.findViewById(R.id.txtStatusControl);
            tvOrder = (TextView) v.findViewById(R.id.order);
            tvName = (TextView) v.findViewById(R.id.name);
            tvAddress =  (TextView) v.findViewById(R.id.address);
            tvLocality =  (TextView) v.findViewById(R.id.locality);
            tvTimeWindow = (TextView) v.findViewById(R.id.ventanaHoraria);
            tvTimeWindow2 = (TextView) v.findViewById(R.id.ventanaHoraria2);
            tvShipments =  (TextView) v.findViewById(R.id.shipments);
            haveMessage = (ImageView)  v.findViewById(R.id.havemessage);
            timeState=  (ImageView)  v.findViewById(R.id.iv_time_state);
            ivTruckStatus= (ImageView) v.findViewById(R.id.iv_truck_status);
            documentsState=  (ImageView)  v.findViewById(R.id.iv_has_attach);
            ivConfirm = (ImageView) v.findViewById(R.id.ivConfirm);
            ivReject = (ImageView) v.findViewById(R.id.ivReject);
            chkSelected = (SmoothCheckBox) v.findViewById(R.id.chkSelected);
            state = (View) v.findViewById(R.id.state);
            txtRejectTitle = (TextView) v.findViewById(R.id.txtRejectTitle);
            txtConfirmTitle = (TextView) v.findViewById(R.id.txtConfirmTitle);
            txtPickup = (VerticalTextView) v.findViewById(R.id.txtPickup);
            imgComment = (ImageView) v.findViewById(R.id.imgComment);
            buttonReject = (Button) v.findViewById(R.id.rejectButton);
            buttonConfirm = (Button) v.findViewById(R.id.confirmButton);
        }

    }

    /**
     * All three list fields start as the same jobList object. Until a filter replaces mDataset,
     * removing or swapping rows also changes mOriginalValues.
     */
    public JobAdapter(Context context, ArrayList<Job> jobList, boolean isSortMode) {
        mContext = context;
        mDataset = jobList;
        mDisplayedValues = jobList;
        mOriginalValues = jobList;
        this.isSortMode = isSortMode;
    }

    /**
     * Relies on the row click listener having set mSelectedJob just before this call.
     */
    void callOnClick(View e) {
        mCallBack.callbackCall(mSelectedJob, e);
    }

    /**
     * Removes the job from mDataset. Before any filter this is the same object as mOriginalValues,
     * so the filter source shrinks too.
     */
    @Override
    public void onItemDismiss(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Collections.swap exchanges just the two positions, so a drag is reflected as a series of
     * one-step swaps.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mDataset, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Only pending jobs become selectionable, and binding shows a checkbox for exactly those.
     */
    private void showSelectionChecks() {
        //Muestra los checks donde esta disponible la seleccion
        for( Job job : mDataset){
            if(job.getState().compareTo(Job.STATE_PENDING) == 0){
                job.setSelectionable(true);
            }
        }

        isSelectionMode = true;

        notifyDataSetChanged();
    }

    /**
     * Resets both flags only on jobs in the current mDataset; jobs hidden by a filter keep their
     * flags.
     */
    public void clearSelectionChecks() {
        for( Job job : mDataset){
            job.setSelected(false);
            job.setSelectionable(false);
        }

        isSelectionMode = false;

        notifyDataSetChanged();
    }

    //Busca en el list de trabajos por su estado, "states" es un string de int's
    public void filterByState(String states){
        
        // The loop below walks this alias of the source while removing from the separate copy in
        // mDisplayedValues, so the iteration is never modified under it.
        List<Job> tempList= mOriginalValues;

        // Starts from a full copy and removes every job whose state matches no requested code.
        mDisplayedValues = new ArrayList<>(mOriginalValues);
        
        String[] splitList = states.split("\\|");

        List<String> filterStates = new ArrayList<>(Arrays.asList(splitList));

        // When "0" is present, 1 to 4 are appended. The break exits right after the appends, so
        // the for-each iterator is never advanced over a list it has changed, which would throw
        // ConcurrentModificationException.
        for(String state : filterStates){

            if(state.compareTo("0")==0) {

                filterStates.add("1");
                filterStates.add("2");
                filterStates.add("3");
                filterStates.add("4");

                break;
            }
        }

        //muestra todos los trabajos
        if(Integer.valueOf(filterStates.get(0)).compareTo(-1) == 0){
            // Only the first code is checked, so "-1|2" also shows everything. This path returns
            // before showJobs or showNoJobs is called. Any code that is not an integer makes
            // Integer.valueOf throw NumberFormatException here or in the loop below.
            mDataset = mOriginalValues;
            notifyDataSetChanged();
            return;
        }

        // counter counts the codes that did not match; reaching the list size means no code
        // matched and the job is removed. Example with "2|3": a job in state 4 reaches counter 2
        // and is removed, while a job in state 3 misses once, then matches and breaks, so it is
        // kept.
        for(Job job :tempList){
            int counter = 0;
            for(int x = 0;x<filterStates.size();x++){
                if(job.getState().compareTo(Integer.valueOf(filterStates.get(x))) == 0){
                    break;
                }
                counter = counter + 1;
                if (counter == filterStates.size()){
                    mDisplayedValues.remove(job);
                }
            }
        }

         // The casts below require the adapter to have been built with a JobsActivity as its
         // context.
         mDataset = mDisplayedValues;

         if(mDataset.size()==0) {
            // si no hay trabajos, no mostrar la lista
             ((JobsActivity)mContext).showNoJobs();
         }
         else {
            // si hay trabajos, mostrar la lista
             ((JobsActivity)mContext).showJobs();
         }

        notifyDataSetChanged();
    }

    /**
     * Text search over the source list; the framework runs performFiltering off the UI thread and
     * publishResults on it.
     */
    @Override
    public android.widget.Filter getFilter() {
        return new android.widget.Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, android.widget.Filter.FilterResults results) {

                // The results list replaces both the displayed list and the bound list.
                mDisplayedValues = (ArrayList<Job>) results.values;

                mDataset = mDisplayedValues;

                // Unlike filterByState, this checks the context type before casting, so other
                // hosts only get the list refresh.
                if (mDataset != null && mDataset.size() == 0 && mContext instanceof JobsActivity)
                    ((JobsActivity)mContext).showNoJobs();
                else if (mDataset != null && mContext instanceof JobsActivity)
                    ((JobsActivity)mContext).showJobs();

                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                android.widget.Filter.FilterResults results = new android.widget.Filter.FilterResults();
                ArrayList<Job> FilteredArrayList = new ArrayList<>();

                // Rebuilds the source from the displayed list if mOriginalValues was never set.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(mDisplayedValues);
                }

                // An empty query returns the source list itself rather than a copy.
                if (constraint == null || constraint.length() == 0) {
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Matching is a case-insensitive substring test, since the query and every
                    // field are lowercased.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String description = mOriginalValues.get(i).getdireccionreal();
                        String name = mOriginalValues.get(i).getName();
                        String contacto = mOriginalValues.get(i).getCode();
                        // Shipment codes are checked first, and the break stops after the first
                        // match. getRemitos() and each getCodigoremito() are used without null
                        // checks, so both must return values.
                        for(Shipments rm : mOriginalValues.get(i).getRemitos()){
                            if(rm.getCodigoremito().toLowerCase().contains(constraint.toString())){
                                FilteredArrayList.add(mOriginalValues.get(i));
                                break;
                            }
                        }
                        // The contains check keeps a job already matched by a shipment code from
                        // being added twice. Otherwise address, name or code may match; for
                        // example, the query "ab" matches the name "Cabo".
                        if (!FilteredArrayList.contains(mOriginalValues.get(i)) && (!StringHelper.isEmpty(description) && description.toLowerCase().contains(constraint.toString()) ||
                                !StringHelper.isEmpty(name) && name.toLowerCase().contains(constraint.toString()) ||
                                !StringHelper.isEmpty(contacto) && contacto.toLowerCase().contains(constraint.toString()))) {
                            FilteredArrayList.add(mOriginalValues.get(i));
                        }
                    }
                    results.count = FilteredArrayList.size();
                    results.values = FilteredArrayList;
                }

                return results;
            }
        };
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_job, parent, false);

        return new SimpleViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder,
                                 final int position) {

        // The job is read once at bind time; the listeners below capture position and read
        // mDataset again when they fire.
        final Job job = mDataset.get(position);

        // The comment icon is shown, with a dialog on tap, only for jobs whose comment is not
        // empty.
        if (!StringHelper.isEmpty(job.getComentario())) {

            viewHolder.imgComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogHelper.showOkMessage(mContext, job.getComentario());
                }
            });
            viewHolder.imgComment.setVisibility(View.VISIBLE);

        } else {
            // The holder may have shown another job's comment before a search or filter.
            viewHolder.imgComment.setVisibility(View.GONE);
        }

        // Both swipe titles include the delivery type that Job derives from this job.
        viewHolder.txtRejectTitle.setText(mContext.getString(R.string.reject_question) + " "+ Job.getDeliveryType(job) + "?");
        viewHolder.txtConfirmTitle.setText(mContext.getString(R.string.send_question)+ " "+Job.getDeliveryType(job) + "?");
        
        if(!StringHelper.isEmpty(job.getClienttype()) && job.clienttype.compareTo("1")==0){
            viewHolder.txtPickup.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.txtPickup.setVisibility(View.GONE);
        }

        // When the preference is off, the time-window views keep the visibility set by the layout.
        if (StorageHelper.getInstance().getBoolPreferences("muestra.ventanas.horarias")) {
            viewHolder.tvTimeWindow.setVisibility(View.VISIBLE);
            viewHolder.tvTimeWindow.setText(job.getVentanaHoraria());
            viewHolder.tvTimeWindow2.setVisibility(View.VISIBLE);
            viewHolder.tvTimeWindow2.setText(job.getVentanaHoraria2());
        }

        if(job.isSelectionable()){
            viewHolder.chkSelected.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.chkSelected.setVisibility(View.GONE);
        }

        // Reflects the stored selected flag so the checkbox matches the model.
        viewHolder.chkSelected.setChecked(job.isSelected());
        
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        if (job.isCurrentJob()) {
            viewHolder.ivTruckStatus.setVisibility(View.VISIBLE);
        }else {
            viewHolder.ivTruckStatus.setVisibility(View.GONE);
        }

        // Drag edges follow the state. A job that is not canceled gets reject on the right edge, a
        // job that is not completed gets confirm on the left, and a pending job has both
        // directions enabled. For example, a completed job can only be dragged right, to reject.
        if(!job.getState().equals(Job.STATE_CANCELED)) {
            viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewWithTag("bottomReject"));
        } else {
            viewHolder.swipeLayout.setRightSwipeEnabled(false);
        }
        if(!job.getState().equals(Job.STATE_COMPLETED)) {
            viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, viewHolder.swipeLayout.findViewWithTag("bottomConfirm"));
        } else {
            viewHolder.swipeLayout.setLeftSwipeEnabled(false);
        }

        if(job.getState().equals(Job.STATE_PENDING)) {
            viewHolder.swipeLayout.setLeftSwipeEnabled(true);
            viewHolder.swipeLayout.setRightSwipeEnabled(true);
        }
        
        // Both controls on each side share one listener built from the bind-time position.
        viewHolder.buttonReject.setOnClickListener(rejectDelivery(position, viewHolder));
        
        viewHolder.ivConfirm.setOnClickListener(confirmDelivery(position, viewHolder));
        
        viewHolder.buttonConfirm.setOnClickListener(confirmDelivery(position, viewHolder));

        viewHolder.ivReject.setOnClickListener(rejectDelivery(position, viewHolder));

        // In sort mode the rows get no long-press, swipe or click handling.
        if(!isSortMode) {
            // Opens the map options. The listener passed along, when run, selects this row if it
            // is pending and enters selection mode if any job in the list is pending. Returning
            // true consumes the long press.
            viewHolder.swipeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
    
                    Job job = mDataset.get(position);
                    
                    ((JobsActivity) v.getContext()).showMapsOptions(job, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Selection mode is only entered when at least one job in the bound
                            // list is pending.
                            boolean jobOk = false;
                            for (Job j : mDataset) {
                                if (j.getState().compareTo(Job.STATE_PENDING) == 0) {
                                    jobOk = true;
                                }
                            }
                            if (jobOk) {
                                Job cJob = mDataset.get(position);
                                if (cJob.getState().compareTo(Job.STATE_PENDING) == 0) {
                                    cJob.setSelected(true);
                                    mDataset.set(mDataset.indexOf(cJob), cJob);
                                    notifyDataSetChanged();
                                }
                                showSelectionChecks();
                            }
                        }
                    });
    
                    return true;
                }
            });
    
            // Pulses both action icons once the row is open, and removes the long-press while a
            // swipe opens so a drag cannot also trigger it.
            viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    YoYo.with(Techniques.Tada)
                            .duration(500)
                            .delay(100)
                            .playOn(layout.findViewById(R.id.ivConfirm));
                    YoYo.with(Techniques.Tada)
                            .duration(500)
                            .delay(100)
                            .playOn(layout.findViewById(R.id.ivReject));
                }

                @Override
                public void onStartOpen(SwipeLayout layout) {
                    viewHolder.swipeLayout.setOnLongClickListener(null);
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    // The long-press restored on close repeats the map-options behavior.
                    viewHolder.swipeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(final View v) {
    
                            Job job = mDataset.get(position);
                            
                            ((JobsActivity) v.getContext()).showMapsOptions(job, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    boolean jobOk = false;
                                    for (Job j : mDataset) {
                                        if (j.getState().compareTo(Job.STATE_PENDING) == 0) {
                                            jobOk = true;
                                        }
                                    }
                                    if (jobOk) {
                                        Job cJob = mDataset.get(position);
                                        if (cJob.getState().compareTo(Job.STATE_PENDING) == 0) {
                                            cJob.setSelected(true);
                                            mDataset.set(mDataset.indexOf(cJob), cJob);
                                            notifyDataSetChanged();
                                        }
                                        showSelectionChecks();
                                    }
                                }
                            });
                            // This listener returns false, so the long press is not consumed and
                            // the click listener can still run on release.
                            return false;
                        }
                    });
                }
            });
    
            // A tap acts only when the row is fully closed; a tap on an open or partly open row
            // just records that row.
            viewHolder.swipeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((SwipeLayout) v).getOpenStatus() == SwipeLayout.Status.Close) {
                        mSelectedJob = mDataset.get(position);
                    
                        // Outside selection mode the tap goes to mCallBack; inside it, only
                        // pending jobs toggle their selected flag.
                        if (!isSelectionMode) {
                            callOnClick(v);
                        }
                        else {
                            //Solo los tickets en estado 0 se pueden seleccionar
                            if (mSelectedJob.getState().compareTo(Job.STATE_PENDING) == 0) {
                                //Actualizar el state SELECCIONADO de este ticket
    
                                mSelectedJob.setSelected(!mSelectedJob.isSelected());
                                mDataset.set(mDataset.indexOf(mSelectedJob), mSelectedJob);
    
                                notifyDataSetChanged();
                            }
                        }
    
                    } else if (v instanceof SwipeLayout) {
    
                        mViewHolder = viewHolder;
                        mPosition = position;
                    }
                }
            });
        }

        // Title reads as "order. description", and the second line as "code | name".
        viewHolder.tvOrder.setText(job.getOrder() + ". " + job.getDescription());
        viewHolder.tvName.setText(job.getCode() + " | " + job.getName());

        // Shipments
        if (job.getremitos() != null && job.getremitos().size() >= 1 ) {
            viewHolder.tvShipments.setText("Remitos: " + job.getremitos().size());
        } else {
            viewHolder.tvShipments.setVisibility(View.GONE);
        }

        // The address comes from getdireccionreal when present. "Street 1, Town" splits into
        // address "Street 1" and locality "Town". Any other number of ", " parts keeps only the
        // first part as the address and takes the locality from getlocalidad, or "N/A" when that
        // is null. With no real address, getAddress is used, and "N/A" is shown if both are null.
        if (job.getdireccionreal() == null && job.getAddress() != null) {
            viewHolder.tvAddress.setText(job.getAddress());
            if (job.getlocalidad()!= null)
                viewHolder.tvLocality.setText(job.getlocalidad());
            else
                viewHolder.tvLocality.setText("N/A");
        } else if (job.getdireccionreal() != null) {

            String[] res = job.getdireccionreal().split(", ");
            if (res.length == 2) {
                viewHolder.tvAddress.setText(res[0]);
                viewHolder.tvLocality.setText(res[1]);
            } else {
                if (res.length > 0) {
                    viewHolder.tvAddress.setText(res[0]);
                }

                if (job.getlocalidad()!= null) {
                    viewHolder.tvLocality.setText(job.getlocalidad());
                } else {
                    viewHolder.tvLocality.setText("N/A");
                }
            }
        }
        else {
            viewHolder.tvAddress.setText("N/A");
            viewHolder.tvLocality.setText("N/A");
        }

        // In selection mode an unselected row cannot be swiped. Checking the box enables both
        // directions and unchecking disables them, while the job's selected flag is kept in step.
        if(isSelectionMode) {
            if(!job.isSelected()){
                viewHolder.swipeLayout.setRightSwipeEnabled(false);
                viewHolder.swipeLayout.setLeftSwipeEnabled(false);
            }
            viewHolder.chkSelected.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                    job.setSelected(isChecked);
                    viewHolder.swipeLayout.setRightSwipeEnabled(isChecked);
                    viewHolder.swipeLayout.setLeftSwipeEnabled(isChecked);
                }
            });
        }

        checkIfShouldShowMessage(viewHolder, job);
        checkIfShouldShowStatusControl(viewHolder, job);

        // Colors the state view according to the job's current state.
        ResourcesHelper.setJobStateColor(job.getState(), viewHolder.state);

        // Lets the swipe library's item manager restore this position's open or closed state; this
        // call is needed on every bind.
        mItemManger.bindView(viewHolder.itemView, position);

    }

    /**
     * Shows the status-control text stored in preferences under this job's id. A tap shows the
     * stored comment, and the click handler is cleared when there is no comment, so a reused row
     * does not keep an old one.
     */
    private void checkIfShouldShowStatusControl(SimpleViewHolder viewHolder, Job job) {
        if(job!=null){
            String resultado =
                    StorageHelper.getInstance().getPreferences("KEY_STATUS_CONTROL" + job.getId());

            if(!StringHelper.isEmpty(resultado)){
                viewHolder.txtStatusControl.setText(resultado);
                viewHolder.txtStatusControl.setVisibility(View.VISIBLE);

                final String comentario = StorageHelper.getInstance().getPreferences("KEY_COMENTARIO" + job.getId());

                if(!StringHelper.isEmpty(comentario)) {
                    viewHolder.txtStatusControl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.showOkMessage(mContext, comentario);
                        }
                    });
                } else {
                    viewHolder.txtStatusControl.setOnClickListener(null);
                }
            } else {
                viewHolder.txtStatusControl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A stored value for this job's id makes the message icon visible. "-1", "0" and "1" choose
     * the gray, green and red icons; any other value leaves the background as it was. A tap loads
     * the job's message from the database and shows it only if its text is not empty.
     */
    private void checkIfShouldShowMessage(SimpleViewHolder viewHolder, final Job job) {

        if (job != null) {

            String resultado =
                    StorageHelper.getInstance().getPreferences("KEY_NOTIFICACION_SOBRE" + job.getId());

            if (!StringHelper.isEmpty(resultado)) {

                viewHolder.haveMessage.setVisibility(View.VISIBLE);

                if (resultado.compareTo("-1") == 0) {
                    viewHolder.haveMessage.setBackgroundResource(R.drawable.ic_email_gray);
                }
                if (resultado.compareTo("0") == 0) {
                    viewHolder.haveMessage.setBackgroundResource(R.drawable.ic_email_green);
                }
                if (resultado.compareTo("1") == 0) {
                    viewHolder.haveMessage.setBackgroundResource(R.drawable.ic_email_red);
                }

                viewHolder.haveMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Message message =
                                Database.getMessageDAO().getMessageByJobId(job.getId());
                        
                        if (message != null && !StringHelper.isEmpty(message.getMessage())) {
                            DialogHelper.showOkMessage(mContext, message.getMessage());
                        }
                    }
                });

            }
            else {
                viewHolder.haveMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes every open row, stamps the state time, then hands the job and its holder to the
     * activity and remembers the holder for confirmCompleteView.
     */
    private View.OnClickListener confirmDelivery(final int position, final SimpleViewHolder viewHolder) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemManger.closeAllItems();
                Job job = mDataset.get(position);
                if (job != null) {
                    job.setStateDateTime(StringHelper.now());
                    ((JobsActivity) view.getContext()).confirmJob(job, viewHolder);
                    mSelectedViewHolder = viewHolder;
                }
            }
        };
    }

    /**
     * Restyles the given holder as completed. Left drag (confirm) is disabled, while right drag
     * (reject) stays available.
     */
    public void confirmSimpleComplete(SimpleViewHolder viewHolder) {
        if(viewHolder!=null) {
            if (viewHolder.state != null) {
                ResourcesHelper.setJobStateColor(Job.STATE_COMPLETED, viewHolder.state);
                viewHolder.swipeLayout.setLeftSwipeEnabled(false);
                viewHolder.swipeLayout.setRightSwipeEnabled(true);
                viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewWithTag("bottomReject"));
            }
        }
    }

    /**
     * Same flow as confirmDelivery, but the activity is only given the job; the holder is kept for
     * confirmRejectView.
     */
    private View.OnClickListener rejectDelivery(final int position, final SimpleViewHolder viewHolder) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemManger.closeAllItems();
                Job job = mDataset.get(position);
                if (job != null) {
                    job.setStateDateTime(StringHelper.now());
                    ((JobsActivity) view.getContext()).rejectJob(job);
                    mSelectedViewHolder = viewHolder;
                }
            }
        };
    }


    /**
     * Uses mSelectedViewHolder without a null check, so it must run after a confirm or reject
     * press has set it.
     */
    public void confirmCompleteView() {
        ResourcesHelper.setJobStateColor(Job.STATE_COMPLETED, mSelectedViewHolder.state);
        mSelectedViewHolder.swipeLayout.setLeftSwipeEnabled(false);
        mSelectedViewHolder.swipeLayout.setRightSwipeEnabled(true);
        mSelectedViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, mSelectedViewHolder.swipeLayout.findViewWithTag("bottomReject"));
    }

    /**
     * Restyles the last pressed row as canceled: right drag is disabled and left drag (confirm) is
     * re-attached.
     */
    public void confirmRejectView() {
        if(mSelectedViewHolder!=null) {
            if (mSelectedViewHolder.state != null) {
                ResourcesHelper.setJobStateColor(Job.STATE_CANCELED, mSelectedViewHolder.state);
                mSelectedViewHolder.swipeLayout.setLeftSwipeEnabled(true);
                mSelectedViewHolder.swipeLayout.setRightSwipeEnabled(false);
                mSelectedViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, mSelectedViewHolder.swipeLayout.findViewWithTag("bottomConfirm"));
            }
        }
    }

    /**
     * Marks the job whose id equals jobId as current and clears the flag on every other job. jobId
     * must parse as a Long, otherwise Long.valueOf throws NumberFormatException.
     */
    public void showCurrentJob(String jobId) {
        
        if (!StringHelper.isEmpty(jobId) && mDataset != null && mDataset.size() > 0) {
            for (Job j : mDataset) {
                if (j.getId().compareTo(Long.valueOf(jobId)) == 0) {
                    j.setCurrentJob(true);
                    mDataset.set(mDataset.indexOf(j), j);
                    notifyDataSetChanged();
                }
                else {
                    j.setCurrentJob(false);
                }
            }
        }
    }

    /**
     * Returns the live bound list, not a copy.
     */
    public List<Job> getDataSet() {
        return mDataset;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface IJobCallBack {
        void callbackCall(Job data, View e);
    }

    /**
     * The item id is just the position, so it changes when rows move or are filtered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so a holder is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Tells the swipe library which child view of each row is its SwipeLayout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
}
