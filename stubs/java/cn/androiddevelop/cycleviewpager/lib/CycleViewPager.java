// Stand-in for the CycleViewPager library: an ad pager fragment (built in code) that cycles, auto-advances and reports taps.
package cn.androiddevelop.cycleviewpager.lib;

import java.util.ArrayList;
import java.util.List;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentavel.app.bean.ADInfo;

/**
 * showData, called from both setData and onCreateView, installs an adapter over the given views
 * once a pager and ad info both exist, so either call order works. When cycling, fixEdge moves off
 * an end copy to its real page when scrolling stops and before each timed advance, which setWheel
 * reposts every mTime ms (5000 by default) until onDestroyView. Taps report the ad that adIndex
 * maps the page to.
 */
public class CycleViewPager extends Fragment {

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	private ViewPager mPager;
	private List<ImageView> mViews = new ArrayList<ImageView>();
	private List<ADInfo> mInfos = new ArrayList<ADInfo>();
	private ImageCycleViewListener mListener;
	private boolean mCycle;
	private boolean mWheel;
	private int mTime = 5000;
	private final Handler mHandler = new Handler();

	private final Runnable mWheelTask = new Runnable() {
		@Override
		public void run() {
			if (!mWheel) {
				return;
			}
			if (mPager != null && mViews.size() > 1) {
				fixEdge();
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mViews.size(), true);
			}
			mHandler.postDelayed(this, mTime);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());
		mPager = new ViewPager(getActivity());
		frame.addView(mPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					fixEdge();
				}
			}
		});
		showData();
		return frame;
	}

	@Override
	public void onDestroyView() {
		mHandler.removeCallbacks(mWheelTask);
		mPager = null;
		super.onDestroyView();
	}

	public void setCycle(boolean cycle) {
		mCycle = cycle;
	}

	public boolean isCycle() {
		return mCycle;
	}

	// When cycling, views are [last ad, ad 0 .. ad n-1, ad 0]: page i shows ad (i - 1 + n) % n.
	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mViews = views;
		mInfos = list;
		mListener = listener;
		showData();
	}

	public void setWheel(boolean wheel) {
		mWheel = wheel;
		mHandler.removeCallbacks(mWheelTask);
		if (wheel) {
			mHandler.postDelayed(mWheelTask, mTime);
		}
	}

	public void setTime(int time) {
		mTime = time;
	}

	private int adIndex(int page) {
		int n = mInfos.size();
		return mCycle ? (page - 1 + n) % n : page;
	}

	// On a wrapping copy at either end, jump without animation to the real page of that ad.
	private void fixEdge() {
		if (mPager == null || !mCycle || mViews.size() < 3) {
			return;
		}
		int cur = mPager.getCurrentItem();
		if (cur == 0) {
			mPager.setCurrentItem(mViews.size() - 2, false);
		} else if (cur == mViews.size() - 1) {
			mPager.setCurrentItem(1, false);
		}
	}

	private void showData() {
		if (mPager == null || mInfos.isEmpty()) {
			return;
		}
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				final ImageView view = mViews.get(position);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							int index = adIndex(position);
							mListener.onImageClick(mInfos.get(index), index, view);
						}
					}
				});
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mPager.setCurrentItem(mCycle && mViews.size() > 2 ? 1 : 0, false);
	}
}
