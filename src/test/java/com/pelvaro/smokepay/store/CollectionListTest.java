package com.pelvaro.smokepay.store;

import static com.pelvaro.smokepay.store.StoreTests.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.mine.CollectionListActivity;
import com.pelvaro.smokepay.activity.store.StoreInfoActivity;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

/** Collections: favourite goods and shops and the browse history, paged, edited and cleared. */
@RunWith(RobolectricTestRunner.class)
public class CollectionListTest extends Servers {
    static final String GOODS = "m/tk/mem/member/getGoodsCollection.do";
    static final String SHOPS = "m/tk/mem/member/getShopsCollection.do";
    static final String HISTORY = "m/tk/mem/member/getMemberHistory.do";
    static final String DELETE = "m/tk/mem/member/deleteCollection.do";

    static AbsListView list(CollectionListActivity activity, int tab) {
        Fragment page = activity.getSupportFragmentManager().getFragments().get(tab);
        return (AbsListView) ((PullToRefreshBase<?>) page.getView().findViewById(tab == 1 ? R.id.news_listView : R.id.grid_view)).getRefreshableView();
    }

    /** Taps a row's close icon and confirms in the dialog. */
    static void remove(AbsListView list, int row) {
        settle();
        list.getChildAt(row).findViewById(R.id.ic_close).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(DELETE, posted(DELETE).size() + 1);
    }

    @Test
    public void favouritesAndHistoryArePagedEditedRemovedAndCleared() {
        answer(GOODS, "{'totalCount':'3','result':[{'collectionId':'f1','goodsId':'g1','goodsName':'中华'},{'collectionId':'f2','goodsId':'g2','goodsName':'玉溪'}]}",
                SHOPS, "{'totalCount':'1','result':[{'collectionId':'f3','id':'s1','shopName':'一号店','saleCount':'5'}]}",
                HISTORY, "{'result':[{'objId':'g7','goodsName':'黄鹤楼'}]}", DELETE, "{}", "m/tk/mem/member/clearMemberHistory.do", "{}");
        StoreTests.signIn("1");
        CollectionListActivity activity = load(CollectionListActivity.class, new Intent());
        await(HISTORY, 1);
        AbsListView goods = list(activity, 0);
        assertEquals(2, goods.getAdapter().getCount());
        goods.performItemClick(null, 1, 0);
        assertEquals("g2", started(activity, TobaccoDetailActivity.class).getStringExtra("id"));
        // the next page
        ((PullToRefreshBase.OnLastItemVisibleListener) activity.getSupportFragmentManager().getFragments().get(0)).onLastItemVisible();
        await(GOODS, 2);
        assertEquals("2", posted(GOODS).get(1).get("pageNo"));
        assertEquals(4, goods.getAdapter().getCount());

        click(activity, R.id.edit_tv);
        assertEquals("完成", text(activity, R.id.edit_tv));
        remove(goods, 0);
        assertEquals("f1", posted(DELETE).get(0).get("favoritesId"));
        assertEquals("0", posted(DELETE).get(0).get("type"));
        assertEquals(3, goods.getAdapter().getCount());

        ListView shops = (ListView) list(activity, 1);
        remove(shops, 1);
        assertEquals("f3", posted(DELETE).get(1).get("favoritesId"));
        assertEquals("1", posted(DELETE).get(1).get("type"));
        assertEquals(0, count(shops));
        click(activity, R.id.edit_tv);
        assertEquals("编辑", text(activity, R.id.edit_tv));

        // a store favoured elsewhere reloads the shops, which open the store
        EventBusEntity refresh = new EventBusEntity();
        refresh.setName("refreshCollectionStore");
        EventBus.getDefault().post(refresh);
        await(SHOPS, 2);
        shops.performItemClick(null, 1, 0);
        assertEquals("s1", started(activity, StoreInfoActivity.class).getStringExtra("storeId"));

        click(activity, R.id.tar_rb);
        assertEquals("清空", text(activity, R.id.edit_tv));
        AbsListView history = list(activity, 2);
        assertEquals(1, history.getAdapter().getCount());
        click(activity, R.id.edit_tv);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("m/tk/mem/member/clearMemberHistory.do", 1);
        assertEquals(0, history.getAdapter().getCount());
        View empty = ((ViewGroup) activity.getSupportFragmentManager().getFragments().get(2).getView()).findViewById(R.id.llNull);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
