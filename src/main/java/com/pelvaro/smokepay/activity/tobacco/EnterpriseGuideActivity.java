/*
 * Shows a swipeable guide of companies fetched from the company API, with one page per company and
 * a row of dots marking the current page. initData shows a loading dialog and requests the list.
 * On success it parses the JSON with Gson, builds the dots, and adds one EnterpriseGuideFragment
 * per company to the fragments list that initView created and that the pager adapter serves. As
 * the user swipes, onPageSelected moves the selected dot, so dot index and page index must stay
 * equal. The search icon opens the cigarette company list.
 */
package com.pelvaro.smokepay.activity.tobacco;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydavio.library.activity.BaseFragmentActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.api.CompanyApi;
import com.pelvaro.smokepay.bean.Company;
import com.pelvaro.smokepay.bean.wrapper.CompanyListWrapper;
import com.pelvaro.smokepay.fragment.EnterpriseGuideFragment;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.DepthPageTransformer;

import java.util.ArrayList;

public class EnterpriseGuideActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    ViewPager pager;
    private Dialog loadingDialog;

    private LinearLayout dotsLayout;
    /**
     * One indicator per page, in page order; the list is cleared and refilled on each buildDots
     * call.
     */
    private ArrayList<ImageView> dots;
    private int dotSpacing = 20;
    /**
     * Index of the dot currently marked selected; selectDot reads it to clear the old dot before
     * marking the new one.
     */
    private int selectedPosition = 0;

    private ArrayList<Fragment> fragments;

    /**
     * Holds the last fragment created in setupPager; each loop pass replaces it, so after setup it
     * refers to the final page.
     */
    EnterpriseGuideFragment fragment;

    public EnterpriseGuideActivity() {
        dots = new ArrayList<ImageView>();
    }

    @Override
    public void initContentView(Bundle savedInstanceState, String title) {
        setContentView(R.layout.enterprise_guide_activity);
    }

    @Override
    public void initView() {
        fragments = new ArrayList<Fragment>();
        dotsLayout = (LinearLayout) findViewById(R.id.ll);
        pager = (ViewPager) findViewById(R.id.pager_view);
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setOnPageChangeListener(this);
        ImageView searchBtn = (ImageView) findViewById(R.id.ivSearchList);
        searchBtn.setOnClickListener(this);
    }

    /**
     * Clears the dot row, adds one unselected dot per company, then selects the first. The shared
     * layout params give each dot a 10px margin on both sides (dotSpacing 20 halved), so
     * neighbouring dots sit 20px apart.
     */
    private void buildDots(ArrayList<Company> imagesUrl) {
        dotsLayout.removeAllViews();
        if (dots != null) {
            dots.clear();
        } else {
            dots = new ArrayList<ImageView>();
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dotSpacing / 2, 0, dotSpacing / 2, 0);
        for (int i = 0; i < imagesUrl.size(); i++) {
            ImageView dot = new ImageView(this);
            dot.setLayoutParams(lp);
            dot.setImageDrawable(getResources().getDrawable(R.drawable.enterprise_guide_dot));
            dot.setSelected(false);
            dots.add(dot);
            dotsLayout.addView(dot);
        }

        if (imagesUrl.size() > 0) selectDot(0);

    }

    /**
     * Switches the highlight by looking dots up as children of dotsLayout, which relies on child
     * index matching page index.
     */
    private void selectDot(int idx) {
        int old_idx = selectedPosition;
        dotsLayout.getChildAt(old_idx).setSelected(false);
        dotsLayout.getChildAt(idx).setSelected(true);
        selectedPosition = idx;

    }

    @Override
    public void initData() {
        loadingDialog = CommonUtil.createLoadingDialog(this);
        loadingDialog.show();
        CompanyApi api = new CompanyApi();
        api.getCompanyList(new HttpCallback2() {
            @Override
            public void onSuccess(String content, int tag, int taskId) {
                loadingDialog.dismiss();
                CompanyListWrapper companyListWrapper = new Gson().fromJson(content, CompanyListWrapper.class);

                // Dots are only built for a non-empty list, but the pager is set up either way, so
                // an empty response gives an adapter with zero pages.
                if (companyListWrapper.getData().size() > 0) {
                    buildDots(companyListWrapper.getData());
                }
                setupPager(companyListWrapper.getData());
            }

            @Override
            public void onFailure(String content, int tag, int taskId) {
                loadingDialog.dismiss();
                ToastUtils.show(EnterpriseGuideActivity.this, content);
            }
        });
    }

    /**
     * Appends to fragments rather than replacing it, so a second call would add more pages. The
     * adapter receives this same list object, so getCount follows its size.
     */
    private void setupPager(ArrayList<Company> list) {
        for (int i = 0; i < list.size(); i++) {
            fragment = new EnterpriseGuideFragment();
            fragment.setTitle2(list.get(i).getName());
            fragment.setTip(list.get(i).getSign());
            fragment.setImageUrl(list.get(i).getPic());
            fragment.companyId = list.get(i).getId();
            fragments.add(fragment);
        }
        FragmentListAdapter fla = new FragmentListAdapter(this.getSupportFragmentManager(), fragments);
        pager.setAdapter(fla);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSearchList:
                openActivity(CigaretteCompaniesActivity.class);
                break;

        }
    }


    /**
     * Serves pages straight from the prebuilt fragment list instead of creating a new fragment in
     * getItem.
     */
    class FragmentListAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> fragments;

        public FragmentListAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the dot row in step with the page the pager settles on.
     */
    @Override
    public void onPageSelected(int position) {
        selectDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
