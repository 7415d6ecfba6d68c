/*
 * Collects the number, card, card password and amount, then sends them to
 * AbstractCallBack.recharge on a worker thread. The reply string is shown in a dialog posted back
 * through a Handler. Subclasses change only the title and the recharge type, through getTitleId
 * and getRechargeType; onCreate, the worker thread and the handler all call these.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import talvimex.dingdang.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.MyConfig;

/**
 * Recharges the account with one of the service's own cards; the server's answer is shown in a
 * dialog.
 */
public class ActivityRecharge extends Activity implements View.OnClickListener {
	/**
	 * The only message code used. The handler treats every message as a recharge reply.
	 */
	private static final int RECHARGE_RESULT = 0;
	protected EditText etNumber, etCard, etCardPwd, etMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		((TextView) findViewById(R.id.sys_title_txt)).setText(getTitleId());
		etNumber = (EditText) findViewById(R.id.et_number);
		// The number field starts with the phone number held in the preferences.
		etNumber.setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());
		etCard = (EditText) findViewById(R.id.et_card);
		etCardPwd = (EditText) findViewById(R.id.et_card_pwd);
		etMoney = (EditText) findViewById(R.id.et_money);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	protected int getTitleId() {
		return R.string.title_recharge;
	}

	protected String getRechargeType() {
		return MyConfig.RECHARGE_TYPE_SYSTEM;
	}

	@Override
	public void onClick(View v) {
		// Any click other than OK, which here is the cancel button, closes the screen.
		if (v.getId() != R.id.btn_ok) {
			finish();
			return;
		}
		final String number = etNumber.getText().toString().trim();
		final String card = etCard.getText().toString().trim();
		final String pwd = etCardPwd.getText().toString().trim();
		final String money = etMoney.getText().toString().trim();
		final TalvimexDialog progress = new TalvimexDialog(this, null, getString(R.string.title_warning), getString(R.string.text_recharge), false, true);
		progress.show();
		// The network call runs on its own thread, so the main thread stays free while the
		// progress dialog shows.
		new Thread("recharge") {
			@Override
			public void run() {
				String msg = AbstractCallBack.getInstance().recharge(number, card, pwd, getRechargeType(), money);
				progress.dismiss();
				// The reply goes through the handler so that the result dialog is built on the
				// main thread, where views may be touched.
				handler.sendMessage(handler.obtainMessage(RECHARGE_RESULT, msg));
			}
		}.start();
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			new TalvimexDialog(ActivityRecharge.this, null, getString(getTitleId()), (String) msg.obj, true, false, false).show();
		}
	};
}
