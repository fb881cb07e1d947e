package com.dravavel.fleettrack.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.receivers.AlarmReceiverCleanLogs;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The daily log files LoggerWriter keeps in Downloads/DravavelLog: sent on request, cleaned after a week. */
public class SendLogServiceTest extends AppTestSupport {

    private File mRecent;
    private File mOld;

    @Before
    public void logFiles() throws Exception {
        loginDriver();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DravavelLog");
        folder.mkdirs();
        mRecent = new File(folder, "16122026.txt");
        Files.write(mRecent.toPath(), "16/12/2026 08:00:00|U101|Iniciando APP\n16/12/2026 08:01:00|U101|Trackeando ruta\n"
                .getBytes(StandardCharsets.UTF_8));
        mOld = new File(folder, "01122026.txt");
        Files.write(mOld.toPath(), "01/12/2026 09:00:00|U101|Iniciando APP\n".getBytes(StandardCharsets.UTF_8));
        mOld.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
    }

    @Test
    public void aRequestedLogIsMailedToSupport() throws Exception {
        FirebasePushServiceTest.push("PUSH_ACTION", "LOG_REQUEST", "LOG_FILE_REQUEST", "16122026");
        runStarted(SendLogService.class);

        waitFor(() -> backend.mails().size() == 1);
        JsonObject mail = backend.mails().get(0);
        assertEquals("16/12/2026 08:00:00|U101|Iniciando APP<br>16/12/2026 08:01:00|U101|Trackeando ruta<br>",
                mail.get("cuerpoEmail").getAsString());
        assertEquals("Log de consola del usuario 101", mail.get("subject").getAsString());
    }

    @Test
    public void logsOlderThanAWeekAreDeleted() {
        // as MainActivity sets it up
        ResourcesHelper.setupCleanLogsAlarmService(RuntimeEnvironment.getApplication());
        fireAlarm(AlarmReceiverCleanLogs.class);
        runStarted(CleanLogService.class);

        assertFalse(mOld.exists());
        assertTrue(mRecent.exists());
    }
}
