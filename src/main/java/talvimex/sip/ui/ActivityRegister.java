/*
 * Collects a phone number, password, confirmation and referral code, checks them locally, then
 * registers on a background thread and shows the reply. onClick runs the checks in a fixed order
 * and stops at the first failure, showing a dialog and focusing the field at fault. When all
 * checks pass, it shows a progress dialog and starts a "register" thread, which posts the reply
 * text to the handler as a REGISTER_RESULT message. The handler decides success by the reply text,
 * then broadcasts the credentials and closes the screen.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import talvimex.dingdang.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class ActivityRegister extends Activity implements View.OnClickListener {
	private EditText etNumber;
	private EditText etPwd;
	private EditText etPwdCfm;
	private EditText etRefer;
	
	/**
	 * The worker thread and the handler share this message code and bundle key, so both sides must
	 * use these same values.
	 */
	private final int REGISTER_RESULT = 200;
	private final String DATA_REGISTER_RESULT = "data.register.result";
	
	private Handler handle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REGISTER_RESULT:
				final String result = msg.getData().getString(DATA_REGISTER_RESULT);
				// Success is a substring match, so any reply that contains the register_success
				// text counts. Any other reply, including an error text, is shown in a plain
				// dialog with no listener.
				if(result.indexOf(getString(R.string.register_success)) > -1){
					new TalvimexDialog(ActivityRegister.this, 
							new TalvimexDialog.TalvimexDialogListener() {
						@Override
						public void onOkClick() {
							// The broadcast is limited to this app's package and carries a
							// two-element array, number first and then password. Both are read
							// from the fields when OK is pressed in the dialog.
							Intent i = new Intent(ConstValues.ACTION_REGISTER);
							i.setPackage(getPackageName());
							i.putExtra(ConstValues.ACTION_REGISTER_DATA, new String[]{etNumber.getText().toString(), etPwd.getText().toString()});
							sendBroadcast(i);
							ActivityRegister.this.finish();
						}
						
						@Override
						public void onCancelClick() {
							
						}
						}, 
						getString(R.string.register_dg_title), 
						result, 
						true, 
						false,false).show();
				}else{
					new TalvimexDialog(ActivityRegister.this, 
							null, 
							getString(R.string.register_dg_title), 
							result, 
							true, 
							false,false).show();
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	
	public void initView() {
		etNumber = (EditText) findViewById(R.id.et_number);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwdCfm = (EditText) findViewById(R.id.et_pwd_cfm);
		etRefer = (EditText) findViewById(R.id.et_refer);
		
		// Prefills the number field from the application-wide phone number.
		etNumber.setText(MyApplication.getInstance().getPhoneNumber());
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		((TextView) findViewById(R.id.sys_title_txt)).setText(getString(R.string.register_title));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_ok:
			final String number = etNumber.getText().toString();
			final String pwd = etPwd.getText().toString();
			final String pwdCfm = etPwdCfm.getText().toString();
			final String refer = etRefer.getText().toString();
			
			if(StringTools.isNull(number)){
				new TalvimexDialog(this, 
						null, 
						getString(R.string.register_dg_title), 
						getString(R.string.register_number_null), 
						true, 
						false,false).show();
				etNumber.requestFocus();
				break;
			}
			
			if(StringTools.isNull(pwd)){
				new TalvimexDialog(this, 
						null, 
						getString(R.string.register_dg_title), 
						getString(R.string.register_pwd_null), 
						true, 
						false,false).show();
				etPwd.requestFocus();
				break;
			}
			
			if(StringTools.isNull(pwdCfm)){
				new TalvimexDialog(this, 
						null, 
						getString(R.string.register_dg_title), 
						getString(R.string.register_pwd_cfm_null), 
						true, 
						false,false).show();
				etPwdCfm.requestFocus();
				break;
			}
			
			// This runs after the empty checks, so an empty password gets the null message and a
			// 5-character one gets the length message; 6 through 12 characters pass.
			if(pwd.length() < 6 || pwd.length() > 12){
				new TalvimexDialog(this, 
						null, 
						getString(R.string.register_dg_title), 
						getString(R.string.register_pwd_length_error), 
						true, 
						false,false).show();
				etPwd.requestFocus();
				break;
			}
			
			// A mismatch puts focus back on the first password field, not on the confirmation.
			if(!pwd.equals(pwdCfm)){
				new TalvimexDialog(this, 
						null, 
						getString(R.string.register_dg_title), 
						getString(R.string.register_pwd_and_cfm_not_same), 
						true, 
						false,false).show();
				etPwd.requestFocus();
				break;
			}
			
			// The progress dialog is created before the thread so the thread can dismiss it just
			// before handing the reply to the handler.
			final TalvimexDialog mRegisterDialog = new TalvimexDialog(ActivityRegister.this, null, getString(R.string.title_warning), getString(R.string.register_registing), false, true);
			mRegisterDialog.show();
			new Thread("register"){
				public void run() {
					super.run();
					final String msg = AbstractCallBack.getInstance().register(number,pwd,"1",refer);
					Message message = Message.obtain();
					message.what = REGISTER_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_REGISTER_RESULT, msg);
					message.setData(data);
					if(mRegisterDialog != null){
						mRegisterDialog.dismiss();
					}
					handle.sendMessage(message);
				};
			}.start();
			
		default:
			break;
		}
	}
}
