/*
 * Shows the waiting screen for an outgoing callback call. It takes the number from the intent or
 * the dialer, places the call through AsyncCallBack, looks up the number's location, and can loop
 * a waiting tone. onCreate sets the static instance, builds the view, posts MSG_CALL, starts the
 * tone if it is enabled, and registers a phone-state receiver. The receiver reacts to ringing or
 * off-hook and then finishes the screen. onStart posts MSG_GET_LOCAL from a worker thread, and the
 * pause, stop and destroy callbacks all stop the tone.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import talvimex.dingdang.R;
import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.services.AutoAnswerIntentService;
import talvimex.sip.services.AutoAnswerIntentService2;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.AsyncCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.CallLogManager;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class ActivityWaiting extends Activity implements View.OnClickListener {
	public static final String THIS_FILE = "ActivityWaiting";
	/**
	 * Set in onCreate and cleared in onDestroy, so callers of getInstance must expect null.
	 */
	private static ActivityWaiting instance;
	public static final ActivityWaiting getInstance(){ return instance;}
	private final static int MSG_CALL = 301;
	private final static int MSG_GET_LOCAL = 302;
	public TextView tvContactName;
	public TextView tvContactNumber;
	public TextView tvLocal;
	public TextView tvStatus;
	private String dial_number;
	private MediaPlayer mediaPlayer;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// After the branches below run, any phone-state change finishes this screen, including
			// states other than ringing and off-hook.
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {// 来电铃声状态
				// Auto answer starts only when the answer preference is ANSWER_AUTO; the answer-type
				// preference then picks which service runs.
				if(CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY).equals(CallBackPreferencesWrapper.ANSWER_AUTO)){
					if(CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_AUTO_ANSWER_TYPE_KEY).equals(CallBackPreferencesWrapper.AUTO_ANSWER_TYPE1)){
						context.startService(new Intent(context, AutoAnswerIntentService.class));
					}else{
						context.startService(new Intent(context, AutoAnswerIntentService2.class));
					}
				}
			} else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {// 接通电话状态
				// Going off-hook triggers CallLogManager.deletePrivateCallLog before the screen
				// closes.
				CallLogManager.deletePrivateCallLog(context);
			}
			finish();
		}
	};
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_GET_LOCAL:
				String local = (String) msg.obj;
				// A null or empty lookup result leaves the location text unchanged.
				if(!StringTools.isNull(local)){
					tvLocal.setText(local);
				}
				break;
			case MSG_CALL:
				// One fixed number gets a leading "0" and is sent without convertToCallPhoneNumber
				// and without the status text. Every other number is converted first, and an empty
				// number only shows a toast.
				if("4007775500".equals(dial_number)){
					dial_number = "0" + dial_number;
					new AsyncCallBack().execute(dial_number);
				}else{
					if(StringTools.isNull(dial_number)){
						Toast.makeText(ActivityWaiting.this, "呼叫号码格式不正确！", Toast.LENGTH_LONG).show();
					}else{
						dial_number = StringTools.convertToCallPhoneNumber(dial_number);
						tvStatus.setText(R.string.text_prepare_calling);
						new AsyncCallBack().execute(dial_number);
					}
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
		setContentView(R.layout.activity_call);
		instance = this;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			dial_number=bundle.getString(ConstValues.DATA_CONTACT_NUMBER);
		}else if(ActivityDialer.getInstance() != null){
			dial_number=ActivityDialer.getInstance().getAddressNumber();
		}
		
		initView();
		// MSG_CALL is posted rather than run inline, so the call starts after onCreate returns,
		// once initView has bound the views.
		handler.sendEmptyMessage(MSG_CALL);
		mediaPlayer = new MediaPlayer();
		// play(0) prepares the player synchronously, so it runs on its own thread, and only when
		// PREF_PLAY_TIPS_KEY is true.
		if(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_PLAY_TIPS_KEY)){
			new Thread(
					new Runnable() {
						public void run() {
							play(0);
						}
					}
			).start();
		}
		
		IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.setPriority(1000);
		// The receiver stays registered until onDestroy, so phone-state changes still finish this
		// screen while it is paused.
		registerReceiver(receiver, filter);
	}
	
	private void initView(){
		findViewById(R.id.layout_root).setBackgroundResource(R.drawable.bg_call);
		findViewById(R.id.call_secure_bar).setVisibility(View.GONE);
		findViewById(R.id.elapsedTime).setVisibility(View.GONE);
		findViewById(R.id.incall_dialpad).setVisibility(View.GONE);
		findViewById(R.id.incall_pause).setVisibility(View.GONE);
		findViewById(R.id.incall_micro).setVisibility(View.GONE);
		findViewById(R.id.incall_speaker).setVisibility(View.GONE);
		
		tvContactName = ((TextView)findViewById(R.id.contact_name_display_name));
		tvContactNumber = ((TextView)findViewById(R.id.contact_name_sip_address));
		tvLocal = ((TextView)findViewById(R.id.text_call_location));
		tvStatus = ((TextView)findViewById(R.id.call_status_text));
		
		String name = ContactsWrapper.getInstance().getContactNameByNumber(this, dial_number);
		// The name is shown only when the lookup returns something other than the number itself;
		// otherwise the name view keeps its layout text.
		if(!StringTools.isNull(name) && !name.equals(dial_number)){
			tvContactName.setText(name);
		}
		tvContactNumber.setText(dial_number);
		findViewById(R.id.endButton).setOnClickListener(this);
		((ImageView)findViewById(R.id.contact_photo)).setImageResource(R.drawable.ic_launcher_phone);
	}
	
	/**
	 * The player is nulled after release, so the repeated calls from onPause, onStop and onDestroy
	 * do nothing after the first one.
	 */
	private void stopPlay() {
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	protected void onStop() {
		stopPlay();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		stopPlay();
		unregisterReceiver(receiver);
		ActivityWaiting.instance = null;
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The call is placed once, in onCreate; returning to this screen only looks up the location
		// again.
		new Thread("getlocal"){
			public void run() {
				super.run();
				final String msg = AbstractCallBack.getInstance().getLocal(StringTools.convertToCallPhoneNumber(dial_number));
				Message message = Message.obtain();
				message.what = MSG_GET_LOCAL;
				message.obj = msg;
				handler.sendMessage(message);
			};
		}.start();
	}
	
	@Override
	protected void onPause() {
		stopPlay();
		super.onPause();
	}
	
	private void play(int position) {
		// Opens the raw tone, passes its offset and length to the player, and closes the
		// descriptor once the source is set. Any exception is printed, and the tone then does not
		// play.
		AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.waiting);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.setOnPreparedListener(new PrepareListener(position));
			mediaPlayer.prepare();
			// Playback itself begins in PrepareListener.onPrepared, not here.
			mediaPlayer.setLooping(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.endButton:
			finish();
			break;

		default:
			break;
		}
	}
	
	private final class PrepareListener implements MediaPlayer.OnPreparedListener {
		private int position;
		public PrepareListener(int position) {
			this.position = position;
		}
		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.start();
			// A position of 0, as play(0) passes, starts from the beginning without seeking.
			if(position > 0){
				mp.seekTo(position);
			}
		}
	}
}
