/*
 * Menu screen whose click handler sends each entry to another activity, to a web page whose URL
 * comes from AbstractCallBack, or to a dialog. The invite entry fetches text on a background
 * thread and passes it through the handler to the SMS composer on the main thread. The update
 * entry starts UpdateService and keeps its progress dialog in the public dialog field. The reply
 * reaches that field through the static instance, which exists only between onCreate and
 * onDestroy. Changing the number clears the launch-succeeded flag and hands login to the home tab.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.csipsimple.ui.prefs.PrefsMy;

import talvimex.dingdang.R;
import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.services.UpdateService;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class ActivityMoreSettings extends Activity implements View.OnClickListener {
	/**
	 * Read by the update reply to dismiss the update dialog. It is null whenever this screen is not
	 * alive.
	 */
	private static ActivityMoreSettings instance;

	/**
	 * Callers must check for null, because the instance is cleared in onDestroy.
	 */
	public static ActivityMoreSettings getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_settings);
		initView();

		instance = this;
	}

	private void initView() {
		findViewById(R.id.tv_query).setOnClickListener(this);
		findViewById(R.id.tv_calllog).setOnClickListener(this);
		findViewById(R.id.tv_change_number).setOnClickListener(this);
		findViewById(R.id.tv_change_pwd).setOnClickListener(this);
		findViewById(R.id.tv_calllogs).setOnClickListener(this);
		findViewById(R.id.tv_news).setOnClickListener(this);
		findViewById(R.id.tv_invite).setOnClickListener(this);
		findViewById(R.id.tv_zifei).setOnClickListener(this);
		findViewById(R.id.tv_guanwang).setOnClickListener(this);
		findViewById(R.id.tv_about).setOnClickListener(this);
		findViewById(R.id.tv_help).setOnClickListener(this);
		findViewById(R.id.tv_systemnews).setOnClickListener(this);
		findViewById(R.id.tv_settings).setOnClickListener(this);
		findViewById(R.id.tv_advance_settings).setOnClickListener(this);
		findViewById(R.id.tv_dial_setting).setOnClickListener(this);
		findViewById(R.id.tv_update).setOnClickListener(this);
		findViewById(R.id.tv_exit).setOnClickListener(this);

		// advanced settings only when SIP is used
		if (!CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY)) {
			findViewById(R.id.tv_advance_settings).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.sys_title_txt)).setText(getString(R.string.title_more));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_query:
			startActivity(new Intent(this, ActivityQueryBalance.class));
			break;
		case R.id.tv_calllog:
			// The tv_calllog and tv_calllogs entries open the same call-log URL with the same
			// title.
			ActivityWebView.startWebActivity(this, getString(R.string.fun_sipcalllog), AbstractCallBack.getInstance().getCalllogsUrl());
			break;
		case R.id.tv_change_number:
			// Clears the launch-succeeded flag so the app treats the user as not logged in. The
			// login screen is then started from the home tab with REQUEST_LOGIN.
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_FIRST_LAUNCH_SUCCEEDED_ONCE_KEY, false);
			// The login screen is started through the home tab, so its RESULT_OK reaches the home
			// tab's result handling, not this screen. The current connection is then dropped with
			// disconnect(false).
			TabHomeActivity.getInstance().startActivityForResult(new Intent(TabHomeActivity.getInstance(), ActivityLogin.class), TabHomeActivity.REQUEST_LOGIN);
			TabHomeActivity.getInstance().disconnect(false);
			break;
		case R.id.tv_change_pwd:
			startActivity(new Intent(this, ActivityChangePwd.class));
			break;
		case R.id.tv_calllogs:
			ActivityWebView.startWebActivity(this, getString(R.string.fun_sipcalllog), AbstractCallBack.getInstance().getCalllogsUrl());
			break;
		case R.id.tv_news:
			ActivityWebView.startWebActivity(this, getString(R.string.fun_news), AbstractCallBack.getInstance().getNewsUrl());
			break;
		case R.id.tv_invite:
			// The progress dialog is shown before the "invite" thread starts. The thread asks
			// AbstractCallBack for invite text using the saved phone number and posts it under
			// INVITE_RESULT.
			final TalvimexDialog mDialog = new TalvimexDialog(this, null, getString(R.string.title_warning), "\u6b63\u5728\u63d0\u4ea4\u4fe1\u606f...", false, true);
			mDialog.show();
			new Thread("invite") {
				public void run() {
					super.run();
					String msg = AbstractCallBack.getInstance().getInvite(CallBackPreferencesWrapper.getInstance().getPhoneNumber());

					Message message = Message.obtain();
					message.what = INVITE_RESULT;

					Bundle data = new Bundle();
					data.putString(DATA_INVITE_RESULT, msg);
					message.setData(data);
					handle.sendMessage(message);

					if (mDialog != null) {
						mDialog.dismiss();
					}
				};
			}.start();
			break;
		case R.id.tv_zifei:
			ActivityWebView.startWebActivity(this, getString(R.string.fun_zifei), AbstractCallBack.getInstance().getZifeiUrl());
			break;
		case R.id.tv_guanwang:
			ActivityWebView.startWebActivity(this, getString(R.string.fun_web), AbstractCallBack.getInstance().getGuanwangUrl());
			break;
		case R.id.tv_about:
			ActivityWebView.startWebActivity(this, getString(R.string.fun_about), AbstractCallBack.getInstance().getAboutUrl());
			break;
		case R.id.tv_help:
			ActivityWebView.startWebActivity(this, getString(R.string.fun_help), AbstractCallBack.getInstance().getHelpUrl());
			break;
		case R.id.tv_systemnews:
			// The system news page reuses the fun_help title string.
			ActivityWebView.startWebActivity(this, getString(R.string.fun_help), AbstractCallBack.getInstance().getSystemNewsUrl());
			break;

		case R.id.tv_settings:
			startActivity(new Intent(this, ActivitySettings.class));
			break;
		case R.id.tv_advance_settings:
			startActivity(new Intent(this, PrefsMy.class));
			break;
		case R.id.tv_dial_setting:
			new DialogCallSetting(this).show();
			break;
		case R.id.tv_update: {
			// The update service reports back by broadcast. The home screen (or the login screen
			// while it is open) receives it and dismisses this dialog.
			startService(new Intent(ActivityMoreSettings.this, UpdateService.class));
			dialog = new TalvimexDialog(ActivityMoreSettings.this, null, getString(R.string.title_warning), getString(R.string.text_checking_update), false, true);
			dialog.show();
			break;
		}
		case R.id.tv_exit:
			// Exit goes through the static TabHomeActivity.exit, not finish(), so it acts on the
			// app as a whole rather than on this screen alone.
			TabHomeActivity.exit();
			break;
		}
	}

	/**
	 * INVITE_RESULT is the only code this handler acts on. Its bundle key has no ConstValues
	 * prefix.
	 */
	private final int INVITE_RESULT = 0;
	private final String DATA_INVITE_RESULT = "data.invite.result";
	/**
	 * The handler runs on the main thread. It opens the SMS composer with an empty recipient and
	 * the fetched invite text as the message body.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INVITE_RESULT:
				String result = msg.getData().getString(DATA_INVITE_RESULT);
				ContactsWrapper.getInstance().startSmsActivity(ActivityMoreSettings.this, "", result);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Clearing the instance keeps the update reply from dismissing a dialog that belongs to a
		// destroyed screen.
		instance = null;
		super.onDestroy();
	}

	/**
	 * Left public so that the update reply can dismiss it when it arrives.
	 */
	public TalvimexDialog dialog;

}
