/*
 * Tests the goods detail screen, most often opened from a store with that store's cart. open()
 * answers the detail, self-support store and collection paths, loads the screen with a goods id,
 * store id, store name and delivery flag, and waits for the store check. The carts live in static
 * fields on SelectSmokeActivity, so emptyCart() gives each test a fresh list and an empty map with
 * VIP off, and dropCarts() clears them afterwards. The tests cover specs and prices, pack and
 * carton counts within stock, a suspended store, favourite, like and evaluation, goods without a
 * store, and the cart mode each store kind gets.
 */
package com.pelvaro.smokepay.store;

import static com.pelvaro.smokepay.store.StoreTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.pay.ConfirmConsumptionActivity;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/** Goods detail: specs, prices, stock, score and ticker; the store cart and buying; favourite, like and evaluation. */
@RunWith(RobolectricTestRunner.class)
public class TobaccoDetailTest extends Servers {
    static final String DETAIL = "m/mem/goods/goodsDetailNew.do";
    static final String SELF_STORE = "m/sto/store/findSelfSupportStore.do";
    /**
     * %s is filled with the stock by open(); dozenNum 10 is how many packs make a carton, which
     * the cart totals and the stock check below rely on.
     */
    static final String GOODS = "{'favoriteFlag':'0','likeFlag':'0','goodsDetailDTO':{'goodsName':'中华(硬)','isTobacco':'1','tobaccoType':'烤烟型',"
            + "'tarContent':'11','score':'8.5','goodsDesc':'经典'},'storeGoodsDTO':{'id':'g1','isTobacco':'1','stock':'%s','dozenNum':'10',"
            + "'salesType':'0','marketPrice':'45','goodsPrice':'40','vipPrice':'42'},'proofSmokeList':[{'title':'真烟鉴别','url':'https://localhost/p'}]}";

    @Before
    public void emptyCart() {
        // The list is replaced, not cleared, so a list left over from another test cannot carry
        // into this one.
        SelectSmokeActivity.cartGoods = new ArrayList<SaleGoods>();
        SelectSmokeActivity.storeCartMap.clear();
        // With VIP off, the cart total below is priced at 45 a pack rather than the member price
        // of 42.
        AppPrefs.getInstance().setVip(false);
    }

    /** The carts are static: none is left for the tests that follow. */
    @After
    public void dropCarts() {
        SelectSmokeActivity.cartGoods = null;
        SelectSmokeActivity.storeCartMap.clear();
    }

    /** The detail as a store's goods list opens it. */
    static TobaccoDetailActivity open(String stock, String deliveryFlag) {
        // Each call rebinds every path, so posted() counts restart here; deliveryErrorMsg is shown
        // only when deliveryFlag is 0.
        answer(DETAIL, String.format(GOODS, stock), SELF_STORE, "{'deliveryFlag':'" + deliveryFlag + "','deliveryErrorMsg':'今日休息'}",
                "m/tk/mem/member/addGoodsCollection.do", "{}", "m/tk/mem/member/deleteGoodsCollection.do", "{}",
                "m/tk/mem/member/addLikeCollection.do", "{}", "m/tk/mem/member/cancelLikeCollection.do", "{}");
        // The intent carries deliveryFlag as a boolean, true only for "1", while the self-support
        // answer carries it as a string.
        TobaccoDetailActivity activity = load(TobaccoDetailActivity.class, new Intent().putExtra("id", "g1")
                .putExtra("storeId", "s1").putExtra("storeName", "一号店").putExtra("deliveryFlag", "1".equals(deliveryFlag)));
        await(SELF_STORE, 1);
        return activity;
    }

