/*
 * Renders the voice grid for VoiceActivity, choosing each cell's look and tap behaviour from the
 * VoiceEntity type: the add cell, user recordings, built-in recordings, folders and blank fillers.
 * getView inflates a new cell every time and ignores convertView, so no view state carries over
 * between cells. Taps open AddVoiceActivity, open SelectStateActivity with the cell position as
 * voiceIndex, or open VoiceFolderActivity with the position as voiceGroupIndex. A long press on a
 * user recording asks VoiceActivity to confirm and delete it. setList swaps the list without a
 * refresh.
 */
package com.rentavel.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentavel.app.R;
import com.rentavel.app.bean.VoiceEntity;
import com.rentavel.app.ui.AddVoiceActivity;
import com.rentavel.app.ui.SelectStateActivity;
import com.rentavel.app.ui.VoiceActivity;
import com.rentavel.app.ui.VoiceFolderActivity;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class VoiceAdapter extends BaseAdapter {

    /**
     * Ids of built-in recordings. A VOICE_TYPE_MAN entity's getId() is matched against these to
     * pick its icon.
     */
    public static final int TYPE_INCONVINIENT = 3901;
    public static final int TYPE_POWEROFF = 3902;
    public static final int TYPE_DRIVING = 3903;
    public static final int TYPE_MEETING = 3904;
    public static final int TYPE_AIRPLANE = 3905;
    public static final int TYPE_OVERSEAS = 3906;

    /**
     * Starts empty so that getCount returns 0 before setList is called.
     */
    public List<VoiceEntity> mList = new ArrayList<VoiceEntity>();
    private Context mContext;

    public VoiceAdapter(Context context) {
        mContext = context;
    }

    /**
     * Swaps the list reference without notifyDataSetChanged, so the caller must refresh the grid
     * itself.
     */
    public void setList(List<VoiceEntity> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Returns null for every position, and getItemId returns 0, so code that needs an entity has
     * to read mList by position.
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

        // The context must be a VoiceActivity, because the listeners call its showAlertDialog and
        // deleteVoiceByID. The cast runs on every bind and throws ClassCastException otherwise.
        final VoiceActivity va = (VoiceActivity) mContext;
        final VoiceEntity item = mList.get(pos);

        // A new cell is inflated each time, so the GONE visibility set for blank cells cannot leak
        // into another cell.
        ViewHolder holder = new ViewHolder();
        View view = View.inflate(mContext, R.layout.item_voice_grid, null);
        holder.v_icon = (CircleImageView) view.findViewById(R.id.voice_item_icon);
        holder.v_text = (TextView) view.findViewById(R.id.voice_item_text);

        switch (item.getType()) {
            case VoiceFolderActivity.VOICE_TYPE_ADD:
                // 添加动态View
                holder.v_text.setText("添加提示音");
                holder.v_icon.setBorderWidth(0);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 启动添加页面
                        Intent intent = new Intent(va, AddVoiceActivity.class);
                        va.startActivity(intent);
                    }
                });
                break;
            case VoiceFolderActivity.VOICE_TYPE_USER:
                // 私有录音
                holder.v_text.setText(item.getName());
                holder.v_icon.setImageResource(R.drawable.voice_icon_user);
                // A selected state above 1 draws a border of width 2 as the in-use mark; 0 and 1
                // draw none.
                if (item.getSelectedState() > 1) {
                    holder.v_icon.setBorderWidth(2);
                } else {
                    holder.v_icon.setBorderWidth(0);
                }
                // 启动相关Activity
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(va, SelectStateActivity.class);
                        // Passes only the cell position as voiceIndex; no entity id is sent.
                        intent.putExtra("voiceIndex", pos);
                        va.startActivity(intent);
                    }
                });
                view.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // 长按删除
                        if (item.getSelectedState() < 1) {
                            va.showAlertDialog("提示", "你要删除此项录音吗？", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The entity is fetched again by position when the dialog is
                                    // confirmed, rather than taken from the captured item.
                                    va.deleteVoiceByID(mList.get(pos));
                                }
                            }, null, null);
                        } else {
                            UIHelper.ToastMessage(mContext, "正在使用的录音不可删除");
                        }
                        // Returning true consumes the long press, so the ordinary click listener
                        // does not also fire.
                        return true;
                    }
                });
                break;
            case VoiceFolderActivity.VOICE_TYPE_MAN:
                // 系统录音
                holder.v_text.setText(item.getName());
                if (item.getSelectedState() > 1) {
                    holder.v_icon.setBorderWidth(2);
                } else {
                    holder.v_icon.setBorderWidth(0);
                }
                // An id outside the six constants sets no image, leaving whatever icon the layout
                // defines.
                switch (item.getId()) {
                    case TYPE_INCONVINIENT:
                        holder.v_icon.setImageResource(R.drawable.voice_icon_inconvinient);
                        break;
                    case TYPE_POWEROFF:
                        holder.v_icon.setImageResource(R.drawable.voice_icon_poweroff);
                        break;
                    case TYPE_DRIVING:
                        holder.v_icon.setImageResource(R.drawable.voice_icon_driving);
                        break;
                    case TYPE_MEETING:
                        holder.v_icon.setImageResource(R.drawable.voice_icon_meeting);
                        break;
                    case TYPE_AIRPLANE:
                        holder.v_icon.setImageResource(R.drawable.voice_icon_airplane);
                        break;
                    case TYPE_OVERSEAS:
                        holder.v_icon.setImageResource(R.drawable.voice_icon_overseas);
                        break;
                }
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 进入设置状态Activity
                        Intent intent = new Intent(va, SelectStateActivity.class);
                        intent.putExtra("voiceIndex", pos);
                        va.startActivity(intent);
                    }
                });
                break;
            case VoiceFolderActivity.VOICE_TYPE_SYSTEM_GROUP:
                // 进入文件夹
                holder.v_text.setText(item.getName());
                holder.v_icon.setImageResource(R.drawable.voice_icon_folder);
                if (item.getSelectedState() > 1) {
                    holder.v_icon.setBorderWidth(2);
                } else {
                    holder.v_icon.setBorderWidth(0);
                }
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(va, VoiceFolderActivity.class);
                        // Passes the grid position as voiceGroupIndex and the folder name, then
                        // slides the new screen in from the right.
                        intent.putExtra("voiceGroupIndex", pos);
                        intent.putExtra("folderName", item.getName());
                        va.startActivity(intent);
                        va.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
                break;
            // Blank cells hide both views and get no listener, so they fill grid slots without
            // reacting to taps.
            case VoiceFolderActivity.VOICE_TYPE_BLANK:
                // 空格子
                holder.v_icon.setVisibility(View.GONE);
                holder.v_text.setVisibility(View.GONE);
                holder.v_icon.setBorderWidth(0);
                break;
            // Any unrecognised type is drawn exactly like a blank cell.
            default:
                holder.v_icon.setVisibility(View.GONE);
                holder.v_text.setVisibility(View.GONE);
                holder.v_icon.setBorderWidth(0);
                break;
        }


        return view;
    }

    static class ViewHolder {
        public CircleImageView v_icon;
        public TextView v_text;
    }

}
