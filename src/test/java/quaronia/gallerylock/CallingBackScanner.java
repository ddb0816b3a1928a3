package quaronia.gallerylock;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's media scanner for tests: it calls the listener back for each path, as the phone does
 * once a scan ends.
 */
@Implements(MediaScannerConnection.class)
public class CallingBackScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback != null)
            for (String path : paths)
                callback.onScanCompleted(path, null);
    }
}
