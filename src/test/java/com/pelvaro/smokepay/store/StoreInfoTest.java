/*
 * Exercises the store page, its photo album and the shop main page with canned answers for store
 * info and goods lists. STORE gives a store with two photos, two notices, a 1500 distance, a zero
 * delivery price and delivery on; PAGE gives one goods with no next page and serves every goods
 * list. The tests check what the header shows, which forms the three category tabs post, and which
 * screen each action opens, with sign-in and real-name checks in front of buying. Events collects
 * the names of the EventBus events posted while the favourite is toggled.
 */
package com.pelvaro.smokepay.store;

import static com.pelvaro.smokepay.store.StoreTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.EMCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.easemob.chat.EMChatManager;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.IntelligentSearchActivity;
import com.pelvaro.smokepay.activity.easeui.HXChatFragmentActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.RealNameAuthActivity;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.activity.store.NearbyShopsActivity;
import com.pelvaro.smokepay.activity.store.ShopMainPageActivity;
import com.pelvaro.smokepay.activity.store.StoreInfoActivity;
import com.pelvaro.smokepay.activity.store.StorePhotosActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.VisitStoreToPayData;
import com.pelvaro.smokepay.widget.AdBanner;
import com.pelvaro.smokepay.widget.pla.MultiColumnListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The store page (header, category tabs, favourite, contact, buy), its photos and the shop main page. */
@RunWith(RobolectricTestRunner.class)
public class StoreInfoTest extends Servers {
    static final String INFO = "m/sto/store/getStoreInfo.do";
    static final String GOODS = "m/mem/member/storeGoods/queryStoreHotGoodsNew.do";
    /**
     * storePhoto is one comma-separated string; its two URLs become the 2张 count, the album's two
     * cells and the main page banner's two pages.
     */
    static final String STORE = "{'favoriteFlag':'0','store':{'id':'s1','name':'一号店','tel':'05921234','avgLevel':'4.5','qsPrice':'20',"
            + "'deliverPrice':'0.00','deliverFinishTime':'30','storePhoto':'https://localhost/a.jpg,https://localhost/b.jpg','distance':'1500',"
            + "'deliveryFlag':'1','imUserName':'hx1','latitude':'24.48','longitude':'118.09'},"
            + "'storeNoticeList':[{'content':'开业大吉'},{'content':'周末满减'}]}";
    /**
     * hasNext false keeps each list at this one page, so every tab holds exactly one goods.
     */
    static final String PAGE = "{'hasNext':'false','result':[{'id':'g1','goodsId':'g1','goodsName':'中华','goodsPrice':'45'}]}";

    /** Receives the events that the store page posts. */
    public static class Events {
        /**
         * Names are kept in the order received and are read only after unregistering.
         */
        final List<String> names = new ArrayList<String>();

        /**
         * EventBus 2 finds this handler by its onEventMainThread name and calls it on the main
         * thread for each EventBusEntity posted.
         */
        public void onEventMainThread(EventBusEntity event) {
            names.add(event.getName());
        }
    }

    /**
     * Counts the goods in a tab fragment's grid; the fragment's view must already exist, or
     * getView() gives null.
     */
    static int goodsShown(Fragment tab) {
        return ((PullToRefreshGridView) tab.getView().findViewById(R.id.grid_view)).getRefreshableView().getAdapter().getCount();
    }

