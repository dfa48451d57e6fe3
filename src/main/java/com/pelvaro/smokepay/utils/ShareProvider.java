/*
 * Shares a title and text through an ACTION_SEND text intent aimed at one app's package, chosen by
 * type, and reports the outcome through ShareCallback. The shared text is the content followed by
 * the link, or the link alone when content is empty.
 */
package com.pelvaro.smokepay.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 分享到第三方应用：1 微信朋友圈、2 微信、3 QQ空间、4 新浪微博，用系统分享把标题、内容和链接发给对应的应用
 */
public class ShareProvider {

    public ShareProvider(Context context) {
    }

    /**
     * @param name 平台名称，用于提示
     * @param type 平台类型
     */
    public void share(Context context, String name, int type, String url, String imgUrl,
                      String content, String title, ShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Types 3 and 4 map to their own packages; any other type, 1 and 2 included, gets the
        // default package.
        intent.setPackage(getPackage(type));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Content and url are joined by one space; null or empty content sends the url alone.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content) ? url : content + " " + url);
        // Starting an activity from a context that is not an Activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the target package is not installed nothing resolves, so failure is reported before
        // any start is tried.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            callback.onFailure("无法分享到" + name + "，请先安装客户端");
            return;
        }
        try {
            context.startActivity(intent);
            // onSuccess means only that the target activity was started, not that the user
            // finished sharing.
            callback.onSuccess();
        } catch (ActivityNotFoundException e) {
            callback.onFailure(name + "分享失败");
        }
    }

    private String getPackage(int type) {
        switch (type) {
            case 3:
                return "com.qzone";
            case 4:
                return "com.sina.weibo";
            default:
                return "com.tencent.mm";
        }
    }

    public interface ShareCallback {
        void onSuccess();

        void onFailure(String reason);

        void onCancel();
    }
}
