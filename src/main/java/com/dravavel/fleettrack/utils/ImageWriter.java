/*
 * Turns a bitmap into a file on disk in two steps. saveBitmap inserts a MediaStore image record
 * under DCIM and writes the bitmap into it as JPEG. getFile reads that content Uri's display name
 * and copies its bytes into a same-named file in the app's private files directory. createImage
 * runs both steps with the application context, so on success the image exists both in shared
 * storage and as a private copy.
 */
package com.dravavel.fleettrack.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dravavel.fleettrack.application.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageWriter {

    /**
     * Returns the new content Uri. On any IOException the inserted record is deleted and the
     * exception rethrown, so a failure leaves no empty record behind.
     */
    @NonNull
    public static Uri saveBitmap(@NonNull final Context context, @NonNull final Bitmap bitmap, @NonNull final String title) throws IOException {
        final String relativeLocation = Environment.DIRECTORY_DCIM;
        final ContentValues contentValues = new ContentValues();

        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // The RELATIVE_PATH column exists from API 29, and it places the image directly in the
        // shared DCIM directory.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);

        final ContentResolver resolver = context.getContentResolver();

        Uri uri = null;

        try {
            final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            uri = resolver.insert(contentUri, contentValues);

            if (uri == null)
                throw new IOException("Failed to create new MediaStore record.");

            try (final OutputStream stream = resolver.openOutputStream(uri)) {
                if (stream == null)
                    throw new IOException("Failed to open output stream.");

                // The quality is 95 of 100. compress reports failure by returning false, which is
                // turned into an exception here so the cleanup below runs.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream))
                    throw new IOException("Failed to save bitmap.");
            }

            return uri;

        } catch (IOException e) {
            // Remove the half-created MediaStore record
            if (uri != null) {
                resolver.delete(uri, null, null);
            }

            throw e;
        }
    }

    /**
     * Expects the query to return a cursor with at least one row; it reads DISPLAY_NAME from the
     * first row and then closes the cursor.
     */
    private static String queryName(Context context, Uri uri) {
        Cursor returnCursor =
                context.getContentResolver().query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String name = returnCursor.getString(nameIndex);
        returnCursor.close();
        return name;
    }

    public static File getFile(@NonNull final Context context, @NonNull final Uri uri) throws IOException {
        final File filesDir = context.getFilesDir();
        // String.valueOf turns a null name into the text null. getName keeps only the last path
        // segment, so a display name of a/b/photo.jpg becomes photo.jpg.
        final String displayName = new File(String.valueOf(queryName(context, uri))).getName();
        File destinationFilename = new File(filesDir.getPath() + File.separatorChar + displayName);

        // Ensures the target sits inside filesDir. A name of .. survives getName, but its
        // canonical path is the parent directory, which fails this prefix test and throws.
        if (!destinationFilename.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator))
            throw new IOException("Invalid file name.");

        // Copy errors are logged and not thrown, so the returned File may be absent or partial.
        try (InputStream ins = context.getContentResolver().openInputStream(uri)) {
            createFileFromStream(ins, destinationFilename);
        } catch (Exception ex) {
            Log.e("Save File", ex.getMessage());
            ex.printStackTrace();
        }

        return destinationFilename;
    }

    /**
     * Copies in 4096-byte chunks until read returns 0 or -1. The destination is overwritten, and
     * the input stream stays open for its owner to close.
     */
    public static void createFileFromStream(InputStream ins, File destinationFilename) {
        try (OutputStream os = new FileOutputStream(destinationFilename)) {
            byte[] buffer = new byte[4096];
            int bytesRead;

            while ((bytesRead = ins.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }

            os.flush();
        } catch (Exception ex) {
            Log.e("Save File", ex.getMessage());
            ex.printStackTrace();
        }
    }

    public static File createImage(final Bitmap bitmap, final String title){
        File file;

        try {
            final Uri uri = saveBitmap(Application.getInstance(), bitmap, title);

            file = getFile(Application.getInstance(), uri);
        } catch (Exception e) {
            // Any failure in either step yields null instead of an exception.
            file = null;
        }

        return file;
    }
}
