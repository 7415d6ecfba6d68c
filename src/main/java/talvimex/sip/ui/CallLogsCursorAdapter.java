/*
 * Binds call-log cursor rows to list items inflated from the call_log_entry layout. newView
 * inflates a row and caches its four child views in a RecentCallsListItemViews tag. bindView then
 * reads cursor columns by fixed index (1 name, 3 date, 4 number, 5 type) and fills those cached
 * views, so the cursor's projection must keep that column order. The three call-type icons are
 * loaded once in the constructor and shared by every row.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import talvimex.dingdang.R;
import talvimex.sip.utils.StringTools;

public class CallLogsCursorAdapter extends ResourceCursorAdapter{
	private Drawable drawableIncoming;
	private Drawable drawableOutgoing;
	private Drawable drawableMissed;
	public CallLogsCursorAdapter(Context context, Cursor c) {
		super(context, R.layout.call_log_entry, c);
		drawableIncoming = context.getResources().getDrawable(R.drawable.icon_incoming_call);
		drawableOutgoing = context.getResources().getDrawable(R.drawable.icon_outgoing_call);
		drawableMissed = context.getResources().getDrawable(R.drawable.icon_missed_call);
	}
	
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
		// The tag is set in newView, so bindView relies on each recycled view having been created
		// by this adapter's newView.
		RecentCallsListItemViews holder = (RecentCallsListItemViews)view.getTag();
		// 读取当前行的名称和号码
        String name = cursor.getString(1);
        String num = cursor.getString(4);
        // A null number becomes empty so that trim() below cannot throw.
        if(num == null){
        	num = "";
        }
        if(StringTools.isUnKnownPhoneNumber(num.trim())){
        	num = context.getString(R.string.unknow_number);
        }
        
        // A non-empty name wins; otherwise the number, or the unknown-number text, is shown. For
        // example, an empty name and number 100 display 100.
        String displayed = num;
        if (!TextUtils.isEmpty(name)) {
        	displayed = name;
        }
        holder.numberView.setText(displayed);
        // Stores the number, possibly replaced by the unknown-number text, for getNumber; it is
        // never the displayed name.
        holder.number = num;
		// Type and date are read as strings and parsed, so a non-numeric value throws
		// NumberFormatException. The date is taken as epoch milliseconds and shown relative to
		// now, without a preposition.
		int calltype = Integer.parseInt(cursor.getString(5));
		long date = Long.parseLong(cursor.getString(3));
    	CharSequence datetime = DateUtils.getRelativeTimeSpanString(context, date, false);
    	holder.dateView.setText(datetime);
    	

        // 获取进出
		switch (calltype) {
		case CallLog.Calls.INCOMING_TYPE:
			holder.calltypeIcon.setImageDrawable(drawableIncoming);
			holder.calltypeView.setText(context.getString(R.string.text_incoming_call));
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			holder.calltypeIcon.setImageDrawable(drawableOutgoing);
			holder.calltypeView.setText(context.getString(R.string.text_outgoing_call));
			break;
		case CallLog.Calls.MISSED_TYPE:
			holder.calltypeIcon.setImageDrawable(drawableMissed);
			holder.calltypeView.setText(context.getString(R.string.text_missed_call));
			break;
		// Other call types show no icon and no label.
		default:
			holder.calltypeIcon.setImageDrawable(null);
			holder.calltypeView.setText("");
			break;
		}
	}
    
	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		RecentCallsListItemViews holder = new RecentCallsListItemViews();
        holder.numberView = (TextView) view.findViewById(R.id.call_log_number);
        holder.calltypeIcon = (ImageView) view.findViewById(R.id.call_log_type_icon);
        holder.calltypeView = (TextView) view.findViewById(R.id.call_log_type);
        holder.dateView = (TextView) view.findViewById(R.id.call_log_date);
        view.setTag(holder);
        return view;
	}
	
	/**
     * Holds the views of one call log list item.
     */
	public static final class RecentCallsListItemViews {
		TextView numberView;
		ImageView calltypeIcon;
        TextView calltypeView;
        TextView dateView;
        /**
         * Set in bindView to the row's number text rather than its displayed name.
         */
        String number;
        
        public String getNumber(){
        	return number;
        }
	}
}
