/*
 * Stores the app's settings in the default SharedPreferences under fixed keys: the PIN, a
 * directory-created flag, an uninstall-protect flag and a recovery code.
 */
package quaronia.gallerylock.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyPreff {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public MyPreff(Context context) {
        // One editor is created per instance and reused by every setter, and each setter commits
        // at once, so its write is finished before the setter returns.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
    }

    public String getPin() {
        // Until a PIN has been saved this returns 1234, so that is the PIN a fresh install starts
        // with.
        return sharedPreferences.getString("pin", "1234");
    }

    public void setPin(String pin) {
        editor.putString("pin", pin).commit();
    }

    public boolean isDirectoryCreated() {
        return sharedPreferences.getBoolean("dir", false);
    }

    public void setDirectoryCreated(boolean state) {
        editor.putBoolean("dir", state).commit();
    }

    public boolean isUninstallProtect() {
        return sharedPreferences.getBoolean("uninstall", false);
    }

    public void setUninstallProtect(boolean state) {
        editor.putBoolean("uninstall", state).commit();
    }

    public void setRecoveryCode(String code) {
        editor.putString("recoverCode", code).commit();
    }

    public String getRecoveryCode() {
        return sharedPreferences.getString("recoverCode", "");
    }
}
