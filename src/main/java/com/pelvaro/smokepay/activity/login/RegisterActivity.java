/*
 * Registers a new account from a phone number and an SMS verification code, then signs the user
 * into chat and push services in the background and leaves the screen. Tapping the code link
 * checks the number, starts a 60-second CodeTimer that disables the link, and requests a code; a
 * failed request stops the timer and restores the link at once. Tapping register sends the number
 * and code. On success the login name is saved, a background runnable logs into chat and sets the
 * push alias, and the screen either runs a two-dialog coupon flow or exits directly. The
 * "startActivityForResult" extra decides whether exiting reports RESULT_OK to the caller or opens
 * MainActivity.
 */
package com.pelvaro.smokepay.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback;
import com.cydavio.library.utils.RegexUtils;
import com.cydavio.library.utils.ToastUtils;
import com.cydavio.library.widget.ClearEditText;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.MainActivity;
import com.pelvaro.smokepay.activity.pay.CouponActivity;
import com.pelvaro.smokepay.api.RegisterApi;
import com.pelvaro.smokepay.api.SmsCodeApi;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.wrapper.LoginWrapper;
import com.pelvaro.smokepay.config.AppFlags;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.RedBagDialog;
import com.pelvaro.smokepay.widget.RedBagSuccessDialog;

