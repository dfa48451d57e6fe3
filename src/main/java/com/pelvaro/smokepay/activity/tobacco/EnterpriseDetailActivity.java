/*
 * Shows one company's detail page: its name, its logo, a collapsible signature text, a grid of its
 * brands and three tabbed lists for promotions, new goods and main goods. initView wires a
 * RadioTabHelper so that the radio buttons, the cursor image and the pager share one fragment
 * order. initData then fetches the detail by the "companyId" extra and hands each part of the
 * reply to its fragment, the header views and the grid adapter. The root layout becomes visible
 * only after a successful load.
 */
package com.pelvaro.smokepay.activity.tobacco;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.activity.BaseFragmentActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.tabs.RadioTabHelper;
import com.cydavio.library.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.EnterpriseTobaccoAdapter;
import com.pelvaro.smokepay.api.CompanyApi;
import com.pelvaro.smokepay.bean.CompanyBrand;
import com.pelvaro.smokepay.bean.CompanyDetail;
import com.pelvaro.smokepay.bean.wrapper.CompanyDetailWrapper;
import com.pelvaro.smokepay.fragment.EnterpriseListPromotionFragment;
import com.pelvaro.smokepay.fragment.TobaccoListBrandFragment;
import com.pelvaro.smokepay.fragment.TobaccoListNewFragment;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.MyScrollView;
import com.pelvaro.smokepay.widget.UnScrollGridView;

import java.util.ArrayList;

public class EnterpriseDetailActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, MyScrollView.OnScrollListener {
    RadioTabHelper tabHelper;
    TobaccoListBrandFragment brandFragment;
    TobaccoListNewFragment newFragment;
    EnterpriseListPromotionFragment promotionFragment;

    TextView tipText;
    LinearLayout expandLayout;
    ImageView expandIcon;

    LinearLayout firstTabLayout;
    LinearLayout secondTabLayout;
    RelativeLayout radioGroupLayout;
    private MyScrollView scrollView;
    private UnScrollGridView brandGrid;
    private EnterpriseTobaccoAdapter brandAdapter;
    private Dialog loadingDialog;
    private TextView nameText;
    private ImageView logoImage;
    private View rootView;
    /**
     * Tracks whether the signature text is expanded. Only a click on the expand row toggles it.
     */
    boolean expanded = false;

    @Override
    public void initContentView(Bundle bundle, String s) {
        setContentView(R.layout.enterprise_detail_activity);
    }

    @Override
    public void initView() {
        rootView = findViewById(R.id.llRoot);
        firstTabLayout = (LinearLayout) findViewById(R.id.tab_layout01);
        secondTabLayout = (LinearLayout) findViewById(R.id.tab_layout02);
        radioGroupLayout = (RelativeLayout) findViewById(R.id.radio_group_layout);
        scrollView = (MyScrollView) findViewById(R.id.my_scrollView);
        scrollView.setOnScrollListener(this);
        logoImage = (ImageView) findViewById(R.id.ivCompany);
        expandLayout = (LinearLayout) findViewById(R.id.expand_hide_ll);
        tipText = (TextView) findViewById(R.id.enterprise_tip);
        nameText = (TextView) findViewById(R.id.tvEnterpriseName);
        expandIcon = (ImageView) findViewById(R.id.expand_hide_img);
        expandLayout.setOnClickListener(this);

        brandGrid = (UnScrollGridView) findViewById(R.id.gv);


        ViewPager viewPager = (ViewPager) findViewById(R.id.pager_view);
        brandAdapter = new EnterpriseTobaccoAdapter(this);


        brandFragment = new TobaccoListBrandFragment();
        newFragment = new TobaccoListNewFragment();
        promotionFragment = new EnterpriseListPromotionFragment();

        tabHelper = new RadioTabHelper(this);

        // The button ids here and the fragments passed below are in the same order: promotion, new
        // goods, then brand.
        tabHelper.bindTabs((RadioGroup) findViewById(R.id.radio_group), R.id.promotion_rb, R.id.new_goods_rb, R.id.brand_rb);

        tabHelper.setCursor((ImageView) findViewById(R.id.cursor_iv));
        tabHelper.setupWithFragments(getSupportFragmentManager(), viewPager,
                promotionFragment, newFragment, brandFragment);

        tabHelper.setPageListener(this);
        // With three pages, a limit of 3 keeps every fragment alive whichever page is shown.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void initData() {
        loadingDialog = CommonUtil.createLoadingDialog(this);
        loadingDialog.show();
        // CigaretteCompaniesActivity passes the id under this key when a company row is clicked.
        String companyId = getIntent().getStringExtra("companyId");
        new CompanyApi().getCompanyDetail(companyId, new HttpCallback2() {
            @Override
            public void onSuccess(String response, int statusCode, int errorCode) {
                loadingDialog.dismiss();
                // The root is revealed only here, so a failed load leaves the page hidden, with
                // just the toast shown.
                rootView.setVisibility(View.VISIBLE);
                // The data holds the company, three goods lists for the tab fragments, and the
                // brand list for the grid.
                CompanyDetail companyDetail = new Gson().fromJson(response, CompanyDetailWrapper.class).getData();
                brandFragment.showBrands(companyDetail.getCompanyGoodsChartMainList());
                newFragment.showNewGoods(companyDetail.getCompanyGoodsChartNewList());
                promotionFragment.showCompanies(companyDetail.getCompanyGoodsChartHotList());
                nameText.setText(companyDetail.getCompany().getName());
                ImageLoader.getInstance().displayImage(companyDetail.getCompany().getPic(),logoImage, CommonUtil.getDisplayImageOptions(R.mipmap.test_company));
                // The signature arrives as HTML and is rendered into styled text by Html.fromHtml.
                tipText.setText(Html.fromHtml(companyDetail.getCompany().getSign()));
                ArrayList<CompanyBrand> brands=companyDetail.getCompanyBrandList();
                brandGrid.setAdapter(brandAdapter);
                brandAdapter.setData(brands);

            }

            @Override
            public void onFailure(String response, int statusCode, int errorCode) {
                loadingDialog.dismiss();
                ToastUtils.show(EnterpriseDetailActivity.this, response);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.expand_hide_ll: {
                // Collapsed shows two lines with the expand icon. Expanded raises the cap to 100
                // lines with the hide icon, so text longer than 100 lines is still cut.
                if (expanded) {
                    expanded = false;
                    tipText.setMaxLines(2);
                    expandIcon.setBackgroundResource(R.mipmap.icon_expand);
                } else {
                    expanded = true;
                    tipText.setMaxLines(100);
                    expandIcon.setBackgroundResource(R.mipmap.icon_hide);
                }

                break;
            }
            default:
                break;
        }

    }

    private int brandGridBottom;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Captured when the window gains focus, by which time the views have been laid out.
            // The value is re-read each time focus returns.
            brandGridBottom = brandGrid.getBottom();
        }
    }

    @Override
    public void onScroll(int scrollY) {
    }
}
