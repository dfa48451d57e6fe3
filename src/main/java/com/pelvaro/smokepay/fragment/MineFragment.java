/*
 * Shows the user's profile page: nickname, masked phone number, points, wallet amount and coupon
 * count, plus rows that open other screens. initData registers the fragment on the default
 * EventBus and paints the view from the user cached in AppPrefs. Each onResume calls loadUserInfo,
 * which fetches fresh data through MemberApi, saves it back into AppPrefs and repaints through
 * refreshLoginState(true). Events named "unReadMessage", "login" and "showAgentIcon" toggle the
 * message icon or repaint the page, and onDestroy unregisters. Several rows send a logged-out user
 * to the SMS login screen, and the recommendation row chains a prize dialog into a share dialog
 * through the shared shareInfo field.
 */
package com.pelvaro.smokepay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.RecordActivity;
import com.pelvaro.smokepay.activity.address.AddressListActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.AboutUsActivity;
import com.pelvaro.smokepay.activity.mine.CollectionListActivity;
import com.pelvaro.smokepay.activity.mine.FeedbackActivity;
import com.pelvaro.smokepay.activity.mine.IntegralMallActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.mine.PersonalActivity;
import com.pelvaro.smokepay.activity.mine.PointsActivity;
import com.pelvaro.smokepay.activity.pay.CouponActivity;
import com.pelvaro.smokepay.activity.pay.DispatchOrderListActivity;
import com.pelvaro.smokepay.activity.purse.PurseActivity;
import com.pelvaro.smokepay.api.MemberApi;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.ShareInfo;
import com.pelvaro.smokepay.bean.User;
import com.pelvaro.smokepay.bean.wrapper.UserWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.RecommendedPrizeDialog;
import com.pelvaro.smokepay.widget.ShareDialogs;

