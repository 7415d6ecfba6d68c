/*
 * Login screen that fills its two fields from saved preferences, checks the input and runs the
 * login request on a background thread through AbstractCallBack. A worker thread never touches the
 * views: it packs the reply string into a Message for the handler field, which runs on the main
 * thread and either saves the credentials and finishes with RESULT_OK or shows the reply in a
 * dialog. Password recovery follows the same thread-then-handler path with its own message code. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, fills the fields after
 * registration and forwards update results to DownLoadManager.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import talvimex.dingdang.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.MyConfig;
import talvimex.sip.utils.StringTools;

public class ActivityLogin extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no login
	 * screen is alive.
	 */
	private static ActivityLogin instance;
	private EditText etNumber;
	private EditText etPwd;
	private BroadcastReceiver receiver;

	public static ActivityLogin getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;

		// The first-run flag is cleared inside this branch, so the intercept setting is reset to
		// false only on the very first creation.
		if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.IS_FRIST_RUN)) {
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_INTERCEPT_SET_KEY, false);
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.IS_FRIST_RUN, false);
		}

		initView();

		// A register broadcast carries a two-element array of number then password. The fields
		// change only when the array has exactly two elements and neither is empty, so a partial
		// result leaves the user's input alone.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(ConstValues.ACTION_REGISTER)) {
					String[] values = intent.getStringArrayExtra(ConstValues.ACTION_REGISTER_DATA);
					if (values.length == 2 && !StringTools.isNull(values[0]) && !StringTools.isNull(values[1])) {
						etNumber.setText(values[0]);
						etPwd.setText(values[1]);
					}
				} else if (action.equals(ConstValues.ACTION_UPDATE)) {
					DownLoadManager.showUpdateResult(ActivityLogin.this, intent);
				}
			}
		};

		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("has_been_quit", true);

		IntentFilter filter = new IntentFilter(ConstValues.ACTION_REGISTER);
		filter.addAction(ConstValues.ACTION_UPDATE);
		// Android 13 and later require an export flag. NOT_EXPORTED limits delivery to broadcasts
		// from this app; before that, the app's signature permission does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, ConstValues.PERMISSION_BROADCAST, null);
		}
	}

	/**
	 * The number field prefers the number saved after the last successful login and falls back to
	 * the one MyApplication reports only when that is empty.
	 */
	private void initView() {
		etNumber = (EditText) findViewById(R.id.et_number);
		etNumber.setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());// 获取上次登录的号码
		if (StringTools.isNull(etNumber.getText().toString())) {
			etNumber.setText(MyApplication.getInstance().getPhoneNumber());// 获取自带的号码
		}
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwd.setText(CallBackPreferencesWrapper.getInstance().getPassword());

		findViewById(R.id.bt_login).setOnClickListener(this);
		findViewById(R.id.bt_register).setOnClickListener(this);
		findViewById(R.id.bt_forget_pwd).setOnClickListener(this);
		findViewById(R.id.bt_return).setOnClickListener(this);
		((TextView) findViewById(R.id.version)).setText(MyApplication.getInstance().getVersionInfo());
		((TextView) findViewById(R.id.sys_title_txt)).setText(getString(R.string.title_login));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			// With SIP in use, the account is handed to MyConfig.saveAccount before login()
			// validates anything, together with the SIP address stored in preferences.
			if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY)) {
				String address = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_SIP_ADDR_KEY);
				MyConfig.saveAccount(this, etNumber.getText().toString(), etPwd.getText().toString(), address);
			}
			login();
			break;
		case R.id.bt_register:
			startRegisterActivity();
			break;
		case R.id.bt_forget_pwd:
			DialogInput dlg = new DialogInput(this, new DialogInput.DialogInputListener() {
				@Override
				public void onOkClick(String text) {
					// Recovery shows a progress dialog, looks the password up on the "findpwd"
					// thread and hands the reply text to the handler, which shows it under
					// FINDPWD_RESULT.
					final TalvimexDialog mFindPwdDialog = new TalvimexDialog(ActivityLogin.this, null, getString(R.string.title_warning), "\u6b63\u5728\u627e\u56de\u5bc6\u7801...", false, true);
					mFindPwdDialog.show();
					final String number = text;
					new Thread("findpwd") {
						@Override
						public void run() {
							super.run();
							// This is a blocking request, so it must stay off the main thread. The
							// number is the text typed into the input dialog, not the login field.
							String msg = AbstractCallBack.getInstance().getPassword(number);
							Message message = Message.obtain();
							message.what = FINDPWD_RESULT;

							Bundle data = new Bundle();
							data.putString(DATA_FINDPWD_RESULT, msg);
							message.setData(data);
							if (mFindPwdDialog != null) {
								mFindPwdDialog.dismiss();
							}
							// The handler was created on the main thread with the activity, so
							// sending here moves the result display back onto that thread.
							handle.sendMessage(message);
						}
					}.start();
				}

				@Override
				public void onCancelClick() {
				}
			});
			dlg.show();
			break;
		case R.id.bt_return:
			finish();
			break;
		}
	}

	/**
	 * Checks run in a fixed order: empty number, number format
	 * (StringTools.isChinaMobilePhoneNumber), then empty password. The first failure shows a
	 * warning and focuses the matching field; only input that passes all three starts the "login"
	 * thread.
	 */
	private void login() {
		final String number = etNumber.getText().toString();
		final String pwd = etPwd.getText().toString();
		if (StringTools.isNull(number)) {
			new TalvimexDialog(ActivityLogin.this, null, getString(R.string.title_warning), getString(R.string.login_number_null), true, false, false).show();
			etNumber.requestFocus();
		} else if (!StringTools.isChinaMobilePhoneNumber(number)) {
			new TalvimexDialog(ActivityLogin.this, null, getString(R.string.title_warning), getString(R.string.login_number_not_invalid), true, false, false).show();
			etNumber.requestFocus();
		} else if (StringTools.isNull(pwd)) {
			new TalvimexDialog(ActivityLogin.this, null, getString(R.string.title_warning), getString(R.string.login_password_null), true, false, false).show();
			etPwd.requestFocus();
		} else {

			final TalvimexDialog mLoginDialog = new TalvimexDialog(ActivityLogin.this, null, getString(R.string.title_warning), getString(R.string.text_login_loging), false, true);
			mLoginDialog.show();

			new Thread("login") {
				@Override
				public void run() {
					super.run();
					// The reply is a plain message string. The handler treats login as successful
					// only when it equals R.string.login_success exactly; any other text is shown
					// as the error.
					String msg = AbstractCallBack.getInstance().login(number, pwd);
					Message message = Message.obtain();
					message.what = LOGIN_RESULT;

					Bundle data = new Bundle();
					data.putString(DATA_LOGIN_RESULT, msg);
					message.setData(data);
					if (mLoginDialog != null) {
						mLoginDialog.dismiss();
					}
					handle.sendMessage(message);
				}
			}.start();
		}
	}

	@Override
	protected void onDestroy() {
		instance = null;
		// Pairs with the registerReceiver call in onCreate; leaving the receiver registered would
		// keep it bound to a destroyed activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void startRegisterActivity() {
		Intent intent = new Intent(this, ActivityRegister.class);
		startActivity(intent);
	}

	/**
	 * The two codes separate the login and recovery results on the shared handler. The bundle keys
	 * carry ConstValues.getPrefix().
	 */
	private final int LOGIN_RESULT = 100;
	private final String DATA_LOGIN_RESULT = ConstValues.getPrefix() + "data.login.result";
	private final int FINDPWD_RESULT = 101;
	private final String DATA_FINDPWD_RESULT = ConstValues.getPrefix() + "data.finpwd.result";

	/**
	 * On success the field texts are read again when the reply arrives and saved as the remembered
	 * number and password, and the launch-succeeded flag is set. RESULT_OK then goes to the
	 * caller, such as the home tab that starts this screen with REQUEST_LOGIN.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_RESULT:
				Bundle bundle = msg.getData();
				String result = bundle.getString(DATA_LOGIN_RESULT);
				if (result.equals(getString(R.string.login_success))) {
					CallBackPreferencesWrapper.getInstance().setPhoneNumber(etNumber.getText().toString());
					CallBackPreferencesWrapper.getInstance().setPassword(etPwd.getText().toString());
					CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_FIRST_LAUNCH_SUCCEEDED_ONCE_KEY, true);

					setResult(RESULT_OK);
					finish();

				} else {
					new TalvimexDialog(ActivityLogin.this, null, getString(R.string.login_bg_title), result, true, false, false).show();
				}
				break;
			case FINDPWD_RESULT:
				bundle = msg.getData();
				result = bundle.getString(DATA_FINDPWD_RESULT);
				new TalvimexDialog(ActivityLogin.this, null, getString(R.string.title_warning), result, true, false, false).show();
				break;
			}
		}
	};

}
