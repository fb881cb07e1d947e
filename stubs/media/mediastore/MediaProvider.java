package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's media provider (authority MediaStore.AUTHORITY), which a device has and
 * the test host does not: only what LoggerWriter and the camera need. insert creates the file named by
 * DISPLAY_NAME in RELATIVE_PATH under the public directories' root and answers a content Uri of
 * its own (.../<row>), which openFile opens in the mode asked ("wa" appends). AppTestSupport
 * registers it.
 */
public class MediaProvider extends ContentProvider {

    /** The inserted files; row n is the n-th. */
    private final List<File> mFiles = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // RELATIVE_PATH starts with a public directory (Download/...): under their common root.
        // Without a name, a picture for the camera to fill (BaseActivity.launchCamera).
        String path = values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH) ? values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : Environment.DIRECTORY_PICTURES;
        String name = values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME) ? values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) : System.currentTimeMillis() + ".jpg";
        File folder = new File(Environment.getExternalStoragePublicDirectory(""), path);
        File file = new File(folder, name);
        try {
            folder.mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        mFiles.add(file);
        return ContentUris.withAppendedId(uri, mFiles.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(mFiles.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
