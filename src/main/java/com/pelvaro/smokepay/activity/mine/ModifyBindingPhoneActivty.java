/*
 * Screen for binding a new phone number. A tap on the get-code control checks the trimmed number
 * with RegexUtils, then starts a 60-second SmsCountDownTimer that disables the control and counts
 * down on it, then requests the SMS code. A failed request stops the timer and restores the
 * control, and onDestroy cancels any timer still running.
 */
package com.pelvaro.smokepay.activity.mine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.RegexUtils;
import com.cydavio.library.utils.ToastUtils;
import com.cydavio.library.widget.ClearEditText;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.api.SmsCodeApi;

/**
 * 修改绑定手机号界面
 */
public class ModifyBindingPhoneActivty extends BaseActivity implements View.OnClickListener {

	private TextView getCodeText;
	private ClearEditText phoneEdit,codeEdit;
	private Button modifyButton;
	
	/**
	 * Holds the latest timer; onFailure and onDestroy both act only on this instance.
	 */
	private SmsCountDownTimer countDownTimer;
	@Override
	public void initContentView(Bundle savedInstanceState, String title) {
		setContentView(R.layout.activity_modify_binding_phone);
	}

	@Override
	public void initView() {
		phoneEdit = (ClearEditText)findViewById(R.id.cetPhone);
		getCodeText = (TextView) findViewById(R.id.get_msg_code);
		codeEdit = (ClearEditText) findViewById(R.id.edit_msg_code);
		modifyButton = (Button) findViewById(R.id.btnModify);
		getCodeText.setOnClickListener(this);
		modifyButton.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.get_msg_code:
			// The same trimmed text is checked here and sent in the request below.
			if (!RegexUtils.isMobileNumber(phoneEdit.getText().toString().trim())) {
				ToastUtils.show(this, "请输入正确手机号码");
			}else{
				
					// The countdown starts before the request is sent, so a failed send, also one
					// reported at once, cancels it and re-enables the get-code button.
					countDownTimer = new SmsCountDownTimer(60000, 1000);
					countDownTimer.start();
					new SmsCodeApi().requestSmsCode(phoneEdit.getText().toString().trim(), "login", new HttpCallback2() {

						@Override
						public void onSuccess(String responseStr, int requestCode, int statusCode) {
							
						}
						@Override
						public void onFailure(String responseStr, int requestCode, int statusCode) {
							if (countDownTimer != null) {
								countDownTimer.cancel();
								// cancel() alone does not call onFinish, so it is called directly
								// to re-enable the control and restore its label.
								countDownTimer.onFinish();
							}
							ToastUtils.show(ModifyBindingPhoneActivty.this, "验证码发送失败");
						}
					});
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks from updating the view after the screen is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	
	class SmsCountDownTimer extends CountDownTimer {

		public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// The control is disabled as soon as the timer is built, before start() is called.
			getCodeText.setEnabled(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 59400 ms left shows as 59 seconds.
			getCodeText.setText("还剩" + millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			getCodeText.setEnabled(true);
			getCodeText.setText("获取验证码");
		}
	}

}
