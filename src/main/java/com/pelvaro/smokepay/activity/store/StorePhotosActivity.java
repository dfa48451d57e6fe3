/*
 * Shows store photo URLs, received as the "photos" string-list extra, in a multi-column list
 * through StoreImageAdapter, with a message icon in the header. Each resume sets the icon's
 * visibility and unread state from AppPrefs. "unReadMessage" events on the EventBus then update it
 * live; the activity joins the bus in initView and leaves it in onDestroy.
 */
package com.pelvaro.smokepay.activity.store;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.StoreImageAdapter;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.widget.pla.MultiColumnListView;
import com.pelvaro.smokepay.widget.pla.PLA_AdapterView;

import java.util.ArrayList;

public class StorePhotosActivity extends BaseActivity {

    private ImageView msgIcon;

    @Override
    public void initContentView(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.activity_store_photos);
    }

    @Override
    public void initView() {
        photoList = (MultiColumnListView) findViewById(R.id.clv);
        msgIcon = (ImageView) findViewById(R.id.ivMsg);
        EventBus.getDefault().register(this);
        // A no-argument ColorDrawable is transparent, so pressed items show no highlight.
        photoList.setSelector(new ColorDrawable());
    }

    @Override
    public void initData() {
        ArrayList<String> list = getIntent().getStringArrayListExtra("photos");
        photoAdapter = new StoreImageAdapter(this, this);

        // The adapter is attached before its data is set, and a missing extra passes null to
        // setData.
        photoList.setAdapter(photoAdapter);
        photoAdapter.setData(list);
        photoList.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private MultiColumnListView photoList;
    private StoreImageAdapter photoAdapter;
    /**
     * Opens the notices screen only for logged-in users.
     */
    public void msg(View v){
        if (AppPrefs.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, NoticesActivity.class);
            startActivity(intent);
        }
    }
    public void onEventMainThread(EventBusEntity eventBusEntity) {
        if (eventBusEntity.getName().equals("unReadMessage")) {
            boolean hasUnRead = (Boolean) eventBusEntity.getBody();
            if (hasUnRead) {
                msgIcon.setSelected(true);
            } else {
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
        // Logged-out users get no message icon; logged-in users see the stored unread state until
        // an event changes it.
        if (AppPrefs.getInstance().isLoggedIn()) {
            msgIcon.setVisibility(View.VISIBLE);
            msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
        } else {
            msgIcon.setVisibility(View.GONE);
        }
        super.onResume();
    }
}
