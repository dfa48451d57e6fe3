/*
 * Nickname editor. It pre-fills the field from the stored user and, on confirm, hands a non-empty
 * nickname back to the caller as the nickName extra with RESULT_OK instead of saving it itself. It
 * also mirrors the unread-message flag on its message icon: from AppPrefs in onResume, and from
 * unReadMessage events between registering in initView and unregistering in onDestroy.
 */
package com.pelvaro.smokepay.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.ToastUtils;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.api.MemberApi;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.session.AppPrefs;

/**
 * 	设置昵称
 */
public class ModifyNikeNameActivity extends BaseActivity {

	private EditText nicknameEdit;
	// 确定按钮
	private TextView confirmText;
	private String nickname;
	private MemberApi userInfoRequest;
	private ImageView msgIcon;// 消息图标

	@Override
	public void initContentView(Bundle savedInstanceState, String title) {
		setContentView(R.layout.activity_modify_nickname);
	}

	@Override
	public void initView() {
		msgIcon = (ImageView) findViewById(R.id.ivMsg);
		EventBus.getDefault().register(this);
		confirmText = (TextView) findViewById(R.id.tvConfirm);
		nicknameEdit = (EditText) findViewById(R.id.etNickname);
		// Expects a stored user; the result of getUser() is used without a null check.
		nicknameEdit.setText(AppPrefs.getInstance().getUser().getNickname());
		confirmText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nickname = nicknameEdit.getText().toString();
				// Only an empty field is rejected; a nickname of spaces passes and is returned as
				// typed.
				if (TextUtils.isEmpty(nickname)) {
					ToastUtils.show(context, "请输入昵称");
				} else {

					Intent result = new Intent();
					result.putExtra("nickName", nickname);
					// The caller receives the new nickname through onActivityResult and must save
					// it.
					setResult(Activity.RESULT_OK, result);
					finish();

				}
			}
		});

	}

	@Override
	public void initData() {
		userInfoRequest = new MemberApi();
	}
	
	public void onEventMainThread(EventBusEntity entity) {
		//监听是否有未读消息
		if (entity.getName().equals("unReadMessage")) {
			if ((Boolean) entity.getBody()) {
				msgIcon.setSelected(true);
			}  else{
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
		msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
		super.onResume();
	}
	public void msg(View view){
		// Logged-out users get no feedback here, unlike the toast shown in MineActivity.
		if (AppPrefs.getInstance().isLoggedIn()) {// 已登录状态
			startActivity(new Intent(this, NoticesActivity.class));
		}
	}

}
