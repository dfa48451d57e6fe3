/*
 * Inflates its layout and, in initView, stores references to a title bar, two text labels, a grid
 * and a list. Nothing in this class fills those views with data or attaches listeners to them.
 */
package com.pelvaro.smokepay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.activity.BaseFragment;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.widget.UnScrollGridView;
import com.pelvaro.smokepay.widget.UnScrollListView;

public class SmokeCircleFragment extends BaseFragment{

    private RelativeLayout titleBar;
    private TextView clubMoreText;
    private UnScrollGridView clubGrid;
    private TextView moreText;
    private UnScrollListView circleList;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String caller) {
        // Passing the container with attachToRoot false lets the root's layout parameters be
        // resolved against the parent without adding the view to it.
        return inflater.inflate(R.layout.main_smokecircle_fragment, container, false);
    }

    @Override
    public void initView() {
        titleBar =(RelativeLayout) findView(R.id.mine_title_bar);
        clubMoreText =(TextView) findView(R.id.tvClubMore);
        clubGrid = (UnScrollGridView) findView(R.id.gv);
        moreText = (TextView) findView(R.id.tvCMore);
        circleList = (UnScrollListView) findView(R.id.lv);
    }


    @Override
    public void initData() {

    }
}
