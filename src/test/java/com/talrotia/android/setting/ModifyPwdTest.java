/*
 * Walks the change-password form through its refusals in order: empty fields, a confirmation that
 * differs from the new password, an old password the server rejects, and finally the accepted
 * change. It then logs out and in again with the new password to show the change took. A second
 * pass through the same form reverses it.
 */
package com.talrotia.android.setting;

import static org.junit.Assert.assertTrue;

import com.talrotia.android.home.AccountSteps;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Change the trading password: the form's checks, the server's refusal, then the change. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdTest {

	@Test
	public void changesThePassword() throws Exception {
		Launcher l = AccountSteps.start();
		try {
			AccountSteps.login(l, "trader2", "trade5678");
			l.step("menu 15");
			l.step("click more_setting");
			l.step("click btn_modifyPwd");
			assertTrue(l.waitFor("etOldPwd", 5000));
			// With every field still empty, the first message must be the old-password one.
			l.step("click btnConfirm");
			assertTrue(l.waitFor("Please enter the old password.", 3000));
			l.step("click Confirm");
			l.step("type etOldPwd wrong00");
			l.step("type etNewPwd newpass9");
			l.step("type etConfirmPwd newpass8");
			l.step("click btnConfirm");
			assertTrue(l.waitFor("The confirmed password does not match the new password.", 3000));
			l.step("click Confirm");
			// Only the confirmation is retyped; the old and new fields keep their earlier text. So
			// the next refusal can come only from the server's check of the old password.
			l.step("type etConfirmPwd newpass9");
			l.step("click btnConfirm");
			assertTrue(l.waitFor("The old password is incorrect.", 10000));
			l.step("click Confirm");
			l.step("type etOldPwd trade5678");
			l.step("click btnConfirm");
			assertTrue(l.waitFor("Your password has been changed.", 10000));
			l.step("click Confirm");
			AccountSteps.logout(l);
			AccountSteps.login(l, "trader2", "newpass9");
			// put it back for the other tests
			l.step("menu 15");
			l.step("click more_setting");
			l.step("click btn_modifyPwd");
			l.step("type etOldPwd newpass9");
			l.step("type etNewPwd trade5678");
			l.step("type etConfirmPwd trade5678");
			l.step("click btnConfirm");
			assertTrue(l.waitFor("Your password has been changed.", 10000));
			l.step("click Confirm");
			AccountSteps.logout(l);
		} finally {
			// Being in finally, this runs even when an assertion above fails part way through.
			AccountSteps.end(l);
		}
	}
}
