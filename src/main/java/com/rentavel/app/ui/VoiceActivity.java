/*
 * Shows voice prompts in a grid. refresh builds the list on a background thread: an add cell
 * first, then the voices from AppContext, then blank cells. It posts the list to mHandler, which
 * marks each entry against the current phone's busy, no-reply and unable sound ids through
 * setShowState before giving it to the adapter. deleteVoiceByID deletes on a background thread,
 * and on success the handler calls refresh so the grid reloads. mHandler is created in onCreate,
 * so refresh and delete need onCreate to have run first.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.adapter.VoiceAdapter;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.VoiceEntity;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.UIHelper;

import java.util.ArrayList;

/**
 * 提示音页面（主页面标签 B）：添加格 + 提示音 + 空白格，补足 3 的倍数，与 SelectStateActivity、
 * VoiceFolderActivity 重建的列表下标一致。
 */
public class VoiceActivity extends BaseActivity {
	/**
	 * FAIL (0) carries the server's Result, while ERROR (-3) carries the thrown exception; the
	 * handler reads msg.obj accordingly.
	 */
	public static final int GET_VOICE_OK = 2;
	public static final int GET_VOICE_ERROR = -2;
	public static final int DELETE_VOICE_OK = 3;
	public static final int DELETE_VOICE_FAIL = 0;
	public static final int DELETE_VOICE_ERROR = -3;

	private GridView mGrid;
	private VoiceAdapter mAdapter;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice);
		mGrid = (GridView) findViewById(R.id.voice_grid);
		mAdapter = new VoiceAdapter(this);
		mGrid.setAdapter(mAdapter);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GET_VOICE_OK:
					ArrayList<VoiceEntity> voices = (ArrayList<VoiceEntity>) msg.obj;
					// The current phone comes from the MainPageActivity singleton; with no phone
					// list the entries keep the state they were built with.
					ArrayList<PhoneInfoEntity> pis = MainPageActivity.getInstance().getPis();
					if (pis != null) {
						setShowState(voices, pis.get(MainPageActivity.getInstance().getCurNum()));
					}
					mAdapter.setList(voices);
					mAdapter.notifyDataSetChanged();
					break;
				case GET_VOICE_ERROR:
					UIHelper.ToastMessage(getApplicationContext(), "无法获取提示音列表");
					break;
				case DELETE_VOICE_OK:
					UIHelper.ToastMessage(getApplicationContext(), "录音已删除");
					refresh();
					break;
				case DELETE_VOICE_FAIL:
					UIHelper.ToastMessage(getApplicationContext(), ((Result) msg.obj).getResult_text());
					break;
				case DELETE_VOICE_ERROR:
					UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
					break;
				}
			}
		};
	}

	public void refresh() {
		new Thread() {
			public void run() {
				// 抛出异常时 what 为 -1，不做处理
				Message msg = mHandler.obtainMessage(-1);
				try {
					ArrayList<VoiceEntity> voices = new ArrayList<VoiceEntity>();
					VoiceEntity veAdd = new VoiceEntity();
					veAdd.setType(VoiceFolderActivity.VOICE_TYPE_ADD);
					voices.add(veAdd);
					ArrayList<VoiceEntity> _voices = ((AppContext) getApplication()).getVoice();
					// A null or empty voice list reports GET_VOICE_ERROR instead of showing the
					// lone add cell.
					if (_voices != null && _voices.size() > 0) {
						voices.addAll(_voices);
						// Pads to full rows of three: the add cell plus 4 voices makes 5, so one
						// blank is added to reach 6.
						while (voices.size() % 3 != 0) {
							VoiceEntity veBlank = new VoiceEntity();
							veBlank.setType(VoiceFolderActivity.VOICE_TYPE_BLANK);
							voices.add(veBlank);
						}
						msg.what = GET_VOICE_OK;
						msg.obj = voices;
					} else {
						msg.what = GET_VOICE_ERROR;
					}
				} catch (AppException e) {
					LogUtil.e("VoiceActivity", e.toString());
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	public void resetListView() {
		// Scrolls the grid back to its first cell.
		mGrid.setSelection(0);
	}

	/**
	 * 同 VoiceFolderActivity：2 忙碌、3 无应答、4 无法接通，三种都用时为 100；文件夹取其内最大的状态。
	 */
	private int setShowState(ArrayList<VoiceEntity> list, PhoneInfoEntity pi) {
		// Each check overwrites the earlier state, so busy plus no-reply gives 3, and busy plus
		// unable gives 4 because count is only 2. Only an id matching all three reaches count 3
		// and gets 100. A system group takes the largest state among its children, found by
		// recursion, and the method returns the largest state in the list.
		int max = 0;
		for (int i = 0; i < list.size(); i++) {
			VoiceEntity ve = list.get(i);
			int count = 0;
			int id = ve.getId();
			// Reset first so that a state from an earlier refresh does not linger on an entry that
			// no longer matches.
			ve.setSelectedState(0);
			if (ve.getType() == VoiceFolderActivity.VOICE_TYPE_SYSTEM_GROUP) {
				if (ve.getVoiceList() != null) {
					ve.setSelectedState(setShowState(ve.getVoiceList(), pi));
				}
			} else {
				if (pi.getBusy_soundID() == id) {
					count++;
					ve.setSelectedState(2);
				}
				if (pi.getNoreply_soundID() == id) {
					count++;
					ve.setSelectedState(3);
				}
				if (pi.getUnable_soundID() == id) {
					count++;
					ve.setSelectedState(count == 3 ? 100 : 4);
				}
			}
			max = Math.max(max, ve.getSelectedState());
		}
		return max;
	}

	public void deleteVoiceByID(final VoiceEntity ve) {
		checkNet();
		new Thread() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				try {
					Result result = ((AppContext) getApplication()).deleteVoiceByID(ve.getId());
					// The Result is attached in both cases so the FAIL branch can show its text.
					msg.what = result.OK() ? DELETE_VOICE_OK : DELETE_VOICE_FAIL;
					msg.obj = result;
				} catch (AppException e) {
					LogUtil.e("VoiceActivity", e.toString());
					msg.what = DELETE_VOICE_ERROR;
					// The exception itself is the payload, so the toast shows its toString.
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
