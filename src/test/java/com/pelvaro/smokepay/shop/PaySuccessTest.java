/*
 * Opens the payment result screen from a PaySuccess built with Gson, then follows each of its
 * links: the order's newer detail, the agent page and rating the store. The rating screen starts
 * at five stars with six tags. Setting zero stars is raised to one, and three stars changes the
 * hint. The submitted form carries the level, the two picked tags, the anonymous flag, the remark
 * and the order and store ids.
 */
package com.pelvaro.smokepay.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.pay.EvaluateStoreActivity;
import com.pelvaro.smokepay.activity.pay.OrderDetailNewActivity;
import com.pelvaro.smokepay.activity.pay.PaySuccessActivity;
import com.pelvaro.smokepay.activity.purse.PurseAgentMsgActivity;
import com.pelvaro.smokepay.bean.PaySuccess;

import org.junit.Test;

/** The payment result, and rating the store from it. */
public class PaySuccessTest extends Shop {
    /**
     * The endpoint that receives the store rating.
     */
    static final String EVALUATE = "m/tk/sys/evaluate/memberSubmitEvaluate.do";

    @Test
    public void showsTheResultAndRatesTheStore() {
        // The result is passed to the screen as the serializable extra "paySuccess". Its orderId,
        // storeId and storeName are reused by the links checked below.
        PaySuccess paid = new Gson().fromJson("{\"orderId\":\"o13\",\"orderDealPrice\":\"79.00\",\"storeName\":\"湖滨烟酒\","
                + "\"storeId\":\"s1\",\"point\":7}", PaySuccess.class);
        PaySuccessActivity result = load(PaySuccessActivity.class,
                intent(PaySuccessActivity.class).putExtra("paySuccess", paid));
        assertEquals("湖滨烟酒", text(result, R.id.tvShopName));
        // The point count shown and its value both come from point 7. The result carries no rebate
        // field, and the rebate reads 0元.
        assertEquals("获得7积分，价值35元", text(result, R.id.tvPonits));
        assertEquals("返现0元", text(result, R.id.tvRebate));
        click(result, R.id.ll_order_detail);
        Intent detail = started(result, OrderDetailNewActivity.class);
        // The order-detail link hands over the result's orderId.
        assertEquals("o13", detail.getStringExtra("orderId"));
        click(result, R.id.upToAgent);
        started(result, PurseAgentMsgActivity.class);

        click(result, R.id.tvEvaluateStore);
        EvaluateStoreActivity rate = next(result, EvaluateStoreActivity.class);
        assertEquals("湖滨烟酒", text(rate, R.id.tvStoreName));
        // The confirm button advertises the points a rating earns.
        assertEquals("提交评价（可获得20积分）", text(rate, R.id.tvConfirm));
        RatingBar stars = (RatingBar) rate.findViewById(R.id.ratB);
        assertEquals(5f, stars.getRating(), 0);   // the default tags are those of five stars
        GridView tags = (GridView) rate.findViewById(R.id.gv);
        assertEquals(6, tags.getAdapter().getCount());
        // The rating bar is set to zero stars; the screen raises it to one and shows the one-star
        // hint.
        stars.setRating(0);   // no stars is one star
        assertEquals("很不满意，特别失望", text(rate, R.id.tvEvaluationClassHint));
        assertEquals(1f, stars.getRating(), 0);
        stars.setRating(3);
        assertEquals("一般，普普通通", text(rate, R.id.tvEvaluationClassHint));
        // At three stars the first and third tags are picked. The form joins their texts with a
        // comma in the order picked.
        tags.performItemClick(null, 0, 0);
        tags.performItemClick(null, 2, 2);
        // Toggles anonymous rating on, which is posted as "anonymous" 1.
        click(rate, R.id.tvAnonymousEva);
        ((TextView) rate.findViewById(R.id.etRemark)).setText("还行");
        ok(EVALUATE, "{}");
        click(rate, R.id.tvConfirm);
        // Checks each posted key against its value. level is the star count, and content is the
        // typed remark.
        posted(last(EVALUATE), "level", "3", "evaluateDesc", "包装还行,服务一般", "anonymous", "1",
                "content", "还行", "orderId", "o13", "storeId", "s1");
        assertTrue(rate.isFinishing());
    }
}
