/*
 * Account screen that shows the saved phone number, then fetches the balance and validity text
 * from AbstractCallBack each time it is created. The fetch runs in an AsyncTask. onPostExecute
 * splits the reply at the first "|" into two strings and posts them to the handler, which writes
 * them into the two text views. Both buttons close this screen: one opens the call-log web page
 * and the other switches the home screen to its recharge tab.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import talvimex.dingdang.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;

public class ActivityQueryBalance extends Activity implements View.OnClickListener {
    private TextView tvNumber;
    private TextView tvBalance;
    private TextView tvValidate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        initView();
        // Runs on every creation, so each opening of the screen fetches a fresh balance.
        query();
    }

    private void initView() {
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvNumber.setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        tvValidate = (TextView) findViewById(R.id.tv_validate);

        findViewById(R.id.btn_recharge).setOnClickListener(this);
        findViewById(R.id.btn_refresh_balance).setOnClickListener(this);
        ((TextView) findViewById(R.id.sys_title_txt)).setText(getString(R.string.title_myinfo));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh_balance:
                // Closes this screen and opens the call-log page instead of running query() again.
                finish();
                ActivityWebView.startWebActivity(ActivityQueryBalance.this, getString(R.string.fun_get_calllog), AbstractCallBack.getInstance().getCalllogsUrl());
                break;
            case R.id.btn_recharge:
                finish();
                // The home tab is switched only if it is still alive; otherwise the button just
                // closes this screen.
                if (TabHomeActivity.getInstance() != null) {
                    TabHomeActivity.getInstance().selectRechargesTab();
                }
                break;
        }
    }

    /**
     * The loading text stays until the handler writes the fetched values.
     */
    private void query() {
        tvBalance.setText("\u6b63\u5728\u52a0\u8f7d...");
        tvValidate.setText("\u6b63\u5728\u52a0\u8f7d...");

        new AsyncGetBalanceInfo().execute();
    }

    /**
     * doInBackground runs off the main thread and does the blocking getBalanceOnly request.
     * onPostExecute runs on the main thread and turns the reply into a message for the handler.
     */
    class AsyncGetBalanceInfo extends AsyncTask<String, String, String> {
        protected String doInBackground(String... params) {
            String username = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
            return AbstractCallBack.getInstance().getBalanceOnly(username);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Message message = new Message();

            // These are the failure cases: a null reply, or a reply equal to one of the two error
            // strings. The error text goes where the balance is shown, and the validity shows
            // text_none.
            if (result == null || result.equals(getString(R.string.get_balance_param_null)) || result.equals(getString(R.string.get_balance_http_get_error))) {
                message.what = GET_BALANCE_FAIL;
                Bundle data = new Bundle();
                String values[] = new String[2];
                values[0] = result;
                values[1] = getString(R.string.text_none);
                data.putStringArray(ConstValues.BALANCE_VALUES, values);
                message.setData(data);
            } else {
                message.what = GET_BALANCE_SUCCESS;
                Bundle data = new Bundle();
                String values[] = new String[2];

                // The reply is split at the first "|" only if text follows it. For example,
                // "12.50|30" gives "12.50" and "30". "12.50|" has no text after the bar (index 5,
                // length 6), so the whole string is shown with text_none, as is a reply with no
                // bar at all.
                int index = result.indexOf("|");
                if (index > -1 && result.length() > index + 1) {
                    values[0] = result.substring(0, index);
                    values[1] = result.substring(index + 1);
                } else {
                    values[0] = result;
                    values[1] = getString(R.string.text_none);// 无
                }
                data.putStringArray(ConstValues.BALANCE_VALUES, values);
                message.setData(data);
            }
            // The message is queued on the main thread's queue and handled on a later loop pass,
            // not inside this call.
            handler.sendMessage(message);
        }
    }

    /**
     * The codes are public static constants.
     */
    public static final int GET_BALANCE_SUCCESS = 10001;
    public static final int GET_BALANCE_FAIL = 10002;

    /**
     * Both branches write values[0] to the balance view and values[1] to the validity view. They
     * differ only in the message code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_BALANCE_SUCCESS: {
                    Bundle data = msg.getData();
                    String[] values = data.getStringArray(ConstValues.BALANCE_VALUES);
                    tvBalance.setText(values[0]);
                    tvValidate.setText(values[1]);

                    break;
                }
                case GET_BALANCE_FAIL: {
                    Bundle data = msg.getData();
                    String[] values = data.getStringArray(ConstValues.BALANCE_VALUES);
                    tvBalance.setText(values[0]);
                    tvValidate.setText(values[1]);
                    break;
                }
            }
        }
    };
}
