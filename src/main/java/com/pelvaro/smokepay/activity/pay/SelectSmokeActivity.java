/*
 * Lets a user pick goods from a store into a cart and send the cart to checkout. Four category
 * pages sit in a ViewPager behind tabs. currentFragment is the page that search, sort, scope and
 * brand actions reload. Most filter state is held in public static fields (search box, sort order
 * and type, scope, brand selection, deliverable flag, cart), so it outlives this activity and
 * other classes can reach it. storeCartMap keeps one goods list per store id, and cartGoods points
 * at the current store's list. flyToCart, onQuantityChanged, onRestart and the clear action all
 * refresh the count, list and totals from that list. initData uses views and cartAdapter created
 * in initView, so initView must run first.
 */
package com.pelvaro.smokepay.activity.pay;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cydavio.library.activity.BaseFragmentActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.BrandGridAdapter;
import com.pelvaro.smokepay.adapter.ShoppingCartAdapter;
import com.pelvaro.smokepay.api.BrandApi;
import com.pelvaro.smokepay.api.StoreApi;
import com.pelvaro.smokepay.api.StoreGoodsApi;
import com.pelvaro.smokepay.bean.Brand;
import com.pelvaro.smokepay.bean.CommonInfo;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.bean.Store;
import com.pelvaro.smokepay.bean.VisitStoreToPayData;
import com.pelvaro.smokepay.bean.wrapper.BrandListWrapper;
import com.pelvaro.smokepay.bean.wrapper.EnjoyGoodsWrapper;
import com.pelvaro.smokepay.bean.wrapper.SelfStoreWrapper;
import com.pelvaro.smokepay.fragment.SelectCategoryFragment;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.HorizontalSlideDeleteListView;
import com.pelvaro.smokepay.activity.CaptureActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles the clicks of every control in one onClick switch. It also receives the cart's quantity
 * edits through ShoppingCartAdapter.QuantityChangeListener.
 */
