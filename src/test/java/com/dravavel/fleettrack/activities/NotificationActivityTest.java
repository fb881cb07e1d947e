/*
 * Tests the notification inbox under Robolectric. Notifications are written straight into the
 * database with back-dated timestamps. The inbox, opened from MainActivity's menu, must show only
 * the recent ones, newest first, and a tap must mark a row read. A second test scrolls a long list
 * to check that rows past the first never show the new label.
 */
package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.model.entity.Notification;
import com.dravavel.fleettrack.persistence.Database;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The inbox of the push notifications stored in the last days. */
public class NotificationActivityTest extends AppTestSupport {

    /**
     * Stores a notification stamped now minus daysAgo whole days, in dd/MM/yyyy HH:mm:ss;
     * 86400000L keeps the product in long, so 10 days gives 864000000 ms.
     */
    private static void store(String message, int daysAgo) {
        Notification notification = new Notification(message);
        notification.setFechaHora(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
        Database.getNotificationDAO().addNotification(notification);
    }

    @Test
    public void inboxListsTheLastWeekAndATapMarksItRead() {
        loginDriver();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the recorded starts so openStarted finds the inbox opened by the menu item, not
        // anything Main started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_notifications));
        ActivityController<NotificationActivity> inbox = openStarted(NotificationActivity.class);
        assertEquals(View.VISIBLE, inbox.get().findViewById(R.id.relativeEmpty).getVisibility());

        store("Ruta anterior cancelada", 10);
        store("Se agrego una entrega", 3);
        store("Ruta actualizada", 0);
        // The three notifications were stored after the inbox opened, so pausing and resuming is
        // what brings them in; idling the looper then lets the list lay out.
        inbox.pause().resume();
        shadowOf(getMainLooper()).idle();

        RecyclerView list = inbox.get().findViewById(R.id.recyclerNotifications);
        assertEquals(View.GONE, inbox.get().findViewById(R.id.relativeEmpty).getVisibility());
        // The 10-day-old notification is left out, leaving 2 rows, with today's at position 0.
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ruta actualizada", ((TextView) newest.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.txtNew).getVisibility());

        // the ripple over the card hands the tap to its child
        ((MaterialRippleLayout) newest.findViewById(R.id.rippleNotification)).getChildView().performClick();
        // With 20000101 as the date every stored row is fetched; the first is now estado 1 and the
        // second still 0.
        assertEquals(1, Database.getNotificationDAO().fetchAllNotifications("20000101").get(0).getEstado());
        assertEquals(0, Database.getNotificationDAO().fetchAllNotifications("20000101").get(1).getEstado());
    }

    @Test
    public void scrolledRowsOfEarlierDaysHaveNoNewLabel() throws Exception {
        // Fifteen two-day-old rows plus one from today make the list long enough to scroll and
        // reuse views.
        for (int i = 1; i <= 15; i++)
            store("Aviso " + i, 2);
        store("Ruta actualizada", 0);
        RecyclerView list = Robolectric.buildActivity(NotificationActivity.class).setup().get().findViewById(R.id.recyclerNotifications);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtNew).getVisibility());

        // Forty 40-pixel steps scroll up to 1600 pixels; at each step every visible row past
        // position 0 must hide its new label, which catches a reused view that kept the label from
        // the first row.
        for (int step = 0; step < 40; step++) {
            list.scrollBy(0, 40);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (list.getChildAdapterPosition(row) > 0)
                    assertEquals(View.GONE, row.findViewById(R.id.txtNew).getVisibility());
            }
        }
    }
}
