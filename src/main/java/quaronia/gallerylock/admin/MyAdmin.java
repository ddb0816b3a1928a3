package quaronia.gallerylock.admin;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that uninstall protection turns on and off.
 */
public class MyAdmin extends DeviceAdminReceiver {
}
