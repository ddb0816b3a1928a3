/*
 * Gates the app behind a numeric PIN typed on an on-screen keypad, and opens MainActivity once the
 * typed digits equal the PIN stored through MyPreff. Each keypad press appends to pinNumber and
 * copies it into the pin field, and every change of that field runs the comparison in
 * afterTextChanged. On Android M and later, a match with storage read permission missing first
 * requests that permission, and the permission result repeats the comparison before the main
 * screen opens. Startup also creates a recovery code once, makes the image and video folders,
 * loads a banner ad and prepares a StartApp ad that is used on back press.
 */
package quaronia.gallerylock.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import quaronia.gallerylock.R;
import quaronia.gallerylock.alertdialog.SweetAlertDialog;
import quaronia.gallerylock.pref.MyPreff;
import quaronia.gallerylock.util.AppUtils;

import com.andexert.library.RippleView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.material.widget.PaperButton;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;

public class PasswordActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {
    EditText pin;
    RippleView btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnCancel, btnClear;
    MyPreff myPreff;

    /**
     * Digits typed so far; the pin field is overwritten from this string on every keypad press or
     * delete.
     */
    String pinNumber;
    TextView appName, defaultPin;
    PaperButton forgetPass;
    /**
     * Set while a delayed dial launch is pending, so a second tap on forgetPass in that window is
     * ignored; it is cleared once the dialer has been started.
     */
    boolean isTouch = false; // double click prevent


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so that the
        // inflated views and toolbar use it.
        setTheme(R.style.toolbarTheme);
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);

        setContentView(R.layout.activity_password);

        startAppAd = new StartAppAd(this);


        initToolbar();

        // Shared Preference File
        myPreff = new MyPreff(this);
        pinNumber = "";

        // forget pin button
        forgetPass = (PaperButton) findViewById(R.id.forgetPass);
        forgetPass.setOnClickListener(this);

        // App Name
        appName = (TextView) findViewById(R.id.appName);
        appName.setTypeface(Typeface.createFromAsset(getAssets(), AppUtils.simpleFont));
        // Default Pin
        defaultPin = (TextView) findViewById(R.id.defaultPin);
        defaultPin.setTypeface(Typeface.createFromAsset(getAssets(), AppUtils.simpleFont));

        // The default-PIN hint stays visible only while the stored PIN is still "1234"; any other
        // stored PIN hides it.
        if (!myPreff.getPin().equals("1234"))
            defaultPin.setVisibility(View.INVISIBLE);

        pin = (EditText) findViewById(R.id.pin);
        pin.setTypeface(Typeface.createFromAsset(getAssets(), AppUtils.simpleFont));
        // Registering the watcher makes every setText from the keypad run afterTextChanged, which
        // is where the PIN is checked.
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

        // Keeps the soft keyboard hidden so that digits arrive only through the keypad and the
        // field stays in step with pinNumber.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // Create recovery Code uniquely
        if (myPreff.getRecoveryCode().length() == 0) {
            // Runs only while no recovery code is stored, so a code is generated once and kept on
            // later launches.
            myPreff.setRecoveryCode(AppUtils.generateRecoveryCode(PasswordActivity.this));
        }

        // Main Folder which stored all Video and Image
        File mediaStorageDirImage;
        File mediaStorageDirVideo;
        // With external storage mounted, the image and video folders live under
        // AppUtils.extStorageDirectory; otherwise both fall back to the same app cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mediaStorageDirImage = new File(AppUtils.extStorageDirectory, AppUtils.mainDir + AppUtils.imageDir);
            mediaStorageDirVideo = new File(AppUtils.extStorageDirectory, AppUtils.mainDir + AppUtils.videoDir);
        } else {
            mediaStorageDirVideo = getCacheDir();
            mediaStorageDirImage = getCacheDir();

        }

        // Create Main folders which are not exists
        if (!mediaStorageDirImage.exists())
            mediaStorageDirImage.mkdirs();


        // mkdirs also creates any missing parent folders; its boolean result is not checked here.
        if (!mediaStorageDirVideo.exists())
            mediaStorageDirVideo.mkdirs();


        initializeAdds();

    // Asks for storage read access at startup on Android M and later; the answer arrives in
    // onRequestPermissionsResult, which opens nothing unless the field already matches the PIN.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (ContextCompat.checkSelfPermission(PasswordActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PasswordActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
        }
    }

    }

    /**
     * Request code of the READ_EXTERNAL_STORAGE request; the result handler matches on this value.
     */
    private static final int REQUEST_CODE_STORAGE = 23;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The PIN is compared again because this handler also answers the request made in
                // onCreate, and that request is not tied to a correct entry.
                if (pin.getText().toString().equals(myPreff.getPin())) {
                    Intent intentGeneral = new Intent(PasswordActivity.this, MainActivity.class);
                    startActivity(intentGeneral);
                    finish();
                }
            } else {

                // A denial or an empty result only shows this toast; the user stays on the keypad,
                // and a later matching entry asks again.
                Toast.makeText(this, "Permission required", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initToolbar() {

        // title and menu
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
    }

    /*load the banner ad*/
    private void initializeAdds() {

        adView = (AdView) findViewById(R.id.adViewMainActivity);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // Raises the forget button above its sibling views so the banner ad cannot draw over it.
        forgetPass.bringToFront();

    }


    // button click listener
    public void btnClickListener(View view) {
        // Maps each keypad view id to its digit; cancel closes the screen and clear deletes the
        // last digit.
        switch (view.getId()) {
            case R.id.btn_one: {
                checkPinLength("1");
            }
            break;
            case R.id.btn_two: {
                checkPinLength("2");
            }
            break;
            case R.id.btn_three: {
                checkPinLength("3");
            }
            break;

            case R.id.btn_four: {
                checkPinLength("4");
            }
            break;
            case R.id.btn_five: {
                checkPinLength("5");
            }
            break;
            case R.id.btn_six: {
                checkPinLength("6");
            }
            break;
            case R.id.btn_seven: {
                checkPinLength("7");
            }
            break;
            case R.id.btn_eight: {
                checkPinLength("8");
            }
            break;
            case R.id.btn_nine: {
                checkPinLength("9");
            }
            break;
            case R.id.btn_zero: {
                checkPinLength("0");
            }
            break;
            case R.id.btn_cancel: {
                finish();
            }
            break;

            case R.id.btn_clear: {
                clearPin();
            }
            break;
        }
    }

    void checkPinLength(String s) {

        // The check happens before appending, so up to eight digits are accepted; the ninth press
        // finds length 8, shows the error dialog and leaves the PIN unchanged.
        if (pin.getText().toString().length() > 7) {
            SweetAlertDialog p = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            p.setTitleText(getResources().getString(R.string.error_dialog_title));
            p.setContentText(getResources().getString(R.string.max_character));
            p.show();
        } else {
            pinNumber += s;
            pin.setText(pinNumber);
        }
    }

    void clearPin() {
        // Removes the last digit, e.g. "4821" becomes "482"; on an empty PIN nothing is removed,
        // but the field is still rewritten.
        if (pinNumber.length() == 1) {
            pinNumber = "";
        } else if (pinNumber.length() > 1) {
            pinNumber = pinNumber.substring(0, pinNumber.length() - 1);
        }

        pin.setText(pinNumber);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Runs on each change, so a stored PIN of "12" opens as soon as "12" is typed, before any
        // further digits.
        if (pin.getText().toString().equals(myPreff.getPin())) {

        // Below Android M, storage permission comes with the install, so a match goes straight to
        // MainActivity; finish removes this screen from the back stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (ContextCompat.checkSelfPermission(PasswordActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PasswordActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
        }
        else {
            Intent intentGeneral = new Intent(PasswordActivity.this, MainActivity.class);
            startActivity(intentGeneral);
            finish();
        }
        }else {
            Intent intentGeneral = new Intent(PasswordActivity.this, MainActivity.class);
            startActivity(intentGeneral);
            finish();
        }
        }

    }


    @Override
    public void onClick(View v) {
        /*forget password*/
        if (v.getId() == R.id.forgetPass && !isTouch) {
            isTouch = true;
            // The dialer opens 200 ms after the tap; the intent carries no number, so the dialer
            // starts empty.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    startActivity(intent);
                    isTouch = false;
                }
            };
            handler.postDelayed(r, 200);
        }
    }

    private StartAppAd startAppAd;
    @Override
    public void onBackPressed() {
        finish();

        // Hands the back press to the StartApp ad object created in onCreate, after finish has
        // been requested.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    AdView adView;
}
