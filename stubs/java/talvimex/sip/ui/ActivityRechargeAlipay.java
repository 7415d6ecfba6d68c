package talvimex.sip.ui;

import android.os.Bundle;
import android.view.View;

import talvimex.dingdang.R;

/**
 * STAND-IN for the Alipay payment service: the recharge screen without the payment SDK. Paying
 * always answers unpaid; nothing is charged and the account's balance is unchanged.
 */
public class ActivityRechargeAlipay extends ActivityRecharge {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		etCard.setVisibility(View.GONE);
		etCardPwd.setVisibility(View.GONE);
	}

	@Override
	protected int getTitleId() {
		return R.string.title_recharge_alipay;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btn_ok) {
			finish();
			return;
		}
		new TalvimexDialog(this, null, getString(getTitleId()), getString(R.string.alipay_unpaid), true, false, false).show();
	}
}
