/*
 * Shows a fixed payment-success dialog with two actions, each of which dismisses the dialog and
 * then calls the matching PaySuccessListener method. Views are looked up on contentView directly.
 * The window keeps the size its layout and style give it, and outside touches do not cancel it.
 */
package com.pelvaro.smokepay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvaro.smokepay.R;

public class PaySuccessDialog extends Dialog {

    /**
     * Must be non-null, since both click handlers call it without a check.
     */
    private PaySuccessListener listener;
    private View contentView;
    private View deleteView;
    private View sendView;
    private Context context;
    
    public PaySuccessDialog(Context context, PaySuccessListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_paysuccess, null);
        super.setContentView(contentView);
        this.setCanceledOnTouchOutside(false);
        deleteView = contentView.findViewById(R.id.delete);
        sendView = contentView.findViewById(R.id.btnSend);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onDelete();
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onSend();
            }
        });
    }

    @Override
    public void show() {
        // Set before super.show() so the animation applies to this showing.
        getWindow().setWindowAnimations(R.style.dialog_my);
        super.show();
    }
    public interface PaySuccessListener {
        void onSend();
        void onDelete();
    }
}
