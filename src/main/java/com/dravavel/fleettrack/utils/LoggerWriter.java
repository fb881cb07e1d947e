/*
 * Builds a prefix from the current time and the ids of the current user, employee, vehicle and
 * company, taken from UserController. It then appends that prefix and the content, as one line, to
 * the day's file through the ContentResolver. Every failure goes to Logcat and is swallowed, so
 * callers never receive an exception from logging.
 */
package com.dravavel.fleettrack.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.User;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends one line per call to a per-day text file under Downloads/DravavelLog.
 */
public class LoggerWriter {

    @SuppressWarnings("IOStreamConstructor")
    public static void WriteLog(final String content) {
        try {

            final User user = UserController.getInstance().getUser();
            final Empleado employee = UserController.getInstance().getEmployee();

            // Each segment appears only when its id is present, so user id 42 and employee 7 with
            // no vehicle or company give |U42|E7.
            String userData = user != null && !StringHelper.isEmpty(user.id) ? ("|U" + user.id) : "";
            String employeeData = employee != null && employee.getId() > 0 ? ("|E" + employee.getId()) : "";
            String vehicleData = employee != null && employee.getVehiculo() != null && employee.getVehiculo().getId() > 0  ? ("|V" + employee.getVehiculo().getId()) : "";
            String companyData = employee != null && employee.getEmpresa() !=null && employee.getEmpresa().getId() > 0  ? ("|C" + employee.getEmpresa().getId()) : "";

            // Both formats use the device's default time zone and locale, so file names and stamps
            // follow local time.
            final SimpleDateFormat dateFormat = new SimpleDateFormat(Constantes.DATE_TIME_FORMAT);
            final SimpleDateFormat fileDateFormat = new SimpleDateFormat(Constantes.DATE_LOG_FORMAT);

            final String date = dateFormat.format(new Date());
            // Each line reads timestamp, id segments, a pipe, then the content and a newline.
            final String data = date +  (userData + employeeData + vehicleData + companyData) + "|";
            final String text = content + "\n";
            final String fileContent = data + text;

            try {
                ContentResolver contentResolver = Application.getInstance().getContentResolver();
                ContentValues contentValues = new ContentValues();

                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
                String directoryName = "DravavelLog" + File.separator;
                String fileName = fileDateFormat.format(new Date()) + ".txt";

                File directory = new File(filePath + directoryName);
                // mkdir creates only the last directory level, and its result is not checked.
                if (!directory.exists())
                    directory.mkdir();

                File file = new File(filePath + directoryName + fileName);

                Uri uri = Uri.fromFile(file);

                // The daily log file is registered in MediaStore the first time it is written
                if(!file.exists()){
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, (Environment.DIRECTORY_DOWNLOADS + File.separator + "DravavelLog"  + File.separator));

                    // The returned content Uri replaces the file Uri, so the first write of the
                    // day goes through MediaStore.
                    uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                }

                // Mode wa opens the file for writing in append mode, so earlier lines are kept.
                OutputStream fileOutWriter = contentResolver.openOutputStream(uri,"wa");

                // getBytes encodes with the platform default charset.
                fileOutWriter.write(fileContent.getBytes());
                fileOutWriter.flush();
                fileOutWriter.close();
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage());
            }
        } catch (Exception e) {
            // This outer catch covers failures while building the prefix, such as reading the user
            // or the employee.
            Log.e("ERROR", e.getMessage());
        }
    }
}
