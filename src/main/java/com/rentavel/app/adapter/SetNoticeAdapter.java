/*
 * Binds a list of PhoneInfoEntity rows to a list view: each number row carries three on/off call
 * switches, and a row whose id is -1 acts as an add-number entry. getView reuses recycled rows
 * through ViewHolder, so on every bind it resets switch visibility and the addPhone listener. Each
 * switch click flips the entity's stored flag, swaps the switch image and forwards the new state
 * to MainPageActivity.setToCall with the matching ToCall type. The switch states live in the
 * PhoneInfoEntity objects themselves, so clicks change entities the caller also holds.
 * appendToList and cleanList change the list and refresh the view; setList only swaps the
 * reference.
 */
package com.rentavel.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavel.app.R;
import com.rentavel.app.api.ToCall;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.ui.MainPageActivity;
import com.rentavel.app.ui.OpenPhoneActivity;

import java.util.List;

public class SetNoticeAdapter extends BaseAdapter {
    public static final String tag = SetNoticeAdapter.class.getSimpleName();
    /**
     * Indexed by row position in getView, so a number row at position 2 is given card3.
     */
    public static final int[] imgs = {R.drawable.card1, R.drawable.card2,
            R.drawable.card3, R.drawable.add_phone_gray};
    /**
     * Held by reference, not copied, so appendToList and cleanList change the caller's list as
     * well.
     */
    private List<PhoneInfoEntity> mList;
    private Context context;

    public SetNoticeAdapter(List<PhoneInfoEntity> mList, Context context) {
        this.mList = mList;
        this.context = context;
    }

