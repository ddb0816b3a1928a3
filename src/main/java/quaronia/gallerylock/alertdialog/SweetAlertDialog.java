/*
 * Shows a dialog whose texts, type and listeners are set through chained setters before show().
 * onCreate runs once, when the dialog is first created; it copies those fields into the
 * alert_dialog layout, so setters called afterwards do not change the views already shown. Both
 * buttons send their clicks to onClick, which hands the dialog to the matching listener or, if
 * that listener is null, dismisses it.
 */
package quaronia.gallerylock.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import quaronia.gallerylock.R;

/**
 * The app's dialog: a coloured mark for its type, a title, a content text, a confirm button and,
 * when asked, a cancel button. The setters return the dialog so that calls can be chained.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    private int alertType;
    private String titleText, contentText, cancelText, confirmText;
    private boolean showCancel;
    private OnSweetClickListener cancelClickListener, confirmClickListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; Android refuses it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);
        // Any type other than ERROR_TYPE or SUCCESS_TYPE falls through to the warning colour. An
        // unknown value such as 0 therefore looks like WARNING_TYPE.
        int color = alertType == ERROR_TYPE ? R.color.error : alertType == SUCCESS_TYPE ? R.color.success : R.color.warning;
        findViewById(R.id.type_icon).setBackgroundColor(getContext().getResources().getColor(color));
        ((TextView) findViewById(R.id.title_text)).setText(titleText);
        ((TextView) findViewById(R.id.content_text)).setText(contentText);
        Button cancel = (Button) findViewById(R.id.cancel_button);
        Button confirm = (Button) findViewById(R.id.confirm_button);
        // A null text keeps the label the layout gives the button.
        if (cancelText != null)
            cancel.setText(cancelText);
        if (confirmText != null)
            confirm.setText(confirmText);
        // showCancel starts as false, so the cancel button stays gone unless
        // showCancelButton(true) was called before the dialog was shown.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id only. Any view other than the cancel button counts as
        // confirm.
        OnSweetClickListener listener = v.getId() == R.id.cancel_button ? cancelClickListener : confirmClickListener;
        // A set listener replaces the default dismiss, so that listener must dismiss the dialog
        // itself if it should close.
        if (listener != null)
            listener.onClick(this);
        else
            dismiss();
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean isShow) {
        showCancel = isShow;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    /**
     * The callback receives the dialog, so it can change the texts or dismiss it without holding
     * its own reference.
     */
    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
