/*
 * Opens a page in a WebView under a title. Both the title and the URL travel as intent extras:
 * startWebActivity puts them in and onCreate reads them back.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import talvimex.dingdang.R;
import talvimex.sip.utils.ConstValues;

/**
 * Shows one of the server's web pages under the app's title bar.
 */
public class ActivityWebView extends Activity {

	public static void startWebActivity(Context context, String title, String url) {
		Intent intent = new Intent(context, ActivityWebView.class);
		intent.putExtra(ConstValues.DATA_WEB_TITLE, title);
		intent.putExtra(ConstValues.DATA_WEB_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.sys_title_txt)).setText(getIntent().getStringExtra(ConstValues.DATA_WEB_TITLE));
		WebView web = (WebView) findViewById(R.id.webview);
		// With a plain WebViewClient, links clicked in the page load in this WebView instead of
		// handing the URL to an outside browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra(ConstValues.DATA_WEB_URL));
	}
}
