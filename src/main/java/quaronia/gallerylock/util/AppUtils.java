package quaronia.gallerylock.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

public class AppUtils {

    public static String videoDir = "Videos/";
    public static String imageDir = "Image/";

    public static String simpleFont = "font.ttf";

    public static String mainDir = "/.HideMyGalleryPro/";

    public static String fontName = "Roboto-Regular.ttf";

    public static String extStorageDirectory = Environment.getExternalStorageDirectory().toString();


    public static String generateRecoveryCode(Context context) {

        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (androidId == null || androidId.equals("9774d56d682e549c") || androidId
                .equals("0000000000000000")) {
            androidId = "fdaffadfaedfaedf827382164762349787adadfebcbc";
        }

        return "##" + Math.abs(androidId.hashCode());
    }
}
