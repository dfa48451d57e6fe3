/*
 * Drives the letters screen under Robolectric with two rows answered for each list. A row in
 * either tab must start a screen whose title extra names that tab, and the radio button must move
 * the pager to its second page. Reaching the end of the authenticity list must fetch a second
 * page, growing the list to four rows and posting page number 2.
 */
package com.pelvaro.smokepay.home;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.LettersActivity;
import com.pelvaro.smokepay.fragment.DistinguishLettersFragment;
import com.pelvaro.smokepay.fragment.SmokeLettersFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Letters: two tabs, news and authenticity, each a paged list that opens the web page. */
@RunWith(RobolectricTestRunner.class)
public class LettersTest extends HomeScreens {

    /**
     * Returns the first attached fragment of the given class, or null if none is attached yet; the
     * unchecked cast is guarded by isInstance.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(LettersActivity letters, Class<T> type) {
        for (Fragment fragment : letters.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }

    /**
     * Unwraps the tab's pull-to-refresh widget to its inner ListView; tab.getView() must already
     * exist, so the fragment's view must have been created.
     */
    private static ListView rows(Fragment tab) {
        return DiscoverTest.rows((PullToRefreshListView) tab.getView().findViewById(R.id.mPullToRefreshListView));
    }

    @Test
    public void twoTabsListLettersPageByPageAndOpenTheWebPage() {
        backend.answer(CMS, DiscoverTest.TWO_LETTERS);
        LettersActivity letters = open(LettersActivity.class);
        ListView news = rows(tab(letters, SmokeLettersFragment.class));
        DistinguishLettersFragment real = tab(letters, DistinguishLettersFragment.class);
        ListView checks = rows(real);
        // The lists fill asynchronously; clicking before both hold two rows would hit empty lists.
        Servers.settle(() -> count(news) == 2 && count(checks) == 2);

        news.performItemClick(null, 1, 1);
        assertEquals("烟寻快报", next(letters).getStringExtra("extra:title"));

        // Clicking the second radio button must move the pager to index 1, the authenticity tab.
        letters.findViewById(R.id.rbZWJB).performClick();
        assertEquals(1, ((ViewPager) letters.findViewById(R.id.viewPager)).getCurrentItem());
        checks.performItemClick(null, 1, 1);
        assertEquals("真伪鉴别", next(letters).getStringExtra("extra:title"));

        // Calls the end-of-list callback directly instead of scrolling, to ask for the next page.
        real.onLastItemVisible();
        Servers.settle(() -> count(checks) == 4);
        assertEquals(4, count(checks));
        // The last CMS request must carry this tab's level code and page 2, so the load asked for
        // the next page of the same list.
        assertEquals("seaak2ah-LL4m04x6", last(CMS).get("levelCode"));
        assertEquals("2", last(CMS).get("pageNo"));
    }
}
