/*
 * Shows one category's store goods as a pull-to-refresh list sorted by the pinyin initial of each
 * name, with a letter side bar for jumping, paged loading and add/minus buttons that edit the
 * shared cart held in static fields of SelectSmokeActivity. Every query also reads that activity's
 * static store, sort orders, search text and brand selection, so those must be set before this
 * fragment's view is created. Pages arrive through loadData or loadGoods. Both hand the result to
 * appendGoods, which advances the page counter, re-sorts the whole list and refreshes the adapter.
 * Scrolling to the last row asks for the next page until the server's page count is reached.
 */
package com.pelvaro.smokepay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydavio.library.http.callback.HttpCallback;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.SelectSmokeAdapter;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.bean.wrapper.SelectSmokeWrapper;
import com.pelvaro.smokepay.api.StoreGoodsApi;
import com.pelvaro.smokepay.sortpinyin.SideBar;
import com.pelvaro.smokepay.sortpinyin.CharacterParser;
import com.pelvaro.smokepay.sortpinyin.SaleGoodsComparator;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.LoadMoreFooter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectCategoryFragment extends Fragment implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private String title;
    private String keyword;
    private SideBar sideBar;
    private PullToRefreshListView listView;
    private ArrayList<SaleGoods> goodsList;
    public SelectSmokeAdapter adapter;
    private CharacterParser characterParser;
    private StoreGoodsApi goodsApi;
    /**
     * Number of the next page to request. It is reset to 1 before a first or refreshed load and
     * incremented by appendGoods after each successful response, so once page 1 has arrived it
     * holds 2.
     */
    private int page = 1;
    /**
     * Page count reported by the last response. onLastItemVisible keeps loading while this is at
     * least page; with 3 pages it fetches pages 2 and 3, then stops once page reaches 4.
     */
    private int totalPages;
    /**
     * Set when a scroll-triggered load is scheduled and cleared when loadGoods finishes either
     * way, so repeated last-item events don't queue duplicate requests.
     */
    private boolean loadingMore;
    private SaleGoodsComparator pinyinComparator;
    private Dialog loadingDialog;
    private View emptyView;
    private LoadMoreFooter footerView;
    String categoryCode;
    String parentCode;
    public boolean needReload = false;
    /**
     * Image of the row last clicked, taken from the view's R.id.view tag and handed to flyToCart.
     */
    private ImageView cartImage;

    /**
     * Values are assigned straight onto the new instance. categoryCode, parentCode and keyword go
     * into every goods query, and title goes into the card header.
     */
    public static SelectCategoryFragment newInstance(String title, String keyword, String categoryCode,String parentCode) {
        SelectCategoryFragment fragment = new SelectCategoryFragment();
        fragment.title = title;
        fragment.keyword = keyword;
        fragment.categoryCode = categoryCode;
        fragment.parentCode = parentCode;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_category_fragment, null);
        ((TextView) v.findViewById(R.id.card_title_tv)).setText(title);
        sideBar = (SideBar) v.findViewById(R.id.sidrbar);
        listView = (PullToRefreshListView) v.findViewById(R.id.lvSelectSmokes);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnRefreshListener(this);
        footerView=new LoadMoreFooter(getActivity());
        listView.getRefreshableView().addFooterView(footerView);
        footerView.hide();

        emptyView=v.findViewById(R.id.llNull);
        // Created only when absent, so if the view is rebuilt the earlier goods stay in the list.
        if (goodsList==null)   goodsList = new ArrayList<>();

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new SaleGoodsComparator();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if(goodsList!=null)
                {

                    // The star entry jumps to the top row. Any other letter scrolls to the first
                    // row with that sort letter, and a -1 result (letter not present) leaves the
                    // list where it is. The selection on the inner ListView is set one past the
                    // adapter position.
                    if(s.equals("★")){
                        listView.getRefreshableView().setSelection(0);
                    }else{
                        //该字母首次出现的位置
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            listView.getRefreshableView().setSelection(position+1);
                        }
                    }
                }
            }
        });


        // All row buttons share this listener. The view tag holds the row's index in goodsList,
        // and the R.id.view tag holds the image to animate. The adapter gets the store id, store
        // name and deliverable flag from SelectSmokeActivity's static fields.
        adapter = new SelectSmokeAdapter(getActivity(), SelectSmokeActivity.visitStoreData.getStoreId(), SelectSmokeActivity.visitStoreData.getStoreName(), SelectSmokeActivity.deliverable, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i = (int) view.getTag();
                SaleGoods goods = goodsList.get(i);
                SelectSmokeActivity activity = (SelectSmokeActivity) getActivity();
                cartImage = (ImageView) view.getTag(R.id.view);
                // When deliverable, rows with empty or "0" stock ignore the buttons. Otherwise the
                // cap is the parsed stock, or Integer.MAX_VALUE when stock is empty, which can
                // happen only when not deliverable.
                if (!SelectSmokeActivity.deliverable || !TextUtils.isEmpty(goods.getStock()) && !goods.getStock().equals("0")) {
                    int maxCount = TextUtils.isEmpty(goods.getStock()) ? Integer.MAX_VALUE : Integer.parseInt(goods.getStock());

                    switch (view.getId()) {
                        // Cart entries are matched by id, not by object. Amount is the unit total
                        // and SingleAmount the single count: amount 12 with single 2 becomes 11
                        // and 1, and onQuantityChanged gets -1 in the dozen slot. With no singles
                        // left, the entry is removed only if its dozen count is also 0, and the
                        // early return skips the adapter refresh below.
                        case R.id.ivMinus:
                            for (int index = 0; index < SelectSmokeActivity.cartGoods.size(); index++) {
                                SaleGoods goods1 = SelectSmokeActivity.cartGoods.get(index);


                                if (goods.getId().equals(goods1.getId())) {
                                    int total = Integer.parseInt(goods1.getAmount()) - 1;
                                    int singleCount = Integer.parseInt(goods1.getSingleAmount());
                                    if (singleCount == 0) {
                                        if (Integer.parseInt(goods1.getDozenAmount()) == 0) {
                                            goods1.setDozenAmount("0");
                                            SelectSmokeActivity.cartGoods.remove(index);
                                        }
                                        return;
                                    } else {
                                        singleCount = singleCount - 1;
                                    }

                                    goods1.setAmount("" + total);
                                    goods1.setSingleAmount("" + singleCount);

                                    activity.onQuantityChanged(index, total, singleCount, -1);
                                }
                            }
                            break;
                        // An existing entry gains one unit unless that passes the stock cap; stock
                        // "5" with amount 5 gives 6, so a toast reports insufficient stock. A
                        // goods not yet in the cart is added as the same object held in goodsList,
                        // so later changes to it through the cart show in this list's rows.
                        case R.id.ivAdd:
                            for (int index = 0; index < SelectSmokeActivity.cartGoods.size(); index++) {
                                SaleGoods goods1 = SelectSmokeActivity.cartGoods.get(index);
                                if (goods.getId().equals(goods1.getId())) {
                                    int total = Integer.parseInt(goods1.getAmount()) + 1;
                                    if (total > maxCount) {
                                        ToastUtils.show(getActivity(), "库存不足");
                                        return;
                                    }
                                    int singleCount = Integer.parseInt(goods1.getSingleAmount()) + 1;
                                    goods1.setAmount("" + total);
                                    goods1.setSingleAmount("" + singleCount);

                                    adapter.setData(goodsList);
                                    adapter.notifyDataSetChanged();
                                    activity.flyToCart(cartImage);
                                    return;
                                }
                            }

                            goods.setAmount("1");
                            goods.setSingleAmount("1");
                            SelectSmokeActivity.cartGoods.add(goods);
                            activity.flyToCart(cartImage);
                            break;
                        // Works like the single minus but in steps of getDozenNum() units. With a
                        // dozen number of 10, amount 12 and dozen count 1 become 2 and 0, and
                        // onQuantityChanged gets -1 in the single slot. A zero dozen count removes
                        // the entry only when its single count is 0 too.
                        case R.id.ivMinus_dozen:
                            for (int index = 0; index < SelectSmokeActivity.cartGoods.size(); index++) {
                                SaleGoods goods1 = SelectSmokeActivity.cartGoods.get(index);

                                if (goods.getId().equals(goods1.getId())) {
                                    int total = Integer.parseInt(goods1.getAmount()) - Integer.parseInt(goods1.getDozenNum());
                                    int sernum = Integer.parseInt(goods1.getDozenAmount());
                                    if (sernum == 0) {
                                        if (Integer.parseInt(goods1.getSingleAmount()) == 0) {
                                            goods1.setSingleAmount("0");
                                            SelectSmokeActivity.cartGoods.remove(index);
                                        }
                                        return;
                                    } else {
                                        sernum = sernum - 1;
                                    }

                                    goods1.setAmount("" + total);
                                    goods1.setDozenAmount("" + sernum);

                                    activity.onQuantityChanged(index, total, -1, sernum);

                                }
                            }
                            break;
                        // Adds getDozenNum() units at a time under the same stock cap. A new entry
                        // starts with amount equal to the dozen number and a dozen count of 1. It
                        // is refused when that single step already exceeds the stock.
                        case R.id.ivAdd_dozen:
                            for (int index = 0; index < SelectSmokeActivity.cartGoods.size(); index++) {
                                SaleGoods goods1 = SelectSmokeActivity.cartGoods.get(index);

                                if (goods.getId().equals(goods1.getId())) {
                                    int total = Integer.parseInt(goods1.getAmount()) + Integer.parseInt(goods1.getDozenNum());
                                    if (total > maxCount) {
                                        ToastUtils.show(getActivity(), "库存不足");
                                        return;
                                    }
                                    int sernum = Integer.parseInt(goods1.getDozenAmount()) + 1;
                                    goods1.setAmount("" + total);
                                    goods1.setDozenAmount("" + sernum);

                                    adapter.setData(goodsList);
                                    adapter.notifyDataSetChanged();

                                    activity.flyToCart(cartImage);
                                    return;
                                }
                            }

                            if (Integer.parseInt(goods.getDozenNum()) > maxCount) {
                                ToastUtils.show(getActivity(), "库存不足");
                                return;
                            }
                            goods.setAmount("" + Integer.parseInt(goods.getDozenNum()));
                            goods.setDozenAmount("1");
                            SelectSmokeActivity.cartGoods.add(goods);
                            activity.flyToCart(cartImage);
                            break;
                    }

                    // Refreshes rows after a minus or a new cart entry. The add branches that
                    // update an existing entry refresh and return earlier.
                    adapter.setData(goodsList);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listView.setAdapter(adapter);


        goodsApi = new StoreGoodsApi();
        // The first load starts as soon as the view is built, without the loading dialog.
        loadData();

        return v;
    }

    /**
     * Initial load: page restarts at 1, and the list is cleared and filled with that page. The query
     * also uses the activity's static sort orders and its search text.
     */
    private void loadData() {
        page = 1;
        goodsApi.queryStoreHotGoods(categoryCode,parentCode, page, keyword, SelectSmokeActivity.visitStoreData.getStoreId(), SelectSmokeActivity.priceSortOrder, SelectSmokeActivity.salesSortType, SelectSmokeActivity.searchEdit.getText().toString(), SelectSmokeActivity.selectedBrandIds(), new HttpCallback() {
            @Override
            public void onSuccess(String data, int statusCode, int flag) {
                // Ends any pull-to-refresh spinner and hides the footer on both outcomes. Unlike
                // loadGoods, this path neither dismisses a dialog nor clears loadingMore.
                listView.onRefreshComplete();
                footerView.hide();

                SelectSmokeWrapper result = new Gson().fromJson(data, SelectSmokeWrapper.class);
                // totalPages arrives as a string and is parsed before the old rows are dropped.
                totalPages = Integer.parseInt(result.getData().getTotalPages());
                goodsList.clear();
                appendGoods(result.getData().getResult());
            }

            @Override
            public void onFailure(String data, int statusCode, int flag) {
                listView.onRefreshComplete();
                footerView.hide();
                // On failure page stays at 1, so the next request asks for the first page again.
                ToastUtils.show(getActivity(),data);
            }
        });
    }


    /**
     * Runs after every successful response, and page is incremented even when the page came back
     * empty. The whole list, old and new rows together, gets sort letters and is re-sorted, so a
     * new page is merged into alphabetical order rather than placed at the end. The empty view
     * shows only when the combined list is empty.
     */
    private void appendGoods(ArrayList<SaleGoods> data) {
        page++;
        goodsList.addAll(data);

        if(goodsList.isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);

        fillSortLetters(goodsList);
        Collections.sort(goodsList, pinyinComparator);
        sideBar.setVisibility(View.VISIBLE);
        adapter.setData(goodsList);
        adapter.notifyDataSetChanged();
    }


    /**
     * Shared by pull-to-refresh and scroll loading. With refresh true, page goes back to 1 and the
     * list is cleared once results arrive. With refresh false, the current page is fetched and
     * appended. Each call creates and shows a new loading dialog, which is dismissed in either
     * callback.
     */
    public void loadGoods(final boolean refresh) {
        emptyView.setVisibility(View.GONE);
        if (refresh)
            page = 1;

        loadingDialog = CommonUtil.createLoadingDialog(getActivity());
        loadingDialog.show();
        goodsApi.queryStoreHotGoods(categoryCode,parentCode, page, keyword, SelectSmokeActivity.visitStoreData.getStoreId(), SelectSmokeActivity.priceSortOrder, SelectSmokeActivity.salesSortType, SelectSmokeActivity.searchEdit.getText().toString(), SelectSmokeActivity.selectedBrandIds(), new HttpCallback() {
            @Override
            public void onSuccess(String data, int statusCode, int flag) {
                loadingDialog.dismiss();
                loadingMore = false;
                listView.onRefreshComplete();
                footerView.hide();

                SelectSmokeWrapper result = new Gson().fromJson(data, SelectSmokeWrapper.class);
                totalPages = Integer.parseInt(result.getData().getTotalPages());
                // Clearing waits for the response, so a failed refresh keeps the old rows.
                if (refresh) {
                    goodsList.clear();
                }

                appendGoods(result.getData().getResult());
            }

            @Override
            public void onFailure(String data, int statusCode, int flag) {
                loadingDialog.dismiss();
                // loadingMore is cleared on failure too, and page was not advanced, so the next
                // scroll to the end retries the same page.
                loadingMore = false;
                listView.onRefreshComplete();
                footerView.hide();
                ToastUtils.show(getActivity(),data);
            }
        });
    }



    /**
     * Null or blank names are first replaced with a placeholder name. The first pinyin character,
     * upper-cased, becomes the sort letter if it is A–Z; anything else, such as a digit, gets "#".
     * The list is changed in place and also returned.
     */
    private List<SaleGoods> fillSortLetters(List<SaleGoods> list) {
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).getGoodsName()==null || list.get(i).getGoodsName().isEmpty())
                list.get(i).setGoodsName("未知");
            String pinyin = characterParser.toPinyin(list.get(i).getGoodsName());
            String Fpy = pinyin.substring(0, 1).toUpperCase();

            if (Fpy.matches("[A-Z]")) {
                list.get(i).setSortLetters(Fpy.toUpperCase());
            } else {
                list.get(i).setSortLetters("#");
            }
        }
        return list;

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadGoods(true);
    }

    @Override
    public void onLastItemVisible() {
        // After page 1 with totalPages 2, page is 2, and 2 >= 2 allows a load. After that, page is
        // 3 and further scrolling loads nothing.
        if (!loadingMore && totalPages >= page) {
            loadingMore = true;
            footerView.show();
            footerView.setState(LoadMoreFooter.STATE_LOADING);
            // The load starts 200 ms later on the looper of the thread that created this Handler,
            // by which time the footer is already showing its loading state.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadGoods(false);
                }
            }, 200);
        }
    }
}
