/*
 * Shows one enterprise card with two titles, a tip and an image, and opens the enterprise detail
 * screen for companyId when the card background is tapped. The text and image URL must be stored
 * through the setters or fields before initView runs, because initView copies them into the views
 * once and later setter calls do not update them.
 */
package com.pelvaro.smokepay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.library.activity.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.tobacco.EnterpriseDetailActivity;
import com.pelvaro.smokepay.utils.CommonUtil;

public class EnterpriseGuideFragment extends BaseFragment implements View.OnClickListener {

    private View backgroundView;
    /**
     * Read only in initView, so they must be set before the view is created in order to appear.
     */
    String title1, title2, tip, imageUrl;
    /**
     * Passed unchanged as the companyId extra when the card is tapped.
     */
    public String companyId;
    TextView title1View;
    TextView title2View;
    TextView tipView;
    ImageView companyImage;
    TextView moreDetailView;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String curSel) {
        return inflater.inflate(R.layout.enterprise_guide_fragment, container, false);
    }

    @Override
    public void initView() {
        moreDetailView = findView(R.id.more_detail);
        backgroundView = findView(R.id.enterprise_bg);
        backgroundView.setOnClickListener(this);
        companyImage = findView(R.id.ivCompany);
        title1View = findView(R.id.enterprise_title1);
        title2View = findView(R.id.enterprise_title2);
        tipView = findView(R.id.enterprise_tip);
        title1View.setText(title1);
        title2View.setText(title2);
        tipView.setText(tip);
        // Loads imageUrl into the company image with display options that CommonUtil builds from a
        // mipmap resource.
        ImageLoader.getInstance().displayImage(imageUrl, companyImage, CommonUtil.getDisplayImageOptions(R.mipmap.test_company));
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }



    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // Only the background view is registered with this listener, so only a tap on it is acted
        // on.
        switch(v.getId()){
            case R.id.enterprise_bg:
                Intent intent = new Intent(getActivity(), EnterpriseDetailActivity.class);
                intent.putExtra("companyId", companyId);
                startActivity(intent);
                break;
        }
    }
}
