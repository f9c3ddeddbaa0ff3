/*
 * Lists the recordings inside one voice folder for VoiceFolderActivity, showing each entity's name
 * plus a state label when its selected state is above 1. Each row is inflated fresh on every bind.
 * Tapping a row opens SelectStateActivity with the row position as voiceIndex and the folder's
 * index from getVoiceGroupIndex as groupIndex.
 */
package com.rentavel.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentavel.app.R;
import com.rentavel.app.bean.VoiceEntity;
import com.rentavel.app.ui.SelectStateActivity;
import com.rentavel.app.ui.VoiceFolderActivity;

import java.util.List;

public class VoiceFolderAdapter extends BaseAdapter {

    public List<VoiceEntity> mList;
    private Context mContext;

    public VoiceFolderAdapter(List<VoiceEntity> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Returns null, and getItemId returns 0, so entities are reached through the public mList.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        // The context must be a VoiceFolderActivity, or this cast throws on every bind.
        final VoiceFolderActivity vfa = (VoiceFolderActivity) mContext;
        final VoiceEntity ve = mList.get(pos);

        View view = View.inflate(mContext, R.layout.item_voice_folder, null);

        TextView voice_name = (TextView) view.findViewById(R.id.voice_folder_name);
        voice_name.setText(ve.getName());

        TextView voice_state = (TextView) view.findViewById(R.id.voice_folder_state);

        // The label shows only for states above 1, so states 0 and 1 look the same.
        if (ve.getSelectedState() > 1) {
            voice_state.setVisibility(View.VISIBLE);
        } else {
            voice_state.setVisibility(View.GONE);
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(vfa, SelectStateActivity.class);
                intent.putExtra("voiceIndex", pos);
                intent.putExtra("groupIndex", vfa.getVoiceGroupIndex());
                vfa.startActivity(intent);
            }
        });


        return view;
    }
}
