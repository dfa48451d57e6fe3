/*
 * Drives the address book screens against stubbed server answers and a location fix set through a
 * system property. It checks what the list shows, what the add and edit screens post, and which
 * input they refuse. Each test opens a screen with load, moves between screens through the started
 * intents and answer, and waits with settle for lookups. The map setting names the phone's fix
 * plus two more places, so a typed house number can be matched to a place and its district.
 */
package com.pelvaro.smokepay.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.address.AddrSelectActivity;
import com.pelvaro.smokepay.activity.address.AddressActivity;
import com.pelvaro.smokepay.activity.address.AddressListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The address book: list, add (region, house number, default), edit, delete, and what is refused. */
public class AddressTest extends Shop {
    /**
     * Save is for new addresses and edit for existing ones; the tests compare post counts and last
     * posts on these paths.
     */
    static final String SAVE = "m/tk/mem/member/saveMemberAddress.do";
    static final String EDIT = "m/tk/mem/member/editMemberAddress.do";
    /**
     * Two entries: a1 is flagged as default and a2 is not, so only row 0 shows the default badge.
     */
    static final String BOOK = "[{\"id\":\"a1\",\"receiver\":\"张三\",\"phoneNum\":\"13800000000\",\"address\":\"福建省厦门市思明区\","
            + "\"houseNum\":\"湖滨南路1号\",\"isDefault\":\"1\"},{\"id\":\"a2\",\"receiver\":\"李四\",\"address\":\"福建省厦门市思明区\",\"houseNum\":\"中山路8号\"}]";

    @Before
    public void setUp() {
        // the phone is at 湖滨南路1号; the map also knows 中山路8号 and, in another district, 枋湖路2号
        System.setProperty(LocationClient.SETTING, Servers.XIAMEN + ";24.4550,118.0780,福建省,厦门市,思明区,中山路,8号"
                + ";24.5100,118.1500,福建省,厦门市,湖里区,枋湖路,2号");
        // The same book answers every list load, and a test may swap it before a reload.
        ok("m/tk/mem/member/getMemberAddress.do", BOOK);
        ok(SAVE, "{}");
        ok(EDIT, "{}");
        ok("m/tk/mem/member/deleteMemberAddress.do", "{}");
    }

    static AddressListActivity list() {
        return load(AddressListActivity.class);
    }

