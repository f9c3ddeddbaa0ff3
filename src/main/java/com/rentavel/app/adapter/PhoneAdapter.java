/*
 * List adapter that shows each phone entry's number and its opened state, reusing recycled rows
 * through a holder stored in the view tag.
 */
package com.rentavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentavel.app.R;
import com.rentavel.app.bean.PhoneInfoEntity;

import java.util.List;

/**
 * 管理号码列表：号码及其开通状态
 */
public class PhoneAdapter extends BaseAdapter {
	/**
	 * Keeps the two text views of a row so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView item_phone_number;
		public TextView item_phone_state;
	}

	private Context context;
	private List<PhoneInfoEntity> mList;

	public PhoneAdapter(List<PhoneInfoEntity> mList, Context context) {
		this.mList = mList;
		this.context = context;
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
		// The position is used as the id, so ids move when entries are added or removed.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewgroup) {
		PhoneInfoEntity item = mList.get(index);
		ViewHolder holder;
		// A row is inflated and tagged with a new holder only when no recycled view is passed in;
		// otherwise the tag supplies the holder.
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_phone, null);
			holder.item_phone_number = (TextView) view.findViewById(R.id.item_phone_number);
			holder.item_phone_state = (TextView) view.findViewById(R.id.item_phone_state);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.item_phone_number.setText(item.getPhone());
		// Only an IsOpen value of exactly 1 shows as opened; 0 or any other value shows as not
		// opened.
		holder.item_phone_state.setText(item.getIsOpen() == 1 ? "已开通" : "未开通");
		return view;
	}
}
