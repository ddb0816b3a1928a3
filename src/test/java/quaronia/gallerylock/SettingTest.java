/*
 * Drives the settings screen under Robolectric through its list: rows are read by building them
 * from the list's adapter, and taps go through performItemClick, after which the activity shadow's
 * next started intent shows what the row launched. One test checks the five row titles, the
 * recovery summary, the password, more-apps and share rows and the home button. The other follows
 * the uninstall-protection row through a refused and an accepted device-admin request, then a tap
 * that turns protection off.
 */
package quaronia.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quaronia.gallerylock.admin.MyAdmin;
import quaronia.gallerylock.pref.MyPreff;
import quaronia.gallerylock.ui.EditPasswordActivity;
import quaronia.gallerylock.ui.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own activity,
     * already taken through create, start and resume by setup().
     */
    SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    ListView list = activity.findViewById(R.id.listView);

    String text(int position, int id) {
        return MediaCountTest.text(list.getAdapter().getView(position, null, list), id);
    }

    /**
     * Builds row 0 anew, so the checkbox shows the adapter's current protection state rather than
     * a view built before the last change.
     */
    boolean protectionShown() {
        CheckBox check = list.getAdapter().getView(0, null, list).findViewById(R.id.check);
        return check.isChecked();
    }

    /**
     * getNextStartedActivity consumes the oldest recorded intent and returns null when the tap
     * started nothing.
     */
    Intent tap(int position) {
        list.performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        assertEquals(5, list.getAdapter().getCount());
        int[] titles = {R.string.uninstall_title, R.string.change_pass_title, R.string.recover_pass,
                R.string.more_apps_title, R.string.share_app_title};
        for (int i = 0; i < titles.length; i++)
            assertEquals(activity.getString(titles[i]), text(i, R.id.title));
        // The recovery row's summary is dial_msg with the stored recovery code appended directly,
        // with no separator.
        assertEquals(activity.getString(R.string.dial_msg) + new MyPreff(activity).getRecoveryCode(), text(2, R.id.summary));

        assertEquals(EditPasswordActivity.class.getName(), tap(1).getComponent().getClassName());
        Intent moreApps = tap(3);
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.more_apps_url)), moreApps.getData());
        Intent chooser = tap(4);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share row wraps its ACTION_SEND intent in a chooser, so the real request sits in the
        // chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.email_msg), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.email_title), share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uninstallProtectionTurnsOnThroughTheSystemAndOffAtOnce() {
        assertFalse(protectionShown());
        Intent addAdmin = tap(0);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, addAdmin.getAction());
        assertEquals(new ComponentName(activity, MyAdmin.class), addAdmin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(activity.getString(R.string.admin_message), addAdmin.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        // receiveResult answers the recorded request, and a cancelled result must leave both the
        // preference and the row's checkbox off.
        shadowOf(activity).receiveResult(addAdmin, Activity.RESULT_CANCELED, null);
        assertFalse(new MyPreff(activity).isUninstallProtect());
        assertFalse(protectionShown());

        shadowOf(activity).receiveResult(tap(0), Activity.RESULT_OK, null);
        assertTrue(new MyPreff(activity).isUninstallProtect());
        assertTrue(protectionShown());

        // With protection on, the row switches it off at once and starts no activity, so the next
        // started intent is null.
        assertNull(tap(0));
        assertFalse(new MyPreff(activity).isUninstallProtect());
        assertFalse(protectionShown());
    }
}
