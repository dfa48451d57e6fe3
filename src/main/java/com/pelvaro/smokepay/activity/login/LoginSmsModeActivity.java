/*
 * Signs a user in with a phone number and an SMS verification code. Requesting a code starts a
 * 60-second countdown on the request button, and an SMS receiver registered in initView copies
 * each incoming message's digits into the code field. A successful login saves the session and VIP
 * state in AppPrefs and starts a thread for chat login and the push alias. For a new registration
 * with a coupon amount it first shows a RedBagDialog and then a RedBagSuccessDialog; otherwise it
 * finishes at once. Each of these finishing paths sets RESULT_OK when the caller asked for a
 * result.
 */
package com.pelvaro.smokepay.activity.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.RegexUtils;
import com.cydavio.library.utils.ToastUtils;
import com.cydavio.library.widget.ClearEditText;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.pay.CouponActivity;
import com.pelvaro.smokepay.api.LoginApi;
import com.pelvaro.smokepay.api.SmsCodeApi;
import com.pelvaro.smokepay.bean.wrapper.LoginWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.RedBagDialog;
import com.pelvaro.smokepay.widget.RedBagSuccessDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 短信登录
 */
public class LoginSmsModeActivity extends BaseActivity implements View.OnClickListener {

    private TextView getCodeTextView;
    private TextView registerTextView;

    private ClearEditText phoneEdit;
    private ClearEditText codeEdit;
    private Button loginButton;

    private String phone;
    private String smsCode;

    /**
     * Replaced on each code request and cancelled in onDestroy.
     */
    SmsCountDownTimer countDownTimer;

    private Dialog loadingDialog;

    private RedBagSuccessDialog couponDialog;

    /**
     * Read from the "startActivityForResult" extra and also forwarded to RegisterActivity under
     * the same key.
     */
    private boolean needResult;

    /**
     * Chat SDK credentials from the login response, read later by loginIm on the background
     * thread.
     */
    private String imUserName;
    private String imPassword;

