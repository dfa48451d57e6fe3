/*
 * Builds TestActivity through its full lifecycle and checks that the base title bar reads 测试 and
 * that the base layout's content container holds exactly one child, the pay-method layout.
 */
package com.pelvaro.smokepay.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvaro.smokepay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pay-method layout shows under the base title bar, titled 测试. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void showsPayMethodUnderTitle() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("测试", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.baselayout_ontent);
        assertEquals(1, content.getChildCount());
    }
}
