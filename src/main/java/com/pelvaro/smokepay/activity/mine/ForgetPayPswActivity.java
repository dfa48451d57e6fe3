/*
 * Resets the wallet payment password for the signed-in user. initView fills the phone field with
 * the stored user's number, masked in the middle, and wires two buttons. One starts a 60-second
 * SmsCountDown and requests an SMS code for the unmasked stored number. The other checks name, ID
 * card, code and two six-character passwords, then calls MemberApi.forgetWalletPwd with the stored
 * user ID. The countDownTimer field is shared by the code button, its failure callback and
 * onDestroy.
 */
package com.pelvaro.smokepay.activity.mine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.cydavio.library.widget.ClearEditText;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.api.SmsCodeApi;
import com.pelvaro.smokepay.api.MemberApi;
import com.pelvaro.smokepay.session.AppPrefs;

public class ForgetPayPswActivity extends BaseActivity {

    private ClearEditText idCardEdit;
    private ClearEditText realNameEdit;
    private EditText phoneEdit;

    private TextView getCodeButton;
    private ClearEditText msgCodeEdit;

    private TextView commitButton;
    private String phoneNo, msgCode;
    /**
     * Latest countdown. It is replaced on each code request and cancelled in onDestroy.
     */
    private SmsCountDown countDownTimer;

    private TextView confirmPswView;
    private TextView newPswView;

    @Override
    public void initView() {
        idCardEdit = (ClearEditText) findViewById(R.id.etIdCard);
        realNameEdit = (ClearEditText) findViewById(R.id.etRealname);
        phoneEdit = (EditText) findViewById(R.id.etPhone);
        getCodeButton = (TextView) findViewById(R.id.tvGetCode);
        msgCodeEdit = (ClearEditText) findViewById(R.id.edit_msg_code);
        commitButton = (TextView) findViewById(R.id.tvCommit);
        newPswView = (TextView) findViewById(R.id.etPsw);
        confirmPswView = (TextView) findViewById(R.id.etPswAgain);
        // Read once here. The code-button handler captures this final value, so the code is
        // requested for the stored number, not for the masked text shown in the field.
        final String phone = AppPrefs.getInstance().getUser().getPhoneNo();
        if (!TextUtils.isEmpty(phone)) {
            StringBuffer update = new StringBuffer();
            // Characters at indexes 3 to 6 become '*', e.g. "12345678901" shows as "123****8901".
            // A number of three or fewer characters is shown unchanged.
            for (int i = 0; i < phone.length(); i++) {
                if (i >= 3 && i <= 6) {
                    update.append("*");
                } else {
                    update.append(phone.charAt(i));
                }
            }
            phoneEdit.setText(update.toString());
        }
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 60*1000 ms with a 1000 ms tick. Unlike the login-password screen, no format
                // check runs before the request, since the number comes from the stored user.
                countDownTimer = new SmsCountDown(60 * 1000, 1000);
                countDownTimer.start();
                // Success needs no handling here; the user types the code received by SMS into the
                // code field.
                new SmsCodeApi().requestSmsCode(phone, "changePw",new HttpCallback2() {
                    @Override
                    public void onSuccess(String result, int taskId, int reqId) {
                    }

                    @Override
                    public void onFailure(String error, int taskId, int reqId) {
                        ToastUtils.show(context, error);
                        // CountDownTimer.cancel does not call onFinish, so it is called directly
                        // to unlock the button right away after a failed request.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                });
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneNo = phoneEdit.getText().toString().trim();
                msgCode = msgCodeEdit.getText().toString().trim();
                // Checks run in order and stop at the first failing field, each showing its own
                // toast. Name and ID card are tested without trimming.
                if (TextUtils.isEmpty(realNameEdit.getText().toString())) {
                    ToastUtils.show(context, "请输入绑定的姓名");
                    return;
                }
                if (TextUtils.isEmpty(idCardEdit.getText().toString())) {
                    ToastUtils.show(context, "");
                    return;
                }
                if (TextUtils.isEmpty(msgCode)) {
                    ToastUtils.show(context, "");
                    return;
                }
                if (TextUtils.isEmpty(newPswView.getText().toString().trim())) {
                    ToastUtils.show(context, "");
                    return;
                }
                if (TextUtils.isEmpty(confirmPswView.getText().toString().trim())) {
                    ToastUtils.show(context, "");
                    return;
                }
                // Both passwords must be exactly six characters, counted without trimming, e.g.
                // "12345" fails. Only the length is tested here, not that the characters are
                // digits.
                if (newPswView.getText().toString().length() != 6) {
                    ToastUtils.show(context, "密码为六位数字");
                    return;
                }
                if (confirmPswView.getText().toString().length() != 6) {
                    ToastUtils.show(context, "密码为六位数字");
                    return;
                }
                // The request is sent only when both entries match exactly, e.g. "123456" and
                // "123465" are rejected with a toast and nothing is sent.
                if (!confirmPswView.getText().toString().equals(newPswView.getText().toString())) {
                    ToastUtils.show(context, "两次密码的输入不正确");
                } else {
                    // Sends the stored user ID with ID card, name, code and new password as typed,
                    // untrimmed. On success the screen closes.
                    new MemberApi().forgetWalletPwd(AppPrefs.getInstance().getUserId(), idCardEdit.getText().toString(),
                            realNameEdit.getText().toString(), msgCodeEdit.getText().toString(),
                            newPswView.getText().toString(), new HttpCallback2() {
                                @Override
                                public void onSuccess(String result, int taskId, int reqId) {
                                    ToastUtils.show(context, "密码设置成功");
                                    finish();
                                }

                                @Override
                                public void onFailure(String error, int taskId, int reqId) {
                                    ToastUtils.show(context, error);
                                }
                            });
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initContentView(Bundle savedInstanceState, String binderTag) {
        //设置内容布局
        setContentView(R.layout.activity_forget_pay_psw);
    }

    /**
     * Locks the code button from construction. onTick shows whole seconds left (e.g. 59400 ms
     * gives 59) and onFinish unlocks it.
     */
    class SmsCountDown extends CountDownTimer {
        public SmsCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            getCodeButton.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            getCodeButton.setEnabled(true);
            getCodeButton.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates views after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
