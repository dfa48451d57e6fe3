/*
 * Shows a red-bag amount by appending 元 to the given price, with confirm and close actions that
 * each dismiss the dialog and then call the matching SuccessListener method. The price is fixed at
 * construction. The dialog is 80% of the screen width and ignores outside touches.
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

public class RedBagSuccessDialog extends Dialog {

    private final SuccessListener listener;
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
    private TextView priceView;
    /**
     * Read only once, in init, so changing it afterwards does not update the text.
     */
    String price;
    
    /**
     * The price comes first here, before the context.
     */
    public RedBagSuccessDialog(String price,Context context, SuccessListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        this.price = price;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.redbag_success_dialog, null);
        super.setContentView(contentView);
        this.setCanceledOnTouchOutside(false);
        closeButton = (ImageView) findViewById(R.id.close_img);
        priceView = (TextView) findViewById(R.id.tvPrice);
        confirmButton = (TextView) findViewById(R.id.tvConfirm);
        
        // String concatenation: "8.88" shows as "8.88元", and a null price shows as "null元".
        priceView.setText(price+"元");
        
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 80% of the screen width: a 1080-pixel screen gives 864.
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
                // Unlike RedBagDialog, closing is reported through onClose.
                dismiss();
                listener.onClose();
            }
        });
    }

    @Override
    public void show() {
        getWindow().setWindowAnimations(R.style.dialog_my);
        super.show();
    }
    public interface SuccessListener {
        void onConfirm();
        void onClose();
    }
}
