/*
 * Shows missed-call entries as rows and sends taps on them to other screens. Entries with ID 0 get
 * a guide row whose tap action depends on the entry type. Other entries get a call row with
 * caller, area, time and read state, plus either a card badge with a reason label or a play button
 * for a recorded voice message. Tapping a call row opens CallAndMsgActivity, and a long press on a
 * row with a positive ID asks MessageActivity to confirm and delete it. appendToList and cleanList
 * change the held list, while InsertToList and setList replace it.
 */
package com.rentavel.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavel.app.AppContext;
import com.rentavel.app.R;
import com.rentavel.app.bean.MissPhoneEntity;
import com.rentavel.app.ui.AboutActivity;
import com.rentavel.app.ui.CallAndMsgActivity;
import com.rentavel.app.ui.MainPageActivity;
import com.rentavel.app.ui.MessageActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	public static final String tag = "MessageAdapter";
	static class ViewHolder {
		public TextView  item_name;
		public ImageView item_city_icon;
		public TextView  item_city;
		public ImageView item_phone_icon;
		public TextView  item_phone;
		public TextView  item_photo;
		public TextView  item_time;
		public RelativeLayout  item_person;
		public ImageButton item_play;
	}

	private	Context context;
	/**
	 * Public and held by reference. A caller that keeps the list it passed in sees appends and
	 * clears, but not the new list built by InsertToList or passed to setList.
	 */
	public List<MissPhoneEntity> mList;

	public MessageAdapter(List<MissPhoneEntity> mList,Context context){
		this.mList = mList;
		this.context = context;
	}
	public void appendToList(List<MissPhoneEntity> lists){
		if( lists != null){
			mList.addAll(lists);
			this.notifyDataSetChanged();
		}
	}	
	/**
	 * Builds a new list with the incoming entries ahead of the existing ones, so current [A, B]
	 * plus [C] becomes [C, A, B]. The previous list object is left as it was.
	 */
	public void InsertToList(List<MissPhoneEntity> lists){
		if( lists != null){
			List<MissPhoneEntity> tempList = new ArrayList<MissPhoneEntity>();
			tempList.addAll(lists);
			tempList.addAll(mList);
			mList = tempList;
			this.notifyDataSetChanged();
		}
	}	
	public void setList(List<MissPhoneEntity> mList){
		this.mList = mList;
		this.notifyDataSetChanged();
	}	
	public void cleanList(){
		this.mList.clear();
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int index) {
		return mList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int index, View view, ViewGroup viewgroup) {
		
		final MissPhoneEntity item = mList.get(index);
		ViewHolder holder;
		if(item.getID()==0){
			// Entries with ID 0 are guide items; their type selects the action
			holder = new ViewHolder();
			// Both branches inflate a new row on every call; the view passed in is never reused.
			view = View.inflate(context, R.layout.item_message_guide, null);
			holder.item_name = (TextView) view.findViewById(R.id.item_name);
			holder.item_phone = (TextView) view.findViewById(R.id.item_phone);
			holder.item_person = (RelativeLayout) view.findViewById(R.id.item_person);
			
			holder.item_name.setText(item.getName());
			holder.item_phone.setText(item.getArea());
			holder.item_person.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// The entry is looked up again when the tap happens, so the action follows
					// whatever entry is at this position then. Type 100 does nothing. Type 101
					// acts only when the context is a MessageActivity, and type 102 only when a
					// MainPageActivity instance exists; otherwise the tap is ignored.
					if(mList.get(index).getType()==100){

					}else if(mList.get(index).getType()==101){
						if(context instanceof MessageActivity){
							MessageActivity ma = (MessageActivity)context;
							ma.ShowOpenNotice(MainPageActivity.getInstance());
						}
					}else if(mList.get(index).getType()==102){
						if(MainPageActivity.getInstance()!=null){
							MainPageActivity.getInstance().switchActivity(1);
						}
					}else if(mList.get(index).getType()==103){
						// Type 103 opens AboutActivity with a title and a long guide text passed
						// as extras.
						Bundle bd = new Bundle();
						bd.putString("title", "使用引导");
						bd.putString("content",
								"注意事项\n" + context.getString(R.string.app_name) + "全天24小时为您服务，及时提供来电信息，方便您随时了解各种来电信息，所以需要开机提醒和后台运行的权限。请您在手机中寻找设置选择，在应用管理和开机自动启动以及权限管理中给予许可的授权。\n\n提醒开通\n在信息界面，点击右上角设置按钮，开通提醒设置，我们的提醒设置通过外呼方式实现，不会产生任何费用，当听到语音时，提醒设置即可成功。我们提供三种状态的来电提醒，分别为关机提醒、拒接/忙时提醒，以及无人接听提醒，可根据您的情况分别设置。\n\n语音应答\n"
										+ "语音应答是当您开启来电提醒时，有人呼叫您的时候，这时候给予来电反馈的语音说明；通过语音应答，呼叫您的手机用户，将了解您的状态：例如，您乘坐航班，您可以在起飞前，录制一段语音，告诉呼叫您的手机用户，您将在一段时间内在飞机上，落地后回电给对方。呼叫您的手机用户将非常了解您的情况，保证您之后的电话沟通。");
						Intent intent = new Intent(context, AboutActivity.class);
						if (bd != null) {
							intent.putExtras(bd);
						}
						context.startActivity(intent);
						
						
					}
				}});
			
		}else{

			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_message, null);
			holder.item_name = (TextView) view.findViewById(R.id.item_name);
			holder.item_phone = (TextView) view.findViewById(R.id.item_phone);
			holder.item_phone_icon = (ImageView) view.findViewById(R.id.item_phone_icon);
			holder.item_photo = (TextView) view.findViewById(R.id.item_photo);
			holder.item_time = (TextView) view.findViewById(R.id.item_time);
			holder.item_city = (TextView) view.findViewById(R.id.item_city);
			holder.item_city_icon = (ImageView) view.findViewById(R.id.item_city_icon);
			holder.item_person = (RelativeLayout) view.findViewById(R.id.item_person);
			holder.item_play = (ImageButton) view.findViewById(R.id.item_play);
			
			holder.item_name.setText(item.getName());
			holder.item_city.setText(item.getArea());
			String phone = String.format(context.getString(R.string.msg_phone),item.getCaller());
			holder.item_phone.setText(phone);
			holder.item_time.setText(item.getCallTime());
			
			// Read entries show their time in msg_time, and unread ones show it in red.
			if(item.isIsRead()){
				holder.item_time.setTextColor(context.getResources().getColor(R.color.msg_time));
			}else{
				holder.item_time.setTextColor(context.getResources().getColor(R.color.red));
			}
			
			if(item.getLeaveWordFile()==null){
				holder.item_play.setVisibility(View.GONE);
				AppContext ac = (AppContext)context.getApplicationContext();
				// The called number is passed as a string. A result of 2 picks card2, 3 picks
				// card3, and any other value keeps card1.
				int cardNum = ac.getCardNumber(""+item.getCalled());
				Drawable drawable= context.getResources().getDrawable(R.drawable.card1);
				if(cardNum == 2){
					drawable= context.getResources().getDrawable(R.drawable.card2);
				}else if(cardNum == 3){
					drawable= context.getResources().getDrawable(R.drawable.card3);
				}
				// setCompoundDrawables draws only within the drawable's bounds, so the bounds are
				// set to its minimum size first.
				drawable.setBounds(
						0, 0,
						drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.item_photo.setCompoundDrawablePadding(10);
				holder.item_photo.setCompoundDrawables(drawable, null, null, null);

				// Types 4, 2 and 3 each set a status label; any other type leaves the text
				// unchanged.
				if(item.getType()==4){
					holder.item_photo.setText("关机");
				}else if(item.getType()==2){
					holder.item_photo.setText("占线");
				}else if(item.getType()==3){
					holder.item_photo.setText("离开");
				}
			}else{
				holder.item_play.setVisibility(View.VISIBLE);
				holder.item_play.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// The cast assumes the adapter was built with a MessageActivity; with any
						// other context, a tap throws ClassCastException.
						MessageActivity mda = (MessageActivity)context;
						// Turn the server-side file path into a path relative to the web root
						String path = item.getLeaveWordPath().replace("D:\\web\\API\\", "").replace("~", "");
						// The stripped path and the file name are joined directly onto the fixed
						// host, so any separator between them has to come from the stored path.
						String fURL = "http://api.voicemail.example:80/"+path+item.getLeaveWordFile();
						mda.playURLSound(fURL);
					}});
			}
			
			holder.item_person.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Opens CallAndMsgActivity with the caller under phoneNum and the called
					// number under calledNum.
					Intent intent = new Intent(context,CallAndMsgActivity.class);
					intent.putExtra("phoneNum",item.getCaller());
					intent.putExtra("calledNum",item.getCalled());
					context.startActivity(intent);
				}});
			
		}
		
		// Set on both kinds of row, but only entries with a positive ID offer deletion, so guide
		// rows are excluded. Deletion also needs the context to be a MessageActivity.
		holder.item_person.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View arg0) {
				if(mList.get(index).getID()>0){
					if(context instanceof MessageActivity){
						MessageActivity sa = (MessageActivity)context;
						sa.showAlertDialog(
								"提示", 
								"你要删除这条记录吗？", 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										MessageActivity sa = (MessageActivity)context;
										// The entry is read by position when the dialog is
										// confirmed. If the list changed while the dialog was
										// open, the entry now at that position is the one deleted.
										sa.deleteMissID(mList.get(index));
									}
								}, 
								null, 
								null);
					}				
				}
				// Returning true consumes the long press, so releasing does not also open the
				// call-and-message screen.
				return true;
			}});
		
		return view;
	}
}
