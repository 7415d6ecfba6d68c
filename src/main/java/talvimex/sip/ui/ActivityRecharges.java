/*
 * Shows the recharge menu and turns each tapped entry into the start of another screen. onCreate
 * inflates the layout and registers this activity as the click listener for five entries, and
 * onClick then dispatches on the view id. Three entries open ActivityRechargeMobile with a
 * money-type extra, and the other two open their own screens with no extras.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import talvimex.dingdang.R;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.MyConfig;

public class ActivityRecharges extends Activity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharges);
		initView();
	}
	
	/**
	 * Each id registered here needs a matching case in onClick, or a tap on it falls to the
	 * default branch and does nothing.
	 */
	private void initView(){
		findViewById(R.id.textView_recharge).setOnClickListener(this);
		findViewById(R.id.textView_recharge_cmcc).setOnClickListener(this);
		findViewById(R.id.textView_recharge_unicom).setOnClickListener(this);
		findViewById(R.id.textView_recharge_telcom).setOnClickListener(this);
		findViewById(R.id.tv_recharge_alipay).setOnClickListener(this);
		
		((TextView)findViewById(R.id.sys_title_txt)).setText(getString(R.string.title_recharges));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_recharge:
			// Unlike the carrier entries, this entry and the Alipay entry pass no extras at all.
			startActivity(new Intent(this, ActivityRecharge.class));
			break;
		// The three carrier entries all open ActivityRechargeMobile and differ only in the
		// money-type extra, so these types must match what that screen expects.
		case R.id.textView_recharge_cmcc:
			Intent cmccIntent = new Intent(this, ActivityRechargeMobile.class);
			cmccIntent.putExtra(ConstValues.DATA_MONEY_TYPE, MyConfig.RECHARGE_TYPE_YD);
			startActivity(cmccIntent);
			break;
		case R.id.textView_recharge_unicom:
			Intent unicomIntent = new Intent(this, ActivityRechargeMobile.class);
			unicomIntent.putExtra(ConstValues.DATA_MONEY_TYPE, MyConfig.RECHARGE_TYPE_LT);
			startActivity(unicomIntent);
			break;
		case R.id.textView_recharge_telcom:
			Intent telecomIntent = new Intent(this, ActivityRechargeMobile.class);
			telecomIntent.putExtra(ConstValues.DATA_MONEY_TYPE, MyConfig.RECHARGE_TYPE_DX);
			startActivity(telecomIntent);
			break;
		case R.id.tv_recharge_alipay:
			startActivity(new Intent(this, ActivityRechargeAlipay.class));
			break;
		default:
			break;
		}
	}
}
