package com.dravavel.fleettrack.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.JobDetailActivity;
import com.dravavel.fleettrack.adapter.LogisticStateAdapter;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.controller.DeliveryController;
import com.dravavel.fleettrack.model.entity.LogisticState;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.utils.Constantes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the logistic states of the current job. Each state can be started and then finished, first
 * in the local database and then through the API.
 */
public class LogisticStateFragment extends BaseFragment {

    private RecyclerView mRecyclerLogisticState;
    private LogisticStateAdapter mAdapter;
    private RelativeLayout mRelativeEmpty;
    private List<LogisticState> mLogisticStateList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_logistic_state, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    private void initialize() {

        mLogisticStateList = new ArrayList<>();
        mRecyclerLogisticState = (RecyclerView) getActivity().findViewById(R.id.recyclerLogisticStates);
        mRelativeEmpty = (RelativeLayout) getActivity().findViewById(R.id.relativeEmptyLogisticState);

        getLogisticStatesFromDB();
    }

    /**
     * Accede a la bd para obtener el listado de LogisticStates por la jobId
     * que se va a resolver. Este listado se asigna a la variable mLogisticStateList
     * para luego ser mostrado en el recycler de logistic state.
     */
    private void getLogisticStatesFromDB() {

        // A missing job or a non-positive id leaves both the list and the empty message in their
        // layout-default visibility.
        if (getSuperActivity().mJob != null && getSuperActivity().mJob.getId() > 0) {

            mLogisticStateList = Database.getLogisticStateDao().getLogisticStatesByJob(getSuperActivity().mJob.getId());

            if (mLogisticStateList != null && mLogisticStateList.size() > 0) {
                showRecycler();

            } else {
                showEmpty();
            }
        }
    }

    /**
     * Muestra el componente que contiene un mensaje en caso que no
     * existan LogisticStates asociados al Job que se resuelve.
     */
    private void showEmpty() {
        mRecyclerLogisticState.setVisibility(View.GONE);
        mRelativeEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Muestra el recycler y asigna al componente recycler la lista con los
     * LogisticStates asociados al Job.
     */
    private void showRecycler() {
        mRelativeEmpty.setVisibility(View.GONE);
        mRecyclerLogisticState.setVisibility(View.VISIBLE);
        mRecyclerLogisticState.setHasFixedSize(true);

        StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerLogisticState.setLayoutManager(llm);

        mAdapter = new LogisticStateAdapter(mLogisticStateList, getActivity());
        mRecyclerLogisticState.setAdapter(mAdapter);


        // Only the first state can be enabled here, and only while it has no end time. The adapter
        // holds this same list, so the flag is seen when rows are bound.
        if (StringHelper.isEmpty(mLogisticStateList.get(0).getEndTime())) {
            mLogisticStateList.get(0).setEnabled(true);
        }

        mAdapter.mCallBack = new LogisticStateAdapter.ILogisticStateCallBack() {
            @Override
            public void callbackCall(LogisticState logisticState, View view) {

                if (logisticState != null && logisticState.getId() > 0) {

                    // 1: iniciar, 2: finalizar
                    int flag = StringHelper.isEmpty(logisticState.startTime) ? Constantes.START_TIME : Constantes.END_TIME;
                    startLogisticState(logisticState, flag);
                    // Refreshes right after the local update, before the API call below has
                    // answered.
                    mAdapter.notifyDataSetChanged();
                }

            }
        };

    }

    /**
     * Actualiza el estado de iniciado o finalizado al LogisticState de acuerdo
     * al flag enviado.
     *
     * @param logisticState   Objeto LogisticState que pretendo cambiar de estado.
     * @param flag            Valor que indica el estado al que se quiere cambiar el LogisticState
     *                        (1) Start, (2) End.
     */
    private void startLogisticState(LogisticState logisticState, int flag) {

        // Actualiza el campo startTime si el estado es Start, de lo contrario
        // actualiza el campo endTime
        if (Integer.valueOf(Constantes.START_TIME).compareTo(flag) == 0) {
            logisticState.setStartTime(StringHelper.now());
        }

        if (Integer.valueOf(Constantes.END_TIME).compareTo(flag) == 0) {
            logisticState.setEndTime(StringHelper.now());
        }

        // Si la actualización es satisfactoria llamo a la API para actualizar
        // el LogisticState en el sistema.
        if (Database.getLogisticStateDao().update(getSuperActivity().mJob.getId(), logisticState, flag) == 1) {
            changeLogisticState(logisticState, Integer.valueOf(Constantes.END_TIME).compareTo(flag) == 0 ? "END" : "START");
        }
    }

    /**
     * On a 200 response the server processing time is recorded and saved with flag 0. On failure
     * nothing is done, so the local start or end time stays stored without its process time.
     */
    private void changeLogisticState(final LogisticState logisticState, final String action) {
        // The screen is kept for the answer, which may come after the driver has left it.
        final JobDetailActivity activity = getSuperActivity();
        DeliveryController.getInstance().onChangeLogistictState(activity.mJob.getId(), action, logisticState.id, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(final GenericResponse response, int requestCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any other response code, or a null response, leaves the process times
                        // unset.
                        if (response != null && response.getCodigo() == 200) {

                            if (action.compareTo("START") == 0) {
                                logisticState.setStartTimeProcess(StringHelper.now());
                            }

                            if (action.compareTo("END") == 0) {
                                logisticState.setEndTimeProcess(StringHelper.now());
                            }

                            Database.getLogisticStateDao().update(activity.mJob.getId(), logisticState, 0);

                        }
                    }
                });

            }

            @Override
            public void onFailure(final IOException error, int requestCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

        });
    }
}
