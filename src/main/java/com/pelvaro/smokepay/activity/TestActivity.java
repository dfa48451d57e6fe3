/*
 * Displays the pay_method layout under a fixed title and loads no data, filling three hooks of the
 * base screen class.
 */
package com.pelvaro.smokepay.activity;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.base.BaseUIActivity;

public class TestActivity extends BaseUIActivity {
    @Override
    public int getLayoutId() {
        return R.layout.pay_method;
    }

    @Override
    public void initViews(){
           setTitleText("测试");
    }
    @Override
    public void loadData(){

    }
}
