/*
 * Handles account-and-password sign-in and links to registration, password recovery and SMS
 * sign-in. initView wires every clickable view to onClick, and initData registers with EventBus
 * and reads the "back" extra. A successful login stores the token, user details and credentials in
 * AppPrefs. It then either returns RESULT_OK to the caller or opens MainActivity, and finishes. A
 * "login" event carrying true also closes this screen; the subscription is dropped in onDestroy.
 */
package com.pelvaro.smokepay.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.cydavio.library.widget.ClearEditText;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.MainActivity;
import com.pelvaro.smokepay.activity.mine.ForgetPasswordActivity;
import com.pelvaro.smokepay.api.LoginApi;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.wrapper.LoginWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView registerTextView;
    private TextView forgetTextView;
    private TextView smsLoginTextView;
    private Button loginButton;

    private ClearEditText accountEdit;
    private ClearEditText passwordEdit;

    private String account;
    private String password;

    private View qqView;
    private View wxView;
    private View sinaView;

    /**
     * True when the "back" extra asks this screen to return a result to its starter instead of
     * opening MainActivity.
     */
    private boolean returnToCaller;

    @Override
    public void initContentView(Bundle bundle, String tag) {
        setContentView(R.layout.login_activity);
    }

    @Override
    public void initView() {
        accountEdit = (ClearEditText) findViewById(R.id.edit_login_name);
        passwordEdit = (ClearEditText) findViewById(R.id.edit_password);
        registerTextView = (TextView) findViewById(R.id.register_tv);
        forgetTextView = (TextView) findViewById(R.id.forget_tv);
        smsLoginTextView = (TextView) findViewById(R.id.smslogin_tv);
        qqView = findViewById(R.id.llQQ);
        wxView = findViewById(R.id.llWX);
        sinaView = findViewById(R.id.llSina);
        loginButton = (Button) findViewById(R.id.login_btn);

        registerTextView.setOnClickListener(this);
        forgetTextView.setOnClickListener(this);
        smsLoginTextView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        qqView.setOnClickListener(this);
        wxView.setOnClickListener(this);
        sinaView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        CommonUtil.createLoadingDialog(context);
        returnToCaller=getIntent().getBooleanExtra("back",false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_tv:
                openActivity(RegisterActivity.class);
                break;
            case R.id.login_btn:
                account = accountEdit.getText().toString().trim();
                // Both inputs are trimmed, so a password with leading or trailing spaces is sent
                // without them.
                password = passwordEdit.getText().toString().trim();
                // The account is checked first, so with both fields empty only the account prompt
                // appears.
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.show(this, "请输入认证商手机号");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(this, "请输入登录密码");
                } else {
                    // The third argument is empty because no SMS code is used here; the SMS screen
                    // passes its code in that position with an empty password.
                    new LoginApi().login(account, password, "", new HttpCallback2() {
                        @Override
                        public void onSuccess(String response, int requestId, int page) {
                            // The response is parsed as a LoginWrapper; its data object is saved
                            // both as JSON and as separate id and phone values.
                            LoginWrapper loginWrapper = new Gson().fromJson(response, LoginWrapper.class);
                            AppPrefs.getInstance().saveToken(loginWrapper.getToken());
                            AppPrefs.getInstance().saveUserInfo(new Gson().toJson(loginWrapper.getData()));
                            AppPrefs.getInstance().saveUserId(loginWrapper.getData().getMainId());
                            AppPrefs.getInstance().saveLoginName(loginWrapper.getData().getPhoneNo());
                            AppPrefs.getInstance().saveUserPwd(password);
                            // This second save replaces the phone number stored just above with
                            // the account text the user typed.
                            AppPrefs.getInstance().saveLoginName(account);
                            if(returnToCaller){
                                setResult(RESULT_OK);
                            }else{
                                LoginActivity.this.openActivity(MainActivity.class);
                            }
                            finish();
                        }
                        @Override
                        public void onFailure(String response, int requestId, int page) {
                            // The server's response text is shown as is, and the fields keep their
                            // input for another try.
                            ToastUtils.show(LoginActivity.this.context, response);
                        }
                    });
                }
                break;
            case R.id.forget_tv:
                openActivity(ForgetPasswordActivity.class);
                break;
            case R.id.smslogin_tv:
                openActivity(LoginSmsModeActivity.class);
                break;
            // The three social-login entries only show a toast.
            case R.id.llQQ:
                ToastUtils.show(context,"正在开发中,敬请期待");
                break;
            case R.id.llWX:
                ToastUtils.show(context,"正在开发中,敬请期待");
                break;
            case R.id.llSina:
                ToastUtils.show(context,"正在开发中,敬请期待");
                break;
        }
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name. For a
     * "login" event the body must be a Boolean: null fails on unboxing and any other type fails
     * the cast.
     */
    public void onEventMainThread(EventBusEntity entity) {
        if (entity.getName().equals("login")) {
            Object obj = entity.getBody();
            if ((Boolean) obj) {
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so that the bus stops holding this finished
        // activity.
        EventBus.getDefault().unregister(this);
    }

}