import java.util.Set;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Button registerButton;
    private TextView loginClickable;
    private TextView loginTv;
    private TextView getMsgCodeText;
    private ClearEditText phoneEdit;
    private ClearEditText msgCodeEdit;
    private ClearEditText passwordEdit;
    private ClearEditText repeatPasswordEdit;
    /**
     * Created in initData and shown only around the registration request, so it must exist before
     * the first register tap.
     */
    private Dialog loadingDialog ;
    /**
     * Set on each register tap and read later by the asynchronous success callback, so it holds
     * the number that was actually submitted.
     */
    private String phoneNumber ;
    /**
     * Second dialog of the coupon flow; it is a field so that the first dialog's confirm listener,
     * built before it, can reach it when tapped.
     */
    private RedBagSuccessDialog couponDialog;
    /**
     * Holds the most recent countdown; each code request replaces it, and both the failure
     * callback and onDestroy cancel whatever this reference holds.
     */
    CodeTimer codeTimer;
    /**
     * When true, exits call setResult(RESULT_OK) instead of opening MainActivity; the coupon
     * confirm path opens CouponActivity either way.
     */
    private boolean startForResult ;
    int step = 1;
    @Override
    public void initContentView(Bundle bundle, String s) {
        setContentView(R.layout.register_activity);
    }

    @Override
    public void initView() {
        loginTv = (TextView) findViewById(R.id.login_tv);
        phoneEdit = (ClearEditText) findViewById(R.id.etPhone);
        getMsgCodeText = (TextView) findViewById(R.id.get_msg_code);
        msgCodeEdit = (ClearEditText) findViewById(R.id.edit_msg_code);
        passwordEdit = (ClearEditText) findViewById(R.id.edit_password);
        repeatPasswordEdit = (ClearEditText) findViewById(R.id.repeat_password);
        registerButton = (Button) findViewById(R.id.register_tv);
        // Same view id as loginTv; its clicks reach the login_tv case in onClick, which just
        // closes this screen.
        loginClickable = (TextView) findViewById(R.id.login_tv);

        registerButton.setOnClickListener(this);
        getMsgCodeText.setOnClickListener(this);
        loginClickable.setOnClickListener(this);
    }

    @Override
    public void initData() {
        loadingDialog = CommonUtil.createLoadingDialog(context);
        // Defaults to false when the extra is absent, so a plain start opens MainActivity after
        // registration.
        startForResult = getIntent().getBooleanExtra("startActivityForResult",false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_tv:
                phoneNumber = phoneEdit.getText().toString().trim();
                // Phone is checked first, then the code; only emptiness is checked here, not the
                // number's format.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    if (!TextUtils.isEmpty(msgCodeEdit.getText().toString().trim())) {
                        //注册操作
                        loadingDialog.show();
                        RegisterApi api = new RegisterApi();
                        api.register(phoneNumber, msgCodeEdit.getText().toString().trim(), new HttpCallback() {
                            @Override
                            public void onSuccess(String jsonStr, int cmd, int seq) {
                                // The parsed wrapper's getData() is dereferenced below to read the
                                // coupon amount.
                                LoginWrapper wrapper = new Gson().fromJson(jsonStr, LoginWrapper.class);
                                AppPrefs.getInstance().saveLoginName(phoneNumber);

                                loadingDialog.dismiss();
                                // The runnable sleeps for a second, so it runs on its own thread
                                // to keep the UI thread free while chat login and alias setup
                                // wait.
                                new Thread(loginRunnable).start();

                                // A non-empty coupon amount selects the reward path: RedBagDialog
                                // shows first, its confirm shows couponDialog, and that dialog's
                                // buttons decide where to go. An empty amount takes the else
                                // branch and exits at once.
                                if (!TextUtils.isEmpty(wrapper.getData().getCouponMoney())) {
                                    RedBagDialog confirmDialog =  new RedBagDialog(context, new RedBagDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            couponDialog.show();
                                        }
                                    });

                                    // Assigned before confirmDialog.show(), so couponDialog is set
                                    // by the time the first dialog's confirm can fire.
                                    couponDialog = new RedBagSuccessDialog(wrapper.getData().getCouponMoney(), context, new RedBagSuccessDialog.SuccessListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Confirm always opens CouponActivity and also sets
                                            // RESULT_OK when a result was requested; onClose below
                                            // opens MainActivity only when no result was
                                            // requested.
                                            Intent intent = new Intent(context, CouponActivity.class);
                                            startActivity(intent);
                                            if (startForResult) {
                                                setResult(Activity.RESULT_OK);
                                            }
                                            finish();
                                        }

                                        @Override
                                        public void onClose() {
                                            if (startForResult) {
                                                setResult(Activity.RESULT_OK);
                                            } else {
                                                startActivity(new Intent(context, MainActivity.class));
                                            }
                                            finish();
                                        }
                                    });
                                    confirmDialog.show();
                                } else {
                                    if (startForResult) {
                                        setResult(Activity.RESULT_OK);
                                    } else {
                                        startActivity(new Intent(context, MainActivity.class));
                                    }
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(String failJson, int cmd, int seq) {
                                loadingDialog.dismiss();
                                // The failure text from the callback is shown to the user
                                // unchanged.
                                ToastUtils.show(context,failJson);
                            }
                        });
                    } else {
                        ToastUtils.show(this, "请输入验证码");
                    }
                } else {
                    ToastUtils.show(this, "请输入手机号码");
                }
                break;
            case R.id.get_msg_code:
                //获取验证码并开始倒计时
                if (RegexUtils.isMobileNumber(phoneEdit.getText().toString().trim())) {
                    codeTimer = new CodeTimer(60000, 1000);
                    codeTimer.start();
                    SmsCodeApi codeApi = new SmsCodeApi();
                    // "register" is passed to the API as the purpose of the requested code.
                    codeApi.requestSmsCode(phoneEdit.getText().toString().trim(), "register", new HttpCallback() {
                        @Override
                        public void onSuccess(String jsonStr, int cmd, int seq) {

                        }

                        @Override
                        public void onFailure(String failJson, int cmd, int seq) {
                            ToastUtils.show(context, failJson);
                            if (codeTimer != null) {
                                codeTimer.cancel();
                                // cancel stops further ticks but does not run onFinish, so it is
                                // called directly to re-enable the link and restore its text.
                                codeTimer.onFinish();
                            }
                        }
                    });
                } else {
                    ToastUtils.show(this, "请输入正确手机号码");
                }
                break;
            case R.id.login_tv:
                finish();
                break;
        }
    }

    /**
     * 登录聊天服务器
     */
    private void loginChat() {
        // Reads the phone number from the stored user, not from the phoneNumber field, and uses it
        // as both user name and password for the chat login.
        final String userName = AppPrefs.getInstance().getUser().getPhoneNo();
        // The callbacks are empty, so the outcome of the chat login is neither reported nor
        // retried.
        EMChatManager.getInstance().login(userName, userName, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {

            }
        });
    }

    private void setPushAlias() {

        String phoneNo = AppPrefs.getInstance().getUser().getPhoneNo();

        //设置登录别名
        if (AppFlags.showWelcome) {
            JPushInterface.setAlias(context, phoneNo, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tagAliasBeanSet) {
                }
            });
        }

    }

    /**
     * Runs on the thread started after registration: a 1000 ms pause, then chat login, then push
     * alias. An interrupt during the pause skips both.
     */
    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
                loginChat();
                setPushAlias();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Countdown bound to getMsgCodeText; the constructor disables the link, so it is off as soon
     * as a timer is built, even before start().
     */
    class CodeTimer extends CountDownTimer {

        /**
         *
         * @param millisInFuture    The number of millis in the future from the call
         *   to {@link #start()} until the countdown is done and {@link #onFinish()}
         *   is called.
         * @param countDownInterval The interval along the way to receive
         *   {@link #onTick(long)} callbacks.
         */
        public CodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            //倒计时期间禁用获取验证码
            getMsgCodeText.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: with 59500 ms left the text shows 59 seconds.
            getMsgCodeText.setText("还剩" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            //计时完成,重新启用获取验证码
            getMsgCodeText.setEnabled(true);
            getMsgCodeText.setText("获取验证码");
        }
    }

    /**
     * EventBus handler: a "login" event whose Boolean body is true closes this screen; the body is
     * cast to Boolean, so it must carry one.
     */
    public void onEventMainThread(EventBusEntity busEntity) {
        if (busEntity.getName().equals("login")) {
            boolean finish = (Boolean)busEntity.getBody();
            if (finish) {
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled so no further ticks touch the text view after the activity is destroyed.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }
}
