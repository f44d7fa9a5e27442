/*
 * Runs UiUtil's phone, account and password checks under Robolectric with accepted and refused
 * inputs. For each refusal it reads the message from the custom toast the check shows.
 */
package com.brareto.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ValidatorRulesTest {

    /** The text of the custom toast UiUtil shows. */
    private static String toast(Context c) {
        // The toast uses its own layout, so the message TextView is looked up by resource name at
        // runtime. A toast must already have been shown, or getLatestToast gives null and this
        // throws.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(
                c.getResources().getIdentifier("brareto_tv_message", "id", c.getPackageName()));
        return text.getText().toString();
    }

    /** The screens' checks in UiUtil, with the message each refusal shows. */
    @Test
    public void phoneAccountAndPasswordRulesBehindTheScreensMessages() {
        Context c = RuntimeEnvironment.getApplication();
        assertTrue(UiUtil.validateTel(c, "13812345678"));
        // Four numbers are refused: one starting with 12, one of ten digits, one of twelve digits,
        // and one with a letter at the end. Only the eleven-digit number starting 138 passes.
        for (String bad : new String[]{"12812345678", "1381234567", "138123456789", "1381234567a"}) {
            assertFalse(bad, UiUtil.validateTel(c, bad));
            assertEquals("请输入正确的手机号", toast(c));
        }

        // Passing true also checks the password's format. The second case shows that symbols are
        // allowed in a password and that an eleven-digit phone number is accepted as an account.
        assertTrue(UiUtil.validateInputAccountPsd(c, "u12345678", "a1b2c3", true));
        assertTrue(UiUtil.validateInputAccountPsd(c, "13812345678", "Pa$$w0rd!", true));
        // Four accounts are refused: one of five characters, one with an underscore, one of 21
        // characters, and one with non-ASCII letters. The nine-character letter-and-digit account
        // above passes.
        for (String bad : new String[]{"abc12", "user_01", "abcdefghij0123456789x", "张三abcdef"}) {
            assertFalse(bad, UiUtil.validateInputAccountPsd(c, bad, "a1b2c3", true));
            assertEquals("账号不符合要求", toast(c));
        }
        // These three passwords must fail both checks, so the two checks share a rule. The
        // 20-character password accepted at the end puts the upper length bound at 20.
        for (String bad : new String[]{"12345", "pass word", "abcdefghij0123456789x"}) {
            assertFalse(bad, UiUtil.validateInputAccountPsd(c, "u12345678", bad, true));
            assertEquals("密码不符合要求", toast(c));
            assertFalse(bad, UiUtil.validatePassword(c, bad));
        }
        // Login does not check the password's format (a saved md5 is 32 characters).
        assertTrue(UiUtil.validateInputAccountPsd(c, "u12345678", "0123456789abcdef0123456789abcdef", false));
        assertTrue(UiUtil.validatePassword(c, "abcdefghij0123456789"));
    }
}