    @Test
    public void storePageShowsItsHeaderAndCategoryTabsAndActs() {
        answer(INFO, STORE, GOODS, PAGE, "m/tk/mem/member/addStoreCollection.do", "{}",
                "m/tk/mem/member/deleteStoreCollection.do", "{}");
        signIn("token1", null, member("1"));
        StoreInfoActivity activity = load(StoreInfoActivity.class, new Intent().putExtra("storeId", "s1"));
        // Three posts to the goods path are awaited, one for each category tab.
        await(GOODS, 3);
        assertEquals("s1", posted(INFO).get(0).get("storeId"));
        // Worked values: distance 1500 shows as 1.50km, qsPrice 20 as 起送 ￥20, deliverPrice 0.00 as
        // 免费, only the first of the two notices shows, and the two photo URLs count as 2张.
        assertEquals("一号店|4.5分|1.50km|起送 ￥20|配送 免费|开业大吉|2张", texts(activity,
                R.id.tvStoreName, R.id.tvStoreScore, R.id.tvDistance, R.id.tv_qsPrice, R.id.tv_deliverPrice, R.id.tvNotice, R.id.tvPicCounts));
        // the three tabs are the store's tobacco, liquor and tea goods
        String[] categories = {"e3ce45bd8a6c4b26bfef380e400ee15c", "7e25eef5d9b44ed684355d255a047eb6", "54aa91aea80844d1b8e67ef3fae2668d"};
        for (int i = 0; i < 3; i++) {
            // The posts come in tab order, so post i belongs to category i, and each one names the
            // store.
            assertEquals(categories[i], posted(GOODS).get(i).get("categoryId"));
            assertEquals("s1", posted(GOODS).get(i).get("storeId"));
        }
        click(activity, R.id.rbStoreDetail);
        // The store detail button moves the pager to index 2, the third page.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager_view)).getCurrentItem());
        for (int i = 0; i < 3; i++) {
            assertEquals(1, goodsShown(activity.getSupportFragmentManager().getFragments().get(i)));
        }

        // Registered before the first favourite tap so the events of both toggles are caught.
        Events events = new Events();
        EventBus.getDefault().register(events);
        click(activity, R.id.llCollection);
        await("m/tk/mem/member/addStoreCollection.do", 1);
        assertTrue(activity.findViewById(R.id.ivCollect).isSelected());
        click(activity, R.id.llCollection);
        await("m/tk/mem/member/deleteStoreCollection.do", 1);
        assertFalse(activity.findViewById(R.id.ivCollect).isSelected());
        EventBus.getDefault().unregister(events);
        // Two events in all, the second named refreshCollectionStore; the first name is not
        // checked.
        assertEquals(2, events.names.size());
        assertEquals("refreshCollectionStore", events.names.get(1));

        // The chat manager is logged in before the contact tap, whose chat intent carries the
        // store's imUserName hx1 as hxId.
        EMChatManager.getInstance().login("13800000000", "pw", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        click(activity, R.id.llContactMerchant);
        Intent chat = started(activity, HXChatFragmentActivity.class);
        assertEquals("hx1", chat.getStringExtra("hxId"));

        click(activity, R.id.tvGoToBuy);
        Intent buy = started(activity, SelectSmokeActivity.class);
        // Buying opens goods selection with a serialized VisitStoreToPayData carrying the store id
        // and deliveryFlag 1.
        VisitStoreToPayData data = (VisitStoreToPayData) buy.getSerializableExtra("visitStoreToPayData");
        assertEquals("s1", data.getStoreId());
        assertEquals("1", data.getDeliveryFlag());

        click(activity, R.id.llStoreAddr);
        // The address row opens the nearby-shops map with the store's coordinates as string
        // extras, in the form NearbyShopsTest loads it.
        Intent map = started(activity, NearbyShopsActivity.class);
        assertEquals("24.48", map.getStringExtra("latitude"));

        click(activity, R.id.ivStoreIcon);
        Intent photos = started(activity, StorePhotosActivity.class);
        // The intent the store page started is loaded as the album; its MultiColumnListView
        // spreads the two photos over two columns, so the cells of both columns are summed.
        StorePhotosActivity album = load(StorePhotosActivity.class, photos);
        ViewGroup columns = (ViewGroup) ((MultiColumnListView) album.findViewById(R.id.clv)).getChildAt(0);
        assertEquals(2, ((ViewGroup) columns.getChildAt(0)).getChildCount() + ((ViewGroup) columns.getChildAt(1)).getChildCount());
    }

    @Test
    public void goingToBuyNeedsSignInThenRealName() {
        answer(INFO, STORE, GOODS, PAGE);
        // Signed out, the buy tap opens sign-in; signed in as a member with ifVerify 0, it opens
        // real-name authentication instead.
        signOut();
        StoreInfoActivity activity = load(StoreInfoActivity.class, new Intent().putExtra("storeId", "s1"));
        await(GOODS, 3);
        click(activity, R.id.tvGoToBuy);
        started(activity, LoginSmsModeActivity.class);
        signIn("token1", null, member("0"));
        click(activity, R.id.tvGoToBuy);
        started(activity, RealNameAuthActivity.class);
    }

    @Test
    public void shopMainPageShowsBannerNoticeThreeListsCallAndSearch() {
        // The promotion and new-goods paths get PAGE too, one for each of the three lists checked
        // below.
        answer(INFO, STORE, GOODS, PAGE, "m/sto/store/getPromotionGoods.do", PAGE, "m/sto/store/getNewGoods.do", PAGE);
        ShopMainPageActivity activity = load(ShopMainPageActivity.class, new Intent().putExtra("storeId", "s1"));
        // Only one hot-goods post is awaited, unlike the store page's three, and the first one
        // carries the store id.
        await(GOODS, 1);
        assertEquals("一号店|05921234|开业大吉", texts(activity,
                R.id.shop_name_tv, R.id.tvPhone, R.id.atvNotice));
        // The banner's first child is its ViewPager, whose two pages come from the two store
        // photos.
        assertEquals(2, ((ViewPager) ((AdBanner) activity.findViewById(R.id.banner_ad)).getChildAt(0)).getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(1, goodsShown(activity.getSupportFragmentManager().getFragments().get(i)));
        }
        assertEquals("s1", posted("m/sto/store/getPromotionGoods.do").get(0).get("storeId"));
        assertEquals("s1", posted("m/sto/store/getNewGoods.do").get(0).get("storeId"));
        assertEquals("s1", posted(GOODS).get(0).get("storeId"));

        // The call button first asks in an alert dialog; the dial intent with the store's tel
        // follows only after the positive button.
        click(activity, R.id.llCall);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent call = next(activity);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:05921234", call.getDataString());

        click(activity, R.id.ivSearch);
        started(activity, IntelligentSearchActivity.class);
    }
}
