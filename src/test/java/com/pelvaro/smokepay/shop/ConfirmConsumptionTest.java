/*
 * Drives the order confirmation screen with a one-item cart and stubbed answers for points, the
 * best coupon and the default address. It checks the total as options change and the extras handed
 * to the sending screen. The cart is a static list on the goods picker, which setUp rebuilds
 * before each test. Address and coupon choices come back as the picked screen's result, delivered
 * with answer. Confirming starts the sending screen or, when no address is set, asks for one.
 */
package com.pelvaro.smokepay.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.address.AddressListActivity;
import com.pelvaro.smokepay.activity.pay.ConfirmConsumptionActivity;
import com.pelvaro.smokepay.activity.pay.CouponByOrderActivity;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.activity.pay.SendingOrderActivity;
import com.pelvaro.smokepay.bean.SaleGoods;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Confirming a delivery order: points, best coupon, default address, delivery choice, address pick, remark. */
public class ConfirmConsumptionTest extends Shop {

    @Before
    public void setUp() {
        // The goods come from the goods picker test's JSON, set to 2 units counted singly.
        SaleGoods goods = new Gson().fromJson(SelectSmokeTest.GOODS, SaleGoods.class);
        goods.setAmount("2");
        goods.setSingleAmount("2");
        // A static list, so it is replaced here rather than cleared, which keeps other tests'
        // goods out.
        SelectSmokeActivity.cartGoods = new ArrayList<>();
        SelectSmokeActivity.cartGoods.add(goods);
        // 200 points, worth the 2 taken off the totals below; a coupon of 10; and a1 as the
        // default address.
        ok("m/tk/mem/member/getPointInfoByPrice.do", "{\"myPoint\":\"200\"}");
        ok("m/tk/mem/member/getMaxMemberCoupon.do", "{\"id\":\"c1\",\"name\":\"满减券\",\"amount\":\"10\"}");
        ok("m/tk/mem/member/getDefaultMemberAddress.do",
                "{\"id\":\"a1\",\"receiver\":\"张三\",\"phoneNum\":\"13800000000\",\"address\":\"湖滨南路1号\"}");
    }

    /**
     * The totalPrice extra is what the coupon lookup receives as orderPrice.
     */
    static ConfirmConsumptionActivity open() {
        Intent intent = intent(ConfirmConsumptionActivity.class)
                .putExtra("totalAmount", "2").putExtra("totalPrice", "100").putExtra("storeId", "s1");
        return load(ConfirmConsumptionActivity.class, intent);
    }

    @Test
    public void confirmsADeliveryOrderToTheChosenAddress() {
        ConfirmConsumptionActivity activity = open();
        assertEquals("100", last("m/tk/mem/member/getMaxMemberCoupon.do").get("orderPrice"));
        assertEquals("张三", text(activity, R.id.tvReceiver));
        assertEquals("10元满减券", text(activity, R.id.tvContent));
        // 2 × 50 + 5 delivery − 2 (200 points) − 10 coupon
        assertEquals("¥93.00", text(activity, R.id.tvTotalPrice));
        // In-store pickup drops the 5 delivery fee: 93 − 5 = 88.
        click(activity, R.id.rlToStorePayment);
        assertEquals("¥88.00", text(activity, R.id.tvTotalPrice));
        click(activity, R.id.rlToDoorDelivery);
        assertEquals("¥93.00", text(activity, R.id.tvTotalPrice));
        // Door delivery brings the fee back to 93, and turning points off adds the 2 back: 93 + 2
        // = 95.
        click(activity, R.id.rlUsePoint);
        assertEquals("¥95.00", text(activity, R.id.tvTotalPrice));

        // another address from the address book
        ok("m/tk/mem/member/getMemberAddress.do", "[{\"id\":\"a1\",\"receiver\":\"张三\",\"address\":\"湖滨南路1号\"},"
                + "{\"id\":\"a2\",\"receiver\":\"李四\",\"phoneNum\":\"13900000000\",\"address\":\"中山路\",\"houseNum\":\"8号\"}]");
        click(activity, R.id.rlAddr);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        AddressListActivity list = load(AddressListActivity.class, pick);
        ListView rows = (ListView) list.findViewById(R.id.mListView);
        // Row 1 is a2, shown as its address followed by its house number.
        rows.performItemClick(null, 1, 1);
        answer(activity, pick, list);
        assertEquals("中山路8号", text(activity, R.id.tvReceiverAddr));

        ((TextView) activity.findViewById(R.id.etRemark)).setText("放门口");
        click(activity, R.id.tvConfirmOrder);
        Intent sending = started(activity, SendingOrderActivity.class);
        assertEquals("a2", sending.getStringExtra("deliveryAddressId"));
        assertEquals("放门口", sending.getStringExtra("remark"));
        assertEquals("s1", sending.getStringExtra("storeId"));
        assertEquals("24.4798", sending.getStringExtra("latitude"));
        // Each cart line is sent with its id, its amounts and a dozen amount of 0.
        assertEquals("[{\"amount\":\"2\",\"id\":\"g1\",\"singleAmount\":\"2\",\"dozenAmount\":\"0\"}]", sending.getStringExtra("getSmokeList"));
    }