public class SelectSmokeActivity extends BaseFragmentActivity implements View.OnClickListener,
        ShoppingCartAdapter.QuantityChangeListener {
    private LinearLayout bottomMsgLayout;
    private TextView bottomMsgText;
    private TabLayout tabLayout;
    /**
     * Holds the four tab titles in the same order as categoryFragments, so index i names page i.
     */
    private List<String> tabTitles;
    private FragmentAdapter pagerAdapter;
    private List<SelectCategoryFragment> categoryFragments;
    /**
     * The page that search, sort and filter actions reload. It starts at page 0 and is reassigned
     * on each tab selection.
     */
    SelectCategoryFragment currentFragment;
    /**
     * Static, so the current search text stays reachable from outside this instance.
     */
    public static EditText searchEdit;
    private ImageView searchIcon;
    private TextView salesText;
    private TextView nullStoreNameText;
    private TextView storeNameText;
    private TextView priceText;
    private TextView cityHostSellText;
    private TextView myBoughtText;
    private TextView brandText;
    private TextView selectedCountText;
    private TextView locationText;
    private View maskView;
    private ImageView refreshIcon;
    private Animation refreshAnimation;
    private LinearLayout bottomLayout;
    private RelativeLayout rootLayout;
    private RelativeLayout cartIconLayout;
    private TextView cartCountText;
    private TextView subtotalText;
    private TextView totalPriceText;
    private LinearLayout emptyCartLayout;
    private View priceLayout;
    private ImageView emptyCartIcon;
    private TextView emptyCartText;
    private TextView buyButton;
    private ImageView topIcon;
    private ImageView captureIcon;
    private View cartBottomBar;
    /**
     * Set to "0" when the price header is selected (up arrow) and to "1" when it is not (down
     * arrow). The default is "1".
     */
    public static String priceSortOrder = "1";
    /**
     * tvSales sets this to "0" and rlPrice sets it to "1".
     */
    public static String salesSortType = "0";   //0按销量 1按价格
    private View cartPanel;
    private TextView clearAllText;
    private ShoppingCartAdapter cartAdapter;
    private HorizontalSlideDeleteListView cartListView;
    private ArrayList<SaleGoods> enjoyGoods;
    /**
     * tvCityHostSell and tvMyBought switch this value, and both also clear the search text.
     */
    public static String shopScope = "1";   //1为城市之星 0我买过的
    /**
     * Computed in initView. It is true only when the store's delivery flag is "1" and the area
     * deliver tag is non-empty and not "0".
     */
    public static boolean deliverable = false;
    private LocationClient locationClient;
    /**
     * True from the start of a location request until onReceiveLocation. While it is true,
     * ivRefresh taps are ignored.
     */
    private boolean locating = false;
    private View brandLayout;
    private TextView selectBrandText;
    private BrandGridAdapter brandAdapter;
    private TextView clearBrandText;
    /**
     * The brands' select flags form the brand filter that selectedBrandIds reads. The list is
     * static, so that static method can reach it.
     */
    private static ArrayList<Brand> brandList;
    private GridView brandGrid;
    /**
     * Reused on every animation frame to receive the point from getPosTan, so no array is
     * allocated per frame.
     */
    private float[] positionBuffer = new float[2];
    /**
     * The sum of every cart row's amount, rebuilt by recalculateTotals and sent to checkout as
     * totalAmount.
     */
    private int totalQuantity;
    /**
     * Sum of amount × (charged price − goodsPrice) over the cart, rebuilt by recalculateTotals.
     */
    private BigDecimal savings = new BigDecimal(0);   //优惠金额
    /**
     * Drives updateCartVisibility and whether the cart panel may open.
     */
    public boolean hasCartItems = false;
    private BigDecimal totalPrice = new BigDecimal(0);
    /**
     * Stays 0.0 until the first location fix. It is sent to checkout as a string.
     */
    private double latitude;
    private double longitude;
    TextView cartMaskView ;
    /**
     * Maps each store id to its cart list. Being static, it survives this activity, so a later
     * visit to the same store finds its goods again.
     */
    public static HashMap<String, ArrayList<SaleGoods>> storeCartMap = new HashMap<>();
    /**
     * When a store id is present, this is the same object as that store's entry in storeCartMap.
     * Changing it in place therefore also changes the saved cart.
     */
    public static ArrayList<SaleGoods> cartGoods;
    /**
     * Taken from the intent's "visitStoreToPayData" extra. When the extra is absent, it is an
     * empty instance with no store id, so no map entry is used.
     */
    public static VisitStoreToPayData visitStoreData;
    public LocationReceiver locationListener = new LocationReceiver();
    /**
     * Stays null until loadSelfStore succeeds. updateBuyButton checks for null before reading it.
     */
    Store selfStore;

    @Override
    public void initContentView(Bundle savedInstanceState, String id) {
        setContentView(R.layout.activity_select_smoke);
    }

    @Override
    public void initView() {
        // Prefills the search box when the caller passed a "search" extra.
        searchEdit = (EditText) findViewById(R.id.etSearch);
        if (getIntent().getStringExtra("search") != null) {
            searchEdit.setText(getIntent().getStringExtra("search"));
        }
        bottomMsgLayout = (LinearLayout)findViewById(R.id.ll_bottom_msg);
        bottomMsgText = (TextView)findViewById(R.id.tv_bottom_msg);
        tabLayout = (TabLayout)findViewById(R.id.tab_FindFragment_title);
        tabTitles=new ArrayList<>();
        tabTitles.add("今日特惠");
        tabTitles.add("烟类");
        tabTitles.add("酒类");
        tabTitles.add("茶类");
        TabLayout.Tab hotTab=tabLayout.newTab().setText(tabTitles.get(0));
        TabLayout.Tab visualTab=tabLayout.newTab().setText(tabTitles.get(1));
        TabLayout.Tab cameraTab=tabLayout.newTab().setText(tabTitles.get(2));
        TabLayout.Tab teaTab=tabLayout.newTab().setText(tabTitles.get(3));
        tabLayout.addTab(hotTab);
        tabLayout.addTab(visualTab);
        tabLayout.addTab(cameraTab);
        tabLayout.addTab(teaTab);
        categoryFragments=new ArrayList<>();
        // Creates the pages in title order. The hot-sale page passes an empty third argument and
        // "21" as the fourth. The other pages pass an id and an empty fourth argument.
        categoryFragments.add(SelectCategoryFragment.newInstance("热销","1000","","21"));
        categoryFragments.add(SelectCategoryFragment.newInstance("烟类","1000","e3ce45bd8a6c4b26bfef380e400ee15c",""));
        categoryFragments.add(SelectCategoryFragment.newInstance("酒类","1000","7e25eef5d9b44ed684355d255a047eb6",""));
        categoryFragments.add(SelectCategoryFragment.newInstance("茶类","1000","54aa91aea80844d1b8e67ef3fae2668d",""));
        currentFragment=categoryFragments.get(0);
        ViewPager viewPager=(ViewPager)findViewById(R.id.vp);
        // A limit of 4 keeps every page alive while any page is shown. The loops over
        // categoryFragments then deal with created pages.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter=new FragmentAdapter(getSupportFragmentManager(),categoryFragments,tabTitles);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Sort actions mark the other pages needReload. A page marked that way reloads once, the
        // first time it is selected afterwards, and then the flag is cleared.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // getItem returns the element of categoryFragments itself, so this is the same
                // instance the loops elsewhere touch.
                currentFragment=(SelectCategoryFragment)pagerAdapter.getItem(tab.getPosition());
                if(currentFragment.needReload){
                    currentFragment.loadGoods(true);
                    currentFragment.needReload=false;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        searchIcon=(ImageView) findViewById(R.id.ivSearch);
        salesText=(TextView)findViewById(R.id.tvSales);
        nullStoreNameText=(TextView)findViewById(R.id.tvShoppingNullStoreName);
        storeNameText=(TextView)findViewById(R.id.tvShoppingStoreName);
        priceText=(TextView)findViewById(R.id.tvPrice);
        cityHostSellText=(TextView)findViewById(R.id.tvCityHostSell);
        myBoughtText=(TextView)findViewById(R.id.tvMyBought);
        brandText=(TextView)findViewById(R.id.tvBrand);
        selectedCountText=(TextView)findViewById(R.id.tvSelectedGoodsNum);
        locationText=(TextView)findViewById(R.id.tvLocation);
        maskView=findViewById(R.id.mask_layar);
        refreshIcon=(ImageView)findViewById(R.id.ivRefresh);
        bottomLayout=(LinearLayout)findViewById(R.id.bottom);
        rootLayout=(RelativeLayout)findViewById(R.id.rl);
        cartIconLayout=(RelativeLayout)findViewById(R.id.rlShoppingIcon);
        cartCountText=(TextView)findViewById(R.id.tvNum);
        subtotalText=(TextView)findViewById(R.id.tvHeji);
        totalPriceText=(TextView)findViewById(R.id.tvTotalPrice);
        emptyCartLayout=(LinearLayout)findViewById(R.id.llShoppingNull);
        priceLayout=findViewById(R.id.rlPrice);
        emptyCartIcon=(ImageView)findViewById(R.id.ivShoppingNull);
        topIcon=(ImageView)findViewById(R.id.ivTop);
        emptyCartText=(TextView)findViewById(R.id.tvShoppingNull);
        selectBrandText=(TextView)findViewById(R.id.tvSelectBrand);
        clearBrandText=(TextView)findViewById(R.id.tvClearBrand);
        buyButton=(TextView)findViewById(R.id.tvBuy);
        brandLayout=findViewById(R.id.rlBrand);
        captureIcon=(ImageView)findViewById(R.id.ivCapture);
        cartBottomBar=findViewById(R.id.rlShoppingCartBottom);
        cartMaskView=(TextView)findViewById(R.id.tvShoppingMask);
        cartPanel=findViewById(R.id.rlShoppingCart);
        clearAllText=(TextView)findViewById(R.id.tvClearAll);
        brandGrid=(GridView)findViewById(R.id.gvBrand);
        cartListView=(HorizontalSlideDeleteListView)findViewById(R.id.lvShoppingCart);
        cartBottomBar.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        cartMaskView.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        cityHostSellText.setOnClickListener(this);
        myBoughtText.setOnClickListener(this);
        brandText.setOnClickListener(this);
        clearAllText.setOnClickListener(this);
        selectBrandText.setOnClickListener(this);
        clearBrandText.setOnClickListener(this);
        cartPanel.setOnClickListener(this);
        maskView.setOnClickListener(this);
        salesText.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        topIcon.setOnClickListener(this);
        captureIcon.setOnClickListener(this);
        // Touching the search box highlights the brand header, closes the cart panel and the brand
        // panel, and shows the cursor. Returning false lets the EditText still take focus and
        // handle the touch.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                brandText.setSelected(true);
                myBoughtText.setSelected(false);
                cityHostSellText.setSelected(false);
                cartMaskView.setVisibility(View.GONE);
                cartPanel.setVisibility(View.GONE);
                cartBottomBar.setSelected(false);
                searchEdit.setCursorVisible(true);
                brandLayout.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                return false;
            }
        });
        // The refresh icon spins a full turn about its centre every 400 ms and repeats until
        // onReceiveLocation clears it.
        refreshAnimation = new RotateAnimation(0f, +360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        refreshAnimation.setInterpolator(lin);
        refreshAnimation.setRepeatCount(-1);         //设置重复次数 (-1一直循环)
        refreshAnimation.setDuration(400);
        refreshAnimation.setFillAfter(true);
        // The static list from an earlier instance is kept when one exists.
        if(cartGoods==null) {
            cartGoods = new ArrayList<>();
        }
        visitStoreData = (VisitStoreToPayData)getIntent().getSerializableExtra("visitStoreToPayData");
        if (visitStoreData == null) {
            visitStoreData = new VisitStoreToPayData();
        }
        // Example: delivery flag "1" with tag "2" gives true. A tag of "0", an empty tag or an
        // empty flag gives false.
        CommonInfo commonInfo = AppPrefs.getInstance().getCommonInfo();
        String areaDeliverTag = commonInfo != null ? commonInfo.getAreaDeliverTag() : null;
        if (TextUtils.isEmpty(visitStoreData.getDeliveryFlag()) || !visitStoreData.getDeliveryFlag().equals("1")
                || TextUtils.isEmpty(areaDeliverTag) || areaDeliverTag.equals("0")) {
            deliverable = false;
        } else {
            deliverable = true;
        }
        // The adapter gets the deliverable flag and this activity as its quantity listener.
        cartAdapter=new ShoppingCartAdapter(this, deliverable,this);
        // Without a store id, this block is skipped, and cartGoods stays whatever list the static
        // field already held.
        if(!TextUtils.isEmpty(visitStoreData.getStoreId())) {
            if(storeCartMap.containsKey(visitStoreData.getStoreId())) {
                cartGoods = storeCartMap.get(visitStoreData.getStoreId());
                // A store visited before restores its saved list, count and totals.
                if(!cartGoods.isEmpty()) {
                    hasCartItems = true;
                    cartBottomBar.setSelected(false);
                    cartCountText.setText(""+cartGoods.size());
                    cartAdapter.setData(cartGoods);
                    recalculateTotals();
                } else {
                    hasCartItems=false;
                }
            } else {
                // The first visit to a store starts its own empty list and registers it under its
                // id, so the map and cartGoods share one object.
                cartGoods = new ArrayList<>();
                storeCartMap.put(visitStoreData.getStoreId(),cartGoods);
                hasCartItems = false;
            }
            // The store name is shown both in the empty-cart area and in the filled-cart header.
            nullStoreNameText.setVisibility(View.VISIBLE);
            nullStoreNameText.setText(visitStoreData.getStoreName());
            storeNameText.setText(visitStoreData.getStoreName());
        }
        // Sets the cart widgets and the buy button to match whether the restored cart has items.
        updateCartVisibility(hasCartItems);
        // Positions index brandList directly, which relies on the grid adapter showing brandList
        // in the same order, as loadBrands sets it.
        brandGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only toggles the flag. The filter takes effect when tvSelectBrand reloads the
                // current page, whose request carries the picked brands' ids.
                brandList.get(position).setSelect(!brandList.get(position).isSelect());
                brandAdapter.notifyDataSetChanged();
            }
        });
        // On Enter key-down, this hides the keyboard and reloads all four pages, not only the
        // current one. Returning false lets the key event continue to the EditText.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        for(SelectCategoryFragment fragment:categoryFragments) {
                            fragment.loadGoods(true);
                        }
                    }
                }
                return false;
            }
        });
        // The cursor stays hidden until the box is touched.
        searchEdit.setCursorVisible(false);
    }

    /**
     * Looks up the self-support store within the distance from CommonInfo, using "1000" when there
     * is no CommonInfo. When that store's delivery flag is "0", it shows the server's message and
     * puts the buy button into its suspended look.
     */
    private void loadSelfStore() {
        CommonInfo commonInfo = AppPrefs.getInstance().getCommonInfo();
        String distance = "1000";
        if (commonInfo != null) {
            distance = commonInfo.getDistance();
        }
        new StoreApi().findSelfSupportStore(distance, new HttpCallback2() {
            @Override
            public void onSuccess(String t, int action, int id) {
                SelfStoreWrapper wrapper = new Gson().fromJson(t, SelfStoreWrapper.class);
                selfStore = wrapper.getData();
                if (selfStore.getDeliveryFlag().equals("0")) {
                    bottomMsgLayout.setVisibility(View.VISIBLE);
                    bottomMsgText.setText(selfStore.getDeliveryErrorMsg());
                    buyButton.setBackgroundColor(getResources().getColor(R.color.text_gray));
                    // Detaching the listener stops tvBuy taps from reaching onClick.
                    buyButton.setOnClickListener(null);
                    buyButton.setText("暂停下单");
                } else {
                    bottomMsgLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errorMsg, int action, int id) {
                ToastUtils.show(SelectSmokeActivity.this, errorMsg);
            }
        });
    }

    /**
     * Colours the buy button by cart state, then reapplies the suspended look when selfStore says
     * "0". Without that second step, a later cart change would repaint the button in an active
     * colour.
     */
    private void updateBuyButton(boolean hasCartItems) {
        if (hasCartItems) {
            buyButton.setBackgroundColor(getResources().getColor(R.color.main_color));
        } else {
            buyButton.setBackgroundColor(getResources().getColor(R.color.gray));
        }
        if (selfStore != null && selfStore.getDeliveryFlag().equals("0")) {
            bottomMsgLayout.setVisibility(View.VISIBLE);
            bottomMsgText.setText(selfStore.getDeliveryErrorMsg());
            buyButton.setBackgroundColor(getResources().getColor(R.color.text_gray));
            buyButton.setOnClickListener(null);
            buyButton.setText("暂停下单");
        }
    }

    /**
     * Flies a copy of the given image to the cart icon. The copy is added to rootLayout, and
     * positions are converted into rootLayout's space by subtracting rootLayout's window position.
     * Example: an image at window (300,800), 100×100, with the root at (0,200), starts at
     * (350,650).
     */
    public void flyToCart(final ImageView im) {

        final ImageView iv = new ImageView(this);
        iv.setImageDrawable(im.getDrawable());
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(iv, params1);//将小球添加到父布局中

        int rl[] = new int[2];
        rootLayout.getLocationInWindow(rl);       // 获取父控件的坐标

        int parent[] = new int[2];
        im.getLocationInWindow(parent);                     // 获取商品图片在窗口中的位置
        int[] end = new int[2];
        cartIconLayout.getLocationInWindow(end);
        //当前控件X - 父控件x + 当前控件宽度的一半 = 当前view中心点X坐标
        float startX = parent[0] - rl[0] + im.getWidth() / 2;     //获取动画执行的起始位置
        float startY = (parent[1] - rl[1] + im.getHeight() / 2);

        // The end point is one fifth of the icon's width in from its left edge, at the icon's top.
        float endX = (end[0] - rl[0] + cartIconLayout.getWidth() / 5);    //获取结束位置
        float endY = end[1] - rl[1];

        Path path = new Path();
        path.moveTo(startX, startY);           //path.moveTo(x,y);path的一个起点
        // The control point is at the midpoint x and the start y, so the curve leaves level with
        // the start and then bends toward the cart.
        path.quadTo((startX + endX) / 2, startY, endX, endY);

        final PathMeasure pathMeasure = new PathMeasure(path, false);     //路径
        // Animating the arc length from 0 to full, linearly over 500 ms, moves the copy at
        // constant speed along the curve.
        final ValueAnimator animator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value1 = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value1, positionBuffer, null/* tan */);

                // The copy has no layout rules, so it sits at rootLayout's top-left, and a
                // translation equal to the path point places its top-left on the curve.
                iv.setTranslationX(positionBuffer[0]);
                iv.setTranslationY(positionBuffer[1]);
            }
        });
        animator.start();

        // Attaching the end listener after start still works, because the end callback fires on a
        // later frame.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The refresh reads cartGoods at the end of the flight, so an item the caller
                // added to the list before then is counted.
                if(cartGoods.size() > 0) {
                    hasCartItems = true;
                    updateCartVisibility(hasCartItems);
                    cartBottomBar.setSelected(false);
                }
                cartCountText.setText(""+cartGoods.size());
                cartAdapter.setData(cartGoods);
                recalculateTotals();
                // The temporary copy is dropped so copies from repeated adds do not pile up in the
                // layout.
                rootLayout.removeView(iv);
                // Pulses the cart icon with a scale animation once the item lands.
                Animation addAnimation = AnimationUtils.loadAnimation(SelectSmokeActivity.this, R.anim.shop_cart_scale);
                cartIconLayout.startAnimation(addAnimation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

    }

    @Override
    public void initData() {
        // Subscribes for onEventMainThread. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // The icon spins while the first location request runs. locating blocks a manual refresh
        // meanwhile.
        refreshIcon.startAnimation(refreshAnimation);
        locating = true;
        cityHostSellText.setSelected(true);
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Requests bd09ll coordinates, so the latitude and longitude sent to checkout are in that
        // system.
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setAddrType("all");
        option.setPriority(LocationClientOption.NetWorkFirst);
        option.setPriority(LocationClientOption.GpsFirst);
        option.disableCache(true);
        locationClient.setLocOption(option);
        // The first fix arrives in locationListener, which stops the client after each fix.
        locationClient.start();
        brandAdapter=new BrandGridAdapter(this);
        brandGrid.setAdapter(brandAdapter);
        // cartAdapter was created in initView, which must have run already.
        cartListView.setAdapter(cartAdapter);
        // The cursor hides again whenever the search box loses focus.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    searchEdit.setCursorVisible(false);
                }
            }
        });
        loadBrands();
        // Marks the first returned item as the first of its list. A failed request is ignored and
        // leaves enjoyGoods unchanged.
        new StoreGoodsApi().loadEnjoyGoods(new HttpCallback2() {
            @Override
            public void onSuccess(String t, int action, int id) {
                EnjoyGoodsWrapper wrapper = new Gson().fromJson(t, EnjoyGoodsWrapper.class);
                enjoyGoods = wrapper.getData();
                if (enjoyGoods != null && enjoyGoods.size() > 0) {
                    enjoyGoods.get(0).setGuessYouLikeFirst(true);
                }
            }

            @Override
            public void onFailure(String errorMsg, int action, int id) {
            }
        });
        loadSelfStore();
    }

    /**
     * Loads every brand into the static brandList and the grid. A failed request leaves the
     * previous list and grid as they were.
     */
    private void loadBrands() {
        new BrandApi().loadAllBrandList(new HttpCallback2() {
            @Override
            public void onSuccess(String t, int action, int id) {
                BrandListWrapper wrapper = new Gson().fromJson(t, BrandListWrapper.class);
                // Replacing the list means selections made on the earlier list no longer count in
                // selectedBrandIds.
                brandList = wrapper.getData();
                brandAdapter.setData(brandList);
            }

            @Override
            public void onFailure(String errorMsg, int action, int id) {

            }
        });
    }

    /**
     * position indexes cartGoods, so the cart rows must mirror the list's order. An amount of 0
     * removes the row. A singleAmount or dozenAmount of -1 leaves that field unchanged. Example:
     * (2, 5, -1, 3) sets row 2's amount to "5" and its dozen amount to "3", and keeps its single
     * amount.
     */
    @Override
    public void onQuantityChanged(int position, int amount,int singleAmount,int dozenAmount) {
        if (amount == 0) {
            cartGoods.remove(position);
            // Only the current page is redrawn after a removal.
            currentFragment.adapter.notifyDataSetChanged();
            // When the last row goes, the panel and its mask close and the cart switches to its
            // empty look.
            if(cartGoods.size() == 0) {
                hasCartItems=false;
                cartMaskView.setVisibility(View.GONE);
                cartPanel.setVisibility(View.GONE);
                cartBottomBar.setSelected(false);
                updateCartVisibility(false);
            }
        } else {
            cartGoods.get(position).setAmount("" + amount);
            if(singleAmount!=-1){
                cartGoods.get(position).setSingleAmount(""+singleAmount);
            }
            if(dozenAmount!=-1){
                cartGoods.get(position).setDozenAmount(""+dozenAmount);
            }
        }
        cartCountText.setText("" + cartGoods.size());
        recalculateTotals();
    }

    /**
     * The empty cart hides the icon with INVISIBLE rather than GONE. The icon keeps its layout
     * space, so its position stays measurable.
     */
    private void updateCartVisibility(boolean hasCartItems) {
        if (hasCartItems) {
            cartIconLayout.setVisibility(View.VISIBLE);
            subtotalText.setVisibility(View.VISIBLE);
            totalPriceText.setVisibility(View.VISIBLE);
            // The store name appears only when a store id was given.
            if (!TextUtils.isEmpty(visitStoreData.getStoreId())) {
                storeNameText.setVisibility(View.VISIBLE);
            }
            emptyCartLayout.setVisibility(View.GONE);
        } else {
            cartIconLayout.setVisibility(View.INVISIBLE);
            subtotalText.setVisibility(View.GONE);
            totalPriceText.setVisibility(View.GONE);
            storeNameText.setVisibility(View.GONE);
            emptyCartLayout.setVisibility(View.VISIBLE);
        }
        updateBuyButton(hasCartItems);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // A search reloads only the current page.
            case R.id.ivSearch:
                CommonUtil.hideSoftInput(brandText);
                searchEdit.setCursorVisible(false);
                currentFragment.loadGoods(true);
                break;
            case R.id.ivCapture:
                intent=new Intent(this, CaptureActivity.class);
                intent.putExtra("from",SelectSmokeActivity.class.getSimpleName());
                // Request code 4120 is matched in onActivityResult.
                startActivityForResult(intent,4120);
                break;
            // Marks every other page stale and reloads the current one, but only when sales sort
            // was not already selected.
            case R.id.tvSales:
                for(SelectCategoryFragment fragment:categoryFragments) {
                    fragment.needReload=true;
                }
                currentFragment.needReload=false;
                salesSortType="0";
                boolean selected = salesText.isSelected();
                salesText.setSelected(true);
                priceText.setSelected(false);
                priceText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.mipmap.select_price_gray), null);
                salesText.setTextColor(getResources().getColor(R.color.main_color));
                priceText.setTextColor(getResources().getColor(R.color.text_color));
                if (!selected) {
                    currentFragment.loadGoods(true);
                }
                CommonUtil.hideSoftInput(brandText);
                break;
            // Each tap flips the price direction and always reloads. Example: the first tap
            // selects it and gives "0" with an up arrow, and the next tap gives "1" with a down
            // arrow.
            case R.id.rlPrice:
                for(SelectCategoryFragment fragment:categoryFragments) {
                    fragment.needReload=true;
                }
                currentFragment.needReload=false;
                salesText.setSelected(false);
                salesText.setTextColor(getResources().getColor(R.color.text_color));
                priceText.setTextColor(getResources().getColor(R.color.main_color));
                priceText.setSelected(!priceText.isSelected());
                if (priceText.isSelected()) {
                    priceSortOrder = "0";
                    priceText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.mipmap.select_org_up), null);
                } else {
                    priceText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.mipmap.select_org_down), null);
                    priceSortOrder = "1";
                }
                salesSortType = "1";
                currentFragment.loadGoods(true);
                CommonUtil.hideSoftInput(priceText);
                break;
            // Switches the scope to "1", clears the search text and closes the brand panel. Only
            // the current page reloads, and the others are not marked stale.
            case R.id.tvCityHostSell:
                searchEdit.setCursorVisible(false);
                searchEdit.setText("");
                shopScope = "1";
                brandText.setSelected(false);
                myBoughtText.setSelected(false);
                cityHostSellText.setSelected(true);
                brandLayout.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                CommonUtil.hideSoftInput(brandText);
                currentFragment.loadGoods(true);
                break;
            case R.id.tvMyBought:
                searchEdit.setCursorVisible(false);
                searchEdit.setText("");
                shopScope = "0";
                brandText.setSelected(false);
                myBoughtText.setSelected(true);
                cityHostSellText.setSelected(false);
                brandLayout.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                CommonUtil.hideSoftInput(brandText);
                currentFragment.loadGoods(true);
                break;
            // Toggles the brand panel and its mask together.
            case R.id.tvBrand:
                brandText.setSelected(true);
                myBoughtText.setSelected(false);
                cityHostSellText.setSelected(false);
                if(brandLayout.getVisibility()==View.VISIBLE) {
                    brandLayout.setVisibility(View.GONE);
                    maskView.setVisibility(View.GONE);
                } else {
                    brandLayout.setVisibility(View.VISIBLE);
                    maskView.setVisibility(View.VISIBLE);
                }
                CommonUtil.hideSoftInput(brandText);
                break;
            // Ignored while a request runs. Otherwise the icon spins and the client restarts after
            // a 500 ms delay.
            case R.id.ivRefresh:
                if (locating) {
                    return;
                }
                refreshIcon.startAnimation(refreshAnimation);
                locating = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        locationClient.start();
                    }
                }, 500);
                break;
            // A tap on the panel closes it and redraws every page's list.
            case R.id.rlShoppingCart:
                cartMaskView.setVisibility(View.GONE);
                cartPanel.setVisibility(View.GONE);
                cartBottomBar.setSelected(false);
                for(SelectCategoryFragment fragment :categoryFragments){
                    fragment.adapter.notifyDataSetChanged();
                }
                break;
            // Clears the list in place. Because it is the same object as the store's map entry,
            // the saved cart for this store is emptied too. All pages then reload.
            case R.id.tvClearAll:
                hasCartItems=false;
                cartMaskView.setVisibility(View.GONE);
                cartPanel.setVisibility(View.GONE);
                cartBottomBar.setSelected(false);
                updateCartVisibility(hasCartItems);
                cartGoods.clear();
                currentFragment.adapter.notifyDataSetChanged();
                cartAdapter.notifyDataSetChanged();
                totalPriceText.setText("￥0.00");
                for(SelectCategoryFragment fragment :categoryFragments){
                    fragment.loadGoods(true);
                }
                break;
            // The panel toggles only when the cart has items, and opening it recomputes the totals
            // first.
            case R.id.rlShoppingCartBottom:
                if (hasCartItems) {
                    if (!cartBottomBar.isSelected()) {
                        cartMaskView.setVisibility(View.VISIBLE);
                        cartPanel.setVisibility(View.VISIBLE);
                        cartBottomBar.setSelected(true);
                        recalculateTotals();
                    } else {
                        cartMaskView.setVisibility(View.GONE);
                        cartPanel.setVisibility(View.GONE);
                        cartBottomBar.setSelected(false);
                    }
                }
                break;
            // Sends the cart list, the coordinates as strings ("0.0" before any fix), the total
            // quantity and the total price. The store id is added only when present. An empty cart
            // only shows a toast.
            case R.id.tvBuy:
                if (cartGoods != null && cartGoods.size() > 0) {
                    CommonInfo commonInfo = new Gson().fromJson(AppPrefs.getInstance().getCommonInfoJson(), CommonInfo.class);
                    intent = new Intent(this, ConfirmConsumptionActivity.class);
                    intent.putExtra("shoppingCartGoodses", cartGoods);
                    intent.putExtra("longitude", longitude + "");
                    intent.putExtra("latitude", latitude + "");
                    intent.putExtra("totalAmount", totalQuantity + "");
                    intent.putExtra("totalPrice", totalPrice.toString());
                    if (!TextUtils.isEmpty(visitStoreData.getStoreId())) {
                        intent.putExtra("storeId", visitStoreData.getStoreId());
                    }
                    startActivity(intent);
                } else {
                    ToastUtils.show(this, "请选择商品");
                }
                break;
            // Tapping the mask closes the brand panel.
            case R.id.mask_layar:
                brandText.setSelected(true);
                brandLayout.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                break;
            // Unselects every brand without reloading, so the shown list keeps the old brand
            // filter until the next load.
            case R.id.tvClearBrand:
                brandLayout.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                clearBrandSelection();
                break;
            // Applies the picked brands by reloading the current page.
            case R.id.tvSelectBrand:
                brandLayout.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                currentFragment.loadGoods(true);
                break;
            default:
                break;
        }
    }

    private void clearBrandSelection() {
        // A null brandList makes the loop run zero times.
        for(int i=0;brandList != null && i<brandList.size();i++){
            brandList.get(i).setSelect(false);
        }
        brandAdapter.notifyDataSetChanged();
    }

    /**
     * The picked brands' ids, comma-joined (two picks give "a,b"); "" when none is picked or the
     * brands have not loaded.
     */
    public static String selectedBrandIds() {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; brandList != null && i < brandList.size(); i++) {
            if (brandList.get(i).isSelect()) {
                ids.append(ids.length() > 0 ? "," : "").append(brandList.get(i).getId());
            }
        }
        return ids.toString();
    }

    /**
     * Rounds half up to two places and adds "￥". Example: 12.345 gives "￥12.35", and 3 gives
     * "￥3.00".
     */
    private void setPriceText(TextView textView, BigDecimal amount) {
        textView.setText("￥" + amount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
    }

    /**
     * Picks one price per row: specialPrice when salesType is "21", else vipPrice when VIP is
     * valid and the row has one, else marketPrice. The total adds amount × price, and savings adds
     * amount × (price − goodsPrice). Example: amount "2", marketPrice "15", goodsPrice "18" adds
     * 30 to the total and −6 to savings. Prices must parse as BigDecimal, and amount must be a
     * whole-number string for parseInt.
     */
    private void recalculateTotals() {
        totalPrice = new BigDecimal(0);
        savings = new BigDecimal(0);
        totalQuantity = 0;
        for (SaleGoods goods : cartGoods) {
            if (goods.getSalesType().equals("21")) {
                BigDecimal salePrice = new BigDecimal(goods.getSpecialPrice());
                BigDecimal priceDiff = salePrice.subtract(new BigDecimal(goods.getGoodsPrice()));
                savings = savings.add(new BigDecimal(goods.getAmount()).multiply(priceDiff));
                totalPrice = totalPrice.add(new BigDecimal(goods.getAmount()).multiply(new BigDecimal(goods.getSpecialPrice())));
            } else {
                if (AppPrefs.getInstance().isVipValid() && !TextUtils.isEmpty(goods.getVipPrice())) {
                    BigDecimal priceDiff = new BigDecimal(goods.getVipPrice()).subtract(new BigDecimal(goods.getGoodsPrice()));
                    savings = savings.add(new BigDecimal(goods.getAmount()).multiply(priceDiff));
                    totalPrice = totalPrice.add(new BigDecimal(goods.getAmount()).multiply(new BigDecimal(goods.getVipPrice())));
                } else {
                    BigDecimal priceDiff = new BigDecimal(goods.getMarketPrice()).subtract(new BigDecimal(goods.getGoodsPrice()));
                    savings = savings.add(new BigDecimal(goods.getAmount()).multiply(priceDiff));
                    totalPrice = totalPrice.add(new BigDecimal(goods.getAmount()).multiply(new BigDecimal(goods.getMarketPrice())));
                }
            }
            totalQuantity += Integer.parseInt(goods.getAmount());
        }
        // Counts rows, not units. Three rows of any amounts show "3样".
        selectedCountText.setText(String.format("%d样", cartGoods.size()));
        setPriceText(totalPriceText, totalPrice);
    }

    @Override
    protected void onDestroy() {
        // Stops the location client and detaches the listener and the EventBus subscription
        // registered in initData.
        locationClient.stop();
        locationClient.unRegisterLocationListener(locationListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers this on the main thread because of the method's name. A "pay" or
     * "consumption" event closes this screen.
     */
    public void onEventMainThread(EventBusEntity entity) {
        if (entity.getName().equals("pay")
                || entity.getName().equals("consumption")) {
            finish();
        }
    }

    /**
     * cartGoods is static and may have changed while this activity was stopped. This re-syncs the
     * cart widgets, the lists and the totals from it, or resets everything to empty.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (cartGoods != null && !cartGoods.isEmpty()) {
            hasCartItems = true;
            updateCartVisibility(hasCartItems);
            cartAdapter.setData(cartGoods);
            cartAdapter.notifyDataSetChanged();
            for(SelectCategoryFragment fragment:categoryFragments) {
                fragment.adapter.notifyDataSetChanged();
            }
            cartCountText.setText(""+cartGoods.size());
            recalculateTotals();
        } else {
            hasCartItems=false;
            cartMaskView.setVisibility(View.GONE);
            cartPanel.setVisibility(View.GONE);
            cartBottomBar.setSelected(false);
            updateCartVisibility(hasCartItems);
            cartGoods.clear();
            for(SelectCategoryFragment fragment:categoryFragments) {
                fragment.adapter.notifyDataSetChanged();
            }
            cartAdapter.notifyDataSetChanged();
            totalPriceText.setText("￥0.00");
        }
    }

    /**
     * A successful scan puts the "smoke" extra into the search box and closes the open panels. It
     * does not reload the goods itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4120:
                    brandText.setSelected(true);
                    myBoughtText.setSelected(false);
                    cityHostSellText.setSelected(false);
                    cartMaskView.setVisibility(View.GONE);
                    cartPanel.setVisibility(View.GONE);
                    cartBottomBar.setSelected(false);
                    searchEdit.setCursorVisible(true);
                    brandLayout.setVisibility(View.GONE);
                    maskView.setVisibility(View.GONE);
                    searchEdit.setText(data.getStringExtra("smoke"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each fix stops the client and the spinner before anything else, even when the location is
     * null, so one start yields one fix.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            locationClient.stop();
            refreshIcon.clearAnimation();
            locating = false;
            if (location == null) {
                return;
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // The address is shown only when a city is present. It joins district, street and
            // number with no separators.
            if(!TextUtils.isEmpty(location.getCity())) {
                StringBuffer sb = new StringBuffer();
                sb.append(location.getDistrict())
                        .append(location.getStreet())
                        .append(location.getStreetNumber());
                locationText.setText(sb.toString());
            }
        }
    }
    /**
     * Wraps the existing fragment instances instead of creating new ones. The page count comes
     * from titles, so titles and fragments must be the same length.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        private List<SelectCategoryFragment> fragments;
        private List<String> titles;

        public FragmentAdapter(FragmentManager fm, List<SelectCategoryFragment> fragments, List<String> tab) {
            super(fm);
            this.fragments = fragments;
            this.titles = tab;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the title index inside the list.
            return titles.get(position % titles.size());
        }
    }
}
