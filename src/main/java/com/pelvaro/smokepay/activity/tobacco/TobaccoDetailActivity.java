/*
 * Shows one goods item's detail page and, when opened with a store, a shopping cart for that
 * store. initView binds the views, starts a one-shot location fix and routes the buttons to
 * onClick. initData then reads the intent extras and chooses store or store-less mode. It attaches
 * that store's list from SelectSmokeActivity.storeCartMap as SelectSmokeActivity.cartGoods, and
 * starts loadDetail and loadGoodsStatus. The plus and minus buttons edit entries of that shared
 * list and report through onQuantityChanged, which removes emptied entries and recomputes totals
 * with refreshCartTotals. A NoticeTicker thread posts to noticeHandler to rotate notice titles,
 * and login prompts started with request code 4099 make onActivityResult reload the detail.
 */
package com.pelvaro.smokepay.activity.tobacco;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.RealNameAuthActivity;
import com.pelvaro.smokepay.activity.pay.ConfirmConsumptionActivity;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.activity.store.NearbyShopsActivity;
import com.pelvaro.smokepay.adapter.ShoppingCartAdapter;
import com.pelvaro.smokepay.api.CollectionApi;
import com.pelvaro.smokepay.api.GoodsApi;
import com.pelvaro.smokepay.api.SimilarGoodsApi;
import com.pelvaro.smokepay.api.StoreApi;
import com.pelvaro.smokepay.bean.CommonInfo;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.ProofSmoke;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.bean.SmokeDetail;
import com.pelvaro.smokepay.bean.Store;
import com.pelvaro.smokepay.bean.wrapper.SelfStoreWrapper;
import com.pelvaro.smokepay.bean.wrapper.SmokeDetailWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.AutoTextView;
import com.pelvaro.smokepay.widget.EvaluationDialog;
import com.pelvaro.smokepay.widget.HorizontalSlideDeleteListView;
import com.pelvaro.smokepay.widget.UnScrollGridView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Acts as its own click listener for every button wired in initView, and as the
 * ShoppingCartAdapter's quantity listener. Cart edits made from the adapter and from the plus and
 * minus buttons therefore meet in onQuantityChanged.
 */
public class TobaccoDetailActivity extends BaseActivity implements View.OnClickListener, ShoppingCartAdapter.QuantityChangeListener {

    /**
     * Static, like storeName, goodsId and storeId. These values outlive this instance and are
     * shared by every TobaccoDetailActivity; each page sets them again from its intent in initData.
     */
    private static boolean deliveryFlag;
    private static String storeName;
    ImageView addImage;
    ImageView minusImage;
    TextView packNumView;
    TextView cartonNumView;
    RelativeLayout buyBarLayout;
    ImageView addDozenImage;
    ImageView minusDozenImage;
    TextView agentPriceView;
    /**
     * Reset to false at the start of each plus or minus click and set true once the shown goods is
     * found in the cart. When it stays false, the plus handlers create a new cart entry instead of
     * editing one.
     */
    boolean loadedFlag = false;
    /**
     * Registered with locationClient in initView and unregistered in onDestroy; it is an inner
     * class, so it writes this activity's latitude and longitude fields.
     */
    public LocationReceiver locationReceiver = new LocationReceiver();
    /**
     * Holds the parsed response of the latest successful loadDetail; the favorite, like and notice
     * data are read from it inside the same callback.
     */
    private SmokeDetailWrapper detailWrapper;
    /**
     * The store-side record of the shown goods from the detail response. It is null when the
     * response has none, and after "clear all" until the next load sets it. The same object is
     * added to cartGoods, so its amount fields are also the cart entry's fields.
     */
    private SaleGoods currentGoods;
    /**
     * Set from the intent's "id" extra in initData and used by every goods, like and collection
     * request on this page.
     */
    private static String goodsId;
    /**
     * The intent's "storeId" extra; null for a page opened without a store.
     */
    private static String storeId;
    /**
     * Created and started in initView and stopped both by the first location callback and by
     * onDestroy.
     */
    private LocationClient locationClient;

    //购物车,底部相关控件
    private HorizontalSlideDeleteListView cartListView;
    /**
     * Tracks whether the current store's cart holds anything. It drives refreshCartView and
     * decides whether tapping the bottom bar opens the cart panel.
     */
    public boolean hasCart = false;
    private ShoppingCartAdapter cartAdapter;//购物车列表
    /**
     * Rebuilt from zero by refreshCartTotals on each cart change. totalPrice is shown rounded and
     * sent unrounded to ConfirmConsumptionActivity.
     */
    private BigDecimal totalPrice = new BigDecimal(0), savings = new BigDecimal(0);
    /**
     * Sum of the amount field of every cart entry, so packs inside cartons count too. It is sent
     * as "totalAmount" when buying.
     */
    private int totalCount;
    private LinearLayout shoppingNullLayout;//btn shoppingcart null layout
    private TextView shoppingMaskView;
    private View shoppingCartView;
    LinearLayout bottomMsgLayout;
    TextView bottomMsgView;
    private TextView shoppingStoreNameView;
    private TextView shoppingNullStoreNameView;
    private LinearLayout bottomOldLayout;
    private RelativeLayout addMinusDozenLayout;


    @Override
    public void initContentView(Bundle savedInstanceState, String from) {
        setContentView(R.layout.activity_tobacco_detail);
    }

