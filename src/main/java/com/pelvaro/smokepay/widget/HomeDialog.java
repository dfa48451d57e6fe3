/*
 * Builds a dialog from an HTML message, an optional image URL and an optional button label, and
 * reports to a HomeDialogListener. All content is applied once in init from the constructor
 * arguments. Empty values keep the layout defaults, except an empty button label, which hides the
 * button. The confirm button calls onConfirm before dismissing, while the close icon dismisses
 * before calling onClose.
 */
package com.pelvaro.smokepay.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.utils.CommonUtil;

public class HomeDialog extends Dialog {

    /**
     * Must be non-null, since both click handlers call it without a check.
     */
    private final HomeDialogListener listener;
    private View contentView;
    /**
     * url
     */
    private final String imageUrl;
    /**
     * 按钮文字
     */
    private final String buttonText;
    /**
     * html
     */
    private String message;
    /**
     * Html显示
     */
    private TextView htmlView;
    /**
     * 确定按钮
     */
    private Button confirmButton;
    /**
     * 图片
     */
    private ImageView imageView;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 关闭
     */
    private ImageView closeView;

    public HomeDialog(Context context, String message, String imageUrl, String buttonText, HomeDialogListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.message = message;
        this.imageUrl = imageUrl;
        this.buttonText = buttonText;
        this.listener = listener;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_home, null);
        super.setContentView(contentView);
        this.setCanceledOnTouchOutside(false);
        htmlView = (TextView) findViewById(R.id.tvHtml);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        imageView = (ImageView) findViewById(R.id.ivUrl);
        closeView = (ImageView) findViewById(R.id.ivClose);
        if (!TextUtils.isEmpty(message)) {
            // The message is parsed as HTML; LinkMovementMethod, the last method applied, lets
            // links in it respond to taps.
            htmlView.setText(Html.fromHtml(message));
            htmlView.setMovementMethod(ScrollingMovementMethod.getInstance());
            htmlView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (!TextUtils.isEmpty(buttonText)) {
            confirmButton.setText(buttonText);
        } else {
            // Without a label there is no confirm path, and only the close icon or the back key
            // can end the dialog.
            confirmButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            // The image loads through the shared ImageLoader singleton, with display options
            // CommonUtil builds from a drawable resource; with no URL the layout's own image
            // stays.
            ImageLoader.getInstance().displayImage(imageUrl, imageView, CommonUtil.getDisplayImageOptions(R.mipmap.sign_gift_dialog_bg));
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the dialog is still showing, and the dialog is dismissed
                // afterwards.
                listener.onConfirm();
                dismiss();
            }
        });
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 80% of the screen width: a 1080-pixel screen gives 864.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(lp);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClose();
            }
        });
    }

    @Override
    public void show() {
        // Set before super.show() so the animation applies to this showing.
        getWindow().setWindowAnimations(R.style.dialog_my);
        super.show();
    }

    public interface HomeDialogListener {
        void onConfirm();
        void onClose();
    }
}
