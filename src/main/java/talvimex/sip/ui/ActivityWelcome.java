/*
 * Shows a swipeable series of welcome images with a circle indicator, and closes only through the
 * start button because the back key is swallowed. onCreate binds the adapter at position 0 and
 * hands it this activity as its click listener.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import talvimex.dingdang.R;

public class ActivityWelcome extends Activity implements View.OnClickListener {
	
	private FlowView viewFlow;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_welcome);
		viewFlow = (FlowView) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new ImageAdapter(this, this), 0);
		FlowCircleIndicator indic = (FlowCircleIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_start:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first back key-down is consumed; repeats and key-up events still reach the
		// superclass.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        viewFlow.onConfigurationChanged(newConfig);
	}
}
