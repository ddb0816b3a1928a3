package quaronia.gallerylock;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's media scanner for tests: it keeps the paths asked for and calls the listener back for
 * each, as the phone does once a scan ends.
 */
@Implements(MediaScannerConnection.class)
public class CallingBackScanner {
    static final List<String> scanned = new ArrayList<>();

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        scanned.addAll(Arrays.asList(paths));
        if (callback != null)
            for (String path : paths)
                callback.onScanCompleted(path, null);
    }
}
