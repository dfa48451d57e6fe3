/*
 * Lets the signed-in user change the six-character payment password. initView binds the three
 * password fields and checks them when save is tapped, then sends the old and new values to
 * MemberApi.changeWalletPwd with the user id from AppPrefs. A loading dialog shows while the
 * request runs and is dismissed in both callbacks. Success closes the screen, and failure shows
 * the server's message. A separate link opens ForgetPayPswActivity for users who cannot give the
 * old password.
 */
package com.pelvaro.smokepay.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.cydavio.library.widget.ClearEditText;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.api.MemberApi;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;

/**
 * 修改交易密码
 */

public class ModifyPayPswActivity extends BaseActivity {

    private ClearEditText oldPswEdit;
    private ClearEditText newPswEdit;
    private ClearEditText confirmPswEdit;
    private TextView saveButton;
    private TextView forgetPswView;
    private Dialog loadingDialog;

    @Override
    public void initContentView(Bundle savedInstanceState, String path) {
        setContentView(R.layout.activity_modify_pay_psw);
    }

    @Override
    public void initView() {
        saveButton = (TextView) findViewById(R.id.tvSave);
        forgetPswView = (TextView) findViewById(R.id.tvForgetPsw);
        newPswEdit = (ClearEditText) findViewById(R.id.etPsw);
        confirmPswEdit = (ClearEditText) findViewById(R.id.etPswAgain);
        oldPswEdit=(ClearEditText) findViewById(R.id.etOldPsw);
        // Created once here and reused for every save attempt.
        loadingDialog = CommonUtil.createLoadingDialog(context);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure, so each tap shows one
                // toast: old password present and 6 long, new password present and 6 long,
                // confirmation present and 6 long, then confirmation equal to the new password.
                // Only the length is compared, so "12345" fails with the six-digit message.
                if (TextUtils.isEmpty(oldPswEdit.getText().toString())) {
                    ToastUtils.show(context, "请输入旧的密码");
                } else if (oldPswEdit.getText().toString().length() != 6) {
                    ToastUtils.show(context, "密码为六位数字");
                }else if(TextUtils.isEmpty(newPswEdit.getText().toString())) {
                    ToastUtils.show(context, "请输入密码");
                } else if(newPswEdit.getText().toString().length() != 6) {
                    ToastUtils.show(context, "密码为六位数字");
                } else if(TextUtils.isEmpty(confirmPswEdit.getText().toString())) {
                    ToastUtils.show(context, "请输入确认密码");
                } else if(confirmPswEdit.getText().toString().length() != 6) {
                    ToastUtils.show(context, "密码为六位数字");
                } else if(!confirmPswEdit.getText().toString().equals(newPswEdit.getText().toString())) {
                    ToastUtils.show(context, "两次密码的输入不正确");
                } else {
                    loadingDialog.show();
                    MemberApi memberApi = new MemberApi();
                    // Only the old and new values are sent; the confirmation serves solely the
                    // local equality check above.
                    memberApi.changeWalletPwd(AppPrefs.getInstance().getUserId(), oldPswEdit.getText().toString(), newPswEdit.getText().toString(), new HttpCallback2() {
                        @Override
                        public void onSuccess(String json, int code, int id) {
                            loadingDialog.dismiss();
                            ToastUtils.show(context, "支付密码修改成功");
                            // Closing the activity returns the user to the previous screen after
                            // the success toast.
                            finish();
                        }

                        @Override
                        public void onFailure(String msg, int code, int id) {
                            loadingDialog.dismiss();
                            ToastUtils.show(context, msg);
                        }
                    });
                }
            }
        });

        forgetPswView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModifyPayPswActivity.this, ForgetPayPswActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {

    }
}
