/*
 * Tests DiscoverActivity. The news list requests CMS content page by page and opens an item as a
 * web page. The tiles open their screens, and one of them opens only after login. Requests are
 * checked through the parameters the server logged for the CMS path, and the screens opened
 * through the shadow activity's started intents.
 */
package com.pelvaro.smokepay.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.DiscoverActivity;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.FeedbackActivity;
import com.pelvaro.smokepay.activity.mine.IntegralMallActivity;
import com.pelvaro.smokepay.activity.tobacco.BrandActivity;
import com.pelvaro.smokepay.api.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** Discover: the news list, page by page, and the tiles. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends HomeScreens {
    /**
     * Each answer holds two items while totalCount is 4, so a second page can be asked for;
     * answering the same two items again brings the list to 4 rows.
     */
    static final String TWO_LETTERS = "{resultCode:1,data:{totalCount:'4',result:["
            + "{cmsContentId:'c1',cmsTreeId:'t1',title:'控烟新规'},{cmsContentId:'c2',cmsTreeId:'t1',title:'新品到店'}]}}";

    /**
     * PullToRefreshListView wraps the list that holds the rows; clicks and counts go through
     * getRefreshableView.
     */
    static ListView rows(PullToRefreshListView list) {
        return list.getRefreshableView();
    }

    private Map<String, String> lastQuery() {
        return last(CMS);
    }

    @Test
    public void newsListLoadsPagesOfEightAndOpensTheWebPage() {
        backend.answer(CMS, TWO_LETTERS);
        DiscoverActivity discover = open(DiscoverActivity.class);
        ListView list = rows((PullToRefreshListView) discover.findViewById(R.id.mListView));
        // The first load asks for page 1 with page size 8 under a fixed levelCode.
        Servers.settle(() -> count(list) == 2);
        assertEquals(2, count(list));
        assertEquals("seaak2ah-L8hEzi3E", lastQuery().get("levelCode"));
        assertEquals("1", lastQuery().get("pageNo"));
        assertEquals("8", lastQuery().get("pageSize"));

        // Reaching the last visible item asks for page 2, and its two items are appended, giving 4
        // rows.
        discover.onLastItemVisible();
        Servers.settle(() -> count(list) == 4);
        assertEquals(4, count(list));
        assertEquals("2", lastQuery().get("pageNo"));

        // Clicking list position 2 opens content c2 of tree t1. The URL is built from baseUrl plus
        // getContent.do with both ids as query parameters, and the title is fixed rather than
        // taken from the item.
        list.performItemClick(null, 2, 2);
        Intent web = next(discover);
        assertEquals(ProgressWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ApiUrls.baseUrl + "/c/sys/system/getContent.do?cmsContentId=c2&cmsTreeId=t1",
                web.getStringExtra("extra:url"));
        assertEquals("烟寻快报", web.getStringExtra("extra:title"));
    }

    @Test
    public void tilesOpenComingSoonBrandsPointsMallAndFeedbackAfterLogin() {
        DiscoverActivity discover = open(DiscoverActivity.class);
        discover.findViewById(R.id.llXun).performClick();
        Intent web = next(discover);
        assertEquals(ApiUrls.comingSoonUrl, web.getStringExtra("extra:url"));
        assertEquals("发现", web.getStringExtra("extra:title"));
        discover.findViewById(R.id.llBrand).performClick();
        started(discover, BrandActivity.class);
        discover.findViewById(R.id.llHealthAide).performClick();
        started(discover, IntegralMallActivity.class);

        // Signed out, the community tile starts login for result with code 4102. Clearing the
        // started intents drops that login, so after sign-in started() sees only the feedback
        // screen.
        discover.findViewById(R.id.llCommunity).performClick();
        ShadowActivity.IntentForResult login = shadowOf(discover).getNextStartedActivityForResult();
        assertEquals(LoginSmsModeActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(4102, login.requestCode);
        shadowOf(discover).clearNextStartedActivities();
        signIn("token1", "u1", member("1"));
        discover.findViewById(R.id.llCommunity).performClick();
        started(discover, FeedbackActivity.class);
    }
}
