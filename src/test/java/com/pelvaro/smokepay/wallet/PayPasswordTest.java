/*
 * Tests the three pay-password screens against canned server answers. The set test and the refusal
 * test use the set screen. They check that input is refused locally, with a toast and no request,
 * when it is shorter than six digits or the two entries differ. They also check that a server
 * refusal shows the server's message and keeps the screen open. The change test posts the old and
 * new password and follows the forgotten-password link. The forgotten test fills in the masked
 * phone, asks for an SMS code and posts the reset with name, ID card, code and the new password.
 */
package com.pelvaro.smokepay.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.mine.ForgetPayPswActivity;
import com.pelvaro.smokepay.activity.mine.ModifyPayPswActivity;
import com.pelvaro.smokepay.activity.mine.SetPayPswActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Pay password: set (from the wallet), change (wallet, password set) and forgotten (from change). */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest extends Servers {
    /**
     * Request paths that the tests both answer and inspect through last and posts.
     */
    private static final String SET = "m/tk/mem/member/wallet/setPwd.do";
    private static final String CHANGE = "m/tk/mem/member/wallet/changePwd.do";
    private static final String FORGOT = "m/tk/mem/member/wallet/forgetPwd.do";

    @Test
    public void setsASixDigitPassword() {
        signIn("token-u1", "u1", Session.MEMBER);
        // resultCode 1 marks success: the toast is shown and the screen finishes.
        backend.answer(SET, "{resultCode:1}");
        SetPayPswActivity screen = load(SetPayPswActivity.class);
        type(screen, R.id.etPsw, "123456");
        type(screen, R.id.etPswAgain, "123456");
        click(screen, R.id.tvSave);
        assertEquals("u1", last(SET).get("memberId"));
        assertEquals("123456", last(SET).get("pwd"));
        assertEquals("设置成功", toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aShortOrUnmatchedPasswordIsRefusedAndAServerRefusalKeepsTheScreen() {
        signIn("token-u1", "u1", Session.MEMBER);
        // resultCode 0 with a message is a refusal whose message becomes the toast.
        backend.answer(SET, "{resultCode:0,message:'密码过于简单'}");
        SetPayPswActivity screen = load(SetPayPswActivity.class);
        // The count taken before the invalid attempts must still match after them, which shows
        // that local checks stop the request.
        int sets = posts(SET);
        // Five digits trip the six-digit rule before the match check; the second field is left
        // empty.
        type(screen, R.id.etPsw, "12345");
        click(screen, R.id.tvSave);
        assertEquals("密码为六位数字", toast());
        type(screen, R.id.etPsw, "123456");
        type(screen, R.id.etPswAgain, "123457");
        click(screen, R.id.tvSave);
        assertEquals("两次密码的输入不正确", toast());
        assertEquals(sets, posts(SET));

        // Only the repeat field changes; the first field still holds 123456 from the earlier step.
        type(screen, R.id.etPswAgain, "123456");
        click(screen, R.id.tvSave);
        assertEquals("密码过于简单", toast());
        // A server refusal leaves the screen open so the user can try again.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changesThePasswordAndLinksToTheForgottenOne() {
        signIn("token-u1", "u1", Session.MEMBER);
        backend.answer(CHANGE, "{resultCode:1}");
        ModifyPayPswActivity screen = load(ModifyPayPswActivity.class);
        type(screen, R.id.etOldPsw, "111111");
        type(screen, R.id.etPsw, "222222");
        type(screen, R.id.etPswAgain, "222222");
        click(screen, R.id.tvSave);
        assertEquals("u1", last(CHANGE).get("memberId"));
        assertEquals("111111", last(CHANGE).get("oldPwd"));
        assertEquals("222222", last(CHANGE).get("pwd"));
        assertEquals("支付密码修改成功", toast());

        // The forgotten-password link opens the reset screen from the change screen.
        click(screen, R.id.tvForgetPsw);
        started(screen, ForgetPayPswActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetWithCodeNameAndIdCard() {
        signIn("token-u1", "u1", Session.MEMBER);
        // The code endpoint only needs to succeed; the code is typed by hand below.
        backend.answer("c/msg/getSMSCode.do", "{resultCode:1,data:{smsCode:''}}");
        backend.answer(FORGOT, "{resultCode:1}");
        ForgetPayPswActivity screen = load(ForgetPayPswActivity.class);
        // The member's phone 13800001111 from Session.MEMBER is shown with its middle four digits
        // masked.
        assertEquals("138****1111", text(screen, R.id.etPhone));
        click(screen, R.id.tvGetCode);
        // The request carries the full number, not the masked text shown on screen.
        assertEquals("13800001111", last("c/msg/getSMSCode.do").get("mobile"));
        assertEquals("changePw", last("c/msg/getSMSCode.do").get("oper"));
        // The code button is disabled after a request, so a second tap cannot send another code at
        // once.
        assertFalse(screen.findViewById(R.id.tvGetCode).isEnabled());

        type(screen, R.id.etRealname, "张三");
        type(screen, R.id.etIdCard, "350203199001011234");
        type(screen, R.id.edit_msg_code, "4321");
        type(screen, R.id.etPsw, "654321");
        type(screen, R.id.etPswAgain, "654321");
        click(screen, R.id.tvCommit);
        Map<String, String> reset = last(FORGOT);
        assertEquals("u1", reset.get("memberId"));
        assertEquals("张三", reset.get("name"));
        assertEquals("350203199001011234", reset.get("idCard"));
        assertEquals("4321", reset.get("verifyCode"));
        // The new password is posted under "key", not "pwd".
        assertEquals("654321", reset.get("key"));
        assertEquals("密码设置成功", toast());
        assertTrue(screen.isFinishing());
    }
}
