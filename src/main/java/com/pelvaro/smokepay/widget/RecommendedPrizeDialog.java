/*
 * Shows a reward dialog filled from a ShareInfo: its share content is the description, its share
 * title the title, and its value the points text. The share area only notifies the PrizeListener
 * and leaves the dialog open, so the caller decides when to close it. The close icon dismisses
 * without any callback.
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
import com.pelvaro.smokepay.bean.ShareInfo;

public class RecommendedPrizeDialog extends Dialog {

    private final PrizeListener listener;
    private View contentView;
    /**
     * 分享按钮
     */
    private View shareView;
    /**
     * 描述
     */
    private TextView descView;
    /**
     * 关闭按钮
     */
    private View closeView;
    /**
     * 结果
     */
    private TextView jifengView;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 积分
     */
    private String jifeng;
    /**
     * 分享
     */
    private ShareInfo shareInfo;

    /**
     * shareInfo must be non-null, since its value is read here before init runs.
     */
    public RecommendedPrizeDialog(Context context, ShareInfo shareInfo, PrizeListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.shareInfo = shareInfo;
        this.jifeng = shareInfo.getValue();
        this.listener = listener;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_recommended_prize, null);
        super.setContentView(contentView);
        shareView = findViewById(R.id.rlShare);
        closeView = findViewById(R.id.ivClose);
        descView = (TextView) findViewById(R.id.tvDec);
        titleView = (TextView) findViewById(R.id.tvTitle);
        jifengView = (TextView) findViewById(R.id.tvJifeng);
        // Text is set once; later changes to shareInfo do not reach the views.
        descView.setText(shareInfo.getShareContent());
        titleView.setText(shareInfo.getShareTitle());
        jifengView.setText(jifeng);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 80% of the screen width: a 1080-pixel screen gives 864.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(lp);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays visible after a share is requested.
                listener.onShare();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener call, so closing is not reported to the caller.
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        getWindow().setWindowAnimations(R.style.dialog_my);
        super.show();
    }

    public interface PrizeListener {
        void onShare();
    }
}