    /**
     * Binds every view field and listener. initData, the request callbacks and onClick all
     * dereference these fields, so those calls need this method to have run first.
     */
    @Override
    public void initView() {
        bottomMsgLayout = (LinearLayout) findViewById(R.id.ll_bottom_msg);
        bottomMsgView = (TextView) findViewById(R.id.tv_bottom_msg);
        addMinusLayout = (LinearLayout) findViewById(R.id.add_minus_ll);
        stockView = (TextView) findViewById(R.id.tvStock);
        addMinusDozenLayout = (RelativeLayout) findViewById(R.id.rlAddMinusDozen);
        flyAnimLayer = (RelativeLayout) findViewById(R.id.rlFather);
        agentPriceView = (TextView) findViewById(R.id.tvAgentPrice);
        addDozenImage = (ImageView) findViewById(R.id.ivAdd_dozen);
        minusDozenImage = (ImageView) findViewById(R.id.ivMinus_dozen);
        packNumView = (TextView) findViewById(R.id.tvSomkeNum);
        cartonNumView = (TextView) findViewById(R.id.tvSomkeNum_dozen);
        minusImage = (ImageView) findViewById(R.id.ivMinus);
        addImage = (ImageView) findViewById(R.id.ivAdd);
        buyBarLayout = (RelativeLayout) findViewById(R.id.rlBuy);
        cartListView = (HorizontalSlideDeleteListView) findViewById(R.id.lvShoppingCart);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        bottomOldLayout = (LinearLayout) findViewById(R.id.bottom_old);
        selectedGoodsNumView = (TextView) findViewById(R.id.tvSelectedGoodsNum);
        cartNumView = (TextView) findViewById(R.id.tvNum);
        buyView = (TextView) findViewById(R.id.tvBuy);
        shoppingNullLayout = (LinearLayout) findViewById(R.id.llShoppingNull);
        totalPriceView = (TextView) findViewById(R.id.tvTotalPrice);
        totalLabelView = (TextView) findViewById(R.id.tvHeji);
        shoppingIconLayout = (RelativeLayout) findViewById(R.id.rlShoppingIcon);
        shoppingNullStoreNameView = (TextView) findViewById(R.id.tvShoppingNullStoreName);
        shoppingStoreNameView = (TextView) findViewById(R.id.tvShoppingStoreName);
        shoppingCartBottomView = findViewById(R.id.rlShoppingCartBottom);
        shoppingCartView = findViewById(R.id.rlShoppingCart);
        shoppingMaskView = (TextView) findViewById(R.id.tvShoppingMask);
        shopImage = (ImageView) findViewById(R.id.ivShop);
        expandIcon = (ImageView) findViewById(R.id.ivExpandOrHide);
        referencePriceLabelView = (TextView) findViewById(R.id.tvReferencePriceP);
        referencePriceView = (TextView) findViewById(R.id.tvReferencePrice);
        appearanceView = (TextView) findViewById(R.id.tvAppearance);
        tasteView = (TextView) findViewById(R.id.tvTaste);
        shareView = (TextView) findViewById(R.id.tvShare);
        praiseView = (TextView) findViewById(R.id.tvPraise);
        costPerformanceView = (TextView) findViewById(R.id.tvCostPerformance);
        scoreView = (TextView) findViewById(R.id.tvScore);
        introView = (TextView) findViewById(R.id.tvIntr);
        collectView = (TextView) findViewById(R.id.tvCollect);
        collectTopView = (TextView) findViewById(R.id.tvCollectTop);
        neighbouringShopView = (TextView) findViewById(R.id.tvNeighbouringShop);
        smokeNameView = (TextView) findViewById(R.id.tvSmokeName);
        sortView = (TextView) findViewById(R.id.tvSort);
        smokeLengthView = (TextView) findViewById(R.id.tvSmokeLength);
        tarContentView = (TextView) findViewById(R.id.tvTarContent);
        clearAllView = (TextView) findViewById(R.id.tvClearAll);
        evaView = (TextView) findViewById(R.id.tvEva);
        packagingFormView = (TextView) findViewById(R.id.tvPackagingForm);
        nicotineView = (TextView) findViewById(R.id.tvNicotine);
        oneKeyBuyView = (TextView) findViewById(R.id.tvOneKeyBuy);
        oneBagNumView = (TextView) findViewById(R.id.tvOneBagNum);
        coView = (TextView) findViewById(R.id.tvCo);
        htmlWebView = (WebView) findViewById(R.id.wvHtml);
        noticeView = (AutoTextView) findViewById(R.id.atvNotice);
        saleFormView = (TextView) findViewById(R.id.tvSaleForm);
        nullView = findViewById(R.id.rlNull);
        tobaccoLayout = (LinearLayout) findViewById(R.id.llTobacco);
        contentView = findViewById(R.id.hsv);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Each of these goes to the switch in onClick, which picks its action by view id.
        buyView.setOnClickListener(this);
        clearAllView.setOnClickListener(this);
        addImage.setOnClickListener(this);
        minusImage.setOnClickListener(this);
        addDozenImage.setOnClickListener(this);
        minusDozenImage.setOnClickListener(this);
        shoppingCartView.setOnClickListener(this);
        shoppingCartBottomView.setOnClickListener(this);
        neighbouringShopView.setOnClickListener(this);
        collectView.setOnClickListener(this);
        collectTopView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        praiseView.setOnClickListener(this);
        evaView.setOnClickListener(this);
        oneKeyBuyView.setOnClickListener(this);
        expandIcon.setOnClickListener(this);
        noticeView.setOnClickListener(this);
        // The client is started once here. LocationReceiver stops it after the first callback, so
        // latitude and longitude hold at most one fix per page.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationReceiver);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Asks for coordinates in Baidu's bd09ll system. The values reach
        // ConfirmConsumptionActivity unchanged as strings.
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setAddrType("all");
        option.setPriority(2);
        option.setPriority(1);
        option.disableCache(true);
        locationClient.setLocOption(option);
        // Until a fix arrives, latitude and longitude keep their default 0.0, so a purchase
        // started before then sends "0.0" for both.
        locationClient.start();

        picGridView = (UnScrollGridView) findViewById(R.id.gv_pic);
        // Wide viewport with overview mode scales the rich content to the screen width. Zoom is
        // built in, but its on-screen buttons are hidden, so only pinch zoom is offered.
        htmlWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        htmlWebView.getSettings().setBuiltInZoomControls(true);
        htmlWebView.getSettings().setUseWideViewPort(true);
        htmlWebView.getSettings().setLoadWithOverviewMode(true);
        htmlWebView.getSettings().setDisplayZoomControls(false);

        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Restarts this activity with the store extras, so the new page stays in the
                // same store mode before this one finishes.
                Intent intent = new Intent(context, TobaccoDetailActivity.class);
                intent.putExtra("id", saleGoodsList.get(position).getId());
                intent.putExtra("storeId", storeId);
                intent.putExtra("storeName", storeName);
                intent.putExtra("deliveryFlag", deliveryFlag);
                startActivity(intent);
                finish();
            }
        });

        htmlWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 当点击链接时,希望覆盖而不是打开新窗口
                view.loadUrl(url);

                return true; // 返回true,代表事件已处理,事件流到此终止
            }
        });

    }

    /**
     * Receives the single location result requested in initView and stores its coordinates for the
     * buy intent.
     */
    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The client is stopped before the null check, so a null result also ends updates and
            // leaves latitude and longitude unchanged.
            locationClient.stop();
            if (location == null) {
                return;
            }
            latitude = (location.getLatitude());
            longitude = (location.getLongitude());
        }
    }

    /**
     * Coming back from another screen reruns initData. Cart counts changed elsewhere for the same
     * store are picked up, and the detail and status requests run again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
    }

    /**
     * Stops the notice loop in three places. The ticker thread is interrupted so it posts no more,
     * queued what = 1 messages are dropped so noticeHandler stops touching views, and the location
     * listener is detached.
     */
    @Override
    protected void onDestroy() {
        if (noticeThread != null)
            noticeThread.interrupt();
        // Removing pending messages matters because a message sent just before the interrupt would
        // still be delivered after destruction.
        noticeHandler.removeMessages(1);
        locationClient.unRegisterLocationListener(locationReceiver);
        locationClient.stop();
        super.onDestroy();
    }

    /**
     * Runs once at start and again from onRestart and from "clear all". Each run rebuilds the cart
     * adapter, reselects the store's cart list and reloads the page from the server.
     */
    @Override
    public void initData() {
        goodsId = getIntent().getStringExtra("id");
        // Makes sure the shared cart list exists before the loops in onClick and loadDetail
        // iterate over it.
        if (SelectSmokeActivity.cartGoods == null)
            SelectSmokeActivity.cartGoods = new ArrayList<SaleGoods>();

        // The adapter gets this intent's "deliveryFlag" extra; a page started without it keeps the
        // static deliveryFlag.
        cartAdapter = new ShoppingCartAdapter(context, getIntent().getBooleanExtra("deliveryFlag", deliveryFlag), this);
        // A "storeId" extra turns on store mode. In store mode the static store fields are
        // replaced, the cart bar and top collect button are shown, and the older bottom bar is
        // hidden.
        if (getIntent().getStringExtra("storeId") != null) {
            storeId = getIntent().getStringExtra("storeId");
            storeName = getIntent().getStringExtra("storeName");
            deliveryFlag = getIntent().getBooleanExtra("deliveryFlag", false);
            bottomLayout.setVisibility(View.VISIBLE);
            collectTopView.setVisibility(View.VISIBLE);
            bottomOldLayout.setVisibility(View.GONE);
            buyBarLayout.setVisibility(View.VISIBLE);
            // A store seen before reuses its stored list, so counts added for that store on
            // another screen show up here. An unseen store starts its own empty list, registered
            // under its id.
            if (SelectSmokeActivity.storeCartMap.containsKey(storeId)) {
                SelectSmokeActivity.cartGoods = SelectSmokeActivity.storeCartMap.get(storeId);
                if (!SelectSmokeActivity.cartGoods.isEmpty()) {
                    hasCart = true;
                    shoppingCartBottomView.setSelected(false);
                    cartNumView.setText("" + SelectSmokeActivity.cartGoods.size());
                    cartAdapter.setData(SelectSmokeActivity.cartGoods);
                    refreshCartTotals();
                } else {
                    hasCart = false;
                }
            } else {
                SelectSmokeActivity.cartGoods = new ArrayList<SaleGoods>();
                SelectSmokeActivity.storeCartMap.put(storeId, SelectSmokeActivity.cartGoods);
                hasCart = false;
            }
            bottomLayout.setVisibility(View.VISIBLE);
            shoppingNullStoreNameView.setVisibility(View.VISIBLE);
            shoppingNullStoreNameView.setText(storeName);
            shoppingStoreNameView.setText(storeName);

        } else {
            // Clearing the static id matters here. onQuantityChanged returns early and
            // refreshCartView keeps the store name hidden only while it is empty, so a store id
            // left by an earlier page would make this store-less page act as store mode.
            storeId = null;
            bottomLayout.setVisibility(View.GONE);
            collectTopView.setVisibility(View.GONE);
            bottomOldLayout.setVisibility(View.VISIBLE);
            buyBarLayout.setVisibility(View.GONE);
        }

        // In the store branch hasCart has just been set. In the store-less branch it keeps
        // whatever value it had before, false on a fresh instance.
        refreshCartView(hasCart);
        // The adapter was recreated above, so it is attached again on every initData run.
        cartListView.setAdapter(cartAdapter);

        // Both requests share one loadingDialog. It is dismissed by loadGoodsStatus's callbacks or
        // by either outcome of the detail load.
        loadDetail(goodsId, storeId);
        loadGoodsStatus();
    }


    /**
     * Fetches the goods detail for the given ids and fills the whole page from it. It also syncs
     * the pack and carton counters with any cart entry for this goods, chains loadStoreInfo, and
     * starts the notice ticker. The page takes all its text, flags and the collect and like states
     * from this response.
     */
    private void loadDetail(String goodsId, String storeId) {

        // A new dialog is created for every call. Whichever dialog the field holds when a callback
        // runs is the one that loadDetail and loadGoodsStatus dismiss.
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
        new GoodsApi().getGoodsDetail(goodsId, storeId, new HttpCallback2() {
            @Override
            public void onSuccess(String response, int code, int tag) {
                loadingDialog.dismiss();
                detailWrapper = new Gson().fromJson(response, SmokeDetailWrapper.class);
                SmokeDetail mSmokeDetail = detailWrapper.getData().getGoodsDetailDTO();
                currentGoods = detailWrapper.getData().getStoreGoodsDTO();

                // Shows zero packs and cartons first; the loop below overwrites them if the goods
                // is already in the cart.
                if (currentGoods != null && currentGoods.getIsTobacco().equals("1")) {
                    packNumView.setText(String.format(context.getString(R.string.pack), "0"));
                    cartonNumView.setText(String.format(context.getString(R.string.carton), "0"));
                }
                // For a cart entry with the same id, the counters show its singleAmount and
                // dozenAmount. In the non-"1" case the pack count is shown as the bare number
                // without the pack template.
                if (currentGoods != null) {
                    if (SelectSmokeActivity.cartGoods != null && !SelectSmokeActivity.cartGoods.isEmpty())
                        for (SaleGoods goods : SelectSmokeActivity.cartGoods) {
                            if (goods.getId().equals(currentGoods.getId())) {

                                if (currentGoods.getIsTobacco().equals("1")) {
                                    packNumView.setText(String.format(context.getString(R.string.pack), goods.getSingleAmount()));
                                } else {
                                    packNumView.setText(goods.getSingleAmount());
                                }
                                cartonNumView.setText(String.format(context.getString(R.string.carton), goods.getDozenAmount()));
                            }
                        }

                    // The "1" and other cases use different stock templates, both filled with the
                    // raw stock string.
                    if (currentGoods.getIsTobacco().equals("1"))
                        stockView.setText(String.format(context.getString(R.string.stock), currentGoods.getStock()));
                    else
                        stockView.setText(String.format(context.getString(R.string.stock_not_tobacco), currentGoods.getStock()));

                    // Stock is compared as the string "0", so only that exact value hides the plus
                    // and minus controls.
                    if (currentGoods.getStock().equals("0"))
                        addMinusLayout.setVisibility(View.GONE);
                    else
                        addMinusLayout.setVisibility(View.VISIBLE);
                    // Only the "0" case hides the carton controls; nothing in this callback makes
                    // them visible again.
                    if (currentGoods.getIsTobacco().equals("0"))
                        addMinusDozenLayout.setVisibility(View.GONE);
                    // Runs only when a store record came back; the store lookup can then disable
                    // ordering on this page.
                    loadStoreInfo();
                }

                // A detail with isTobacco "0" shows its rich HTML in the WebView and hides the
                // spec layout; empty or any other value shows the tobacco spec fields instead.
                if (!TextUtils.isEmpty(mSmokeDetail.getIsTobacco()) && mSmokeDetail.getIsTobacco().equals("0")) {
                    htmlWebView.setVisibility(View.VISIBLE);
                    tobaccoLayout.setVisibility(View.GONE);
                    // Loads the HTML string directly with an empty base URL and no history URL, as
                    // UTF-8.
                    htmlWebView.loadDataWithBaseURL("", mSmokeDetail.getRichContent(), "text/html", "UTF-8", "");
                } else {
                    htmlWebView.setVisibility(View.GONE);
                    tobaccoLayout.setVisibility(View.VISIBLE);
                }
                // The collect buttons' label is the state that onClick reads to choose between
                // addCollect and removeCollect, so it must be set from this flag.
                if (detailWrapper.getData().getFavoriteFlag().equals("1")) {
                    collectView.setText("取消收藏");
                    collectTopView.setText("取消收藏");
                } else {
                    collectView.setText("收藏");
                    collectTopView.setText("收藏");
                }
                // The praise view's selected state is what onClick reads to choose like or unlike.
                if (detailWrapper.getData().getLikeFlag().equals("1")) {
                    praiseView.setSelected(true);
                } else
                    praiseView.setSelected(false);

                introView.setText(mSmokeDetail.getGoodsDesc());
                // Passes the picture list value straight to ImageLoader as the image URI, with
                // default_goods as the placeholder.
                ImageLoader.getInstance().displayImage(mSmokeDetail.getGoodsPicList(), shopImage, CommonUtil.getDisplayImageOptions(R.mipmap.default_goods));
                if (currentGoods != null) {
                    // With no VIP price the agent-price line is hidden; nothing here shows it
                    // again for a later goods that has one.
                    if (!TextUtils.isEmpty(currentGoods.getVipPrice())) {
                        agentPriceView.setText(String.format(context.getString(R.string.agent_price), currentGoods.getVipPrice()));
                    } else
                        agentPriceView.setVisibility(View.GONE);

                }
                smokeNameView.setText(mSmokeDetail.getGoodsName());
                sortView.setText(mSmokeDetail.getTobaccoType());
                smokeLengthView.setText(mSmokeDetail.getTobaccoLength());
                // Tar, nicotine and CO values share the mg template, each filled with its raw
                // string.
                tarContentView.setText(String.format(getString(R.string.mg), mSmokeDetail.getTarContent()));
                packagingFormView.setText(mSmokeDetail.getPackForm());
                nicotineView.setText(String.format(getString(R.string.mg), mSmokeDetail.getNicotineContent()));
                oneBagNumView.setText(mSmokeDetail.getTobaccoNum());
                coView.setText(String.format(getString(R.string.mg), mSmokeDetail.getCoContent()));

                // The span colours the score inside the formatted text from index 5. For an empty
                // score it covers one character, the "0" at index 5. For a score of "4.5" it
                // covers indexes 5 to 8. This relies on the template putting the number right
                // after its first five characters.
                if (TextUtils.isEmpty(mSmokeDetail.getScore())) {
                    scoreView.setText(String.format(getString(R.string.comprehensive_score), "0"));

                    String str = scoreView.getText().toString();
                    SpannableString spanString = new SpannableString(str);
                    spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 5, 6,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    scoreView.setText(spanString);

                } else {
                    scoreView.setText(String.format(getString(R.string.comprehensive_score), mSmokeDetail.getScore()));

                    String str = scoreView.getText().toString();
                    SpannableString spanString = new SpannableString(str);
                    spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 5,
                            mSmokeDetail.getScore().length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    scoreView.setText(spanString);

                }
                // Taste, value and appearance fall back to "0" when the server sends an empty
                // value.
                if (TextUtils.isEmpty(mSmokeDetail.getMouthFeel())) {
                    tasteView.setText(String.format(getString(R.string.mouth_feel), "0"));
                } else {
                    tasteView.setText(String.format(getString(R.string.mouth_feel), mSmokeDetail.getMouthFeel()));
                }
                if (TextUtils.isEmpty(mSmokeDetail.getBestBuys())) {
                    costPerformanceView.setText(String.format(getString(R.string.best_buys), "0"));
                } else {
                    costPerformanceView.setText(String.format(getString(R.string.best_buys), mSmokeDetail.getBestBuys()));
                }
                if (TextUtils.isEmpty(mSmokeDetail.getFeature())) {
                    appearanceView.setText(String.format(getString(R.string.feature), "0"));
                } else {
                    appearanceView.setText(String.format(getString(R.string.feature), mSmokeDetail.getFeature()));
                }

                saleFormView.setText(mSmokeDetail.getSaleForm());
                // The market price is shown only when a store record exists; otherwise the view
                // keeps its previous text.
                if (currentGoods != null)
                    referencePriceView.setText(String.format(getString(R.string.price), currentGoods.getMarketPrice()));


                // Without notices a fixed text is shown and no ticker starts.
                if (noticeThread != null)
                    noticeThread.interrupt();
                // The list is kept in a field because noticeHandler and the notice click read it
                // later, on other calls.
                proofSmokeList = detailWrapper.getData().getProofSmokeList();
                if (proofSmokeList == null || proofSmokeList.size() <= 0) {
                    noticeView.setText(getResources().getString(R.string.ypjy));
                    return;
                }
                // Each successful load replaces the NoticeTicker, including the reload after a
                // login result. The previous one is interrupted, and onDestroy stops the last.
                noticeView.setText(proofSmokeList.get(noticeIndex).getTitle());
                noticeThread = new Thread(new NoticeTicker());
                noticeThread.start();

            }

            // On failure only the error is shown; the page keeps whatever it displayed before.
            @Override
            public void onFailure(String error, int code, int tag) {
                loadingDialog.dismiss();
                ToastUtils.show(context, error);
            }
        });

    }

    /**
     * The self-supported store returned by loadStoreInfo; it is kept in a field but read only
     * inside that callback.
     */
    Store store;

    /**
     * Looks up the self-supported store within the saved distance, or "1000" when no common info
     * is stored. If that store's delivery flag is "0", ordering is switched off for this page. The
     * quantity controls are hidden, the store's message is shown, the buy button is greyed and
     * relabelled, and its click listener is removed.
     */
    private void loadStoreInfo() {
        String distance = "";
        CommonInfo commonInfoCar = AppPrefs.getInstance().getCommonInfo();
        if (commonInfoCar != null) {
            distance = commonInfoCar.getDistance();
        } else
            distance = "1000";


        new StoreApi().findSelfSupportStore(distance, new HttpCallback2() {
            @Override
            public void onSuccess(String response, int code, int tag) {
                SelfStoreWrapper storeWrapper = new Gson().fromJson(response, SelfStoreWrapper.class);
                store = storeWrapper.getData();

                if (store.getDeliveryFlag().equals("0")) {
                    addMinusLayout.setVisibility(View.GONE);
                    bottomMsgLayout.setVisibility(View.VISIBLE);
                    bottomMsgView.setText(store.getDeliveryErrorMsg());
                    buyView.setBackgroundColor(getResources().getColor(R.color.text_gray));
                    // With the listener removed, taps on the buy view no longer reach onClick;
                    // initView is the only shown place that sets it.
                    buyView.setOnClickListener(null);
                    buyView.setText("暂停下单");
                } else {
                    bottomMsgLayout.setVisibility(View.GONE);
                }


            }

            @Override
            public void onFailure(String error, int code, int tag) {
                ToastUtils.show(TobaccoDetailActivity.this, error);
            }
        });
    }

    /**
     * Asks for similar goods for goodsId. Either outcome dismisses the shared loading dialog, and
     * success hides contentView and nullView.
     */
    private void loadGoodsStatus() {
        new SimilarGoodsApi().getSimilarGoods(goodsId, new HttpCallback2() {
            @Override
            public void onSuccess(String response, int code, int tag) {
                loadingDialog.dismiss();
                contentView.setVisibility(View.GONE);
                nullView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String error, int code, int tag) {
                loadingDialog.dismiss();
            }
        });
    }


    /**
     * Sends a like for goodsId; goodsService is created on first use and shared with unlikeGoods.
     * Failure restores the unselected state. Code 2 opens login with request 4099, so a successful
     * login reloads the detail and its like flag through onActivityResult.
     */
    private void likeGoods() {
        if (goodsService == null)
            goodsService = new GoodsApi();
        goodsService.addLikeCollection(goodsId, new HttpCallback2() {
            @Override
            public void onSuccess(String response, int code, int tag) {
                praiseView.setSelected(true);
            }

            @Override
            public void onFailure(String error, int code, int tag) {
                praiseView.setSelected(false);
                if (code == 2) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    Intent intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4099);
                } else
                    ToastUtils.show(context, error);
            }
        });
    }

    /**
     * Mirror of likeGoods. Success leaves praise unselected, failure puts it back to selected, and
     * code 2 asks for login with request 4099.
     */
    private void unlikeGoods() {
        if (goodsService == null)
            goodsService = new GoodsApi();
        goodsService.cancelLikeCollection(goodsId, new HttpCallback2() {
            @Override
            public void onSuccess(String response, int code, int tag) {
                praiseView.setSelected(false);
            }

            @Override
            public void onFailure(String error, int code, int tag) {
                praiseView.setSelected(true);
                if (code == 2) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    Intent intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4099);
                } else
                    ToastUtils.show(context, error);
            }
        });
    }


    /**
     * Adds the goods to the favorites. On success both collect labels flip to the remove text, and
     * an EventBus event named "refreshCollectionTobacco" is posted for subscribers elsewhere in
     * the app. Code 2 asks for login with request 4099.
     */
    private void addCollect() {
        if (collectService == null)
            collectService = new CollectionApi();
        collectService.addGoodsCollection(goodsId, new HttpCallback2() {
            @Override
            public void onSuccess(String response, int code, int tag) {
                collectView.setText("取消收藏");
                collectTopView.setText("取消收藏");
                EventBusEntity entity = new EventBusEntity();
                entity.setName("refreshCollectionTobacco");
                EventBus.getDefault().post(entity);
            }

            @Override
            public void onFailure(String error, int code, int tag) {
                if (code == 2) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    Intent intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4099);
                } else
                    ToastUtils.show(context, error);
            }
        });
    }

    /**
     * Removes the goods from the favorites and posts the same refresh event. Unlike addCollect,
     * every failure only shows a toast.
     */
    private void removeCollect() {
        if (collectService == null)
            collectService = new CollectionApi();
        collectService.deleteGoodsCollection(goodsId, new HttpCallback2() {
            @Override
            public void onSuccess(String response, int code, int tag) {
                collectView.setText("收藏");
                collectTopView.setText("收藏");
                EventBusEntity entity = new EventBusEntity();
                entity.setName("refreshCollectionTobacco");
                EventBus.getDefault().post(entity);
            }

            @Override
            public void onFailure(String error, int code, int tag) {
                ToastUtils.show(context, error);
            }
        });
    }

    /**
     * Only a successful result for request 4099 reloads the detail. The login started from the buy
     * buttons uses request 35 and leads to no reload here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 4099)
            loadDetail(goodsId, storeId);
    }

    /**
     * Loops until interrupted; an InterruptedException ends the loop. It posts one message with
     * what = 1 every 3000 ms.
     */
    public class NoticeTicker implements Runnable {

        @Override
        public void run() {

            // The loop has no exit condition of its own; an interrupt during sleep is its only way
            // out.
            while (true) {
                try {
                    Thread.sleep(3000);
                    // A fresh Message is needed for each send because a message already queued
                    // cannot be reused.
                    Message msg = new Message();
                    msg.what = 1;
                    noticeHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }

        }
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so it binds to
     * the main looper. The ticker thread's messages are then handled where views may be changed.
     */
    @SuppressLint("HandlerLeak")
    Handler noticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cycles through the titles and wraps after the last: with 3 notices the index goes 0,
            // 1, 2, 0. Messages that arrive while proofSmokeList is null or empty are ignored.
            if (proofSmokeList == null || proofSmokeList.isEmpty())
                return;
            if (noticeIndex >= proofSmokeList.size() - 1)
                noticeIndex = 0;
            else
                noticeIndex++;
            noticeView.next();
            noticeView.setText(proofSmokeList.get(noticeIndex).getTitle());
            super.handleMessage(msg);
        }
    };

    /**
     * 刷新购物车底部栏的显示状态
     *
     * @param hasCart 购物车中是否有商品
     */
    private void refreshCartView(boolean hasCart) {
        // Both branches end in updateBuyButton, so the buy button colour always follows the same
        // hasCart value.
        if (hasCart) {
            shoppingIconLayout.setVisibility(View.VISIBLE);
            totalLabelView.setVisibility(View.VISIBLE);
            totalPriceView.setVisibility(View.VISIBLE);
            // The store name line appears only in store mode; a store-less page never shows it,
            // even with items.
            if (!TextUtils.isEmpty(storeId))
                shoppingStoreNameView.setVisibility(View.VISIBLE);
            shoppingNullLayout.setVisibility(View.GONE);
        } else {
            // INVISIBLE keeps the cart icon's space, so the bottom bar does not shift between the
            // empty and filled states.
            shoppingIconLayout.setVisibility(View.INVISIBLE);
            totalLabelView.setVisibility(View.GONE);
            totalPriceView.setVisibility(View.GONE);
            shoppingStoreNameView.setVisibility(View.GONE);
            shoppingNullLayout.setVisibility(View.VISIBLE);
        }
        updateBuyButton(hasCart);
    }

    /**
     * Only the colour changes; onClick checks for an empty cart on its own before buying.
     */
    private void updateBuyButton(boolean hasCart) {
        if (hasCart) {
            buyView.setBackgroundColor(getResources().getColor(R.color.main_color));

        } else {
            buyView.setBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * 购物车中商品数量变化时更新购物车数据
     *
     * @param position
     * @param quantity
     */
    @Override
    public void onQuantityChanged(int position, int quantity, int singleAmount, int dozenNum) {
        // Store-less pages return here, so neither the cart list nor the totals change.
        if (TextUtils.isEmpty(storeId)) return;
        // A quantity of 0 removes the entry at that position. When the list becomes empty, the
        // open panel and its mask are closed and the bar switches to its empty state.
        if (quantity == 0) {
            SelectSmokeActivity.cartGoods.remove(position);

            if (SelectSmokeActivity.cartGoods.size() == 0) {
                hasCart = false;
                shoppingMaskView.setVisibility(View.GONE);
                shoppingCartView.setVisibility(View.GONE);
                shoppingCartBottomView.setSelected(false);
                refreshCartView(hasCart);
            }
        } else {
            // The amount is stored as a string. A -1 for singleAmount or dozenNum leaves that
            // field as it is: the carton buttons pass -1 for packs and the pack buttons pass -1
            // for cartons.
            SelectSmokeActivity.cartGoods.get(position).setAmount("" + quantity);
            if (singleAmount != -1)
                SelectSmokeActivity.cartGoods.get(position).setSingleAmount("" + singleAmount);
            if (dozenNum != -1)
                SelectSmokeActivity.cartGoods.get(position).setDozenAmount("" + dozenNum);
        }

        // The badge counts distinct entries, not units; three entries with amounts 2, 1 and 5 show
        // 3.
        cartNumView.setText("" + SelectSmokeActivity.cartGoods.size());
        refreshCartTotals();
    }

    /**
     * 重新计算购物车的总价和总数量
     */
    private void refreshCartTotals() {
        totalPrice = new BigDecimal(0);
        savings = new BigDecimal(0);
        totalCount = 0;
        // Chooses one unit price per entry. salesType "21" uses the special price. Otherwise the
        // VIP price is used when the user's VIP is valid and the entry has one, else the market
        // price. Savings add amount × (chosen price − goodsPrice). For amount 2, market price 25
        // and goodsPrice 20, the total gains 50 and savings gain 10.
        for (SaleGoods goods : SelectSmokeActivity.cartGoods) {

            if (goods.getSalesType().equals("21")) {
                savings = savings.add(new BigDecimal(goods.getAmount()).multiply(new BigDecimal(goods.getSpecialPrice()).subtract(new BigDecimal(goods.getGoodsPrice()))));
                totalPrice = totalPrice.add(new BigDecimal(goods.getAmount()).multiply(new BigDecimal(goods.getSpecialPrice())));
            } else if (AppPrefs.getInstance().isVipValid() && !TextUtils.isEmpty(goods.getVipPrice())) {
                //Vip价格为null则使用市场价格
                savings = savings.add(new BigDecimal(goods.getAmount()).multiply(new BigDecimal(goods.getVipPrice()).subtract(new BigDecimal(goods.getGoodsPrice()))));
                totalPrice = totalPrice.add(new BigDecimal(goods.getAmount()).multiply(new BigDecimal(goods.getVipPrice())));
            } else {
                savings = savings.add(new BigDecimal(goods.getAmount()).multiply(new BigDecimal(goods.getMarketPrice()).subtract(new BigDecimal(goods.getGoodsPrice()))));
                totalPrice = totalPrice.add(new BigDecimal(goods.getAmount()).multiply(new BigDecimal(goods.getMarketPrice())));
            }
            // Amounts are parsed as ints, so a non-numeric amount string throws here.
            totalCount += Integer.parseInt(goods.getAmount());
        }
        // Shows the number of distinct entries with the template's suffix, the same count as the
        // badge.
        selectedGoodsNumView.setText(String.format("%d样", SelectSmokeActivity.cartGoods.size()));
        setPriceText(totalPriceView, totalPrice);
    }

    private void setPriceText(TextView view, BigDecimal amount) {
        // Rounds half up to two decimals for display only; a total of 12.345 shows as ￥12.35.
        view.setText("￥" + amount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
    }

    private ImageView shopImage;

    /**
     * Handles every click registered in initView by view id. The quantity cases edit the shared
     * cart list and then go through onQuantityChanged. Login-gated cases start the login screen
     * instead of acting.
     */
    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

            // For an existing entry, adds one pack to both amount and singleAmount, but only if
            // the new amount stays within stock. With amount 3 and stock "3", the new amount 4 is
            // over stock, so only the stock toast is shown.
            case R.id.ivAdd://添加
                if (currentGoods == null) break;
                loadedFlag = false;
                if (SelectSmokeActivity.cartGoods != null && !SelectSmokeActivity.cartGoods.isEmpty())
                    for (int i = 0; i < SelectSmokeActivity.cartGoods.size(); i++) {//判断是否已经添加了该商品
                        SaleGoods goods = SelectSmokeActivity.cartGoods.get(i);
                        if (goods.getId().equals(currentGoods.getId())) {
                            loadedFlag = true;
                            int buyCount = Integer.parseInt(goods.getAmount());
                            int buySingleCount = Integer.parseInt(goods.getSingleAmount());
                            buyCount += 1;
                            buySingleCount += 1;
                            if (buyCount > Integer.parseInt(goods.getStock())) {
                                ToastUtils.show(context, "库存不足");
                            } else {
                                if (goods.getIsTobacco().equals("1")) {
                                    packNumView.setText(String.format(context.getString(R.string.pack), "" + buySingleCount));
                                } else
                                    packNumView.setText("" + buySingleCount);
                                onQuantityChanged(i, buyCount, buySingleCount, -1);
                                cartAdapter.notifyDataSetChanged();
                                // The flying image starts from the tapped button, so v must be the
                                // ImageView this case was wired to.
                                animateToCart((ImageView) v);
                            }
                        }
                    }
                // No entry for this goods yet: currentGoods itself becomes the entry, starting at
                // one pack.
                if (!loadedFlag) {
                    int buyCount = 1;
                    currentGoods.setAmount(1 + "");
                    currentGoods.setSingleAmount(1 + "");
                    if (buyCount > Integer.parseInt(currentGoods.getStock())) {
                        ToastUtils.show(context, "库存不足");
                    } else {
                        // Leaves the cart panel marked closed, since the panel itself is not
                        // opened here.
                        shoppingCartBottomView.setSelected(false);
                        if (currentGoods.getIsTobacco().equals("1")) {
                            packNumView.setText(String.format(context.getString(R.string.pack), buyCount + ""));
                        } else
                            packNumView.setText(buyCount + "");
                        // Must be added before onQuantityChanged, which indexes cartGoods with size()
                        // - 1.
                        SelectSmokeActivity.cartGoods.add(currentGoods);
                        hasCart = true;
                        refreshCartView(hasCart);
                        onQuantityChanged(SelectSmokeActivity.cartGoods.size() - 1, 1, 1, -1);
                        cartNumView.setText("" + SelectSmokeActivity.cartGoods.size());
                        cartAdapter.setData(SelectSmokeActivity.cartGoods);
                        cartAdapter.notifyDataSetChanged();
                        animateToCart((ImageView) v);
                    }
                }
                break;
            // Toggles the intro between 3 lines and 100 lines, with the arrow icon matching the
            // state.
            case R.id.ivExpandOrHide:
                if (expanded) {
                    expanded = false;
                    introView.setMaxLines(3);
                    expandIcon.setImageResource(R.mipmap.icon_down_auth);
                } else {
                    expanded = true;
                    introView.setMaxLines(100);
                    expandIcon.setImageResource(R.mipmap.icon_up_auth);
                }
                break;
            // Tapping the open cart panel closes it and re-reads this goods' pack and carton
            // counts from its entry, since the adapter may have changed them.
            case R.id.rlShoppingCart:
                shoppingMaskView.setVisibility(View.GONE);
                shoppingCartView.setVisibility(View.GONE);
                shoppingCartBottomView.setSelected(false);
                if (currentGoods != null && SelectSmokeActivity.cartGoods != null && !SelectSmokeActivity.cartGoods.isEmpty())
                    for (SaleGoods goods : SelectSmokeActivity.cartGoods) {
                        if (goods.getId().equals(currentGoods.getId())) {
                            if (currentGoods.getIsTobacco().equals("1")) {
                                packNumView.setText(String.format(context.getString(R.string.pack), goods.getSingleAmount()));
                            } else
                                packNumView.setText(goods.getSingleAmount());
                            cartonNumView.setText(String.format(context.getString(R.string.carton), goods.getDozenAmount()));
                        }
                    }
                break;
            // Empties the shared list in place, so the storeCartMap entry for this store, being
            // the same list, empties too. currentGoods is nulled, which makes the plus and minus
            // cases do nothing until initData's detail load sets it again.
            case R.id.tvClearAll:
                hasCart = false;
                shoppingMaskView.setVisibility(View.GONE);
                shoppingCartView.setVisibility(View.GONE);
                shoppingCartBottomView.setSelected(false);
                refreshCartView(hasCart);
                currentGoods = null;
                if (SelectSmokeActivity.cartGoods != null) {
                    SelectSmokeActivity.cartGoods.clear();
                    cartAdapter.notifyDataSetChanged();
                    totalPriceView.setText("￥0.00");
                }
                initData();
                break;
            // With items, each tap toggles the cart panel, and its selected state records whether
            // the panel is open. Opening also recomputes totals. The counters are re-synced either
            // way.
            case R.id.rlShoppingCartBottom:
                if (hasCart) {
                    if (!shoppingCartBottomView.isSelected()) {
                        shoppingMaskView.setVisibility(View.VISIBLE);
                        shoppingCartView.setVisibility(View.VISIBLE);
                        shoppingCartBottomView.setSelected(true);
                        refreshCartTotals();

                    } else {
                        shoppingMaskView.setVisibility(View.GONE);
                        shoppingCartView.setVisibility(View.GONE);
                        shoppingCartBottomView.setSelected(false);
                    }
                }
                if (currentGoods != null && SelectSmokeActivity.cartGoods != null && !SelectSmokeActivity.cartGoods.isEmpty())
                    for (SaleGoods goods : SelectSmokeActivity.cartGoods) {
                        if (goods.getId().equals(currentGoods.getId())) {
                            if (currentGoods.getIsTobacco().equals("1")) {
                                packNumView.setText(String.format(context.getString(R.string.pack), goods.getSingleAmount()));
                            } else
                                packNumView.setText(goods.getSingleAmount());
                            cartonNumView.setText(String.format(context.getString(R.string.carton), goods.getDozenAmount()));
                        }
                    }
                break;
            // Requires login first, using request 35. With a non-empty cart it starts
            // ConfirmConsumptionActivity with the cart list, the coordinates as strings, the unit
            // count and the unrounded total, and adds the store id in store mode.
            case R.id.tvBuy:
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    Intent intent1 = new Intent(this, LoginSmsModeActivity.class);
                    intent1.putExtra("startActivityForResult", true);
                    startActivityForResult(intent1, 35);

                    return;
                }
                if (SelectSmokeActivity.cartGoods != null && SelectSmokeActivity.cartGoods.size() > 0) {
                    CommonInfo commonInfoCar = new Gson().fromJson(AppPrefs.getInstance().getCommonInfoJson(), CommonInfo.class);

                    Intent intent = new Intent(context, ConfirmConsumptionActivity.class);
                    intent.putExtra("shoppingCartGoodses", SelectSmokeActivity.cartGoods);
                    // Concatenation turns the doubles into text, so the default 0.0 goes out as
                    // "0.0".
                    intent.putExtra("longitude", "" + longitude);
                    intent.putExtra("latitude", "" + latitude);
                    intent.putExtra("totalAmount", "" + totalCount);
                    intent.putExtra("totalPrice", totalPrice.toString());
                    if (!TextUtils.isEmpty(storeId))
                        intent.putExtra("storeId", storeId);

                    startActivity(intent);
                } else
                    ToastUtils.show(context, "请选择商品");
                break;
            // Requires login and then a verify flag of exactly "1"; any other value sends the user
            // to RealNameAuthActivity instead of SelectSmokeActivity.
            case R.id.tvOneKeyBuy://一码购
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    Intent intent1 = new Intent(this, LoginSmsModeActivity.class);
                    intent1.putExtra("startActivityForResult", true);
                    startActivityForResult(intent1, 35);

                    return;
                }
                if (!AppPrefs.getInstance().getUser().getIfVerify().equals("1")) {

                    ToastUtils.show(context, "请先进行实名认证");
                    openActivity(RealNameAuthActivity.class);
                    return;
                }
                openActivity(SelectSmokeActivity.class);
                break;
            // Logged-in users toggle by the label text, the same text that loadDetail and the
            // collect callbacks set; logged-out users are sent to login with request 4099.
            case R.id.tvCollectTop://收藏
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    if (!AppPrefs.getInstance().isLoggedIn()) {
                        ToastUtils.show(context, getString(R.string.please_login));
                        Intent intent1 = new Intent(context, LoginSmsModeActivity.class);
                        intent1.putExtra("startActivityForResult", true);
                        startActivityForResult(intent1, 4099);
                    }

                } else if (collectTopView.getText().toString().equals("收藏")) {
                    addCollect();
                } else
                    removeCollect();
                break;
            // Takes one pack off the entry for this goods. When it has no packs left, the handler
            // removes the entry only if it also has no cartons. It then returns from onClick
            // without refreshing the adapter or the counters. For example, 0 packs and 2 cartons
            // leave everything unchanged.
            case R.id.ivMinus:
                if (currentGoods == null) break;
                loadedFlag = false;
                if (SelectSmokeActivity.cartGoods != null && !SelectSmokeActivity.cartGoods.isEmpty())
                    for (int i = 0; i < SelectSmokeActivity.cartGoods.size(); i++) {
                        SaleGoods goods = SelectSmokeActivity.cartGoods.get(i);
                        if (goods.getId().equals(currentGoods.getId())) {
                            loadedFlag = true;
                            int buyCount = Integer.parseInt(goods.getAmount());
                            int buySingleCount = Integer.parseInt(goods.getSingleAmount());

                            if (buySingleCount == 0) {
                                int buyDozenCount = Integer.parseInt(goods.getDozenAmount());
                                if (buyDozenCount == 0) {
                                    goods.setDozenAmount("0");
                                    SelectSmokeActivity.cartGoods.remove(i);
                                }
                                return;
                            }
                            // Reaching amount 0 here lets onQuantityChanged remove the entry.
                            buyCount -= 1;
                            buySingleCount -= 1;
                            if (buyCount > Integer.parseInt(goods.getStock())) {
                                ToastUtils.show(context, "库存不足");
                            } else {
                                if (goods.getIsTobacco().equals("1"))
                                    packNumView.setText(String.format(context.getString(R.string.pack), buySingleCount + ""));
                                else
                                    packNumView.setText(buySingleCount + "");
                                onQuantityChanged(i, buyCount, buySingleCount, -1);
                                cartAdapter.setData(SelectSmokeActivity.cartGoods);
                                cartAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                if (!loadedFlag) {


                }
                break;
            // Adds one carton, which raises amount by the goods' dozenNum. With dozenNum 10,
            // amount 3 and stock "12", the new amount 13 is over stock and only the toast is
            // shown.
            case R.id.ivAdd_dozen:
                if (currentGoods == null) break;
                loadedFlag = false;
                if (SelectSmokeActivity.cartGoods != null && !SelectSmokeActivity.cartGoods.isEmpty())
                    for (int i = 0; i < SelectSmokeActivity.cartGoods.size(); i++) {
                        SaleGoods goods = SelectSmokeActivity.cartGoods.get(i);
                        if (goods.getId().equals(currentGoods.getId())) {
                            loadedFlag = true;
                            int buyCount = Integer.parseInt(goods.getAmount());
                            int dozenNum = Integer.parseInt(goods.getDozenNum());
                            int buyDozenCount = Integer.parseInt(goods.getDozenAmount());

                            buyCount += dozenNum;
                            buyDozenCount += 1;
                            if (buyCount > Integer.parseInt(goods.getStock())) {
                                ToastUtils.show(this, "库存不足");
                            } else {
                                cartonNumView.setText(String.format(context.getString(R.string.carton), buyDozenCount + ""));

                                onQuantityChanged(i, buyCount, -1, buyDozenCount);
                                cartAdapter.notifyDataSetChanged();
                                animateToCart((ImageView) v);
                            }
                        }
                    }
                // No entry yet: currentGoods becomes the entry with amount equal to dozenNum and
                // one carton, provided dozenNum fits within stock.
                if (!loadedFlag) {
                    int dozenNum = Integer.parseInt(currentGoods.getDozenNum());
                    currentGoods.setAmount(dozenNum + "");
                    currentGoods.setDozenAmount(1 + "");
                    if (dozenNum > Integer.parseInt(currentGoods.getStock())) {
                        ToastUtils.show(context, "库存不足");
                    } else {
                        shoppingCartBottomView.setSelected(false);
                        cartonNumView.setText(String.format(context.getString(R.string.carton), "1"));
                        SelectSmokeActivity.cartGoods.add(currentGoods);
                        hasCart = true;
                        refreshCartView(hasCart);
                        // Passes -1 for packs, so singleAmount keeps whatever value currentGoods
                        // already holds.
                        onQuantityChanged(SelectSmokeActivity.cartGoods.size() - 1, dozenNum, -1, 1);
                        cartNumView.setText("" + SelectSmokeActivity.cartGoods.size());
                        cartAdapter.setData(SelectSmokeActivity.cartGoods);
                        cartAdapter.notifyDataSetChanged();
                        animateToCart((ImageView) v);
                    }
                }
                break;
            // Takes one carton off the entry for this goods. With no cartons left, the entry is
            // removed only if it also has no packs, and the handler returns from onClick either
            // way.
            case R.id.ivMinus_dozen:
                if (currentGoods == null) break;
                loadedFlag = false;
                if (SelectSmokeActivity.cartGoods != null && !SelectSmokeActivity.cartGoods.isEmpty())
                    for (int i = 0; i < SelectSmokeActivity.cartGoods.size(); i++) {
                        SaleGoods goods = SelectSmokeActivity.cartGoods.get(i);
                        if (goods.getId().equals(currentGoods.getId())) {
                            loadedFlag = true;
                            int buyCount = Integer.parseInt(goods.getAmount());
                            int dozenNum = Integer.parseInt(goods.getDozenNum());
                            int buyDozenCount = Integer.parseInt(goods.getDozenAmount());
                            if (buyDozenCount == 0) {
                                int buySingleCount = Integer.parseInt(goods.getSingleAmount());
                                if (buySingleCount == 0) {
                                    goods.setSingleAmount("0");
                                    SelectSmokeActivity.cartGoods.remove(i);
                                }
                                return;
                            }
                            // Removes dozenNum units with the carton. With dozenNum 10, amount 12
                            // and one carton, the entry drops to amount 2 and zero cartons and
                            // stays in the cart.
                            buyCount -= dozenNum;
                            buyDozenCount -= 1;
                            if (buyCount > Integer.parseInt(goods.getStock())) {
                                ToastUtils.show(context, "库存不足");
                            } else {
                                cartonNumView.setText(String.format(context.getString(R.string.carton), buyDozenCount + ""));
                                onQuantityChanged(i, buyCount, -1, buyDozenCount);
                                cartAdapter.setData(SelectSmokeActivity.cartGoods);
                                cartAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                if (!loadedFlag) {


                }
                break;
            // Checks for a stored token rather than isLoggedIn. The dialog's confirm only shows
            // the entered content as a toast.
            case R.id.tvEva:
                if (TextUtils.isEmpty(AppPrefs.getInstance().getToken())) {
                    ToastUtils.show(this, "请先登录...");
                    return;
                }
                new EvaluationDialog(this, "提示", new EvaluationDialog.EvaluationListener() {
                    @Override
                    public void onConfirm(String commentType, String content, String anonymous) {
                        ToastUtils.show(context, content);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
                break;
            // Opens the notice currently on screen, the one at noticeIndex, in
            // ProgressWebViewActivity with its title and URL.
            case R.id.atvNotice://售烟公告
                if (proofSmokeList == null || proofSmokeList.size() <= 0)
                    return;
                Intent intent = new Intent(context, ProgressWebViewActivity.class);
                intent.putExtra("extra:title", proofSmokeList.get(noticeIndex).getTitle());
                intent.putExtra("extra:url", proofSmokeList.get(noticeIndex).getUrl());
                startActivity(intent);
                break;
            // Logged-out users are sent to login with request 4099, and the reload after login
            // brings the like state from the server.
            case R.id.tvPraise://点赞
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    if (!AppPrefs.getInstance().isLoggedIn()) {
                        ToastUtils.show(context, getString(R.string.please_login));
                        Intent intent1 = new Intent(context, LoginSmsModeActivity.class);
                        intent1.putExtra("startActivityForResult", true);
                        startActivityForResult(intent1, 4099);
                    }

                } else {
                    if (praiseView.isSelected())
                        unlikeGoods();
                    else
                        likeGoods();
                    // The selection flips at once. The like/unlike callbacks set it again on
                    // success and restore it on failure.
                    praiseView.setSelected(!praiseView.isSelected());
                }
                break;
            // Opens NearbyShopsActivity with no extras.
            case R.id.tvNeighbouringShop:
                openActivity(NearbyShopsActivity.class);
                break;
            // Same flow as the top collect button, but the choice is made by this view's own
            // label.
            case R.id.tvCollect://收藏
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    if (!AppPrefs.getInstance().isLoggedIn()) {
                        ToastUtils.show(context, getString(R.string.please_login));
                        Intent intent1 = new Intent(context, LoginSmsModeActivity.class);
                        intent1.putExtra("startActivityForResult", true);
                        startActivityForResult(intent1, 4099);
                    }

                } else if (collectView.getText().toString().equals("收藏")) {
                    addCollect();

                } else
                    removeCollect();
                break;
        }

    }

    /**
     * Flies a copy of the tapped button's drawable from the button's centre to the cart icon, then
     * plays the cart icon's scale animation. All coordinates are taken relative to flyAnimLayer,
     * because the copy is added to that layer and moved by translation.
     */
    private void animateToCart(final ImageView v) {
        final ImageView img = new ImageView(this);
        img.setImageDrawable(v.getDrawable());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flyAnimLayer.addView(img, params);

        //get the view's position
        int[] loc = new int[2];
        flyAnimLayer.getLocationInWindow(loc);
        int[] startLoc = new int[2];
        v.getLocationInWindow(startLoc);
        int[] endLoc = new int[2];
        shoppingIconLayout.getLocationInWindow(endLoc);

        //set the start and end position
        float startX = startLoc[0] - loc[0] + v.getWidth() / 2;
        float startY = startLoc[1] - loc[1] + v.getHeight() / 2;
        // The end point is a fifth of the way across the cart icon, at its top edge.
        float toX = endLoc[0] - loc[0] + shoppingIconLayout.getWidth() / 5;
        float toY = endLoc[1] - loc[1];

        //draw the path
        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point sits at the horizontal midpoint at the start height, so the path
        // leaves level and curves down to the icon. A start of (100, 800) and an end of (40, 1200)
        // give the control point (70, 800).
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        // Local to this call, so each running animation reads positions from its own path.
        final PathMeasure pathMeasure = new PathMeasure(path, false);

        //animator
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.setDuration(600);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                // 当前沿路径移动的距离，取该点坐标作为图片的位移
                pathMeasure.getPosTan(value, posBuffer, null);

                // The copy sits at the layer's top-left with no offset, so the path point is used
                // directly as its translation.
                img.setTranslationX(posBuffer[0]);
                img.setTranslationY(posBuffer[1]);
            }
        });

        //动画开始和结束的监听
        valueAnimator.start();
        // The listener is added after start(), but onAnimationEnd still arrives when the 600 ms
        // run finishes. That is the only callback doing work.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removing the copy at the end keeps flyAnimLayer from gathering one stray image
                // per tap.
                flyAnimLayer.removeView(img);
                final Animation animation = AnimationUtils.loadAnimation(TobaccoDetailActivity.this, R.anim.shop_cart_scale);
                shoppingIconLayout.startAnimation(animation);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

    }

    /**
     * Replaced on each loadDetail call and dismissed by the detail and status callbacks.
     */
    private Dialog loadingDialog;
    private ImageView expandIcon;
    /**
     * Whether the intro is currently expanded to 100 lines; it starts false, at 3 lines.
     */
    private boolean expanded;
    private TextView referencePriceLabelView;
    private TextView referencePriceView;
    private TextView appearanceView;
    private TextView tasteView;
    private TextView costPerformanceView;
    private TextView scoreView;
    private TextView introView;
    private TextView collectView;
    private TextView collectTopView;
    private TextView neighbouringShopView;
    private UnScrollGridView picGridView;
    private ArrayList<SaleGoods> saleGoodsList;

    private TextView smokeNameView;
    private TextView sortView;
    private TextView smokeLengthView;
    private TextView tarContentView;
    private TextView packagingFormView;
    private TextView nicotineView;
    private TextView oneBagNumView;
    private TextView coView;
    private LinearLayout tobaccoLayout;
    private View contentView;
    private View nullView;
    private GoodsApi goodsService;
    private CollectionApi collectService;
    private AutoTextView noticeView;
    /**
     * Notices from the latest detail load; it is read by noticeHandler and the notice click, and
     * both return early when it is null or empty.
     */
    private ArrayList<ProofSmoke> proofSmokeList;
    /**
     * Index of the notice title on screen. noticeHandler advances it, and the notice click opens
     * the entry at this index.
     */
    private int noticeIndex = 0;
    /**
     * The running NoticeTicker thread. loadDetail interrupts it before starting a new one, and
     * onDestroy interrupts the last.
     */
    private Thread noticeThread;
    private TextView saleFormView;
    private RelativeLayout flyAnimLayer;
    /**
     * Two-element output for PathMeasure.getPosTan, holding x then y, reused across all cart
     * animations.
     */
    private float[] posBuffer = new float[2];
    private TextView evaView;
    private TextView buyView;
    private TextView cartNumView;
    private TextView selectedGoodsNumView;
    private TextView totalPriceView;
    private TextView totalLabelView;
    private TextView clearAllView;
    private TextView praiseView;
    private View shoppingCartBottomView;
    private TextView shareView;
    private TextView oneKeyBuyView;
    private RelativeLayout shoppingIconLayout;
    private TextView stockView;
    private LinearLayout addMinusLayout;
    private LinearLayout bottomLayout;

    /**
     * Filled by LocationReceiver's single fix and sent as strings with a purchase; both stay 0.0
     * without a fix.
     */
    private double latitude;
    private double longitude;

    private WebView htmlWebView;
    private ScrollView scrollView;
}
