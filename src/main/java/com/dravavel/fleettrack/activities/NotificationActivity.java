/*
 * Lists stored notifications from the local database and lets the user mark one by tapping it.
 * Views are looked up and the list is reloaded in onResume, so it is rebuilt each time the screen
 * returns to the foreground, and an empty result shows the empty panel instead.
 */
package com.dravavel.fleettrack.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.adapter.NotificationAdapter;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Notification;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.utils.Constantes;

import java.util.List;

public class NotificationActivity extends BaseActivity {
    private RecyclerView mRecyclerNotifications;
    private RelativeLayout mRelativeEmpty;
    private NotificationAdapter mAdapter;
    private List<Notification> mNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        setupActionBarWithBackButton();
    }

    /**
     * Loads only notifications filtered by a limit date built by
     * StringHelper.stringDateBeforeXDays from Constantes.WEEK; a null or empty list shows the
     * empty panel and skips adapter setup.
     */
    private void initialize() {
        mRecyclerNotifications = findViewById(R.id.recyclerNotifications);
        mRelativeEmpty = findViewById(R.id.relativeEmpty);

        String dateLimit = StringHelper.stringDateBeforeXDays(Constantes.WEEK);
        mNotifications = Database.getNotificationDAO().fetchAllNotifications(dateLimit);

        if (mNotifications == null || mNotifications.size() <= 0) {
            showEmpty();
            return;
        }

        showNotifications();
    }

    private void showNotifications() {
        mRecyclerNotifications.setVisibility(View.VISIBLE);
        mRelativeEmpty.setVisibility(View.GONE);

        mRecyclerNotifications.setHasFixedSize(true);

        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerNotifications.setLayoutManager(mLayoutManager);

        mAdapter = new NotificationAdapter(mNotifications, getApplicationContext());
        mRecyclerNotifications.setAdapter(mAdapter);

        // A tap sets the notification's estado to 1, saves it through the DAO and redraws the
        // whole list so the adapter reflects the new state.
        mAdapter.mCallBack = new NotificationAdapter.INotificationCallBack() {
            @Override
            public void callbackCall(Notification notification, View v) {
                notification.setEstado(1);
                Database.getNotificationDAO().updateNotification(notification);

                mAdapter.notifyDataSetChanged();
            }
        };
    }

    private void showEmpty() {
        mRecyclerNotifications.setVisibility(View.GONE);
        mRelativeEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // initialize also finds the views, so each resume rebinds them before reloading the
        // notifications.
        super.onResume();
        initialize();
    }
}
