/*
 * Collects a phone number and the old, new and confirm passwords, checks them locally, then asks
 * AbstractCallBack to change the password on a worker thread. initView fills the user field from
 * CallBackPreferencesWrapper. Each failed check shows a dialog, focuses the offending field and
 * returns before anything is sent. The worker posts the returned text to the handle Handler. On
 * the main thread, the handler stores the new password in preferences only when the text equals
 * the success string, then shows the text.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import talvimex.dingdang.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class ActivityChangePwd extends Activity implements View.OnClickListener {

	private EditText etUser, etOldPwd, etNewPwd, etNewPwdCfm;
	/**
	 * Message code and Bundle key that the worker thread and handle both use to pass the result
	 * text.
	 */
	private final int CHANGE_PWD_RESULT = 0;
	private final String DATA_CHANGE_PWD_RESULT = "data.changepwd.result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_change_password);
		initView();
	}
	
	public void initView() {
		etUser = (EditText) findViewById(R.id.change_pwd_user_edit);
		etOldPwd = (EditText) findViewById(R.id.change_pwd_old_edit);
		etNewPwd = (EditText) findViewById(R.id.change_pwd_new_edit);
		etNewPwdCfm = (EditText) findViewById(R.id.change_pwd_new_cfm_edit);
		
		String num = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
		etUser.setText(num);
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Every field is trimmed first, so input made only of spaces counts as empty and fails
			// the length checks below.
			final String user = etUser.getText().toString().trim();
			final String oldPwd = etOldPwd.getText().toString().trim();
			final String newPwd = etNewPwd.getText().toString().trim();
			String newPwdCfm = etNewPwdCfm.getText().toString().trim();
			
			if(user.length() < 1){
				new TalvimexDialog(this, null, getString(R.string.change_pwd_dg_title), getString(R.string.change_pwd_user_null), true, false, false).show();
				etUser.requestFocus();
				return;
			}
			
			if(oldPwd.length() < 1){
				new TalvimexDialog(this, null, getString(R.string.change_pwd_dg_title), getString(R.string.change_pwd_old_null), true, false, false).show();
				etOldPwd.requestFocus();
				return;
			}
			
			if(newPwd.length() < 1){
				new TalvimexDialog(this, null, getString(R.string.change_pwd_dg_title), getString(R.string.change_pwd_new_null), true, false, false).show();
				etNewPwd.requestFocus();
				return;
			}
			
			if(newPwdCfm.length() < 1){
				new TalvimexDialog(this, null, getString(R.string.change_pwd_dg_title), getString(R.string.change_pwd_new_cfm_null), true, false, false).show();
				etNewPwdCfm.requestFocus();
				return;
			}
			
			// The checks run in field order, so only the first problem found is reported.
			if(!newPwd.equals(newPwdCfm)){
				new TalvimexDialog(this, null, getString(R.string.change_pwd_dg_title), getString(R.string.change_pwd_new_not_same), true, false, false).show();
				etNewPwdCfm.requestFocus();
				return;
			}
			
			// For example, old "abc" with new and confirm both "abc" passes the match check above
			// and stops here.
			if(newPwd.equals(oldPwd)){
				new TalvimexDialog(this, null, getString(R.string.change_pwd_dg_title), getString(R.string.change_pwd_new_old_same), true, false, false).show();
				etNewPwd.requestFocus();
				return;
			}
			
			// Progress dialog shown while the request runs; the worker dismisses it after posting
			// the result.
			final TalvimexDialog mDialog = new TalvimexDialog(this, null, getString(R.string.change_pwd_title), getString(R.string.change_pwd_changing), false, true);
			mDialog.show();
			
			new Thread("changepwd"){
				@Override
				public void run() {
					super.run();
					// A blocking call kept off the main thread; its returned text serves as the
					// success test in handle and as the message the user sees.
					String msg = AbstractCallBack.getInstance().changePassword(user, oldPwd, newPwd);
					Message message = Message.obtain();
					message.what = CHANGE_PWD_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_CHANGE_PWD_RESULT, msg);
					message.setData(data);
					handle.sendMessage(message);
					if(mDialog != null){
						mDialog.dismiss();
					}
				}
				
			}.start();
			
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	private Handler handle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_PWD_RESULT:
				String result = msg.getData().getString(DATA_CHANGE_PWD_RESULT);
				// Success is detected by comparing the returned text with the success string
				// resource; the password saved is reread from the new-password field.
				if(result.equals(getString(R.string.change_pwd_success))){
					CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_PASSWD_KEY, etNewPwd.getText().toString().trim());
				}
				new TalvimexDialog(ActivityChangePwd.this, null, getString(R.string.change_pwd_dg_title), result, true, false, false).show();
				break;
			default:
				break;
			}
		}};
}