    /**
     * Runs on its own thread. When the chat SDK reports no session it waits one second and logs
     * in; it sets the push alias in either case. An interrupt during the wait skips both steps.
     */
    private Runnable loginImRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!EMChat.getInstance().isLoggedIn()) {
                    Thread.sleep(1000);
                    loginIm();
                }
                registerPush();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void initContentView(Bundle bundle, String tag) {
        setContentView(R.layout.login_smsmode_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the stored verify-shown flag each time this screen comes to the front.
        AppPrefs.getInstance().setShowedVerify(false);

    }

    @Override
    public void initView() {
        getCodeTextView = (TextView) findViewById(R.id.get_msg_code);
        phoneEdit = (ClearEditText) findViewById(R.id.edit_login_name);
        codeEdit = (ClearEditText) findViewById(R.id.edit_msg_code);
        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        registerTextView = (TextView) findViewById(R.id.register_tv);
        registerTextView.setOnClickListener(this);
        getCodeTextView.setOnClickListener(this);
        // The receiver registered here stays active until onDestroy unregisters it.
        registerSmsReceiver();
    }

    @Override
    public void initData() {
        loadingDialog = CommonUtil.createLoadingDialog(context);
        needResult = getIntent().getBooleanExtra("startActivityForResult", false);

        // Pre-fills the phone field with the last saved login name, if there is one.
        String phone = AppPrefs.getInstance().getLoginName();
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_tv:
                Intent registerIntent = new Intent(context, RegisterActivity.class);
                registerIntent.putExtra("startActivityForResult", needResult);
                startActivity(registerIntent);
                break;
            case R.id.get_msg_code:
                if (!RegexUtils.isMobileNumber(phoneEdit.getText().toString().trim())) {
                    ToastUtils.show(this, "请输入正确手机号码");
                } else {
                    // Counts down 60 seconds in one-second steps. The constructor disables the
                    // button, so no second request can start while it runs.
                    countDownTimer = new SmsCountDownTimer(60 * 1000, 1000);
                    countDownTimer.start();
                    // The timer starts before the request, so the button is locked while the
                    // request is in flight; "login" is sent along with the number.
                    new SmsCodeApi().requestSmsCode(phoneEdit.getText().toString().trim(), "login", new HttpCallback2() {
                        @Override
                        public void onSuccess(String response, int requestId, int page) {

                        }
                        @Override
                        public void onFailure(String response, int requestId, int page) {
                            ToastUtils.show(LoginSmsModeActivity.this.context, response);
                            if (countDownTimer != null) {
                                // cancel alone does not call onFinish, so it is called directly to
                                // re-enable the button and restore its text at once.
                                countDownTimer.cancel();
                                countDownTimer.onFinish();
                            }
                        }
                    });
                }

                break;
            case R.id.login_btn:
                CommonUtil.hideSoftInput(loginButton);
                phone = phoneEdit.getText().toString().trim();
                smsCode = codeEdit.getText().toString().trim();
                // An empty number and one that fails the mobile-number check get the same prompt;
                // the code is checked only once the number passes.
                if (TextUtils.isEmpty(phone) || !RegexUtils.isMobileNumber(phone)) {
                    ToastUtils.show(this, "请输入手机号");
                } else {
                    if (TextUtils.isEmpty(smsCode)) {
                        ToastUtils.show(this, "请输入验证码");
                    } else {
                        // The password is empty and the SMS code goes in the third position, the
                        // reverse of the password screen's call.
                        new LoginApi().login(phone, "", smsCode, new HttpCallback2() {
                            @Override
                            public void onSuccess(String response, int requestId, int page) {
                                loadingDialog.dismiss();
                                LoginWrapper loginWrapper = new Gson().fromJson(response, LoginWrapper.class);
                                imUserName = loginWrapper.getData().getImUserName();
                                imPassword = loginWrapper.getData().getImPassWord();
                                AppPrefs.getInstance().saveToken(loginWrapper.getToken());
                                AppPrefs.getInstance().saveUserInfo(new Gson().toJson(loginWrapper.getData()));
                                AppPrefs.getInstance().saveUserId(loginWrapper.getData().getMainId());

                                AppPrefs.getInstance().saveLoginName(loginWrapper.getData().getPhoneNo());

                                // For "1" the VIP expiry date is saved as well, and any other
                                // value clears the VIP flag; a null agent level throws here.
                                if (loginWrapper.getData().getAgentLevel().equals("1")) {
                                    AppPrefs.getInstance().setVip(true);
                                    AppPrefs.getInstance().saveVipExpiryDate(loginWrapper.getData().getAgentLevelTimeOutDate());

                                } else {
                                    AppPrefs.getInstance().setVip(false);
                                }

                                // Started only after AppPrefs has been updated, because
                                // registerPush on this thread reads the user back from AppPrefs.
                                new Thread(loginImRunnable).start();

                                // The coupon path needs isRegister equal to "1" and a non-empty
                                // coupon amount; otherwise the screen finishes at once.
                                if (loginWrapper.getData().getIsRegister().equals("1") && !TextUtils.isEmpty(loginWrapper.getData().getCouponMoney())) {
                                    RedBagDialog redBagDialog = new RedBagDialog(LoginSmsModeActivity.this.context, new RedBagDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            // couponDialog is read when the button is pressed, by
                                            // which time it has been assigned below, so it can be
                                            // created after this listener.
                                            couponDialog.show();
                                        }
                                    });

                                    couponDialog = new RedBagSuccessDialog(loginWrapper.getData().getCouponMoney(), LoginSmsModeActivity.this.context, new RedBagSuccessDialog.SuccessListener() {
                                        @Override
                                        public void onConfirm() {
                                            Intent couponIntent = new Intent(LoginSmsModeActivity.this.context, CouponActivity.class);
                                            startActivity(couponIntent);
                                            // Opens the coupon list and, when a result is
                                            // expected, returns RESULT_OK before finishing.
                                            if (needResult) {
                                                setResult(RESULT_OK);
                                            }
                                            finish();
                                        }

                                        @Override
                                        public void onClose() {
                                            if (needResult) {
                                                setResult(RESULT_OK);
                                            }
                                            finish();

                                        }
                                    });
                                    redBagDialog.show();

                                } else {
                                    if (needResult) {
                                        setResult(RESULT_OK);
                                    }
                                    finish();
                                }

                            }
                            @Override
                            public void onFailure(String response, int requestId, int page) {
                                // Shows the server's response text; the inputs are left in place
                                // for another attempt.
                                ToastUtils.show(LoginSmsModeActivity.this.context, response);
                            }
                        });
                    }
                }
                break;
        }
    }

    private void loginIm() {
        EMChatManager.getInstance().login(imUserName, imPassword, new EMCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    private void registerPush() {
        // Sets the stored user's phone number as the push alias for this device.
        MiPushClient.setAlias(this, AppPrefs.getInstance().getUser().getPhoneNo(), null);
    }

    /**
     * Drives the code-request button: it is disabled at construction, shows the remaining seconds
     * on each tick and is restored by onFinish.
     */
    class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            getCodeTextView.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction; for example, 59,800 ms left shows 59.
            getCodeTextView.setText("还剩" + millisUntilFinished / 1000 + "秒");

        }

        @Override
        public void onFinish() {
            getCodeTextView.setEnabled(true);
            getCodeTextView.setText("获取验证码");
        }
    }

    private SmsReceiver smsReceiver = new SmsReceiver();
    /**
     * System broadcast action for incoming SMS messages.
     */
    String smsAction = "android.provider.Telephony.SMS_RECEIVED";

    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each entry of the "pdus" extra is one raw SMS PDU. Every one is passed to
            // fillVerifyCode, so the last PDU's digits are what remain in the field.
            Object[] myOBJpdus = (Object[]) intent.getExtras().get("pdus");
            for (Object pdus : myOBJpdus) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus);
                String smsBody = sms.getMessageBody();
                sms.getOriginatingAddress();
                fillVerifyCode(smsBody);
            }

        }

    }

    private void registerSmsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(smsAction);
        // 1000 is the top of the priority range apps are meant to use, which places this receiver
        // early among receivers of the SMS broadcast.
        filter.setPriority(1000);
        registerReceiver(smsReceiver, filter);
    }

    /**
     * Keeps only the ASCII digits, in order: "Code 4821, valid 5 min" becomes "48215", so any
     * other number in the text is merged into the code.
     */
    private void fillVerifyCode(String text) {
        char[] data = text.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            char w = data[i];
            if ('0' <= w && w <= '9')//extract numeric
                buffer.append(w);
        }
        codeEdit.setText(buffer.toString());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The null checks and resets stop this teardown from cancelling or unregistering the same
        // object twice.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }
}
