/*
 * Runs a three-step PIN change on an on-screen keypad: the user enters the current PIN, then a new
 * PIN, then the new PIN again. The new PIN is saved through MyPreff only when the last two entries
 * match. Which step is active depends on which of pinNumber, newPinNumber and confirmPinNumber is
 * non-null. The enter button's onClick moves to the next step by setting the current buffer to
 * null and the next one to an empty string. checkPinLength and clearPin edit whichever buffer is
 * live and copy it into the pin field.
 */
package quaronia.gallerylock.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import quaronia.gallerylock.R;
import quaronia.gallerylock.alertdialog.SweetAlertDialog;
import quaronia.gallerylock.pref.MyPreff;

import com.andexert.library.RippleView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.material.widget.PaperButton;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class EditPasswordActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    AdView adView;
    PaperButton enter;
    EditText pin;
    MyPreff myPreff;
    RippleView btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnCancel, btnClear;
    /**
     * pinNumber starts as an empty string in onCreate, and verifyPinNumber keeps the first entry
     * of the new PIN so the confirmation can be compared with it.
     */
    String pinNumber, newPinNumber = null, verifyPinNumber, confirmPinNumber = null;
    boolean isTouch = false;

    private StartAppAd startAppAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.toolbarTheme);
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_edit_password);
        myPreff = new MyPreff(this);
        pinNumber = "";
        enter = (PaperButton) findViewById(R.id.enter);
        enter.setOnClickListener(this);
        pin = (EditText) findViewById(R.id.pin);
        pin.addTextChangedListener(this);
        btn1 = (RippleView) findViewById(R.id.btn_one);
        btn2 = (RippleView) findViewById(R.id.btn_two);
        btn3 = (RippleView) findViewById(R.id.btn_three);
        btn4 = (RippleView) findViewById(R.id.btn_four);
        btn5 = (RippleView) findViewById(R.id.btn_five);
        btn6 = (RippleView) findViewById(R.id.btn_six);
        btn7 = (RippleView) findViewById(R.id.btn_seven);
        btn8 = (RippleView) findViewById(R.id.btn_eight);
        btn9 = (RippleView) findViewById(R.id.btn_nine);
        btn0 = (RippleView) findViewById(R.id.btn_zero);
        btnCancel = (RippleView) findViewById(R.id.btn_cancel);
        btnClear = (RippleView) findViewById(R.id.btn_clear);
        // Digits come from the RippleView keypad, so the system keyboard is kept hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initializeAdds();
    }


    private void initializeAdds() {
        adView = (AdView) findViewById(R.id.adViewMainActivity);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
        // Moves the enter button to the top of its parent's drawing order after the ad view is set
        // up.
        enter.bringToFront();
    }

    /**
     * Turns a keypad view id into a digit, or into closing the screen or deleting one digit.
     */
    public void btnClickListener(View view) {
        switch (view.getId()) {
            case R.id.btn_one:
                checkPinLength("1");
                break;
            case R.id.btn_two:
                checkPinLength("2");
                break;
            case R.id.btn_three:
                checkPinLength("3");
                break;
            case R.id.btn_four:
                checkPinLength("4");
                break;
            case R.id.btn_five:
                checkPinLength("5");
                break;
            case R.id.btn_six:
                checkPinLength("6");
                break;
            case R.id.btn_seven:
                checkPinLength("7");
                break;
            case R.id.btn_eight:
                checkPinLength("8");
                break;
            case R.id.btn_nine:
                checkPinLength("9");
                break;
            case R.id.btn_zero:
                checkPinLength("0");
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_clear:
                clearPin();
                break;
        }
    }

    void checkPinLength(String str) {
        // A digit is refused once the field already holds eight characters, so a PIN has at most
        // eight digits: at "1234567" (length 7) the digit is added, and at "12345678" an error
        // dialog is shown.
        if (pin.getText().toString().length() > 7) {
            SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            dialog.setTitleText(getResources().getString(R.string.error_dialog_title))
                    .setContentText(getResources().getString(R.string.max_character))
                    .show();
        } else {
            // The digit goes into whichever buffer is non-null, checked in step order.
            if (pinNumber != null) {
                pinNumber = pinNumber + str;
                pin.setText(pinNumber);
            } else if (newPinNumber != null) {
                newPinNumber = newPinNumber + str;
                pin.setText(newPinNumber);
            } else if (confirmPinNumber != null) {
                confirmPinNumber = confirmPinNumber + str;
                pin.setText(confirmPinNumber);
            }

        }
    }

    void clearPin() {
        if (pinNumber != null) {
            // Removes the last digit; an empty buffer stays empty, and the field is set to the
            // buffer either way.
            if (pinNumber.length() == 1) {
                pinNumber = "";
            } else if (pinNumber.length() > 1) {
                pinNumber = pinNumber.substring(0, pinNumber.length() - 1);
            }
            pin.setText(pinNumber);
        } else if (newPinNumber != null) {
            if (newPinNumber.length() == 1) {
                newPinNumber = "";
            } else if (newPinNumber.length() > 1) {
                newPinNumber = newPinNumber.substring(0, newPinNumber.length() - 1);
            }
            pin.setText(newPinNumber);
        } else if (confirmPinNumber != null) {
            if (confirmPinNumber.length() == 1) {
                confirmPinNumber = "";
            } else if (confirmPinNumber.length() > 1) {
                confirmPinNumber = confirmPinNumber.substring(0, confirmPinNumber.length() - 1);
            }
            pin.setText(confirmPinNumber);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter:
                // The checks run from the last step back to the first, so the step that is live
                // decides what enter does.
                if (confirmPinNumber != null) {
                    // An empty confirmation is refused, so a new PIN left empty in step two can
                    // never be saved; on a mismatch the step and the typed digits stay, so the
                    // user can delete them and try again.
                    if (confirmPinNumber.length() > 0 && confirmPinNumber.equals(verifyPinNumber)) {
                        myPreff.setPin(confirmPinNumber);
                        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
                        // The PIN is already stored at this point, and the screen closes only when
                        // the success dialog is confirmed.
                        dialog.setTitleText(getResources().getString(R.string.done_msg)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                finish();
                            }
                        }).setContentText(getResources().getString(R.string.pass_save_success)).show();
                    } else {
                        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitleText(getResources().getString(R.string.error_dialog_title))
                                .setContentText(getResources().getString(R.string.pass_mismatch_error))
                                .show();
                    }
                } else if (newPinNumber != null) {
                    enter.setText(getString(R.string.save_pin_msg));
                    // The new PIN is set aside for the comparison, and the confirm step opens with
                    // an empty buffer.
                    verifyPinNumber = newPinNumber;
                    newPinNumber = null;
                    pin.setText("");
                    pin.setHint(R.string.enter_confirm_pin_msg);
                    confirmPinNumber = "";
                } else {
                    // Compares the field with the stored PIN, which is 1234 if none was ever
                    // saved; after a wrong PIN the typed digits and the step stay as they are.
                    if (pin.getText().toString().equals(myPreff.getPin())) {
                        pinNumber = null;
                        pin.setText("");
                        pin.setHint(R.string.enter_new_pin_msg);
                        newPinNumber = "";
                    } else {
                        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitleText(getResources().getString(R.string.error_dialog_title))
                                .setContentText(getResources().getString(R.string.incorrect_pin_txt))
                                .show();
                    }
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
