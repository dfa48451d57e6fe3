/*
 * Hosts a subclass's layout inside a shared frame that has a title text and a refresh button.
 * onCreate sets the frame layout and makes the status bar translucent on KitKat and later. It
 * wires the refresh button to loadData, then inflates getLayoutId into the content container and
 * calls initViews followed by loadData. If getLayoutId returns 0, inflation and both hooks are
 * skipped on creation.
 */
package com.pelvaro.smokepay.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.smokepay.R;

public  abstract  class BaseUIActivity extends Activity{


    private TextView titleView;
    private LinearLayout contentLayout;
    private View networkErrorView;
    private Button refreshButton;
    private View titleBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // ORing keeps any window flags already set while adding the translucent-status flag.
            layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | layoutParams.flags);
        }
        titleView=(TextView)findViewById(R.id.tvTitle);
        networkErrorView = findViewById(R.id.rlNetWorkError);
        titleBar=findViewById(R.id.title_rl);
        refreshButton=(Button)findViewById(R.id.btnRefresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        contentLayout=(LinearLayout)findViewById(R.id.baselayout_ontent);
        if(getLayoutId()!=0) {
            View contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
            contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentLayout.addView(contentView);
            // initViews runs before loadData so that loading can fill the views initViews has just
            // looked up.
            initViews();
            loadData();
        }
    }

    public void setTitleText(String text){
        // A null or empty string leaves the current title unchanged.
        if(!TextUtils.isEmpty(text)){
            titleView.setText(text);
        }
    }

    public abstract int getLayoutId();
    public abstract void initViews();
    public abstract void loadData();


    public void msg(View view){

    }

    /**
     * The View parameter lets a layout name this method as an onClick handler; the view itself is
     * ignored.
     */
    public void actionFinish(View view){
        finish();
    }


}