    /** 后插 */
    public void appendToList(List<PhoneInfoEntity> lists) {
        // A null argument is ignored. Otherwise the entries go to the end of the current list,
        // which must therefore accept addAll, and the view is refreshed.
        if (lists != null) {
            mList.addAll(lists);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the caller has to trigger
     * a refresh for the new rows to appear.
     */
    public void setList(List<PhoneInfoEntity> mList) {
        this.mList = mList;
    }

    /**
     * Empties the list in place, so the caller's reference becomes empty too, then redraws with
     * zero rows.
     */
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
     * The row position doubles as the id, so an id only identifies the same entity while the list
     * order is unchanged.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PhoneInfoEntity item = mList.get(position);
        final ViewHolder holder;
        // Rows are recycled: only a fresh inflate looks up the child views, and a reused view
        // brings its ViewHolder back from its tag. Because of this, each branch below has to reset
        // whatever the other branch may have changed on the same view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_setnotice, null);
            holder.addPhone = (FrameLayout) convertView
                    .findViewById(R.id.addPhone);
            holder.phoneNumber = (TextView) convertView
                    .findViewById(R.id.phoneNumber);
            holder.switch_unable = (FrameLayout) convertView
                    .findViewById(R.id.switch_unable);
            holder.switch_unable_1 = (ImageView) convertView
                    .findViewById(R.id.switch_unable_1);
            holder.switch_busy = (FrameLayout) convertView
                    .findViewById(R.id.switch_busy);
            holder.switch_busy_1 = (ImageView) convertView
                    .findViewById(R.id.switch_busy_1);
            holder.switch_noreply = (FrameLayout) convertView
                    .findViewById(R.id.switch_noreply);
            holder.switch_noreply_1 = (ImageView) convertView
                    .findViewById(R.id.switch_noreply_1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An id of -1 marks the add-number placeholder row. It shows an add icon and text, hides
        // all three switches and opens OpenPhoneActivity when its addPhone area is tapped.
        if (item.getId() == -1) { // 动态View
            Resources res = context.getResources();
            Drawable phoneImg = res
                    .getDrawable(R.drawable.mine_icon_add_phone);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size first.
            phoneImg.setBounds(0, 0, phoneImg.getMinimumWidth(),
                    phoneImg.getMinimumHeight());
            holder.phoneNumber.setCompoundDrawablePadding(20);
            holder.phoneNumber.setCompoundDrawables(phoneImg, null, null, null);

            holder.phoneNumber.setText("添加手机号");
            holder.switch_unable.setVisibility(View.GONE);
            holder.switch_busy.setVisibility(View.GONE);
            holder.switch_noreply.setVisibility(View.GONE);
            holder.addPhone.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            OpenPhoneActivity.class);
                    context.startActivity(intent);
                }
            });

        } else {

            Resources res = context.getResources();
            Drawable phoneImg = res.getDrawable(imgs[position]);
            phoneImg.setBounds(0, 0, phoneImg.getMinimumWidth(),
                    phoneImg.getMinimumHeight());
            holder.phoneNumber.setCompoundDrawablePadding(6);
            holder.phoneNumber.setCompoundDrawables(phoneImg, null, null, null);

            // This second call removes the left drawable again, so a number row ends up with no
            // icon. It also clears the add icon left behind when this view was last used for the
            // placeholder row.
            holder.phoneNumber.setCompoundDrawables(null, null, null, null);
            holder.phoneNumber.setText("号码  " + item.getPhone());
            holder.switch_unable.setVisibility(View.VISIBLE);

            String phoneModel = android.os.Build.MODEL;
            // A device model string containing MI or HM hides the no-reply switch; every other
            // model shows it.
            if (phoneModel.contains("MI") || phoneModel.contains("HM")) {
                holder.switch_noreply.setVisibility(View.GONE);
            } else {
                holder.switch_noreply.setVisibility(View.VISIBLE);
            }
            holder.switch_busy.setVisibility(View.VISIBLE);

            // A stored value of 1 is drawn as on; any other value is drawn as off.
            if (item.getUnable() == 1) {
                holder.switch_unable_1
                        .setImageResource(R.drawable.switch_on_button);
            } else {
                holder.switch_unable_1
                        .setImageResource(R.drawable.switch_off_button);
            }

            // Each switch listener captures this row's item and holder. On click it flips the
            // stored flag (1 becomes 0, anything else becomes 1), swaps the image at once, saves
            // the flag on the item, and passes the phone and the new on state to
            // MainPageActivity.setToCall. When the context is any other class, the click does
            // nothing, not even the image change.
            holder.switch_unable.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof MainPageActivity) {
                        int status = 0;
                        if (item.getUnable() == 1) {
                            status = 0;
                            holder.switch_unable_1
                                    .setImageResource(R.drawable.switch_off_button);
                        } else {
                            status = 1;
                            holder.switch_unable_1
                                    .setImageResource(R.drawable.switch_on_button);
                        }
                        item.setUnable(status);
                        MainPageActivity buss = (MainPageActivity) context;
                        // The phone is read from mList at click time through the captured
                        // position, while the flag was written to the captured item.
                        buss.setToCall(ToCall.TO_TYPE_UN, mList.get(position).getPhone(),
                                (status == 1));
                    }
                }
            });

            if (item.getBusy() == 1) {
                holder.switch_busy_1
                        .setImageResource(R.drawable.switch_on_button);
            } else {
                holder.switch_busy_1
                        .setImageResource(R.drawable.switch_off_button);
            }
            // Uses the same toggle as the unavailable switch, but for the busy flag and
            // ToCall.TO_TYPE_BUSY.
            holder.switch_busy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof MainPageActivity) {
                        int status = 0;

                        if (item.getBusy() == 1) {
                            status = 0;
                            holder.switch_busy_1
                                    .setImageResource(R.drawable.switch_off_button);

                        } else {
                            status = 1;
                            holder.switch_busy_1
                                    .setImageResource(R.drawable.switch_on_button);

                        }
                        item.setBusy(status);
                        MainPageActivity buss = (MainPageActivity) context;
                        buss.setToCall(ToCall.TO_TYPE_BUSY, mList.get(position).getPhone(),
                                (status == 1));
                    }
                }

            });
            if (item.getNoreply() == 1) {
                holder.switch_noreply_1
                        .setImageResource(R.drawable.switch_on_button);
            } else {
                holder.switch_noreply_1
                        .setImageResource(R.drawable.switch_off_button);
            }

            // Uses the same toggle for the no-reply flag, reported with ToCall.TO_TYPE_NO.
            holder.switch_noreply.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof MainPageActivity) {
                        int status = 0;
                        if (item.getNoreply() == 1) {
                            status = 0;
                            holder.switch_noreply_1
                                    .setImageResource(R.drawable.switch_off_button);
                        } else {
                            status = 1;
                            holder.switch_noreply_1
                                    .setImageResource(R.drawable.switch_on_button);
                        }
                        item.setNoreply(status);
                        MainPageActivity buss = (MainPageActivity) context;
                        buss.setToCall(ToCall.TO_TYPE_NO, mList.get(position).getPhone(),
                                (status == 1));
                    }
                }
            });

            // An empty listener replaces any OpenPhoneActivity launcher this recycled view kept
            // from a placeholder row, so tapping a number row's addPhone area does nothing.
            holder.addPhone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        return convertView;

    }

    /**
     * Caches the row's child views. Each FrameLayout is a tappable switch area, and its paired
     * ImageView with the _1 suffix shows the on or off image.
     */
    static class ViewHolder {
        public FrameLayout addPhone;
        public TextView phoneNumber;
        public FrameLayout switch_unable;
        public ImageView switch_unable_1;
        public FrameLayout switch_busy;
        public ImageView switch_busy_1;
        public FrameLayout switch_noreply;
        public ImageView switch_noreply_1;
    }
}
