/*
 * Watches outgoing calls, and when the dialed number equals the stored recovery code it cancels
 * the call, resets the PIN to 1234 and opens the PIN screen.
 */
package quaronia.gallerylock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import quaronia.gallerylock.pref.MyPreff;
import quaronia.gallerylock.ui.PasswordActivity;

public class OutGoingCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MyPreff myPreff = new MyPreff(context);
        String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        String recoveryCode = myPreff.getRecoveryCode();
        // If the intent carries no number, equals gets null and the check fails, so nothing
        // happens.
        if (recoveryCode.equals(number)) {
            // Clearing the result data of the outgoing-call broadcast cancels the call, so the
            // code is never actually dialed.
            setResultData(null);
            myPreff.setPin("1234");
            Intent passwordActivityIntent = new Intent(context, PasswordActivity.class);
            passwordActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is needed because a receiver's context is not an activity.
            passwordActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(passwordActivityIntent);
        }
    }
}
