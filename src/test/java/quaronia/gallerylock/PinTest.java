package quaronia.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quaronia.gallerylock.ui.MainActivity;
import quaronia.gallerylock.ui.PasswordActivity;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    @Test
    public void storedPinOpensMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PasswordActivity activity = (PasswordActivity) Robolectric.buildActivity(PasswordActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four})
            activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
