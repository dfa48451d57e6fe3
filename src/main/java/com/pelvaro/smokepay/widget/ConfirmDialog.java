/*
 * Inflates a layout with a message and two buttons into a themed dialog that is 80% of the screen
 * wide. The three constructors chain down to the one that runs init, so the later text and
 * visibility changes act on views that already exist. Both buttons call dismiss before notifying
 * the listener.
 */
package com.pelvaro.smokepay.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvaro.smokepay.R;

/**
 * Question dialog with cancel and confirm buttons; each dismisses and then tells the listener.
 * With onlyConfirm the cancel button is hidden, for a message that only needs reading.
 */
public class ConfirmDialog extends Dialog {

    private final PermissionDialogListener listener;
    private Context context;
    /**
     * 提示内容
     */
    private TextView messageView;
    /**
     * 取消按钮
     */
    private TextView cancelButton;
    /**
     * 确定按钮
     */
    private TextView confirmButton;

    public ConfirmDialog(Context context, PermissionDialogListener listener, String message) {
        // Defaults to showing both buttons.
        this(context, listener, message, false);
    }

    public ConfirmDialog(Context context, PermissionDialogListener listener, String message, boolean onlyConfirm) {
        // The null texts leave both buttons with the layout's own labels. init has already run by
        // the time cancelButton is hidden.
        this(context, listener, message, null, null);
        if (onlyConfirm) {
            // GONE rather than INVISIBLE, so the hidden cancel button takes no space.
            cancelButton.setVisibility(View.GONE);
        }
    }

    public ConfirmDialog(Context context, PermissionDialogListener listener, String message, String cancelText, String confirmText) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        init();
        messageView.setText(message);
        // Null or empty text keeps the layout's own label for the button.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
    }

    private void init() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        // The content must be set before the findViewById lookups below, or they find nothing.
        super.setContentView(contentView);
        messageView = (TextView) findViewById(R.id.tvConfirmMessage);
        cancelButton = (TextView) findViewById(R.id.tvConfirmCancel);
        confirmButton = (TextView) findViewById(R.id.tvConfirmOk);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 80% of the screen width: on a 1080px-wide screen, 864px.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(lp);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is required; a null listener throws NullPointerException here on a
                // tap.
                listener.onCancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });
    }

    public void setMessage(int resId) {
        // Replaces the message with a string resource after construction.
        messageView.setText(resId);
    }

    @Override
    public void show() {
        // Set on each show so the dialog_my window animations apply.
        getWindow().setWindowAnimations(R.style.dialog_my);
        super.show();
    }

    public interface PermissionDialogListener {
        void onConfirm();

        void onCancel();
    }
}
