/*
 * A list dialog that lets the user pick one string from the list passed at construction and hands
 * it to a listener. The title comes from choose_phone. initList turns each entry into a row with
 * call_icon, and a tap reads that row's text, calls the listener if one is set, and dismisses.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.dingdang.R;
import talvimex.sip.utils.StringTools;

public class DialogChooseNumber extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener{

	private TextView tvTitle;
	
	private DialogChooseNumberListener listener;
	public interface DialogChooseNumberListener{
		public void onItemClick(String item);
	}

    private final String          LIST_ITEM_IMAGE       = "item_image";
    private final String          LIST_ITEM_NAME        = "item_name";
    
	String title;
    private ListView itemList;
    
    /**
     * Iterated in initList during onCreate, so it must be non-null by then; rows follow its order,
     * duplicates included.
     */
    private ArrayList<String> entries;
	public DialogChooseNumber(Context context, ArrayList<String> entries, DialogChooseNumberListener listener) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		title = context.getString(R.string.choose_phone);
		this.entries = entries;
		this.listener = listener;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);
		initView();
	}

	private void initView(){
		tvTitle = (TextView) findViewById(R.id.dialog_textview_title);
		if(!StringTools.isNull(title)){
			tvTitle.setText(title);
		}
		
		itemList = (ListView) findViewById(R.id.customItemList);
		initList();
		itemList.setOnItemClickListener(this);
	}
	
	/**
	 * Builds one map per entry; the two keys are bound to the picture and name views of
	 * dialog_list_item.
	 */
	private void initList() {  
        ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();  
        HashMap<String, Object> map;
        for(String number : entries){
	        map = new HashMap<String, Object>();  
	        map.put(LIST_ITEM_IMAGE, R.drawable.call_icon);  
	        map.put(LIST_ITEM_NAME, number);  
	        listItem.add(map);  
        }
        
		SimpleAdapter listItemAdapter = new SimpleAdapter(getContext(), listItem,  
		R.layout.dialog_list_item,new String[] {LIST_ITEM_IMAGE, LIST_ITEM_NAME },  
		new int[] {R.id.custome_item_picture, R.id.custome_item_name }  
		);  
		itemList.setAdapter(listItemAdapter); 
	}
	/**
	 * This is ignored before onCreate; the constructor's choose_phone title is applied there.
	 */
	public void setDialogTitle(String title){
		if(tvTitle!=null){
			tvTitle.setText(title);
		}
	}

	public void setDialogTitle(int resid){
		if(tvTitle!=null){
			tvTitle.setText(getContext().getString(resid));
		}
	}


	/**
	 * Empty; nothing in this class registers the dialog as a click listener.
	 */
	@Override
	public void onClick(View v) {
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The number comes from the row's text view, which shows the entry unchanged.
		TextView tvNumber = (TextView) view.findViewById(R.id.custome_item_name);
		String number = tvNumber.getText().toString();
		if(listener!=null){
			listener.onItemClick(number);
		}
		// Dismisses whether or not a listener was given.
		dismiss();
	}
}
