/*
 * Runs SendLocationService over positions stored in the location table, against the test backend
 * or a local HttpServer. Each test checks how many posts go out and when the service stops itself.
 * Service.WS_URL is reassigned in two tests to send the posts elsewhere.
 */
package com.dravavel.fleettrack.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.PostPositionRequestParam;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.persistence.Database;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class SendLocationServiceTest extends AppTestSupport {

    /** Answers from 201 to 499 give the position up; the third in a row stops the sending for a while. */
    @Test
    public void threeRefusedPositionsInARowStopTheSending() throws Exception {
        loginDriver();
        // The longitude shifts by 0.01 per index, so four positions get -58.38, -58.39, -58.40 and
        // -58.41.
        for (int i = 0; i < 4; i++)
            Database.getLocationDAO().addLocation(new PostPositionRequestParam(-34.60, -58.38 - i * 0.01,
                    StringHelper.now(), 30, 0, 11, 120, "1.0"));
        // under this address the backend answers 404: no such service
        Service.WS_URL = backend.url() + "desconocido/";

        ServiceController<SendLocationService> sender = Robolectric.buildService(SendLocationService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(sender.get()).isStoppedBySelf());

        // Three calls for four positions: no post follows the third refusal, and one position
        // stays unprocessed. The moment of the stop is stored under KEY_LAST_CANCELED_POSITION.
        assertEquals(3, backend.calls().size());
        assertEquals(1, Database.getLocationDAO().fetchNotProcessedLocations().size());
        assertTrue(StorageHelper.getInstance().getLongPreferences("KEY_LAST_CANCELED_POSITION") > 0);
    }

    private static void addPositions(int count) {
        for (int i = 0; i < count; i++)
            Database.getLocationDAO().addLocation(new PostPositionRequestParam(-34.60, -58.38 - i * 0.01,
                    StringHelper.now(), 30, 0, 11, 120, "1.0"));
    }

    /** Started again (the alarm, TrackerService) while its first start is still sending. */
    @Test
    public void startedAgainWhileSendingItPostsEachPositionOnce() throws Exception {
        loginDriver();
        addPositions(2);
        // Two start commands, ids 1 and 2, reach the same instance before it stops, and the
        // backend still gets exactly one post per stored position.
        ServiceController<SendLocationService> sender = Robolectric.buildService(SendLocationService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        waitFor(() -> shadowOf(sender.get()).isStoppedBySelf());
        assertEquals(2, backend.positions().size());
    }

    /** A position taken on its second try leaves the next one its four tries, two minutes apart. */
    @Test
    public void eachPositionHasItsOwnRetries() throws Exception {
        loginDriver();
        addPositions(2);
        // a platform that answers 500 to all but the second post
        AtomicInteger posts = new AtomicInteger();
        // Binding port 0 on loopback lets the system pick a free port, read back below to build
        // Service.WS_URL.
        HttpServer platform = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        platform.createContext("/", exchange -> {
            // The body comes from the post count: the second post gets codigo 200 and every other
            // gets 500, while the HTTP status sent is 200 each time.
            byte[] body = ("{codigo: " + (posts.incrementAndGet() == 2 ? 200 : 500) + "}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        platform.start();
        Service.WS_URL = "http://127.0.0.1:" + platform.getAddress().getPort() + "/api/";

        ServiceController<SendLocationService> sender = Robolectric.buildService(SendLocationService.class).create().startCommand(0, 1);
        // Each round waits until the service has stopped itself or has a task scheduled on the
        // main looper, then advances the looper two minutes to run that retry.
        while (!shadowOf(sender.get()).isStoppedBySelf()) {
            waitFor(() -> shadowOf(sender.get()).isStoppedBySelf() || !shadowOf(getMainLooper()).getNextScheduledTaskTime().isZero());
            shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        }
        platform.stop(0);
        // The first position fails once and is taken on post two; the second fails four times, so
        // 2 + 4 = 6 posts.
        assertEquals(6, posts.get());
    }

    /** Started again by Android (sticky) with every position already sent. */
    @Test
    public void withNothingPendingItStops() {
        ServiceController<SendLocationService> sender = Robolectric.buildService(SendLocationService.class).create().startCommand(0, 1);
        // With nothing pending the service stops itself within startCommand, so no wait is needed.
        assertTrue(shadowOf(sender.get()).isStoppedBySelf());
    }
}
