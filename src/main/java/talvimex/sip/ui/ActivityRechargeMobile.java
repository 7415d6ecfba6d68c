package talvimex.sip.ui;

import talvimex.dingdang.R;
import talvimex.sip.utils.ConstValues;

/**
 * Recharges the account with a carrier's phone card; the carrier comes in DATA_MONEY_TYPE.
 */
public class ActivityRechargeMobile extends ActivityRecharge {

	@Override
	protected int getTitleId() {
		return R.string.title_recharge_mobile;
	}

	@Override
	protected String getRechargeType() {
		// Null when the intent carries no DATA_MONEY_TYPE extra, and that null is what gets sent.
		return getIntent().getStringExtra(ConstValues.DATA_MONEY_TYPE);
	}
}
