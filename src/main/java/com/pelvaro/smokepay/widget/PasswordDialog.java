/*
 * Inflates a password field into a themed dialog that is 80% of the screen wide and asks for the
 * soft keyboard to stay up. A text watcher on the field dismisses the dialog and passes the text
 * on once it reaches the required length. The cancel label only dismisses.
 */
package com.pelvaro.smokepay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.pelvaro.smokepay.R;

/**
 * Asks for the six-digit wallet password. The dialog closes as the sixth digit is typed and hands
 * the password to the listener; closing it sends nothing.
 */
public class PasswordDialog extends Dialog {

    /**
     * The number of characters that completes an entry.
     */
    private static final int PASSWORD_LENGTH = 6;

    private final PasswordDialogListener listener;
    private Activity activity;
    /**
     * 密码输入框
     */
    private EditText passwordInput;

    public PasswordDialog(Activity activity, PasswordDialogListener listener) {
        super(activity, R.style.dialog);
        this.activity = activity;
        this.listener = listener;
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_password, null);
        super.setContentView(contentView);
        // Taps outside the dialog do not close it.
        this.setCanceledOnTouchOutside(false);
        passwordInput = (EditText) findViewById(R.id.etPayPassword);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(lp);
        // Asks for the keyboard to be shown whenever the window has focus, so typing can start at
        // once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and fires at exactly six characters, for example when
                // "12345" becomes "123456".
                if (s.length() == PASSWORD_LENGTH) {
                    // The dialog is dismissed before the listener is called.
                    dismiss();
                    listener.onPasswordEntered(s.toString());
                }
            }
        });
        findViewById(R.id.tvPasswordCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener.
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Set on each show so the dialog_my window animations apply.
        getWindow().setWindowAnimations(R.style.dialog_my);
        super.show();
    }

    public interface PasswordDialogListener {
        void onPasswordEntered(String password);
    }
}
