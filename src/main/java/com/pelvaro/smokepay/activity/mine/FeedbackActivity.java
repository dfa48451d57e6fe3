/*
 * Collects free-text feedback and submits it through MemberApi.saveSuggestion, showing a message
 * dialog while the request runs. Success shows a toast and closes the screen; failure shows the
 * failure text and keeps the entered text for another try. The unread-message icon follows the
 * same pattern as the other screens: EventBus registration in initView, a refresh in onResume, and
 * unregistration in onDestroy.
 */
package com.pelvaro.smokepay.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback;
import com.cydavio.library.utils.ToastUtils;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.api.MemberApi;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;

public class FeedbackActivity extends BaseActivity {

    private EditText feedbackEdit;
    private TextView confirmButton;
    private String feedbackContent;
    private MemberApi feedbackApi;
    private Dialog loadingDialog;
    private ImageView msgIcon;

    @Override
    public void initContentView(Bundle bundle, String s) {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initView() {

        msgIcon = (ImageView) findViewById(R.id.ivMsg);
        EventBus.getDefault().register(this);

        confirmButton = (TextView) findViewById(R.id.tvConfirm);
        feedbackEdit = (EditText) findViewById(R.id.etFeedback);
        // Created in initView, before any tap can show it.
        loadingDialog = CommonUtil.createMessageDialog(context,"正在反馈中..");

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is not trimmed, so only a truly empty field is rejected and a field of
                // spaces is submitted.
                feedbackContent = feedbackEdit.getText().toString();
                if (TextUtils.isEmpty(feedbackContent)) {
                    ToastUtils.show(context,"请输入您的意见");
                } else {
                    loadingDialog.show();
                    submitFeedback();
                }
            }
        });

    }

    private void submitFeedback() {
        // Uses the feedbackApi created in initData; the dialog shown before this call is dismissed
        // in both callbacks.
        feedbackApi.saveSuggestion(feedbackContent, new HttpCallback() {
            @Override
            public void onSuccess(String jsonStr, int cmd, int seq) {
                loadingDialog.dismiss();
                ToastUtils.show(context,"反馈成功");
                finish();
            }

            @Override
            public void onFailure(String failJson, int cmd, int seq) {
                loadingDialog.dismiss();
                ToastUtils.show(context,failJson);
            }
        });
    }

    @Override
    public void initData() {
        feedbackApi = new MemberApi();
    }

    /**
     * EventBus handler: an "unReadMessage" event's Boolean body sets the icon's selected state.
     */
    public void onEventMainThread(EventBusEntity entity) {
        if (entity.getName().equals("unReadMessage")) {
            boolean hasUnReadMessage = (Boolean) entity.getBody();
            if (hasUnReadMessage) {
                msgIcon.setSelected(true);
            } else {
                msgIcon.setSelected(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The icon state is read here whether or not the user is logged in; only msg checks the
        // login.
        msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
        super.onResume();
    }

    /**
     * Opens NoticesActivity only for a logged-in user; otherwise the tap does nothing.
     */
    public void msg(View view) {
        if(AppPrefs.getInstance().isLoggedIn())
            startActivity(new Intent(this, NoticesActivity.class));
    }
}