/**
 * 个人资料
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Rows bound in initView; all but titleBar and headIconLayout get this fragment as click
     * listener, so every tap lands in the single onClick switch.
     */
    private RelativeLayout personalInfoLayout, headIconLayout, pointsLayout,
            addressLayout, pointsMallLayout, recommendLayout, aboutUsLayout, dispatchLayout,
            feedbackLayout, couponsLayout, purseLayout, recordLayout, titleBar, collectionLayout;
    /**
     * Shared by the onClick branches that build an Intent themselves; each branch overwrites it
     * before use, so nothing carries over between clicks.
     */
    private Intent intent;
    /**
     * ivMsg's selected state marks unread messages, and ivHighAgent is the VIP badge that
     * refreshLoginState and the "showAgentIcon" event show or hide.
     */
    private ImageView ivMsg, ivHead, ivImprovePersonalData, ivVerify, ivHighAgent;
    private TextView tvNickName, tvPhone, tvPoints, tvCoinsNum, tvCouponsNum;
    /**
     * Kept as a field so the dialog's own onShare callback can dismiss it.
     */
    private RecommendedPrizeDialog shareDialog;
    /**
     * Filled by the recommendation click and then read and changed in place by showShareDialog, so
     * that click must run before the share dialog opens.
     */
    private ShareInfo shareInfo;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String TAG) {
        return inflater.inflate(R.layout.main_mine_fragment, container, false);
    }

    /**
     * refreshLoginState, loadUserInfo and onClick all read these view fields, so they stay null
     * until this lookup has run.
     */
    @Override
    public void initView() {
        ivHighAgent = (ImageView) findView(R.id.highAgent);
        titleBar = (RelativeLayout) findView(R.id.mine_title_bar);
        personalInfoLayout = (RelativeLayout) findView(R.id.rlPersonalInfo);
        headIconLayout = (RelativeLayout) findView(R.id.rlHeadIcon);
        dispatchLayout = (RelativeLayout) findView(R.id.rlDispatch);
        ivHead = (ImageView) findView(R.id.ivHead);
        ivMsg = (ImageView) findView(R.id.ivMsg);
        tvNickName = (TextView) findView(R.id.tvNickName);
        tvPhone = (TextView) findView(R.id.tvPhone);
        ivImprovePersonalData = (ImageView) findView(R.id.ivImprovePersonalData);
        ivVerify = (ImageView) findView(R.id.ivVerify);
        couponsLayout = (RelativeLayout) findView(R.id.rlCoupons);
        tvCouponsNum = (TextView) findView(R.id.tvCouponsNum);
        purseLayout = (RelativeLayout) findView(R.id.rlCZZX);
        tvCoinsNum = (TextView) findView(R.id.tvCoinsNum);
        tvPoints = (TextView) findView(R.id.tvJF);
        pointsLayout = (RelativeLayout) findView(R.id.rlJF);
        recordLayout = (RelativeLayout) findView(R.id.rlRecord);
        addressLayout = (RelativeLayout) findView(R.id.rlAddrManager);
        pointsMallLayout = (RelativeLayout) findView(R.id.rlJFSC);
        recommendLayout = (RelativeLayout) findView(R.id.rlRecommendedPrize);
        collectionLayout = (RelativeLayout) findView(R.id.rlCollection);
        aboutUsLayout = (RelativeLayout) findView(R.id.rlAboutUs);
        feedbackLayout = (RelativeLayout) findView(R.id.rlFeedback);
        recordLayout.setOnClickListener(this);
        pointsLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        pointsMallLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        ivImprovePersonalData.setOnClickListener(this);
        couponsLayout.setOnClickListener(this);
        purseLayout.setOnClickListener(this);
        ivHead.setOnClickListener(this);
        personalInfoLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        dispatchLayout.setOnClickListener(this);
    }

    /**
     * The register call here pairs with unregister in onDestroy. The first paint uses only the
     * cached login flag and user; loadUserInfo later replaces it with server data.
     */
    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        refreshLoginState(AppPrefs.getInstance().isLoggedIn());
    }

    /* 设置金额样式 */
    public SpannableString formatAmountSpan(String amount) {
        // Sizes are split at the first decimal point. For "12.50", temp[0] is "12", so indices 0
        // to 3 ("12.") get the large font and 3 to 5 ("50") the small one; an amount with no point
        // is drawn entirely in the large font.
        SpannableString spantext = new SpannableString(amount);
        if (amount.contains(".")) {
            String[] temp = amount.split("\\.");
            spantext.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_large)),
                    0, temp[0].length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spantext.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_small)),
                    temp[0].length() + 1, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spantext.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_large)),
                    0, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spantext;
    }

    /**
     * Repaints the header from AppPrefs. When logged in it reads the cached User; otherwise it
     * resets every field to zero or placeholder text. The VIP badge is only shown in the logged-in
     * branch and only hidden in the logged-out one.
     */
    private void refreshLoginState(boolean isLogin) {
        if (isLogin) {
            User user = AppPrefs.getInstance().getUser();
            if (AppPrefs.getInstance().isVipValid()) {
                ivHighAgent.setVisibility(View.VISIBLE);
            }
            // With the login flag set but no cached user, the VIP badge is the only thing that
            // changes.
            if (user != null) {
                tvNickName.setText(user.getNickname());
                String phone = user.getPhoneNo();
                if (!TextUtils.isEmpty(phone)) {
                    // Characters at indices 3 to 6 are masked, so "12345678901" becomes
                    // "123****8901". A phone of three characters or fewer is shown unchanged.
                    StringBuffer userPhone = new StringBuffer();
                    for (int i = 0; i < phone.length(); i++) {
                        if (i >= 3 && i <= 6) {
                            userPhone.append("*");
                        } else {
                            userPhone.append(phone.charAt(i));
                        }
                    }
                    tvPhone.setText(userPhone.toString());
                }
                // Both flags are compared as strings with "1": "1" hides the improve-profile
                // prompt and shows the verified mark, and any other value does the reverse.
                if (user.getIfReceiveDegree().equals("1")) {
                    ivImprovePersonalData.setVisibility(View.GONE);
                } else {
                    ivImprovePersonalData.setVisibility(View.VISIBLE);
                }
                if (user.getIfVerify().equals("1")) {
                    ivVerify.setVisibility(View.VISIBLE);
                } else {
                    ivVerify.setVisibility(View.GONE);
                }
                tvPoints.setText(user.getPoints() + "积分");
                tvCoinsNum.setText(formatAmountSpan(user.getWalletAmount()));
                // The count gets the large font and the trailing unit character the small one. For
                // a count of 5, "5张" has length 2, so index 0 to 1 is large and 1 to 2 is small.
                String couponNum = user.getCouponNum() + "张";
                SpannableString couponTextSpan = new SpannableString(couponNum);
                couponTextSpan.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_large)),
                        0, couponNum.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                couponTextSpan.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_small)),
                        couponNum.length() - 1, couponNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvCouponsNum.setText(couponTextSpan);
                // A value of "1" puts the coupons_hint icon to the right of the count; otherwise
                // the drawables are cleared, so a hint left from an earlier paint does not stay.
                if (user.getIfAboutExpiresCoupon().equals("1")) {
                    tvCouponsNum.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.coupons_hint), null);
                } else {
                    tvCouponsNum.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                // Loads the portrait URL with rounded display options, falling back to the default
                // head icon.
                ImageLoader.getInstance().displayImage(user.getPortrait(), ivHead, CommonUtil.getRoundedDisplayOptions(R.mipmap.icon_head_portrait));
            }
        } else {
            // Every field the logged-in branch writes is reset here, including the avatar, the
            // badge and the coupon hint, so nothing from the previous user remains after logout.
            tvNickName.setText(getResources().getString(R.string.click_on_the_image_login));
            tvPhone.setText(getResources().getString(R.string.login_info_null));
            tvPoints.setText("0积分");
            tvCoinsNum.setText("0");
            tvCouponsNum.setText("0张");
            ivImprovePersonalData.setVisibility(View.GONE);
            ivVerify.setVisibility(View.GONE);
            ivHead.setImageResource(R.mipmap.icon_head_portrait);
            ivHighAgent.setVisibility(View.GONE);
            tvCouponsNum.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void onClick(View view) {
        // When logged out, the coupons, points, collection, address and recommendation rows show a
        // please-login toast and open LoginSmsModeActivity for a result; the avatar and wallet
        // rows open it without a toast. Each of these passes the extra startActivityForResult=true
        // and returns before the target screen. The feedback, about, record, dispatch, points mall
        // and improve-profile rows open with no login check.
        switch (view.getId()) {
            case R.id.rlCoupons://优惠券
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(getActivity(), getString(R.string.please_login));
                    intent = new Intent(getActivity(), LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4102);
                    return;
                }
                intent = new Intent(getActivity(), CouponActivity.class);
                startActivity(intent);
                break;
            case R.id.ivHead://头像
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    intent = new Intent(getActivity(), LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 16);
                    return;
                }
                openActivity(PersonalActivity.class);
                break;
            case R.id.rlFeedback://反馈
                openActivity(FeedbackActivity.class);
                break;
            case R.id.rlAboutUs://关于我们
                openActivity(AboutUsActivity.class);
                break;
            case R.id.rlPersonalInfo://个人信息
                // When logged out, a tap on this row does nothing.
                if (AppPrefs.getInstance().isLoggedIn()) {
                    openActivity(PersonalActivity.class);
                }
                break;
            case R.id.ivImprovePersonalData://提升个人数据
                openActivity(PersonalActivity.class);
                break;
            case R.id.rlCZZX://充值钱包
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    intent = new Intent(getActivity(), LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 16);
                    return;
                }
                openActivity(PurseActivity.class);
                break;
            case R.id.rlJF://我的积分
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(getActivity(), getString(R.string.please_login));
                    intent = new Intent(getActivity(), LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4102);
                    return;
                }
                intent = new Intent(getActivity(), PointsActivity.class);
                startActivity(intent);
                break;
            case R.id.rlRecord://消费记录
                openActivity(RecordActivity.class);
                break;
            case R.id.rlCollection://商品收藏
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(getActivity(), getString(R.string.please_login));
                    intent = new Intent(getActivity(), LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4116);
                    return;
                }
                intent = new Intent(getActivity(), CollectionListActivity.class);
                startActivity(intent);
                break;
            case R.id.rlDispatch://订单配送
                openActivity(DispatchOrderListActivity.class);
                break;
            case R.id.rlAddrManager://地址管理
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(getActivity(), getString(R.string.please_login));
                    intent = new Intent(getActivity(), LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4116);
                    return;
                }
                intent = new Intent(getActivity(), AddressListActivity.class);
                startActivity(intent);
                break;
            case R.id.rlJFSC://积分商城
                openActivity(IntegralMallActivity.class);
                break;
            case R.id.rlRecommendedPrize://推荐领奖
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(getActivity(), getString(R.string.please_login));
                    intent = new Intent(getActivity(), LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4101);
                    return;
                }
                // If AppPrefs holds no share info, built-in share text, image, links and reward
                // value are used instead.
                shareInfo = AppPrefs.getInstance().getShareInfo();
                if (shareInfo == null) {
                    shareInfo = new ShareInfo();
                    shareInfo.setShareContent("分享");
                    shareInfo.setShareImgUrl("http://img.example/share/logo.png");
                    shareInfo.setShareTitle("千米烟寻");
                    shareInfo.setShareUrl("http://share.example/app");
                    shareInfo.setValue("800");
                }
                // onShare dismisses this dialog before opening the share dialog. The field is
                // assigned before show, so it is set by the time the callback runs.
                shareDialog = new RecommendedPrizeDialog(getActivity(), shareInfo, new RecommendedPrizeDialog.PrizeListener() {
                    @Override
                    public void onShare() {
                        shareDialog.dismiss();
                        showShareDialog();
                    }
                });
                shareDialog.show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Opens the notices list when logged in; otherwise it only shows a toast saying messages
     * cannot be viewed.
     */
    public void msg(View v) {
        if (AppPrefs.getInstance().isLoggedIn()) {
            startActivity(new Intent(getActivity(), NoticesActivity.class));
        } else {
            ToastUtils.show(getActivity(), "您还未登录无法查看消息列表");
        }
    }

    @Override
    public void onResume() {
        // Every resume refetches the user and rereads the unread flag from AppPrefs, so the page
        // reflects changes made on other screens.
        loadUserInfo();
        ivMsg.setSelected(AppPrefs.getInstance().hasUnReadMessage());
        super.onResume();
    }

    public void onEventMainThread(EventBusEntity entity) {
        // Events are matched by name string, and each of the three names expects a Boolean body,
        // which is unboxed by the cast.
        if (entity.getName().equals("unReadMessage")) {
            if ((boolean) entity.getBody()) {
                ivMsg.setSelected(true);
            } else {
                ivMsg.setSelected(false);
            }
        } else if (entity.getName().equals("login")) {
            // A true login event repaints from the cache first and then fetches fresh data; a
            // false one resets the page to its logged-out state.
            boolean loginState = (boolean) entity.getBody();
            refreshLoginState(loginState);
            if (loginState) {//登录成功
                loadUserInfo();
            }
        } else if (entity.getName().equals("showAgentIcon")) {
            //开启会员服务
            boolean loginState = (boolean) entity.getBody();
            // After repainting by the flag, the badge is forced visible even if AppPrefs does not
            // yet report a valid VIP.
            refreshLoginState(loginState);
            if (loginState) {//登录成功
                ivHighAgent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; none of the request codes used in onClick are handled
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo() {
        // On success the response is parsed with Gson into UserWrapper, and its data is saved as
        // JSON in AppPrefs before refreshLoginState(true). That order matters because
        // refreshLoginState reads the user back from AppPrefs and repaints the phone, flags and
        // avatar as well as the fields set directly here.
        new MemberApi().getPersonalInfo(new HttpCallback2() {
            @Override
            public void onSuccess(String result, int id, int responseCode) {
                UserWrapper wrapper = new Gson().fromJson(result, UserWrapper.class);
                AppPrefs.getInstance().saveUserInfo(new Gson().toJson(wrapper.getData()));
                tvPoints.setText(wrapper.getData().getPoints() + "积分");
                tvNickName.setText(wrapper.getData().getNickname());
                tvCoinsNum.setText(formatAmountSpan(wrapper.getData().getWalletAmount()));
                String couponNum = wrapper.getData().getCouponNum() + "张";
                SpannableString couponTextSpan = new SpannableString(couponNum);
                couponTextSpan.setSpan(new AbsoluteSizeSpan((int) MineFragment.this.getResources().getDimension(R.dimen.font_size_large)),
                        0, couponNum.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                couponTextSpan.setSpan(new AbsoluteSizeSpan((int) MineFragment.this.getResources().getDimension(R.dimen.font_size_small)),
                        couponNum.length() - 1, couponNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvCouponsNum.setText(couponTextSpan);
                if (wrapper.getData().getIfAboutExpiresCoupon().equals("1")) {
                    tvCouponsNum.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.coupons_hint), null);
                } else {
                    tvCouponsNum.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                refreshLoginState(true);
            }

            @Override
            public void onFailure(String message, int id, int responseCode) {
                // On failure the server message is toasted and the current view and cached user
                // are left as they are.
                ToastUtils.show(getActivity(), message);
            }
        });
    }

    private void showShareDialog() {
        // Appends rm (the user id) and areaCode (the city code) to the URL on the shared shareInfo
        // object. For example, a URL "u" with user id "7" and city code "100" becomes
        // "u?rm=7&areaCode=100".
        shareInfo.setShareUrl(shareInfo.getShareUrl() + "?rm=" + AppPrefs.getInstance().getUserId() + "&areaCode=" + AppPrefs.getInstance().getCityCode());
        ShareDialogs.createDialog(getActivity(), false, shareInfo, new ShareDialogs.ShareCallback() {
            @Override
            public void onSuccess(final String message) {
                // Each callback posts its toast through runOnUiThread, so the toast runs on the
                // main thread whichever thread reports the share result.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getActivity(), message);
                    }
                });
            }

            @Override
            public void onError(final String message) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getActivity(), message);
                    }
                });
            }

            @Override
            public void onCancel(final String message) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getActivity(), message);
                    }
                });
            }
        }).show();
    }
}
