/*
 * Binds a list of MissPhoneEntity records to rows of item_mdetail, one row per entry. Each row
 * shows the number, a formatted call time, a card icon, a wait value and a state icon with its
 * label. Rows are recycled through a ViewHolder stored as the view tag, and getView sets every
 * widget on each bind, so a reused row never keeps the previous entry's icons or button
 * visibility. The list passed to the constructor is held by reference, so appendToList and
 * cleanList change the caller's list too.
 */
package com.rentavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavel.app.R;
import com.rentavel.app.bean.MissPhoneEntity;
import com.rentavel.app.util.StringUtils;

import java.util.List;

public class MDetailAdapter extends BaseAdapter {
	
	public static final String tag="MDetailAdapter";
	private Context context;
	/**
	 * Held by reference, not copied; getCount and getView read it directly, so it must not be
	 * null.
	 */
	private List<MissPhoneEntity> mList;
	
	public MDetailAdapter(List<MissPhoneEntity> list, Context context) {
		this.mList = list;
		this.context = context;
	}	
	
	public void appendToList(List<MissPhoneEntity> list) 
	{
		if (list != null) 
		{
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}	
	
	/**
	 * Only swaps the reference; unlike appendToList and cleanList, it does not call
	 * notifyDataSetChanged.
	 */
	public void setList(List<MissPhoneEntity> list)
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

	/**
	 * The id is the position, so it stays tied to the slot rather than to the entry when the list
	 * changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
    	final MissPhoneEntity item = mList.get(position);
    	ViewHolder holder;
		// Only a fresh row is inflated and has its views looked up; a recycled row returns the
		// holder that was set as its tag here.
		if (convertView == null)
		{ 
			holder = new ViewHolder();      	 		          
			convertView = View.inflate(context, R.layout.item_mdetail, null);
			holder.mdetail_state=(ImageView) convertView.findViewById(R.id.mdetail_state);
			holder.mdetail_card=(ImageView) convertView.findViewById(R.id.mdetail_card);
			holder.mdetail_phone=(TextView) convertView.findViewById(R.id.mdetail_phone);
			holder.mdetail_time=(TextView) convertView.findViewById(R.id.mdetail_time);
			holder.mdetail_type=(TextView) convertView.findViewById(R.id.mdetail_type);
			holder.mdetail_sound=(ImageButton) convertView.findViewById(R.id.mdetail_sound);
			holder.mdetail_duration=(TextView) convertView.findViewById(R.id.mdetail_duration);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();	
		}
		
        holder.mdetail_phone.setText(item.getCalled());            
        holder.mdetail_time.setText(StringUtils.friendly_time2(item.getCallTime()));
        // Card numbers 1 to 3 each pick an icon; any other value clears the image, so a recycled
        // row does not show the previous entry's card.
        if(item.getCardNum()==1){
        	holder.mdetail_card.setImageResource(R.drawable.card1);
        }else if(item.getCardNum()==2){
        	holder.mdetail_card.setImageResource(R.drawable.card2);
        }else if(item.getCardNum()==3){
        	holder.mdetail_card.setImageResource(R.drawable.card3);
        }else{
        	holder.mdetail_card.setImageDrawable(null);
        }
        holder.mdetail_duration.setText(item.getWaitLong());
        // A voice message file overrides the type. Without one, types 4, 2 and 3 each get their
        // own icon and label, any other type none, and the sound button is hidden.
        if(item.getLeaveWordFile()==null){
	        if (item.getType() == 4) {
	        	holder.mdetail_state.setImageResource(R.drawable.icon_unr);
	        	holder.mdetail_type.setText("无法接通");        	
	        }else if (item.getType() == 2) {
	        	holder.mdetail_state.setImageResource(R.drawable.icon_busy);
	        	holder.mdetail_type.setText("忙时来电"); 
	        }else if (item.getType() == 3) {
	        	holder.mdetail_state.setImageResource(R.drawable.icon_no);
	        	holder.mdetail_type.setText("无人接听"); 
	        }else{
	        	holder.mdetail_state.setImageDrawable(null);
	        	holder.mdetail_type.setText("");
	        }
	        holder.mdetail_sound.setVisibility(View.GONE);
        } else {
        	// A voice message always uses the same icon as type 3 but its own label, whatever its
        	// type.
        	holder.mdetail_state.setImageResource(R.drawable.icon_no);
        	holder.mdetail_type.setText("语音留言");
        	holder.mdetail_sound.setVisibility(View.VISIBLE);
        	holder.mdetail_sound.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}        		
        	});
        }    
		return convertView;
	}

	static class ViewHolder
	{
        public ImageView mdetail_state,mdetail_card;
        public TextView mdetail_phone,mdetail_time,mdetail_type,mdetail_duration;
        public ImageButton mdetail_sound;
	}

	

}
