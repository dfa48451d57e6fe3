/*
 * Collects a real name and an ID card number and submits them through MemberApi.updateIdCard. On
 * success it copies the returned idCard, realName and ifVerify into the stored user and hands
 * idCard and realName back to the caller as RESULT_OK extras. The screen also offers a help dialog
 * that opens the phone dialer, a toggle that expands or collapses the hint text, and a link that
 * closes the screen without verifying. Opening the screen records in AppPrefs that the verify
 * prompt has been shown.
 */
package com.pelvaro.smokepay.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.cydavio.library.widget.ClearEditText;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.api.MemberApi;
import com.pelvaro.smokepay.bean.User;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.ConfirmDialog;

import org.json.JSONObject;

public class RealNameAuthActivity extends Activity implements View.OnClickListener {

    private ClearEditText nameInput;
    private ClearEditText idCardInput;
    private Button confirmButton;

    private boolean expanded = false;

    private TextView helpTextView;
    private TextView noAuthView;
    private TextView hintView;
    private ImageView expandIcon;
    private LinearLayout rootLayout;

    /**
     * Assigned in onCreate after the views and dialog are built. It is read only in click and
     * network callbacks, which run later.
     */
    private Context context;

    private ConfirmDialog helpDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_auth);
        initViews();

        initHelpDialog();
        context = this;
        // The flag is stored as soon as the screen opens, whether or not the user completes
        // verification.
        AppPrefs.getInstance().setShowedVerify(true);
    }

    public void initViews() {

        rootLayout = (LinearLayout) findViewById(R.id.action_bar_root);
        // Only on API 19 and 20 is the root layout set to fit system windows. On Lollipop and
        // later it keeps whatever the layout defines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                rootLayout.setFitsSystemWindows(true);
        }
        helpTextView = (TextView) findViewById(R.id.help_tv);
        noAuthView = (TextView) findViewById(R.id.tvNoAuth);
        expandIcon = (ImageView) findViewById(R.id.ivExpandOrHide);
        hintView = (TextView) findViewById(R.id.tv_realname_auth_hint);
        nameInput = (ClearEditText) findViewById(R.id.etRealname);
        idCardInput = (ClearEditText) findViewById(R.id.etIdentityCard);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
        expandIcon.setOnClickListener(this);
        helpTextView.setOnClickListener(this);
        noAuthView.setOnClickListener(this);
    }

    public void initHelpDialog() {
        // Confirm starts ACTION_DIAL, which opens the dialer with the number filled in and needs no
        // CALL_PHONE permission. Cancel does nothing.
        helpDialog = new ConfirmDialog(this, new ConfirmDialog.PermissionDialogListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:400-000-0000"));
                startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        }, getResources().getString(R.string.help_hint), "取消", "拨打电话");
        // Sets the message again from the same string resource that was passed to the constructor.
        helpDialog.setMessage(R.string.help_hint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // The checks run in order and the first one that fails shows its toast. The ID
                // check looks only at emptiness and length, so any 18 characters pass it.
                if (TextUtils.isEmpty(nameInput.getText().toString()))
                    ToastUtils.show(context, "请填写您的真实姓名");
                // the ID card number must be filled in and 18 characters long
                else if (TextUtils.isEmpty(idCardInput.getText().toString()) || idCardInput.getText().toString().length() != 18)
                    ToastUtils.show(context, "请填写您的正确的身份证号");
                else {
                    // The dialog belongs to this submission only. The button stays disabled until
                    // a callback re-enables it, which blocks double submits.
                    final Dialog loadingDialog = CommonUtil.createLoadingDialog(context);
                    loadingDialog.show();
                    confirmButton.setEnabled(false);
                    new MemberApi().updateIdCard(nameInput.getText().toString(), idCardInput.getText().toString(), new HttpCallback2() {
                        @Override
                        public void onSuccess(String result, int arg1, int arg2) {
                            Intent intent = new Intent();
                            try {
                                // Expects a "data" object holding idCard, realName and ifVerify
                                // strings. A missing key or a non-object "data" throws, and the
                                // catch below handles it.
                                JSONObject object = (JSONObject) new JSONObject(result).get("data");
                                intent.putExtra("idCard", object.getString("idCard"));
                                intent.putExtra("realName", object.getString("realName"));
                                User user = AppPrefs.getInstance().getUser();
                                user.setIdCard(object.getString("idCard"));
                                user.setRealName(object.getString("realName"));
                                user.setIfVerify(object.getString("ifVerify"));
                                // The whole updated user is written back as JSON, so later getUser
                                // calls return the new ID fields.
                                AppPrefs.getInstance().saveUserInfo(new Gson().toJson(user));
                                ToastUtils.show(context, "实名认证成功");
                                setResult(RESULT_OK, intent);
                                confirmButton.setEnabled(true);
                                finish();
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                ToastUtils.show(context, "数据错误");
                                confirmButton.setEnabled(true);
                                finish();
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(String reason, int arg1, int arg2) {
                            // On failure the screen stays open with the inputs kept, so the user
                            // can retry.
                            confirmButton.setEnabled(true);
                            ToastUtils.show(context, reason);
                            loadingDialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.help_tv:
                helpDialog.show();
                break;
            case R.id.ivExpandOrHide:
                // Switches between a collapsed hint of three lines and an expanded one of up to
                // 100 lines, and swaps the arrow icon to match.
                if (expanded) {
                    expanded = false;
                    hintView.setMaxLines(3);
                    expandIcon.setImageResource(R.mipmap.icon_down_auth);
                } else {
                    expanded = true;
                    hintView.setMaxLines(100);
                    expandIcon.setImageResource(R.mipmap.icon_up_auth);
                }
                break;
            case R.id.tvNoAuth:
                finish();
                break;
        }
    }

    /**
     * Has the public View-parameter signature that an android:onClick layout attribute requires.
     */
    public void actionFinish(View v) {
        finish();
    }
}
