/*
 * Lets the user set a six-character payment password by typing it twice, then sends it with the
 * stored user id to MemberApi.setWalletPwd. All validation runs in the save button's click
 * handler, before any request is made. Success shows a toast and closes the screen; failure shows
 * the server's reason and keeps the screen open.
 */
package com.pelvaro.smokepay.activity.mine;

import android.app.Dialog;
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

public class SetPayPswActivity extends BaseActivity {

    private TextView saveView;
    private ClearEditText pswInput;
    private ClearEditText pswAgainInput;
    private Dialog loadingDialog;

    @Override
    public void initContentView(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_set_pay_psw);
    }

    @Override
    public void initView() {
        // The dialog is created before the listener is attached, so it exists for every click.
        loadingDialog = CommonUtil.createLoadingDialog(context);
        saveView = (TextView) findViewById(R.id.tvSave);
        pswInput = (ClearEditText) findViewById(R.id.etPsw);
        pswAgainInput = (ClearEditText) findViewById(R.id.etPswAgain);
        saveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each check returns after its toast, so at most one message shows per click. Only
                // emptiness and length are checked; this code does not inspect the characters
                // themselves.
                if (TextUtils.isEmpty(pswInput.getText().toString())) {
                    ToastUtils.show(context, "请输入密码");
                    return;
                }
                if (pswInput.getText().toString().length() != 6) {
                    ToastUtils.show(context, "密码为六位数字");
                    return;
                }
                if (TextUtils.isEmpty(pswAgainInput.getText().toString())) {
                    ToastUtils.show(context, "请输入确认密码");
                    return;
                }
                if (pswAgainInput.getText().toString().length() != 6) {
                    ToastUtils.show(context, "密码为六位数字");
                    return;
                }
                // Runs after both length checks, so a request goes out only for two identical
                // six-character entries.
                if (!pswAgainInput.getText().toString().equals(pswInput.getText().toString())) {
                    ToastUtils.show(context, "两次密码的输入不正确");
                    return;
                }
                loadingDialog.show();
                new MemberApi().setWalletPwd(AppPrefs.getInstance().getUserId(), pswInput.getText().toString(),
                        new HttpCallback2() {

                            @Override
                            public void onSuccess(String result, int arg1, int arg2) {
                                loadingDialog.dismiss();
                                ToastUtils.show(context, "设置成功");
                                finish();
                            }

                            @Override
                            public void onFailure(String reason, int arg1, int arg2) {
                                loadingDialog.dismiss();
                                ToastUtils.show(context, reason);
                            }
                        });
            }
        });
    }

    /**
     * Nothing to load; everything happens in initView.
     */
    @Override
    public void initData() {
    }

}
