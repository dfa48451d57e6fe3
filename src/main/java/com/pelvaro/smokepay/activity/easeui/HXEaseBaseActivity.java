/*
 * Plain FragmentActivity base for the chat screens; its only addition is closing the screen from a
 * layout onClick.
 */
package com.pelvaro.smokepay.activity.easeui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 环信聊天页面的基类
 */
public class HXEaseBaseActivity extends FragmentActivity {

    /**
     * 标题栏返回按钮（布局中 onClick="actionFinish"）
     */
    public void actionFinish(View view) {
        finish();
    }
}