    @Test
    public void storeGoodsShowTheirDetailAndGoByPackAndCartonIntoTheCartAndToConfirm() {
        signIn("token1", null, member("1"));
        TobaccoDetailActivity activity = open("30", "1");
        assertEquals("g1", posted(DETAIL).get(0).get("id"));
        assertEquals("s1", posted(DETAIL).get(0).get("storeId"));
        // Worked values: tarContent 11 shows as 11mg, stock 30 as 库存30, score 8.5, marketPrice 45
        // as ¥45, vipPrice 42 as the member price; the store name comes from the intent and the
        // ticker shows the first proof entry's title.
        assertEquals("中华(硬)|烤烟型|11mg|库存30|综合评分：8.5分|¥45|会员价：¥42|一号店|真烟鉴别", texts(activity,
                R.id.tvSmokeName, R.id.tvSort, R.id.tvTarContent, R.id.tvStock, R.id.tvScore, R.id.tvReferencePrice,
                R.id.tvAgentPrice, R.id.tvShoppingNullStoreName, R.id.atvNotice));
        click(activity, R.id.atvNotice);
        assertEquals("https://localhost/p", started(activity, ProgressWebViewActivity.class).getStringExtra("extra:url"));

        // Pack +1, carton +1, pack +1, pack -1 leave 1 pack and 1 carton: 1 + 10 = 11 packs in the
        // s1 cart, and 11 × 45 = 495.00.
        click(activity, R.id.ivAdd);
        click(activity, R.id.ivAdd_dozen);
        click(activity, R.id.ivAdd);
        click(activity, R.id.ivMinus);
        assertEquals("1包|1条|1|￥495.00", texts(activity,
                R.id.tvSomkeNum, R.id.tvSomkeNum_dozen, R.id.tvNum, R.id.tvTotalPrice));
        assertEquals("11", SelectSmokeActivity.storeCartMap.get("s1").get(0).getAmount());
        click(activity, R.id.tvBuy);
        Intent confirm = started(activity, ConfirmConsumptionActivity.class);
        // The confirm screen gets the total without decimals, 495, along with the pack count 11
        // and the store id.
        assertEquals("495", confirm.getStringExtra("totalPrice"));
        assertEquals("11", confirm.getStringExtra("totalAmount"));
        assertEquals("s1", confirm.getStringExtra("storeId"));

        StoreInfoTest.Events events = new StoreInfoTest.Events();
        EventBus.getDefault().register(events);
        // tvCollect and tvCollectTop toggle the same favourite state, and each toggle posts a
        // refreshCollectionTobacco event.
        click(activity, R.id.tvCollect);
        await("m/tk/mem/member/addGoodsCollection.do", 1);
        assertEquals("取消收藏", text(activity, R.id.tvCollectTop));
        click(activity, R.id.tvCollectTop);
        await("m/tk/mem/member/deleteGoodsCollection.do", 1);
        assertEquals("收藏", text(activity, R.id.tvCollect));
        EventBus.getDefault().unregister(events);
        assertEquals("[refreshCollectionTobacco, refreshCollectionTobacco]", events.names.toString());
        assertEquals("g1", posted("m/tk/mem/member/deleteGoodsCollection.do").get(0).get("goodsId"));

        // The like button is toggled the same way: selected after the add post, unselected after
        // the cancel post.
        click(activity, R.id.tvPraise);
        await("m/tk/mem/member/addLikeCollection.do", 1);
        assertTrue(activity.findViewById(R.id.tvPraise).isSelected());
        click(activity, R.id.tvPraise);
        await("m/tk/mem/member/cancelLikeCollection.do", 1);
        assertFalse(activity.findViewById(R.id.tvPraise).isSelected());

        // the evaluation dialog rates on three bars and reports the scores
        click(activity, R.id.tvEva);
        Dialog evaluation = ShadowDialog.getLatestDialog();
        ((android.widget.RatingBar) evaluation.findViewById(R.id.rbMouthFeel)).setRating(4);
        evaluation.findViewById(R.id.btnConfirm).performClick();
        assertFalse(evaluation.isShowing());
        assertEquals("8", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stockLimitsTheCartAndASuspendedStoreTakesNoOrders() {
        signIn("token1", null, member("1"));
        // another store's cart stays its own
        SelectSmokeActivity.cartGoods.add(new SaleGoods());
        SelectSmokeActivity.storeCartMap.put("s0", SelectSmokeActivity.cartGoods);
        TobaccoDetailActivity activity = open("5", "0");
        // Opening s1's goods leaves the s0 entry holding its one goods.
        assertEquals(1, SelectSmokeActivity.storeCartMap.get("s0").size());
        // a carton of ten is more than the five in stock
        click(activity, R.id.ivAdd_dozen);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        // The refused carton adds nothing, and s1 has a map entry that is empty.
        assertTrue(SelectSmokeActivity.storeCartMap.get("s1").isEmpty());
        // With deliveryFlag 0 the buy button reads 暂停下单, the bottom line shows the answer's
        // deliveryErrorMsg, and the add and minus row is hidden.
        assertEquals("暂停下单", text(activity, R.id.tvBuy));
        assertEquals("今日休息", text(activity, R.id.tv_bottom_msg));
        assertEquals(View.GONE, activity.findViewById(R.id.add_minus_ll).getVisibility());

        // Signed out after loading, a favourite tap opens sign-in.
        signOut();
        click(activity, R.id.tvCollect);
        started(activity, LoginSmsModeActivity.class);
    }

    @Test
    public void goodsOpenedWithoutAStoreShowTheirDetail() {
        // A store detail is opened first, then answer() rebinds the detail path with no
        // storeGoodsDTO before the store-less load.
        open("30", "1");
        answer(DETAIL, "{'favoriteFlag':'0','likeFlag':'0','goodsDetailDTO':{'goodsName':'中华(硬)','tobaccoType':'烤烟型'}}");
        TobaccoDetailActivity activity = load(TobaccoDetailActivity.class, new Intent().putExtra("id", "g1"));
        assertEquals("中华(硬)|烤烟型", texts(activity, R.id.tvSmokeName, R.id.tvSort));
        // a store page seen before leaves no store behind
        assertEquals(View.GONE, activity.findViewById(R.id.rlBuy).getVisibility());
        // posted() counts from the second answer(), so get(0) is the store-less request, which has
        // no storeId key at all.
        assertFalse(posted(DETAIL).get(0).containsKey("storeId"));
    }

    @Test
    public void eachStoresGoodsGetTheCartOfThatStoresKind() {
        // Alternating 0, 1, 0 checks that the cart adapter's editable flag follows each opened
        // store rather than the previous one; only deliveryFlag 1 gives an editable cart.
        assertFalse(cartEditable(open("30", "0")));
        assertTrue(cartEditable(open("30", "1")));
        assertFalse(cartEditable(open("30", "0")));
    }

    private static boolean cartEditable(TobaccoDetailActivity activity) {
        // Reads the private editable field of the activity's cartAdapter by reflection, so both
        // field names must match the activity's code.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cartAdapter"), "editable");
    }
}