    /** Picks the named entry of the region picker's current list. */
    static void pick(AddrSelectActivity picker, String name) {
        // Picks go by the adapter's item value, so the test does not depend on the order of the
        // region list.
        ListView list = (ListView) picker.findViewById(R.id.lvArea);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(adapter.getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A name missing from the current level fails the test with that name as the message.
        throw new AssertionError(name);
    }

    @Test
    public void addsAnAddressInThePickedRegionAndRefusesAnIncompleteOne() {
        AddressListActivity book = list();
        ListView rows = (ListView) book.findViewById(R.id.mListView);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.tvDefault).getVisibility());
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.tvDefault).getVisibility());

        click(book, R.id.tvAddAddress);
        AddressActivity add = next(book, AddressActivity.class);
        // located: the region and the street number of the fix
        assertEquals("福建省厦门市思明区", text(add, R.id.address));
        // The house number field is prefilled from the street and number of the fix.
        assertEquals("湖滨南路1号", text(add, R.id.cetAddress));

        click(add, R.id.rl_address);
        Intent region = shadowOf(add).getNextStartedActivity();
        // Each pick moves the picker one level down, first the city and then the district, before
        // answer returns the choice to the form.
        AddrSelectActivity picker = load(AddrSelectActivity.class, region);
        pick(picker, "厦门市");
        pick(picker, "思明区");
        answer(add, region, picker);
        type(add, R.id.cetAddress, "枋湖路2号");
        type(add, R.id.etPhone, "13900000000");
        // Counted so that the refused attempts below can be shown to post nothing.
        int saved = backend.posted(SAVE).size();
        click(add, R.id.confirm_btn);
        assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.cetReceiverName, "李四");
        // Ten digits, one short of a mobile number, so the phone check refuses it.
        type(add, R.id.etPhone, "1390000000");
        click(add, R.id.confirm_btn);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.etPhone, "13900000000");
        click(add, R.id.confirm_btn);
        settle();
        assertEquals("抱歉，地址错误", ShadowToast.getTextOfLatestToast());   // that street is not in the picked district
        // None of the three refused attempts reached the save path.
        assertEquals(saved, backend.posted(SAVE).size());

        // a house number typed in: the map goes to the place it names
        View houseNum = add.findViewById(R.id.cetAddress);
        type(add, R.id.cetAddress, "中山路8号");
        // Losing focus is what triggers the lookup of the typed house number.
        houseNum.getOnFocusChangeListener().onFocusChange(houseNum, false);
        settle();
        // Toggles the default flag, which is posted as isDefault 1.
        click(add, R.id.llDefaultAddress);
        click(add, R.id.confirm_btn);
        settle();
        // The post carries the district code of the matched place and the map's latitude without
        // its trailing zero, and no address id, since this is a new entry.
        posted(last(SAVE), "receiver", "李四", "houseNum", "中山路8号", "isDefault", "1",
                "areaCode", "350203", "latitude", "24.455", "memberAddressId", null);
        // A successful save closes the form.
        assertTrue(add.isFinishing());
    }

    @Test
    public void editsAnAddressAtTheLocatedPlaceOrAsItIsAndDeletesOne() {
        AddressListActivity book = list();
        ListView rows = (ListView) book.findViewById(R.id.mListView);
        ok("m/tk/mem/member/getMemberAddressById.do", "{\"id\":\"a2\",\"receiver\":\"李四\",\"phoneNum\":\"13900000000\","
                + "\"address\":\"福建省厦门市思明区\",\"houseNum\":\"中山路8号\",\"cityName\":\"厦门市\",\"latitude\":\"24.4550\",\"longitude\":\"118.0780\"}");
        // Editing row 1 first fetches that entry by its id and then fills the form.
        row(rows, 1).findViewById(R.id.tvEdit).performClick();
        AddressActivity edit = next(book, AddressActivity.class);
        assertEquals("a2", last("m/tk/mem/member/getMemberAddressById.do").get("memberAddressId"));
        assertEquals("李四", text(edit, R.id.cetReceiverName));
        type(edit, R.id.cetReceiverName, "李小四");
        // The location button replaces the house number with the one at the current fix, and the
        // edit posts that number.
        click(edit, R.id.location);
        click(edit, R.id.tvSaveAddress);
        settle();
        posted(last(EDIT), "memberAddressId", "a2", "receiver", "李小四", "houseNum", "湖滨南路1号",
                "areaCode", "350203");

        // only the receiver and phone changed: the house number is looked up again and the address saved
        row(rows, 1).findViewById(R.id.tvEdit).performClick();
        edit = next(book, AddressActivity.class);
        type(edit, R.id.cetReceiverName, "王五");
        type(edit, R.id.etPhone, "13700000000");
        // Swapped before saving, so the list reload after the edit shows the new name.
        ok("m/tk/mem/member/getMemberAddress.do", BOOK.replace("李四", "王五"));
        click(edit, R.id.tvSaveAddress);
        settle();
        posted(last(EDIT), "memberAddressId", "a2", "receiver", "王五", "phoneNum", "13700000000", "houseNum", "中山路8号",
                "areaCode", "350203");
        // Row 1 of the reloaded list carries the new receiver.
        assertEquals("王五", text(row(rows, 1).findViewById(R.id.tvName)));

        // Delete on row 0 posts that row's id.
        row(rows, 0).findViewById(R.id.tvDelete).performClick();
        settle();
        assertEquals("a1", last("m/tk/mem/member/deleteMemberAddress.do").get("memberAddressId"));
    }

    @Test
    public void withoutAFixItAsksForThisAppsLocationPermission() {
        // An empty setting leaves the location client with no fix.
        System.setProperty(LocationClient.SETTING, "");
        AddressActivity add = load(AddressActivity.class);
        // Accepting the prompt opens this app's details page in system settings, addressed by its
        // package URI.
        confirm();
        Intent settings = shadowOf(add).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.pelvaro.smokepay", settings.getDataString());
    }
}