    @Test
    public void theCouponRowPicksAnotherCoupon() {
        ConfirmConsumptionActivity activity = open();
        ok("m/tk/mem/member/getCouponByGoods.do", "[{\"id\":\"c1\",\"name\":\"满减券\",\"amount\":\"10\"},"
                + "{\"id\":\"c2\",\"name\":\"小额券\",\"amount\":\"5\"}]");
        click(activity, R.id.rlCouponsSelect);
        Intent pick = started(activity, CouponByOrderActivity.class);
        // The picker is told which coupon is applied now.
        assertEquals("c1", pick.getStringExtra("couponId"));
        CouponByOrderActivity coupons = load(CouponByOrderActivity.class, pick);
        ((ListView) coupons.findViewById(R.id.lvCoupon)).performItemClick(null, 1, 1);
        // Row 1 is the coupon of 5, and confirming returns it to the order.
        click(coupons, R.id.tvConfirm);
        answer(activity, pick, coupons);
        assertEquals("5元小额券", text(activity, R.id.tvContent));
        // 100 + 5 delivery − 2 for points − 5 coupon = 98.
        assertEquals("¥98.00", text(activity, R.id.tvTotalPrice));
    }

    @Test
    public void theDefaultAddressReloadedOnReturnKeepsThePickedOne() {
        // Built through a controller so the lifecycle can be stepped as Android does when another
        // screen covers this one.
        ActivityController<ConfirmConsumptionActivity> screen = build(ConfirmConsumptionActivity.class, intent(ConfirmConsumptionActivity.class)
                .putExtra("totalAmount", "2").putExtra("totalPrice", "100").putExtra("storeId", "s1")).setup();
        ConfirmConsumptionActivity activity = screen.get();
        settle();
        ok("m/tk/mem/member/getMemberAddress.do", "[{\"id\":\"a2\",\"receiver\":\"李四\",\"address\":\"中山路\",\"houseNum\":\"8号\"}]");
        click(activity, R.id.rlAddr);
        Intent pick = started(activity, AddressListActivity.class);
        // Paused and stopped while the address list is in front.
        screen.pause().stop();
        AddressListActivity list = load(AddressListActivity.class, pick);
        ((ListView) list.findViewById(R.id.mListView)).performItemClick(null, 0, 0);
        // Restart, then the result, then resume follows Android's order, in which the result
        // arrives before onResume; a default address reloaded on resume must not replace the
        // picked a2.
        screen.restart();
        answer(activity, pick, list);
        screen.resume();
        settle();
        click(activity, R.id.tvConfirmOrder);
        assertEquals("a2", started(activity, SendingOrderActivity.class).getStringExtra("deliveryAddressId"));
    }

    @Test
    public void withNoDefaultAddressConfirmAsksForOneAndSendsThePickedOne() {
        // A null body stands for no default address.
        ok("m/tk/mem/member/getDefaultMemberAddress.do", "null");
        ConfirmConsumptionActivity activity = open();
        ok("m/tk/mem/member/getMemberAddress.do", "[{\"id\":\"a2\",\"receiver\":\"李四\",\"address\":\"中山路\",\"houseNum\":\"8号\"}]");
        click(activity, R.id.tvConfirmOrder);
        // Confirming without an address shows a toast and opens the address list instead of the
        // sending screen.
        assertEquals("请选择地址", toast());
        Intent pick = started(activity, AddressListActivity.class);
        AddressListActivity list = load(AddressListActivity.class, pick);
        ((ListView) list.findViewById(R.id.mListView)).performItemClick(null, 0, 0);
        answer(activity, pick, list);
        click(activity, R.id.tvConfirmOrder);
        assertEquals("a2", started(activity, SendingOrderActivity.class).getStringExtra("deliveryAddressId"));
    }
}
