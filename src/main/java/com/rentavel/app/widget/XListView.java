/*
 * A ListView with a pull-down header for refresh and a pull-up or clickable footer for loading
 * more. onTouchEvent turns vertical drags into header height or extra footer padding and, on
 * release, either snaps back or fires the listener. mPullRefreshing and mPullLoading block repeat
 * triggers until the owner calls stopRefresh or stopLoadMore. Footer loading works only after
 * setPullLoadEnable(true).
 */
package com.rentavel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView，头尾视图在代码中构建
 */
public class XListView extends ListView {
	/**
	 * Dragging 90 px moves the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 拖动距离与头尾伸出距离之比

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no previous y is held; the next event records one.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * 60dp; passing it triggers a refresh, and half of it triggers the footer load.
	 */
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private int mFooterPull = 0;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);

		// 头部：外层高度随拖动变化，内容贴底
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		content.addView(mHeaderHint);
		content.addView(mHeaderTime);
		mHeaderView.addView(content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		// Added as non-selectable, so it takes no item clicks.
		addHeaderView(mHeaderView, null, false);

		// 底部：上拉时加大底部内边距
		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER_HORIZONTAL);
		mFooterHint = new TextView(context);
		int pad = (int) (15 * density);
		mFooterHint.setPadding(0, pad, 0, pad);
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(View.GONE);
		mFooterView.addView(mFooterHint);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Disabling also clears a pending load, so a later enable is not stuck.
			mPullLoading = false;
		}
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		// Negative heights from upward drags are clamped to 0.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
		if (!mPullRefreshing) {
			// With density 2 the threshold is 120 px, so a header taller than that shows the
			// release hint.
			mHeaderHint.setText(lp.height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void setFooterPull(int pull) {
		mFooterPull = Math.max(pull, 0);
		int pad = mFooterHint.getPaddingTop();
		// Top padding stays at the 15dp base; only the bottom grows with the pull.
		mFooterHint.setPadding(0, pad, 0, pad + mFooterPull);
		if (!mPullLoading) {
			mFooterHint.setText(mFooterPull > mHeaderHeight / 2 ? "松开载入更多" : "查看更多");
		}
	}

	private void startLoadMore() {
		// Ignored while disabled or while a load is already running, which avoids duplicate
		// onLoadMore calls.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates keep the delta steady while the list content moves under the
			// finger.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling down at the top grows the header; once it is open, upward moves shrink it
			// too.
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// Keeps the list pinned to the top while the header changes height.
				setSelection(0);
				// Consumed, so the ListView does not scroll for this move as well.
				return true;
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// Upward moves (negative delta) increase the footer pull.
				setFooterPull(mFooterPull - (int) (deltaY / OFFSET_RADIO));
			}
			break;
		default:
			// Every action other than down and move, such as up or cancel, ends the gesture.
			mLastY = -1;
			if (getHeaderHeight() > 0 && !mPullRefreshing) {
				if (getHeaderHeight() > mHeaderHeight) {
					// Fires onRefresh once and holds the header at full height; later pulls are
					// blocked until stopRefresh.
					mPullRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFooterPull > 0) {
				// Decided before setFooterPull(0) resets the pull it depends on.
				boolean load = mFooterPull > mHeaderHeight / 2;
				setFooterPull(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// Apart from the consumed header moves, every event still reaches ListView.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新、上拉加载的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
