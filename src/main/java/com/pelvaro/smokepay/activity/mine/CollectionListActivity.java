/*
 * Hosts three pages in a ViewPager through TabPageIndicator: collected tobacco, collected shops
 * and browsing history, plus one header button whose role depends on the page. On the first two
 * pages the button toggles edit mode on both collection fragments together; on the history page it
 * becomes a clear button that confirms before clearing. The editing and clearingHistory flags
 * carry this state, and onPageSelected resets both on every page change.
 */
package com.pelvaro.smokepay.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydavio.library.activity.BaseFragmentActivity;
import com.cydavio.library.tabs.TabPageIndicator;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.fragment.CollectionShopFragment;
import com.pelvaro.smokepay.fragment.CollectionTobaccoFragment;
import com.pelvaro.smokepay.fragment.HistoryTobaccoFragment;

public class CollectionListActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    CollectionTobaccoFragment tobaccoFragment;
    CollectionShopFragment shopFragment;
    HistoryTobaccoFragment historyFragment;
    TabPageIndicator tabController ;
    ViewPager pager;
    private TextView editButton;
    /**
     * True while both collection fragments are in edit mode.
     */
    boolean editing = false;
    /**
     * True only while the history page is selected; it turns the header button into a clear
     * action.
     */
    boolean clearingHistory = false;
    @Override
    public void initContentView(Bundle bundle, String s) {
        setContentView(R.layout.activity_collection_list);
    }

    @Override
    public void initView() {
        pager = (ViewPager) findViewById(R.id.pager_view);
        // With three pages, a limit of 3 keeps every fragment alive, so setEditMode and
        // clearHistory reach created fragments.
        pager.setOffscreenPageLimit(3);

        editButton = (TextView) findViewById(R.id.edit_tv);
        editButton.setOnClickListener(this);
        tobaccoFragment = new CollectionTobaccoFragment();
        shopFragment = new CollectionShopFragment();
        historyFragment = new HistoryTobaccoFragment();
        tabController = new TabPageIndicator(this);
        // The three radio ids are given in the same order as the fragments passed to
        // setupWithFragments.
        tabController.bindTabs((RadioGroup)findViewById(R.id.radio_group),R.id.all_goods_rb,R.id.brand_rb,R.id.tar_rb);
        tabController.setCursor((ImageView)findViewById(R.id.cursor_iv));
        tabController.setupWithFragments(getSupportFragmentManager(),pager,tobaccoFragment,shopFragment,historyFragment);
        tabController.setPageListener(this);

    }

    @Override
    public void initData() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        //编辑和清空状态重置
        if (position == 2) {
            editing = false;
            tobaccoFragment.setEditMode(editing);
            shopFragment.setEditMode(editing);
            clearingHistory = true;
            editButton.setText("清空");
        } else {
            editing = false;
            editButton.setText("编辑");
            tobaccoFragment.setEditMode(editing);
            shopFragment.setEditMode(editing);
            clearingHistory = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_tv:
                //当前处于非编辑状态
                if (!editing && !clearingHistory) {
                    editing = true;
                    editButton.setText("完成");
                    tobaccoFragment.setEditMode(editing);
                    shopFragment.setEditMode(editing);
                } else if (editing && !clearingHistory){
                    editing = false;
                    editButton.setText("编辑");
                    tobaccoFragment.setEditMode(editing);
                    shopFragment.setEditMode(editing);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("需要删除所有的浏览历史吗?");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the positive button clears; the negative one just dismisses.
                            historyFragment.clearHistory();
                        }
                    });
                    builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
        }
    }
}
