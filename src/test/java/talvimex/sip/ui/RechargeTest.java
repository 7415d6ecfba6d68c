/*
 * Recharges an account through each card entry on the recharges tab, and each try types the card,
 * the password and the amount, then reads the server's answer from a dialog. Balances are traced
 * from 25.5678: the first success adds 50 to make 75.57. The alipay try leaves the account as it
 * was.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.AppTest;

public class RechargeTest extends AppTest {

	@Test
	public void ownAndCarrierCardsRechargeTheAccountOnTheServer() {
		TabHomeActivity home = home("13800138000", "123456");
		ActivityRecharges recharges = Host.<ActivityRecharges>startTab(home.getTabHost(), "recharges").get();
		// entry, card, password, money, the server's answer
		Object[][] tries = { { R.id.textView_recharge, "800001", "111112", "50", "充值失败：卡号或密码错误" },
				{ R.id.textView_recharge, "900001", "333333", "50", "充值失败：卡号或密码错误" },
				{ R.id.textView_recharge, "800001", "111111", "50", "充值成功，到账50元，余额75.57元" },
				{ R.id.textView_recharge_cmcc, "900001", "333333", "50", "充值成功，到账50元，余额125.57元" },
				{ R.id.textView_recharge_unicom, "900002", "444444", "30", "充值成功，到账30元，余额155.57元" },
				{ R.id.textView_recharge_telcom, "900003", "555555", "100", "充值成功，到账100元，余额255.57元" } };
		// Card 900001 fails through the own-card entry but succeeds through the cmcc entry, so the
		// entry decides which cards are accepted.
		for (Object[] t : tries) {
			click(recharges, (Integer) t[0]);
			ActivityRecharge recharge = Host.<ActivityRecharge>start(Host.nextActivity()).get();
			type(recharge, R.id.et_card, (String) t[1]);
			type(recharge, R.id.et_card_pwd, (String) t[2]);
			type(recharge, R.id.et_money, (String) t[3]);
			assertEquals(t[4], clickForDialog(recharge.findViewById(R.id.btn_ok)));
		}
		// 25.5678 + 50 + 50 + 30 + 100 = 255.5678; the dialogs show it rounded to two decimals.
		assertEquals(255.5678, server.accounts.get("13800138000").balance, 1e-9);

		click(recharges, R.id.tv_recharge_alipay);
		ActivityRechargeAlipay alipay = Host.<ActivityRechargeAlipay>start(Host.nextActivity()).get();
		type(alipay, R.id.et_money, "50");
		assertEquals("支付未完成，未扣款", clickForDialog(alipay.findViewById(R.id.btn_ok)));
		assertEquals(255.5678, server.accounts.get("13800138000").balance, 1e-9);
	}
}
