/*
 * Reads and writes the day's log file, named by Constantes.DATE_LOG_FORMAT applied to the current
 * date. The tests check lines appended by a started route and a LOG_REQUEST push that makes
 * SendLogService mail the file to the backend. They also check that the clean-logs alarm deletes a
 * file last modified over a week ago and keeps a recent one. RouteTestSupport supplies
 * openStartedRoute.
 */
package com.dravavel.fleettrack.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dravavel.fleettrack.activities.RouteTestSupport;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.receivers.AlarmReceiverCleanLogs;
import com.dravavel.fleettrack.utils.Constantes;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The daily log files LoggerWriter keeps in Downloads/DravavelLog: written, sent on request, cleaned after a week. */
public class SendLogServiceTest extends RouteTestSupport {

    /**
     * Computed once at class load and used both as the file name and as the LOG_FILE_REQUEST
     * value.
     */
    private static final String TODAY = new SimpleDateFormat(Constantes.DATE_LOG_FORMAT).format(new Date());

    private static File logFile(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DravavelLog/" + name + ".txt");
    }

    @Test
    public void theAppsEventsAreAppendedToTheDaysFile() throws Exception {
        openStartedRoute();

        // as MainActivity and the route's start logged them, one line each, with the driver's ids
        List<String> lines = Files.readAllLines(logFile(TODAY).toPath(), StandardCharsets.UTF_8);
        // Each line is passed as the assertion message so a failure shows it, and only the ending
        // is compared, leaving the part before the ids unchecked.
        assertTrue(lines.get(0), lines.get(0).endsWith("|U101|E1|V11|C1|Iniciando APP"));
        assertTrue(lines.get(1), lines.get(1).endsWith("|U101|E1|V11|C1|Iniciando ruta ID: 5001"));
    }

    @Test
    public void aRequestedLogIsMailedToSupport() throws Exception {
        loginDriver();
        FirebasePushServiceTest.push("PUSH_ACTION", "LOG_REQUEST", "LOG_FILE_REQUEST", TODAY);
        runStarted(SendLogService.class);

        waitFor(() -> backend.mails().size() == 1);
        JsonObject mail = backend.mails().get(0);
        // the day's file as the service itself began it, lines joined by <br>
        String body = mail.get("cuerpoEmail").getAsString();
        List<String> lines = Files.readAllLines(logFile(TODAY).toPath(), StandardCharsets.UTF_8);
        // The service's own first line is expected to open the file, and the mail body to begin
        // with that same line followed by <br>.
        assertTrue(body, lines.get(0).endsWith("|Iniciando servicio para envío de Logs") && body.startsWith(lines.get(0) + "<br>"));
        assertTrue(body, body.contains("|U101|E1|V11|C1|Buscando Log: " + TODAY + "<br>"));
        assertEquals("Log de consola del usuario 101", mail.get("subject").getAsString());
    }

    @Test
    public void logsOlderThanAWeekAreDeleted() throws Exception {
        loginDriver();
        File recent = logFile("16122026");
        File old = logFile("01122026");
        recent.getParentFile().mkdirs();
        Files.write(recent.toPath(), "16/12/2026 08:00:00|U101|Iniciando APP\n".getBytes(StandardCharsets.UTF_8));
        Files.write(old.toPath(), "01/12/2026 09:00:00|U101|Iniciando APP\n".getBytes(StandardCharsets.UTF_8));
        // Eight days, 8 * 86400000 = 691200000 ms, back from now puts the old file past one week,
        // while the recent file keeps its current modification time.
        old.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        // as MainActivity sets it up
        ResourcesHelper.setupCleanLogsAlarmService(RuntimeEnvironment.getApplication());
        fireAlarm(AlarmReceiverCleanLogs.class);
        runStarted(CleanLogService.class);

        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
