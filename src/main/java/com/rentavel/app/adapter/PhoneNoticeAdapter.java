/*
 * Shows each PhoneInfoEntity as a row with its phone number and an on/off switch image. A tap on
 * the switch flips the entry's isOpen flag and sends the updated entry through the activity's
 * setPhoneInfo, together with its mHandler. Rows are recycled through a ViewHolder kept as the
 * view tag.
 */
package com.rentavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavel.app.R;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.ui.MyPhoneNoticeActivity;

import java.util.List;

public class PhoneNoticeAdapter extends BaseAdapter {
	
	public static final String tag="PhoneNoticeAdapter";
	private Context context;
    private MyPhoneNoticeActivity ma; 
	private List<PhoneInfoEntity> mList;
	
	public PhoneNoticeAdapter(List<PhoneInfoEntity> list, Context context) {
		this.mList = list;
		this.context = context;
		// The context must be a MyPhoneNoticeActivity; any other context makes this cast throw
		// ClassCastException when the adapter is built.
		this.ma = (MyPhoneNoticeActivity) context;
	}	
	
	public void appendToList(List<PhoneInfoEntity> list) 
	{
		if (list != null) 
		{
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}	
	
	public void setList(List<PhoneInfoEntity> list)
	{
		mList = list;
	}

	public void cleanList() {
		mList.clear();
		notifyDataSetChanged();
	}	
		
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {		
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
    	final PhoneInfoEntity item = mList.get(position);
    	ViewHolder holder;
		if (convertView == null)
		{ 
			holder = new ViewHolder();      	 		          
			convertView = View.inflate(context, R.layout.item_phone_notice, null);
			holder.item_number=(TextView) convertView.findViewById(R.id.item_number);
			holder.item_switch=(ImageView) convertView.findViewById(R.id.item_switch);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();	
		}
		
        holder.item_number.setText(""+item.getPhone());     
        // Any non-zero isOpen counts as on.
        if (item.getIsOpen() != 0) {
          holder.item_switch.setImageResource(R.drawable.switch_on_button);
        } else {
          holder.item_switch.setImageResource(R.drawable.switch_off_button);  
        }
        
        holder.item_switch.setOnClickListener(new View.OnClickListener() {        	
			@Override
			public void onClick(View arg0) {
               // The entry is read by position at tap time, so a toggle acts on whatever entry
               // sits at that position then; zero becomes 1 and any other value becomes 0 before
               // the entry is sent.
               if (mList.get(position).getIsOpen() != 0) {
            	 mList.get(position).setIsOpen(0);
               } else {
                 mList.get(position).setIsOpen(1);  
               }
               ma.setPhoneInfo(ma.mHandler,mList.get(position));
			}       	
        });
		return convertView;
	}

	static class ViewHolder
	{
        public ImageView item_switch;
        public TextView item_number;
	}
}
