/*
 * Shows the voice entries of one group in a list and marks which of them are set as the busy,
 * no-reply and unreachable prompt of the current phone. Each initData call takes the phone entry
 * from MainPageActivity, then starts a worker thread that fetches entries from AppContext, pads
 * them and posts them to a main-thread Handler. The handler picks the group at the index from the
 * intent, binds it to a new adapter and runs setShowState to tag each entry.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.adapter.VoiceFolderAdapter;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.VoiceEntity;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;

import java.util.ArrayList;

public class VoiceFolderActivity extends BaseActivity
{
	/**
	 * Negative type codes set on VoiceEntity items; this class sets only the add header and the
	 * blank filler types.
	 */
	public final static int VOICE_TYPE_ADD = -1;
	public final static int VOICE_TYPE_USER = -2;
	public final static int VOICE_TYPE_SYSTEM_GROUP = -3;
	public final static int VOICE_TYPE_SYSTEM = -4;
	public final static int VOICE_TYPE_BLANK = -5;
	public final static int VOICE_TYPE_MAN = -6;

	/**
	 * Handler message codes; only the two GET_VOICE codes are handled here.
	 */
	public final static int GET_VOICE_ERROR = -2;
	public final static int GET_VOICE_OK = 2;
	public final static int PLAY_NET_SOUND_ERROR = -3;
	public final static int PLAY_NET_SOUND_OK = 3;

	private ListView voice_list;
	private XLayoutHeader top = null;
	private VoiceFolderAdapter mAdapter;

	public PhoneInfoEntity pi = null;
	private Handler mHandler = null;
	private ArrayList<VoiceEntity> voices = null;
	private ArrayList<VoiceEntity> mList = null;
	/**
	 * Index into the fetched list, read from the voiceGroupIndex extra, or -1 when the extra is
	 * absent.
	 */
	private int mVoiceGroupIndex = -1;

	/**
	 * Copied from pi by setShowState and compared with each entry's ID.
	 */
	public int BusySoundID = 0;
	public int NoReplySoundID = 0;
	public int NoReachableSoundID = 0;
	private String mFolderName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_folder);
		
		mVoiceGroupIndex = getIntent().getIntExtra("voiceGroupIndex", -1);
		mFolderName = getIntent().getStringExtra("folderName");
		
		initView();
		initData();
	}

	private void initView()
	{
		top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle(mFolderName);
		top.setLeftButton(R.drawable.h_title_btn_back, null, new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				defaultFinish();
			}
		});
		
		voice_list = (ListView) findViewById(R.id.voice_folder_list);
	}

	/**
	 * 数据初始化
	 */
	public void initData()
	{
		// Created here on the main thread, so its messages run there, where the list view and
		// adapter can be changed; each initData call replaces it.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case GET_VOICE_ERROR:
					UIHelper.ToastMessage(getApplicationContext(), "无法获取提示音列表");
					break;
				case GET_VOICE_OK: {
					voices = (ArrayList<VoiceEntity>) msg.obj;
					// Position 0 of the fetched list is the add header built in getVoice, so
					// mVoiceGroupIndex counts from it.
					mList = voices.get(mVoiceGroupIndex).getVoiceList();
					mAdapter = new VoiceFolderAdapter(mList, VoiceFolderActivity.this);
					voice_list.setAdapter(mAdapter);
					setShowState();
					break;
				}
				}
			}
		};
		// pi is set before the fetch starts because setShowState reads it once the result arrives.
		int currentIndex = MainPageActivity.getInstance().getCurNum();
		ArrayList<PhoneInfoEntity> pis = MainPageActivity.getInstance().getPis();
		pi = pis.get(currentIndex);
		getVoice(mHandler);
	}

	/**
	 * 获取提示音列表
	 */
	private void getVoice(final Handler handler)
	{
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				AppContext ac = (AppContext) getApplication();
				try
				{
					// Each fetch fills its own list and hands it over in the message, since
					// onCreate and onResume both start one.
					ArrayList<VoiceEntity> voices = new ArrayList<VoiceEntity>();
					VoiceEntity veUserTitle = new VoiceEntity();
					veUserTitle.setType(VOICE_TYPE_ADD);
					voices.add(veUserTitle);
					ArrayList<VoiceEntity> _voices = ac.getVoice();
					Log.i("abc", (_voices == null ? 0 : _voices.size()) + "~~~");
					// A null or empty fetch is reported like an exception, so the handler never
					// receives an empty list.
					if(_voices != null && _voices.size() > 0)
					{
						for (int i = 0; i < _voices.size(); i++)
						{
							voices.add(_voices.get(i));
						}
						// Pads to a multiple of three: header plus 7 entries gives 8, 8 % 3 is 2,
						// so one blank is added; a size of 9 gives 3, reset to 0.
						int blankCount = 3 - voices.size() % 3;
						if(blankCount == 3) blankCount = 0;
						for (int i = 1; i <= blankCount; i++)
						{
							VoiceEntity veBlank = new VoiceEntity();
							veBlank.setType(VOICE_TYPE_BLANK);
							voices.add(veBlank);
						}
						msg.what = GET_VOICE_OK;
						msg.obj = voices;
					}else {
						//不能获取提示音
						msg.what = GET_VOICE_ERROR;
					}
				} catch (AppException e)
				{
					e.printStackTrace();
					msg.what = GET_VOICE_ERROR;
				}
				// Sent on every path, one message per fetch, with obj set only on success.
				handler.sendMessage(msg);
			};
		}.start();
		
	}

	/**
	 * Each state is cleared to 0, then each matching sound ID overwrites it in turn: busy and
	 * unreachable gives 4, and only all three gives 100.
	 */
	private void setShowState()
	{

		BusySoundID = pi.getBusy_soundID();
		NoReplySoundID = pi.getNoreply_soundID();
		NoReachableSoundID = pi.getUnable_soundID();
		for (int i = 0; i < mList.size(); i++)
		{
			int count = 0;
			int id = mList.get(i).getId();
			mList.get(i).setSelectedState(0);
			if (BusySoundID == id)
			{
				count++;
				mList.get(i).setSelectedState(2);
			}
			if (NoReplySoundID == id)
			{
				count++;
				mList.get(i).setSelectedState(3);
			}
			if (NoReachableSoundID == id)
			{
				count++;
				 mList.get(i).setSelectedState(4);
				if (count == 3)
				{
					mList.get(i).setSelectedState(100);
				}
			}

		}
		if(mAdapter != null)mAdapter.notifyDataSetChanged();
	}
	
	public int getVoiceGroupIndex()
	{
		return mVoiceGroupIndex;
	}

	/**
	 * Re-reads the current phone and refetches on every return; on first start onCreate and
	 * onResume each begin a fetch.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		initData();
	}
}
