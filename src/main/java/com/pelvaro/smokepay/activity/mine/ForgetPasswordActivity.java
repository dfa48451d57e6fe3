/*
 * Resets the login password by SMS verification. The get-code button checks the phone field with
 * RegexUtils.isMobileNumber, then starts a 60-second SmsCountDown that locks the button and asks
 * SmsCodeApi for a code. The code value in the reply is written into the code field. The submit
 * button checks the fields in order and sends phone, code and new password to
 * PasswordApi.editPassword, closing the screen on success. The countDownTimer field is shared by
 * the click handler, the request callbacks and onDestroy, which cancels it.
 */
package com.pelvaro.smokepay.activity.mine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.RegexUtils;
import com.cydavio.library.utils.ToastUtils;
import com.cydavio.library.widget.ClearEditText;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.wrapper.SmsWrapper;
import com.pelvaro.smokepay.api.SmsCodeApi;
import com.pelvaro.smokepay.api.PasswordApi;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void initView() {
        msgCodeButton = (TextView)findViewById(R.id.get_msg_code);
        phoneEdit = (EditText)findViewById(R.id.edit_login_name);
        msgCodeEdit = (EditText)findViewById(R.id.edit_msg_code);
        newPswEdit = (ClearEditText)findViewById(R.id.new_psw);
        confirmPswEdit = (ClearEditText)findViewById(R.id.new_psw2);

        submitButton = (Button)findViewById(R.id.forget_psw_btn);
        msgCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initContentView(Bundle savedInstanceState, String binderTag) {
        //设置内容布局
        setContentView(R.layout.forget_password_activity);
    }
    //获取短信验证码
    private TextView msgCodeButton;
    /**
     * Holds the most recent countdown. Each code request replaces it, so onDestroy and the failure
     * callback act only on the latest one.
     */
    SmsCountDown countDownTimer;

    private EditText phoneEdit,msgCodeEdit;
    ClearEditText newPswEdit,confirmPswEdit;
    Button submitButton;
    /**
     * Filled only on submit. newPsw takes the confirmation field's value, which the checks below
     * require to equal the first password field.
     */
    private String phoneNo,newPsw;

    /**
     * Locks the code button from construction until the countdown ends, so a repeat request cannot
     * be made while one minute runs.
     */
    class SmsCountDown extends CountDownTimer {
        public SmsCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            msgCodeButton.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, e.g. 59400 ms remaining gives 59.
            msgCodeButton.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            msgCodeButton.setEnabled(true);
            msgCodeButton.setText("");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.get_msg_code:
                // Only a number accepted by RegexUtils.isMobileNumber starts the countdown and the
                // request; otherwise a toast is shown and nothing is sent.
                if(RegexUtils.isMobileNumber(phoneEdit.getText().toString().trim())){
                    //获取短信验证码
                    countDownTimer = new SmsCountDown(60*1000, 1000);
                    // The timer runs for 60*1000 ms with a 1000 ms tick and starts before the
                    // request, so the button is already locked while the reply is outstanding.
                    countDownTimer.start();
                    new SmsCodeApi().requestSmsCode(phoneEdit.getText().toString().trim(), "changePw",new HttpCallback2() {
                        @Override
                        public void onSuccess(String result, int taskId, int reqId) {
                            com.pelvaro.smokepay.bean.wrapper.SmsWrapper bean = new Gson()
                                    .fromJson(result, SmsWrapper.class);
                            // The code returned in the reply's data is copied into the code field,
                            // so the user need not type it.
                            msgCodeEdit.setText(bean.getData().getSmsCode());
                        }

                        @Override
                        public void onFailure(String error, int taskId, int reqId) {
                            ToastUtils.show(context, error);
                            // CountDownTimer.cancel stops the ticks but does not call onFinish, so
                            // onFinish is invoked directly to re-enable the button at once and
                            // allow a retry.
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                        }
                    });
                }else {
                    ToastUtils.show(this, "");
                }
                break;
            case R.id.forget_psw_btn:
                // Checks run in order and stop at the first failure. Here the phone is only
                // checked for emptiness, not re-validated as a mobile number.
                phoneNo = phoneEdit.getText().toString().trim();
                if(TextUtils.isEmpty(phoneNo)){
                    ToastUtils.show(this,"请输入手机号码");
                    return;
                }
                if(TextUtils.isEmpty(msgCodeEdit.getText().toString().trim())){
                    ToastUtils.show(this,"");
                    return;
                }
                if(TextUtils.isEmpty(newPswEdit.getText().toString().trim())){
                    ToastUtils.show(this,"");
                    return;
                }
                newPsw=  confirmPswEdit.getText().toString().trim();
                if(TextUtils.isEmpty(newPsw)){
                    ToastUtils.show(this,"");
                    return;
                }
                // Length is checked on the trimmed first password field, e.g. "abc12" (5
                // characters) is rejected. The equality check below then holds the confirmation to
                // the same value.
                if(newPswEdit.getText().toString().trim().length() < 6){
                    ToastUtils.show(this,"密码不得少于6位");
                    return;
                }
                if(!newPswEdit.getText().toString().trim().equals(newPsw)){
                    ToastUtils.show(this,"两次输入的密码不一致");
                    return;
                }
                //确认提交修改密码
                new PasswordApi().editPassword(phoneNo,msgCodeEdit.getText().toString().trim(),"",
                        newPsw,new HttpCallback2() {
                            @Override
                            public void onSuccess(String result, int taskId, int reqId) {
                                ToastUtils.show(context, "");
                                // Closes the screen only after the server accepts the change; on
                                // failure the user stays with the fields intact.
                                finish();
                            }

                            @Override
                            public void onFailure(String error, int taskId, int reqId) {
                                ToastUtils.show(context, error);
                            }
                        });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its ticks no longer touch the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
