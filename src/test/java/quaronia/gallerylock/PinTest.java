/*
 * Drives the PIN screens by clicking keypad buttons: PasswordActivity, started with the launcher
 * intent, and EditPasswordActivity. The tests then check which screen was started, the PIN field,
 * dialog texts, toasts and what MyPreff stored. They also cover first-launch setup, the permission
 * request, the forgotten-PIN path that opens the dialer after a delay, and resetting the PIN by
 * dialling the recovery code through an ordered outgoing-call broadcast.
 */
package quaronia.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import quaronia.gallerylock.pref.MyPreff;
import quaronia.gallerylock.ui.EditPasswordActivity;
import quaronia.gallerylock.ui.MainActivity;
import quaronia.gallerylock.ui.PasswordActivity;
import quaronia.gallerylock.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PinTest {
    /**
     * Indexed by digit value, so press maps '0' to '9' onto the button at that position. Any other
     * character would index out of range.
     */
    static final int[] DIGITS = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four,
            R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};

    final Application app = RuntimeEnvironment.getApplication();

    static void press(Activity activity, String keys) {
        for (char key : keys.toCharArray())
            activity.findViewById(DIGITS[key - '0']).performClick();
    }

    static String pin(Activity activity) {
        return ((EditText) activity.findViewById(R.id.pin)).getText().toString();
    }

    static String latestDialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    PasswordActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built with the launcher intent, so the screen sees the same intent as a start from the
        // home screen.
        return (PasswordActivity) Robolectric.buildActivity(PasswordActivity.class, launch).setup().get();
    }

    /** The next screen the activity started, passing over the system's permission requests. */
    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Runtime permission requests are recorded as started activities with this action;
        // skipping them leaves the next real screen.
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()))
            next = shadowOf(activity).getNextStartedActivity();
        // Gives the class name for an explicit intent, the action for an implicit one such as the
        // dialer, or null when nothing was started.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void storedPinOpensMainScreen() {
        // With read permission granted first, the default PIN 1234 is expected to open the main
        // screen and finish this one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PasswordActivity activity = launch();
        press(activity, "1234");
        assertEquals(MainActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPermissionTheGrantOpensMainScreenAndARefusalToasts() {
        PasswordActivity activity = launch();
        press(activity, "1234");
        // Without the permission, a correct PIN is expected to request READ_EXTERNAL_STORAGE and
        // start nothing yet.
        assertNull(started(activity));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

        // Calling the result callback directly plays the user's answer; a refusal is expected to
        // toast and start nothing.
        activity.onRequestPermissionsResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission required", ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));

        // The grant is also recorded on the shadow app, so a permission check made inside the
        // callback passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    @Test
    public void keypadClearsCancelsAndCapsTheLength() {
        PasswordActivity activity = launch();
        activity.findViewById(R.id.btn_clear).performClick();
        // Clearing an empty field leaves it empty.
        assertEquals("", pin(activity));
        press(activity, "567");
        activity.findViewById(R.id.btn_clear).performClick();
        // Clear removes only the last digit: 567 becomes 56.
        assertEquals("56", pin(activity));
        // 56 plus 567890 makes eight digits with no dialog. The ninth press is refused with the
        // max_character dialog and leaves 56567890.
        press(activity, "567890");
        assertNull(ShadowDialog.getLatestDialog());
        press(activity, "1");
        assertEquals("56567890", pin(activity));
        assertEquals(activity.getString(R.string.max_character), latestDialogText(R.id.content_text));
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchStoresRecoveryCodeAndMakesHiddenFolders() {
        // Storage is reported as mounted so the first launch can create the hidden folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PasswordActivity activity = launch();
        String code = new MyPreff(app).getRecoveryCode();
        // The recovery code is expected to be "##" followed by one or more digits.
        assertTrue(code, code.matches("##\\d+"));
        assertTrue(new File(AppUtils.extStorageDirectory + AppUtils.mainDir + AppUtils.imageDir).isDirectory());
        assertTrue(new File(AppUtils.extStorageDirectory + AppUtils.mainDir + AppUtils.videoDir).isDirectory());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.defaultPin).getVisibility());
        // A second launch keeps the stored code. After the code is set to empty, a third launch
        // generates a new one.
        launch();
        assertEquals(code, new MyPreff(app).getRecoveryCode());
        new MyPreff(app).setRecoveryCode("");
        launch();
        assertNotEquals(code, new MyPreff(app).getRecoveryCode());
    }

    @Test
    public void defaultPinHintHidesOnceThePinIsChanged() {
        new MyPreff(app).setPin("5678");
        // With a stored PIN of 5678 the default-PIN hint is expected to be INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, launch().findViewById(R.id.defaultPin).getVisibility());
    }

    @Test
    public void forgottenPinOpensTheDialerOnceAfterItsDelay() {
        PasswordActivity activity = launch();
        activity.findViewById(R.id.forgetPass).performClick();
        // Two taps inside the delay are expected to open the dialer only once.
        activity.findViewById(R.id.forgetPass).performClick();
        // Nothing starts after 199 ms; the dialer starts at 200 ms, and no second dial follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertNull(started(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Intent.ACTION_DIAL, started(activity));
        assertNull(started(activity));
    }

    String dial(String number) {
        // Stays "not delivered" if the final receiver never runs.
        final String[] result = {"not delivered"};
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // The number is sent as the initial result data. Receivers in the app may change it, and
        // the final receiver reads whatever is left after them.
        app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void dialingTheRecoveryCodeResetsThePin() {
        MyPreff myPreff = new MyPreff(app);
        myPreff.setRecoveryCode("##4711");
        myPreff.setPin("5678");

        // An ordinary number passes through unchanged, the PIN stays 5678 and nothing is started.
        assertEquals("0123456", dial("0123456"));
        assertEquals("5678", myPreff.getPin());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The recovery code is expected to clear the result data to null, reset the PIN to 1234
        // and open PasswordActivity.
        assertNull(dial("##4711"));
        assertEquals("1234", myPreff.getPin());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void changingThePinSavesItAndTheNewPinUnlocks() {
        EditPasswordActivity activity = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        TextView enter = activity.findViewById(R.id.enter);
        // Three entries, each followed by enter: the current PIN 1234, the new 5678, then 5678
        // again. After the second entry the button is expected to ask to save.
        press(activity, "1234");
        enter.performClick();
        press(activity, "5678");
        enter.performClick();
        assertEquals(activity.getString(R.string.save_pin_msg), enter.getText().toString());
        press(activity, "5678");
        enter.performClick();
        assertEquals(activity.getString(R.string.done_msg), latestDialogText(R.id.title_text));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(activity.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PasswordActivity unlock = launch();
        press(unlock, "1234");
        // The old PIN no longer opens the main screen; four clears empty the field before the new
        // PIN is entered.
        assertNull(started(unlock));
        for (int i = 0; i < 4; i++)
            unlock.findViewById(R.id.btn_clear).performClick();
        press(unlock, "5678");
        assertEquals(MainActivity.class.getName(), started(unlock));
    }

    @Test
    public void changingThePinRejectsAWrongCurrentPinAMismatchAndANinthDigit() {
        EditPasswordActivity activity = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        View enter = activity.findViewById(R.id.enter);
        press(activity, "4321");
        enter.performClick();
        // A wrong current PIN is expected to show incorrect_pin_txt and stay on the first step.
        assertEquals(activity.getString(R.string.incorrect_pin_txt), latestDialogText(R.id.content_text));

        for (int i = 0; i < 4; i++)
            activity.findViewById(R.id.btn_clear).performClick();
        press(activity, "1234");
        enter.performClick();
        // The ninth digit is refused with the dialog, so the new PIN entered is 12345678, eight
        // digits.
        press(activity, "123456789");
        assertEquals(activity.getString(R.string.max_character), latestDialogText(R.id.content_text));
        assertEquals("12345678", pin(activity));
        enter.performClick();
        press(activity, "1111");
        enter.performClick();
        // Confirming with 1111 does not match 12345678, so the mismatch dialog shows and the
        // stored PIN stays 1234.
        assertEquals(activity.getString(R.string.pass_mismatch_error), latestDialogText(R.id.content_text));
        assertEquals("1234", new MyPreff(app).getPin());
    }
}
