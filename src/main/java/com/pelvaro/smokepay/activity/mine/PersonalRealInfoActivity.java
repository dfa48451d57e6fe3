/*
 * Shows the member's real name, ID card number and a masked phone number, all taken from the user
 * cached in AppPrefs. An unverified member can open RealNameAuthActivity from the name or ID card
 * row. initView reads the cached user directly, so a user must already be saved before this screen
 * opens. The auth screen's result then updates both labels on screen.
 */
package com.pelvaro.smokepay.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.User;
import com.pelvaro.smokepay.session.AppPrefs;

public class PersonalRealInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout realNameRow;
    private RelativeLayout identityCardRow;
    private RelativeLayout phoneRow;
    private TextView phoneText;
    private TextView identityCardText;
    private TextView realNameText;

    @Override
    public void initContentView(Bundle savedInstanceState, String intentAction) {
        setContentView(R.layout.activity_personal_real_info);
    }

    @Override
    public void initView() {
        realNameRow = (RelativeLayout) findViewById(R.id.rlRealName);
        identityCardRow = (RelativeLayout) findViewById(R.id.rlIdentityCard);
        phoneRow = (RelativeLayout) findViewById(R.id.rlPhone);

        realNameText = (TextView) findViewById(R.id.tvRealName);
        identityCardText = (TextView) findViewById(R.id.tvIdentityCard);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        User user = AppPrefs.getInstance().getUser();
        realNameText.setText(user.getRealName());
        identityCardText.setText(user.getIdCard());
        String phone = user.getPhoneNo();
        if (!TextUtils.isEmpty(phone)) {
            // Mask the middle digits of the phone number
            StringBuffer buffer = new StringBuffer();
            // Positions 3 to 6 become '*', so "12345678901" shows as "123****8901". A shorter
            // number such as "12345" gives "123**". An empty or null number leaves the label as
            // laid out.
            for (int i = 0; i < phone.length(); i++) {
                if (i>=3&&i<=6){
                    buffer.append("*");
                }else {
                    buffer.append(phone.charAt(i));
                }
            }
            phoneText.setText(buffer.toString());
        }
        realNameRow.setOnClickListener(this);
        identityCardRow.setOnClickListener(this);
        phoneRow.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlRealName:
                // Taps do nothing once ifVerify equals "1". Both rows start the same auth screen
                // with request code 4257.
                if(!"1".equals(AppPrefs.getInstance().getUser().getIfVerify())){
                    openActivityForResult(RealNameAuthActivity.class, 4257);
                }
                break;
            case R.id.rlIdentityCard:
                if(!"1".equals(AppPrefs.getInstance().getUser().getIfVerify())){
                    openActivityForResult(RealNameAuthActivity.class, 4257);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK for 4257 carries "idCard" and "realName" extras. They only update the labels
        // here; this class does not change the cached user.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4257:
                    String idcard = data.getStringExtra("idCard");
                    String realName = data.getStringExtra("realName");
                    realNameText.setText(realName);
                    identityCardText.setText(idcard);
                    break;
            }
        }

    }
}
