package quaronia.gallerylock.util;

import android.content.Context;
import android.os.Environment;

import java.security.SecureRandom;

public class AppUtils {

    public static String videoDir = "Videos/";
    public static String imageDir = "Image/";

    public static String simpleFont = "font.ttf";

    public static String mainDir = "/.HideMyGalleryPro/";

    public static String fontName = "Roboto-Regular.ttf";

    public static String extStorageDirectory = Environment.getExternalStorageDirectory().toString();


    public static String generateRecoveryCode(Context context) {

        // Random, so that it can't be worked out from the device; it is made once and stored.
        return "##" + new SecureRandom().nextInt(Integer.MAX_VALUE);
    }
}
