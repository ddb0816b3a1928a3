package quaronia.gallerylock.util;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.security.SecureRandom;

public class AppUtils {

    public static String videoDir = "Videos/";
    public static String imageDir = "Image/";

    public static String simpleFont = "font.ttf";

    public static String mainDir = "/.HideMyGalleryPro/";

    public static String fontName = "Roboto-Regular.ttf";

    public static String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

    /**
     * Selects the media rows directly inside a folder, with the arguments of inFolderArgs:
     * "/x/Cam/%" but not "/x/Cam/%/%", so neither "/y/Camera2" nor "/x/Cam/sub" matches.
     */
    public static String inFolder = MediaStore.MediaColumns.DATA + " like? and " + MediaStore.MediaColumns.DATA + " not like?";

    public static String[] inFolderArgs(File folder) {
        return new String[]{folder.getPath() + "/%", folder.getPath() + "/%/%"};
    }


    public static String generateRecoveryCode(Context context) {

        // Random, so that it can't be worked out from the device; it is made once and stored.
        return "##" + new SecureRandom().nextInt(Integer.MAX_VALUE);
    }
}
