/*
 * Supplies the three welcome page views from a fixed array of texts. It inflates a fresh page on
 * each call and never reuses convertView.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import talvimex.dingdang.R;

/**
 * The welcome pages; the last one has the start button, which goes to the given listener.
 */
public class ImageAdapter extends BaseAdapter {
	private static final String[] PAGES = { "拨号即回拨，接听即通话", "通话记录、联系人一键拨打", "充值、查询余额，随时掌握" };
	private final Context context;
	private final View.OnClickListener listener;

	public ImageAdapter(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public Object getItem(int position) {
		return PAGES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View page = LayoutInflater.from(context).inflate(R.layout.welcome_page, parent, false);
		((TextView) page.findViewById(R.id.welcome_text)).setText(PAGES[position]);
		View start = page.findViewById(R.id.button_start);
		// Only the last page keeps its start button, wired to the listener. On the other pages the
		// button is set to GONE, so it is removed from the layout and takes no space.
		if (position == PAGES.length - 1) {
			start.setOnClickListener(listener);
		} else {
			start.setVisibility(View.GONE);
		}
		return page;
	}
}
