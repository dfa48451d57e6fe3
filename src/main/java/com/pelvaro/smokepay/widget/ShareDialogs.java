/*
 * Builds a bottom-anchored share sheet with four platform entries and a cancel entry, and runs the
 * chosen share through ShareProvider. createDialog wires one ShareClickListener to all five
 * entries. A click dismisses the sheet and logs a share_num analytics event with the login name; a
 * platform entry then calls share with a platform label and a numeric type. share turns
 * ShareProvider's outcomes into ShareCallback messages that include that label.
 */
package com.pelvaro.smokepay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.ShareInfo;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.utils.ShareProvider;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ShareDialogs {

    /**
     * 创建分享Dialog
     */
    public static Dialog createDialog(Context context, boolean isEvaluate, ShareInfo shareInfo,
            ShareCallback shareCallback) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_layout, null);

        // The caller must call show on the returned dialog.
        Dialog dialog = new Dialog(context, R.style.bottom_dialog);

        LinearLayout mainLayout = (LinearLayout) contentView.findViewById(R.id.lin_share_main);
        TextView wxFriendsView = (TextView) contentView.findViewById(R.id.tv_share_to_wx_friends);
        TextView wxView = (TextView) contentView.findViewById(R.id.tv_share_to_weixin);
        TextView qZoneView = (TextView) contentView.findViewById(R.id.tv_share_to_qzon);
        TextView sinaView = (TextView) contentView.findViewById(R.id.tv_share_to_sina_weibo);
        TextView cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        // 绑定监听器
        ShareClickListener listener = new ShareClickListener(context, dialog, shareInfo, shareCallback);
        // One shared listener tells the entries apart by view id.
        wxFriendsView.setOnClickListener(listener);
        wxView.setOnClickListener(listener);
        qZoneView.setOnClickListener(listener);
        sinaView.setOnClickListener(listener);
        cancelView.setOnClickListener(listener);

        Window dialogWindow = dialog.getWindow();
        LayoutParams wlp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        // 获取屏幕宽度
        int widthPixels = CommonUtil.getScreenWidth((Activity) context);
        // The window fills the screen and its background is made transparent, so only the sheet is
        // visible. context must be an Activity, because the screen width is read through a cast to
        // Activity.
        wlp.width = LayoutParams.MATCH_PARENT;
        wlp.height = LayoutParams.MATCH_PARENT;

        // 设置Dialog宽度
        android.widget.LinearLayout.LayoutParams mainParams = (android.widget.LinearLayout.LayoutParams) mainLayout
                .getLayoutParams();
        // The sheet is the screen width minus the horizontal padding on both sides: 1080 pixels
        // with 24-pixel padding gives 1032.
        mainParams.width = widthPixels
                - context.getResources().getDimensionPixelSize(R.dimen.share_dialog_padding_h) * 2;

        mainLayout.setLayoutParams(mainParams);
        
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        dialogWindow.setAttributes(wlp);
        // The content is set after the window attributes, at match-parent size.
        dialogWindow.setContentView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Unlike the other dialogs, a touch outside cancels this sheet.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }


    /**
     * 分享点击监听类
     * 
     */
    private static class ShareClickListener implements View.OnClickListener {

        private Dialog dialog;
        private Context context;
        private ShareInfo info;
        private ShareCallback callback;
        /**
         * Overwritten on every platform click, and it only mirrors the type passed to share.
         */
        private int shareType;

        public ShareClickListener(Context context, Dialog dialog, ShareInfo info, ShareCallback callback) {
            this.dialog = dialog;
            this.context = context;
            this.info = info;
            this.callback = callback;
        }

        /**
         * Dismisses the sheet and logs the analytics event on every click, cancel included, before
         * picking a platform. The cancel entry falls to default and shares nothing.
         */
        @Override
        public void onClick(View v) {
            // 关闭对话框
            if (dialog != null) {
                dialog.dismiss();
            }

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userid", AppPrefs.getInstance().getLoginName());
            MobclickAgent.onEvent(context, "share_num", map);

            switch (v.getId()) {
                case R.id.tv_share_to_sina_weibo:
                    // Types 1 to 4 are the codes ShareProvider receives: 1 朋友圈, 2 微信, 3 QQ空间, 4
                    // 新浪微博.
                    shareType = 4;
                    ShareDialogs.share("新浪微博", context, info, shareType, callback);
                    break;
                case R.id.tv_share_to_qzon:
                    shareType = 3;
                    ShareDialogs.share("QQ空间", context, info, shareType, callback);
                    break;
                case R.id.tv_share_to_wx_friends:
                    shareType = 1;
                    ShareDialogs.share("微信朋友圈", context, info, shareType, callback);
                    break;
                case R.id.tv_share_to_weixin:
                    shareType = 2;
                    ShareDialogs.share("微信", context, info, shareType, callback);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * shareType is the platform label used in messages and type is the numeric code. With a null
     * info nothing is shared and the callback is never called. Otherwise callback must be
     * non-null.
     */
    public static void share(final String shareType, Context context, ShareInfo info, int type, final ShareCallback callback) {
        if (info != null) {
            ShareProvider mProvider = new ShareProvider(context);
            mProvider.share(context, shareType, type, info.getShareUrl(), info.getShareImgUrl(), info.getShareContent(), info.getShareTitle(), new ShareProvider.ShareCallback() {
                @Override
                public void onSuccess() {
                    // The label 微信 gives "微信分享成功".
                    callback.onSuccess(shareType + "分享成功");
                }

                @Override
                public void onFailure(String reason) {
                    // The provider's reason is passed on unchanged.
                    callback.onError(reason);
                }

                @Override
                public void onCancel() {
                    // The label QQ空间 gives "取消QQ空间分享".
                    callback.onCancel("取消" + shareType + "分享");
                }
            });
        }
    }

    /**
     * Success and cancel messages already include the platform label.
     */
    public interface ShareCallback {
        void onSuccess(String message);

        void onError(String reason);

        void onCancel(String message);
    }
}
