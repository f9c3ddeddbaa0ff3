/*
 * Builds rows for a list of VoiceEntity records: an entry with a negative type becomes a header
 * row showing only its name, and every other entry becomes a selectable sound row. Each sound row
 * wires its actions back to the hosting activity, which must be a SoundManagerActivity or
 * SoundPageActivity for them to do anything. The play button builds a file URL for playURLSound,
 * and a click makes the entry the activity's current sound. In SoundManagerActivity only, a long
 * press offers to delete the entry. Selection state lives on the entities, and only the selected
 * row shows its duration view.
 */
package com.rentavel.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavel.app.R;
import com.rentavel.app.api.URLs;
import com.rentavel.app.bean.VoiceEntity;
import com.rentavel.app.ui.SoundManagerActivity;
import com.rentavel.app.ui.SoundPageActivity;
import com.rentavel.app.util.UIHelper;

import java.util.List;

public class MVoiceAdapter extends BaseAdapter {
	
	public static final String tag="VoiceAdapter";
	
    /**
     * Public and held by reference, so the adapter and its caller share one list; the click
     * handlers read it by position when they run, not when the row was bound.
     */
    public List<VoiceEntity> mList;

    private Context context;
	
	public MVoiceAdapter(List<VoiceEntity> list, Context context) {
		this.mList = list;
		this.context = context;
	}	
	
	public void appendToList(List<VoiceEntity> list) 
	{
		if (list != null) 
		{
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}	
	
	public void setList(List<VoiceEntity> list)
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
    	final VoiceEntity item = mList.get(position);
    	// A new row is inflated on every call, header or sound, so convertView is never reused and
    	// the holder is not stored as a tag.
    	ViewHolder holder = new ViewHolder();
    	if (item.getType() < 0 ) { 
    		convertView = View.inflate(context, R.layout.item_voice_head, null);
			holder.v_name=(TextView) convertView.findViewById(R.id.v_name);   
            holder.v_name.setText(""+item.getName());    
    	} else {     		        
			convertView = View.inflate(context, R.layout.item_voice, null);
			holder.v_duration=(TextView) convertView.findViewById(R.id.v_duration);       
            holder.voice_item=(RelativeLayout) convertView.findViewById(R.id.voice_item);
            holder.v_name=(TextView) convertView.findViewById(R.id.v_name);
            holder.v_play=(Button) convertView.findViewById(R.id.v_play);
            holder.v_playSound=(Button) convertView.findViewById(R.id.v_playSound);
            
            holder.v_name.setText(""+item.getName());
            // Type 2 gets its own play icon; every other non-negative type gets the default one.
            if (item.getType() == 2) {
            	holder.v_play.setBackgroundResource(R.drawable.icon_myvoice);
            } else {
            	holder.v_play.setBackgroundResource(R.drawable.icon_voice);
            }
                  
            holder.v_playSound.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if (context instanceof SoundManagerActivity){	
						SoundManagerActivity sa = (SoundManagerActivity) context;
                        String path=mList.get(position).getFilePath().replace("D:\\web\\API\\","").replace("~","");
                        String fURL="http://"+URLs.FILE_HOST+":8110/"+path+mList.get(position).getFileName();
                    	sa.playURLSound(fURL);
					} else if (context instanceof SoundPageActivity){	
						SoundPageActivity sp = (SoundPageActivity) context;
                        String path=mList.get(position).getFilePath().replace("D:\\web\\API\\","").replace("~","");
                        String fURL="http://"+URLs.FILE_HOST+":8110/"+path+mList.get(position).getFileName();
                        sp.playURLSound(fURL);
					}
				} 
            });
            
            holder.voice_item.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {      
				   if (context instanceof SoundManagerActivity){
					   SoundManagerActivity sa = (SoundManagerActivity) context;
					   // Nothing happens if the entry is already current; otherwise its id becomes
					   // the activity's CurrentSoundID, is written into the activity's pi record,
					   // and setPhoneInfo is called with that record.
					   if (sa.CurrentSoundID != mList.get(position).getId()) {
						  sa.CurrentSoundID = mList.get(position).getId();
						  sa.pi.setVoiceRecordID(sa.CurrentSoundID);
						  sa.setPhoneInfo(sa.pi);	
						  // Every entry is reset to 0, and each one whose id matches the new
						  // current id is set to 1, so duplicate ids would leave several rows
						  // selected.
						  for (int i = 0; i<mList.size(); i++) {
                              mList.get(i).setSelectedState(0);
                              if (mList.get(i).getId() == sa.CurrentSoundID) {
                                mList.get(i).setSelectedState(1);
                              }
						  }
					   }     
				   } else if (context instanceof SoundPageActivity){
					   SoundPageActivity sp = (SoundPageActivity) context;
					   if (sp.CurrentSoundID != mList.get(position).getId()) {
						 sp.CurrentSoundID = mList.get(position).getId();
						 sp.pi.setVoiceRecordID(sp.CurrentSoundID);
						 sp.setPhoneInfo(sp.pi);	
						 for (int i = 0; i<mList.size(); i++) {
                             mList.get(i).setSelectedState(0);
                             if (mList.get(i).getId()==sp.CurrentSoundID)
                             {
                               mList.get(i).setSelectedState(1);
                             }                           
                         }
					   }     
				   }
				}
            });
            
            holder.voice_item.setOnLongClickListener(new View.OnLongClickListener() {
 			   @Override
			   public boolean onLongClick(View arg0) {             
				   if (context instanceof SoundManagerActivity){
					   // Only entries with a type above 1 can be deleted, and never the current
					   // sound, which gets a toast instead; confirming the dialog passes the
					   // entity to deleteVoiceByID.
					   if (mList.get(position).getType() > 1) {
					    SoundManagerActivity sa = (SoundManagerActivity) context;
					    if (sa.CurrentSoundID != mList.get(position).getId()) {
						  sa.showAlertDialog("提示","你要删除此项录音吗？",new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							  SoundManagerActivity sa = (SoundManagerActivity) context;
							  sa.deleteVoiceByID(mList.get(position));                                
						    }
					      },null,null);					
					    }else {
						  UIHelper.ToastMessage(context, "正在使用的录音不可删除");
					    }
					   }
				   }
				   // Returning true consumes the long press, so releasing does not also run the
				   // click above and make this sound the current one.
				   return true;
			    }
            });
            // The duration view is made INVISIBLE rather than GONE, so unselected rows keep its
            // space in the layout.
            if (item.getSelectedState() == 1) {
        	  holder.v_duration.setVisibility(View.VISIBLE);
            }else {
          	  holder.v_duration.setVisibility(View.INVISIBLE);
            }     
    	}
       
		return convertView;
	}

	static class ViewHolder
	{
        public LinearLayout voicelist_itemtitle_layout;
        public RelativeLayout voice_item;
        public TextView v_name;
        public TextView v_duration;
        public Button v_play, v_playSound;
	}
}
