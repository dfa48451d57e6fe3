/*
 * Shows a red-bag prompt with a confirm action and a close icon, sized to 80% of the screen width.
 * Confirm dismisses and then calls onConfirm. Close only dismisses, so the listener hears nothing
 * when the user declines. Outside touches do not cancel it.
 */
package com.pelvaro.smokepay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.smokepay.R;

public class RedBagDialog extends Dialog {

    /**
     * Must be non-null, since the confirm handler calls it without a check.
     */
    private final OnConfirmListener listener;
    private View contentView;
    /**
      关闭按钮
     */
    private ImageView closeButton;
    /**
     * 确定按钮
     */
    private TextView confirmButton;
    /**
     * 上下文
     */
    private Context context;

    public RedBagDialog(Context context,OnConfirmListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.get_redbag_dialog, null);
        super.setContentView(contentView);
        this.setCanceledOnTouchOutside(false);
        closeButton = (ImageView) findViewById(R.id.close_img);
        confirmButton = (TextView) findViewById(R.id.tvConfirm);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A 720-pixel screen gives a width of 576.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(lp);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without a callback.
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        getWindow().setWindowAnimations(R.style.dialog_my);
        super.show();
    }
    public interface OnConfirmListener {
        void onConfirm();
    }
}
