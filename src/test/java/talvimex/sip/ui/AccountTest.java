/*
 * Drives the login, forgotten-password, register and change-password screens against the test
 * server. For each screen it types each row of a table and checks the dialog text the screen's
 * button produces, so the rows run from missing or malformed fields to the server's refusal and
 * end on the accepted case. What success leaves behind is then checked in the stored preferences,
 * the SIP account table, the server's account records, or the login fields that registration fills
 * in. launch, home, type, click and clickForDialog are inherited from the base class and share its
 * server and preferences.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.AppTest;
import talvimex.sip.api.SipProfile;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class AccountTest extends AppTest {

	@Test
	public void loginChecksItsFieldsAndSavesTheAccountTheServerAccepts() {
		// The home screen's first started activity is the login; its intent is kept so the login
		// result can be fed back to home at the end.
		TabHomeActivity home = launch();
		Intent loginIntent = Host.nextActivity();
		ActivityLogin login = Host.<ActivityLogin>start(loginIntent).get();
		// Each row is number, password, expected dialog text: an empty number, a number one digit
		// short (10 digits), an empty password, and a wrong password that the server rejects.
		String[][] tries = { { "", "123456", "请输入手机号码！" }, { "1380013800", "123456", "手机号码格式不正确！" }, { "13800138000", "", "请输入密码！" },
				{ "13800138000", "111111", "登录失败：密码错误" } };
		for (String[] t : tries) {
			type(login, R.id.et_number, t[0]);
			type(login, R.id.et_pwd, t[1]);
			assertEquals(t[2], clickForDialog(login.findViewById(R.id.bt_login)));
		}
		// The number field still holds 13800138000 from the last row, so only the right password
		// is typed before the real login.
		type(login, R.id.et_pwd, "123456");
		click(login, R.id.bt_login);
		// The login completes only after the server replies, so the test waits for the activity to
		// finish before reading its result code.
		Host.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		CallBackPreferencesWrapper prefs = CallBackPreferencesWrapper.getInstance();
		assertEquals("13800138000", prefs.getPhoneNumber());
		assertEquals("123456", prefs.getPassword());
		// SIP is on (getconfig): the SIP account holds the number and password at the server's SIP address.
		Cursor c = login.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
		// Exactly one account row is expected; FIELD_DATA carries the password and the
		// registration URI is built from the server's address.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("13800138000", c.getString(c.getColumnIndex(SipProfile.FIELD_USERNAME)));
		assertEquals("123456", c.getString(c.getColumnIndex(SipProfile.FIELD_DATA)));
		assertEquals("sip:127.0.0.1", c.getString(c.getColumnIndex(SipProfile.FIELD_REG_URI)));
		c.close();
		// Only after RESULT_OK is delivered to home and the looper idles is home's service field
		// expected to be set.
		shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, null);
		Host.idle();
		assertTrue(home.service != null);
	}

	@Test
	public void forgottenPasswordIsSentByTheServer() {
		launch();
		ActivityLogin login = Host.<ActivityLogin>start(Host.nextActivity()).get();
		// The unknown number is refused before the known one succeeds, so the server records one
		// sent password.
		String[][] tries = { { "13700137000", "找回密码失败：用户不存在" }, { "13800138000", "密码已通过短信发送到13800138000" } };
		for (String[] t : tries) {
			click(login, R.id.bt_forget_pwd);
			// The forget button opens a DialogInput; the number goes into its edit text and its OK
			// button sends the request.
			DialogInput input = (DialogInput) ShadowDialog.getLatestDialog();
			((EditText) input.findViewById(R.id.edittext_input)).setText(t[0]);
			assertEquals(t[1], clickForDialog(input.findViewById(R.id.dialog_btn_ok)));
		}
		assertEquals(Arrays.asList("13800138000"), server.passwordsSent);
	}

	@Test
	public void registerChecksItsFieldsThenFillsTheLogin() {
		launch();
		ActivityLogin login = Host.<ActivityLogin>start(Host.nextActivity()).get();
		click(login, R.id.bt_register);
		ActivityRegister register = Host.<ActivityRegister>start(Host.nextActivity()).get();
		// Rows are number, password, confirmation and expected text: an empty number, an empty
		// password, an empty confirmation, 5 and 13 characters (outside 6 to 12), a mismatch, an
		// already registered number, and finally a 12-character password that succeeds.
		String[][] tries = { { "", "abcdef", "abcdef", "请输入手机号码！" }, { "13700137000", "", "abcdef", "请输入密码！" },
				{ "13700137000", "abcdef", "", "请再次输入密码！" }, { "13700137000", "abcde", "abcde", "密码长度须为6到12位！" },
				{ "13700137000", "abcdefghijklm", "abcdefghijklm", "密码长度须为6到12位！" }, { "13700137000", "abcdef", "abcdeg", "两次输入的密码不一致！" },
				{ "13800138000", "abcdef", "abcdef", "注册失败：该号码已注册" }, { "13700137000", "abcdefghijkl", "abcdefghijkl", "注册成功" } };
		for (String[] t : tries) {
			type(register, R.id.et_number, t[0]);
			type(register, R.id.et_pwd, t[1]);
			type(register, R.id.et_pwd_cfm, t[2]);
			assertEquals(t[3], clickForDialog(register.findViewById(R.id.btn_ok)));
		}
		// The server keeps the 12-character password, the top of the accepted range.
		assertEquals("abcdefghijkl", server.accounts.get("13700137000").password);
		// Confirming the success dialog finishes registration and copies the number and password
		// into the login screen, which is still open beneath it.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		Host.idle();
		assertTrue(register.isFinishing());
		assertEquals("13700137000", ((EditText) login.findViewById(R.id.et_number)).getText().toString());
		assertEquals("abcdefghijkl", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
	}

	@Test
	public void changePasswordChecksItsFieldsThenChangesItOnTheServer() {
		TabHomeActivity home = home("13800138000", "123456");
		ActivityMoreSettings more = Host.<ActivityMoreSettings>startTab(home.getTabHost(), "more").get();
		click(more, R.id.tv_change_pwd);
		ActivityChangePwd change = Host.<ActivityChangePwd>start(Host.nextActivity()).get();
		// The change screen opens with the logged-in number already filled in.
		assertEquals("13800138000", ((EditText) change.findViewById(R.id.change_pwd_user_edit)).getText().toString());
		// Rows check a blank (single space) number, an empty old password, a blank new password,
		// an empty confirmation, a mismatch, a new password equal to the old one, and a wrong old
		// password. The last row pads the new passwords with spaces; the checks below expect plain
		// abcdef, so the input is trimmed before being compared and sent.
		String[][] tries = { { " ", "123456", "abcdef", "abcdef", "请输入手机号码！" }, { "13800138000", "", "abcdef", "abcdef", "请输入原密码！" },
				{ "13800138000", "123456", " ", "abcdef", "请输入新密码！" }, { "13800138000", "123456", "abcdef", "", "请再次输入新密码！" },
				{ "13800138000", "123456", "abcdef", "abcdeg", "两次输入的新密码不一致！" }, { "13800138000", "123456", "123456", "123456", "新密码不能与原密码相同！" },
				{ "13800138000", "111111", "abcdef", "abcdef", "修改密码失败：原密码错误" }, { "13800138000", "123456", " abcdef ", " abcdef", "密码修改成功" } };
		for (String[] t : tries) {
			type(change, R.id.change_pwd_user_edit, t[0]);
			type(change, R.id.change_pwd_old_edit, t[1]);
			type(change, R.id.change_pwd_new_edit, t[2]);
			type(change, R.id.change_pwd_new_cfm_edit, t[3]);
			assertEquals(t[4], clickForDialog(change.findViewById(R.id.btn_ok)));
		}
		assertEquals("abcdef", server.accounts.get("13800138000").password);
		// The local preferences get the trimmed new password as well as the server.
		assertEquals("abcdef", CallBackPreferencesWrapper.getInstance().getPassword());
	}
}
