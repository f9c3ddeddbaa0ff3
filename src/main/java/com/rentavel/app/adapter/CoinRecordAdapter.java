/*
 * Shows a list of coin records as rows, each with its date, source, points and detail, and colors
 * the points by their sign. Each new row caches its four TextViews in a holder so a recycled row
 * skips the lookups. The adapter keeps the caller's list by reference. appendToList and cleanList
 * change that same list and then refresh the view, while setList only swaps the reference.
 */
package com.rentavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentavel.app.R;
import com.rentavel.app.bean.CoinRecordEntity;

import java.util.List;

public class CoinRecordAdapter extends BaseAdapter{
	public static final String tag = "MessageAdapter";
	static class ViewHolder {
		public TextView  item_date;
		public TextView  item_type;
		public TextView  item_amount;
		public TextView  item_detail;
	}

	private	Context context;
	private List<CoinRecordEntity> mList;

	public CoinRecordAdapter(List<CoinRecordEntity> mList,Context context){
		this.mList = mList;
		this.context = context;
	}
	public void appendToList(List<CoinRecordEntity> lists){
		if( lists != null){
			mList.addAll(lists);
			this.notifyDataSetChanged();
		}
	}	
	/**
	 * Swaps the reference without calling notifyDataSetChanged, so the visible rows change only
	 * after the next notification.
	 */
	public void setList(List<CoinRecordEntity> mList){
		this.mList = mList;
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
		// The id is the position, so it names a row only until the list is cleared or replaced.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewgroup) {
		
		final CoinRecordEntity item = mList.get(index);
		ViewHolder holder;
		// A null view means there is no row to recycle. The layout is inflated once and its
		// TextViews are cached in a holder stored as the view's tag, which the else branch reads
		// back.
		if(view==null){
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_mycoin, null);
			holder.item_date = (TextView) view.findViewById(R.id.item_date);
			holder.item_type = (TextView) view.findViewById(R.id.item_type);
			holder.item_amount = (TextView) view.findViewById(R.id.item_amount);
			holder.item_detail = (TextView) view.findViewById(R.id.item_detail);
			
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		
		holder.item_date.setText(""+item.getDate());
		holder.item_type.setText(""+item.getFrom());
		holder.item_amount.setText(""+item.getPoints());
		// Positive points use sys_orage, and zero or negative points use sys_blue. For example, 5
		// gets the first color, and 0 or -3 get the second.
		if(item.getPoints()>0){
			holder.item_amount.setTextColor(context.getResources().getColor(R.color.sys_orage));
		}else{
			holder.item_amount.setTextColor(context.getResources().getColor(R.color.sys_blue));
		}
		holder.item_detail.setText(""+item.getDetail());
		return view;
	}
}
