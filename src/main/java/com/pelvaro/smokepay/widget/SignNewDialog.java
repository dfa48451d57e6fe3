/*
 * Builds the sign-in result dialog, sized to part of the screen width, with its whole content set
 * up in the constructor so it is ready once built. The message text is set as given, and the gift
 * picture shows only for the GIFT type. show() sets the window animation style each time before
 * showing.
 */
package com.pelvaro.smokepay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvaro.smokepay.R;

/**
 * Result of a daily sign-in: the server's message, over the gift picture when the sign-in earned a
 * gift. Closing dismisses and then tells the listener.
 */
public class SignNewDialog extends Dialog {

    /**
     * Must not be null: the close tap calls it unchecked, after the dialog is already dismissed.
     */
    private final OnCloseListener listener;
    private Context context;

    public SignNewDialog(Context context, String message, EnumType type, OnCloseListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        init(message, type);
    }

    private void init(String message, EnumType type) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sign_new, null);
        super.setContentView(contentView);
        // Only the close text runs the listener; the back key still cancels the dialog, since it
        // stays cancelable, and then onClose is never called.
        this.setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.tvSignMessage)).setText(message);
        // GONE rather than INVISIBLE, so a TXT result leaves no empty space where the picture
        // would be.
        findViewById(R.id.ivSignGift).setVisibility(type == EnumType.GIFT ? View.VISIBLE : View.GONE);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // On a screen 1080 px wide this is 864 px; the height is left as the layout gives it.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(lp);
        findViewById(R.id.tvSignClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClose();
            }
        });
    }

    @Override
    public void show() {
        // The style applies to this window's enter and exit, not to other dialogs sharing
        // R.style.dialog.
        getWindow().setWindowAnimations(R.style.dialog_my);
        super.show();
    }

    /**
     * TXT: 只有文字；GIFT: 签到得到礼品
     */
    public enum EnumType {
        TXT, GIFT
    }

    public interface OnCloseListener {
        void onClose();
    }
}
