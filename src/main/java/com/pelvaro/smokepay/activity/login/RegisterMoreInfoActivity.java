/*
 * Shows a three-step illustrated introduction where each tap on the confirm view swaps the
 * background picture. step moves from 1 to 2, which changes the button text, and then to 3, which
 * hides the button, so no further taps can arrive.
 */
package com.pelvaro.smokepay.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.pelvaro.smokepay.R;

public class RegisterMoreInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView confirmTv;
    RelativeLayout manBackground;
    int step = 1;
    @Override
    public void initContentView(Bundle bundle, String s) {
        setContentView(R.layout.register_more_activity);
    }

    @Override
    public void initView() {
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        manBackground = (RelativeLayout) findViewById(R.id.man_bg);
        confirmTv.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_tv:
                // At step 3 neither branch matches, so a stray click changes nothing.
                if (step == 1) {
                    confirmTv.setText("确定");
                    manBackground.setBackgroundResource(R.mipmap.register_more_pic2);
                    step = 2;
                } else if (step == 2) {
                    confirmTv.setVisibility(View.GONE);
                    manBackground.setBackgroundResource(R.mipmap.register_more_pic3);
                    step = 3;
                }
                break;
        }
    }

}
