/*
 * Shows a dialog with one text field whose trimmed contents go to the caller when confirm is
 * pressed; the close icon only dismisses it. No validation is done, so an empty string can be
 * passed.
 */
package com.dravavel.fleettrack.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravavel.fleettrack.R;

public class PopupInputText extends Dialog implements View.OnClickListener {
    private EditText mEdtText;
    private Activity mActivity;
    private ImageView mImgClose;
    private Button mBtnConfirm;

    /**
     * Must be assigned before confirm is pressed, because onEvent calls it without a null check.
     */
    public PopupInputCallBack callback;

    public interface PopupInputCallBack {
        void callbackCall(String text);
    }

    public PopupInputText(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_input);

        mImgClose = findViewById(R.id.imgClose);
        mEdtText = findViewById(R.id.edtText);
        mBtnConfirm = findViewById(R.id.btnConfirm);

        this.mBtnConfirm.setOnClickListener(this);
        this.mImgClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:
                onEvent();
                break;
            case R.id.imgClose:
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;
        }
    }

    void onEvent() {
        // Leading and trailing whitespace is removed, so "  abc " becomes "abc" and all-space
        // input becomes "". The dialog stays open afterwards.
        this.callback.callbackCall(this.mEdtText.getText().toString().trim());
    }
}
