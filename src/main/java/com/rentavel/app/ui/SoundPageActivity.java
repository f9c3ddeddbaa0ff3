/*
 * Lists the voice prompts for one phone received as the "pi" intent extra and marks the prompt
 * whose id matches that phone's voice record id as selected; it can also stream a prompt from a
 * URL and save a phone's settings. Each network call runs on a worker thread through AppContext
 * and posts an integer code to a Handler, which on the main thread closes the header's progress
 * indicator and updates toasts or the adapter. onResume creates mHandler and loads the list,
 * onRestart reloads through that same handler, and playURLSound reports through mHandler too, so
 * onResume must have run first.
 */
package com.rentavel.app.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rentavel.app.AppConfig;
import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.adapter.MVoiceAdapter;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.VoiceEntity;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.NewDataToast;
import com.rentavel.app.widget.XLayoutFooter;
import com.rentavel.app.widget.XLayoutHeader;

import java.util.ArrayList;

public class SoundPageActivity extends BaseActivity implements View.OnClickListener, XLayoutFooter.IFooterListener
{
	public static final String Tag = "SoundPageActivity";
	/**
	 * Result codes sent to the handlers: positive values mean success, negative values mean
	 * failure, and setPhoneInfo also uses 0 when the server answers but refuses.
	 */
	public static final int GET_MY_PHONES_OK = 1;
	public static final int GET_MY_VOICES_OK = 2;
	public static final int PLAY_NET_SOUND_OK = 3;
	public static final int GET_MY_PHONES_ERROR = -1;
	public static final int GET_MY_VOICES_ERROR = -2;
	public static final int PLAY_NET_SOUND_ERROR = -3;
	private XLayoutHeader top = null;
	private View header;
	private ArrayList<VoiceEntity> selfVoices = null;
	private MVoiceAdapter adpterSelf;
	private ListView voiceListSelf;
	RelativeLayout self_add;
	private Handler mHandler;
	/**
	 * Filled by showState from pi each time the list loads; it is the id that gets selected state
	 * 1.
	 */
	public int CurrentSoundID = 0;
	public PhoneInfoEntity pi = null;
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soundpage);
		// Without the "pi" extra initView is skipped, so only the title is set and getVoices loads
		// no voice list.
		if (hasExtra("pi")){
			pi = (PhoneInfoEntity) getIntent().getSerializableExtra("pi");
			initView();
		}else{
			top = (XLayoutHeader) findViewById(R.id.top);
			top.setTopTitle("提示音");
			UIHelper.ToastMessage(getApplicationContext(), "数据传递错误，请返回重试");
		}
		
	}
	
	private void initView()
	{
		top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle("提示音");
		top.setTopTitle2(title);
		top.setLeftButton(R.drawable.h_title_btn_back, null, new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				defaultFinish();
			}
		});
		voiceListSelf = (ListView) findViewById(R.id.voiceListSelf);
		// Inflated with the list as parent but not attached, so it gets list layout params and is
		// added only through addHeaderView, which puts it at list position 0.
		header = getLayoutInflater().inflate(R.layout.voice_header, voiceListSelf, false);
		voiceListSelf.addHeaderView(header);
		voiceListSelf.setHeaderDividersEnabled(false);
		self_add = (RelativeLayout) findViewById(R.id.self_add);
		self_add.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		initData();
	}

	private void initData()
	{
		// A new handler is built on every resume; a worker started earlier still posts to the
		// handler it captured, which works on the same fields.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Runs for every code, including PLAY_NET_SOUND_OK, so it ends the progress shown
				// by either getVoices or playURLSound.
				top.closeProgress();
				switch (msg.what)
				{
				case PLAY_NET_SOUND_ERROR:
					UIHelper.ToastMessage(getApplicationContext(), "加载音频失败");
					break;
				case GET_MY_VOICES_ERROR:
					UIHelper.ToastMessage(getApplicationContext(), "无法获取提示音列表");
					break;
				case GET_MY_VOICES_OK:
					// The adapter is rebuilt from selfVoices, which the worker thread assigned
					// before sending this message.
					adpterSelf = new MVoiceAdapter(selfVoices, SoundPageActivity.this);
					voiceListSelf.setAdapter(adpterSelf);
					showState();// 显示是否使用状态
					break;
				case PLAY_NET_SOUND_OK:
					break;
				default:
					break;
				}
			}
		};
		getVoices(mHandler);
	}

	private void getVoices(final Handler handler)
	{
		// Returns before showing progress, so no message is posted and no indicator is left open.
		if (pi == null)
			return;
		AppContext ac = (AppContext) getApplication();
		// When offline only a toast is shown; progress is not started, so nothing has to close it.
		if (!ac.isNetworkConnected())
			UIHelper.ToastMessage(getApplicationContext(), getString(R.string.network_not_connected));
		else
		{
			top.showProgress();
			new Thread()
			{
				public void run()
				{
					// If getMyVoices throws, the handler shows the list error.
					Message msg = new Message();
					AppContext ac = (AppContext) getApplication();
					try
					{
						selfVoices = ac.getMyVoices();
						// An empty list counts as a failure, so the adapter is not replaced and
						// any list already shown stays.
						if (selfVoices == null || selfVoices.size() <= 0)
							msg.what = GET_MY_VOICES_ERROR;
						else
							msg.what = GET_MY_VOICES_OK;
					} catch (AppException e)
					{
						e.printStackTrace();
						msg.what = GET_MY_VOICES_ERROR;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	public void playURLSound(final String fURL)
	{
		AppContext ac = (AppContext) getApplication();
		if (!ac.isNetworkConnected())
		{
			UIHelper.ToastMessage(getApplicationContext(), getString(R.string.network_not_connected));
			return;
		}
		top.showProgress();
		UIHelper.ToastMessage(getApplicationContext(), "正在加载音频");
		new Thread(new Runnable()
		{
			public void run()
			{
				// prepare() blocks until the stream is ready, which is why this runs off the main
				// thread; the player is released either on completion or in the catch block.
				MediaPlayer mp = new MediaPlayer();
				LogUtil.e("paly", fURL);
				mp.reset();
				try
				{
					mp.setDataSource(fURL);
					mp.prepare();
					mp.start();
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{

						@Override
						public void onCompletion(MediaPlayer arg0)
						{
							arg0.release();
							mHandler.sendEmptyMessage(PLAY_NET_SOUND_OK);
						}
					});
				} catch (Exception e)
				{
					mp.release();
					mHandler.sendEmptyMessage(PLAY_NET_SOUND_ERROR);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v)
	{
		if (v == self_add)
		{
			AppContext ac = (AppContext) getApplication();
			ArrayList<PhoneInfoEntity> pis = null;
			try
			{
				// If this throws, pis stays null and is still passed to checkIsOpen.
				pis = ac.getMyPhones();
			} catch (AppException e)
			{
				e.printStackTrace();
			}
			// Checks run in order: the phone must be open, then the user must be VIP, and only
			// then is AddVoiceActivity opened.
			if (!checkIsOpen(pis))
			{
				ShowOpenNotice(pis);
			} else
			{
				if (!CheckIsVip())
				{
					showVipNotice(false);
				} else
				{
					openActivity(AddVoiceActivity.class);
				}
			}
		}

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		getVoices(mHandler);
	}

	@Override
	public void switchActivity(int selectIndex)
	{
		bottomSwitch(selectIndex);
	}

	private void showState()
	{
		// For example, with voice record id 5 and list ids 3, 5 and 8, only the item with id 5
		// gets state 1 and the others get 0.
		CurrentSoundID = pi.getVoiceRecordID();
		for (int i = 0; i < adpterSelf.mList.size(); i++)
		{
			if (CurrentSoundID == adpterSelf.mList.get(i).getId())
			{
				adpterSelf.mList.get(i).setSelectedState(1);
			} else
			{
				adpterSelf.mList.get(i).setSelectedState(0);
			}
		}
		adpterSelf.notifyDataSetChanged();
	}

	@Override
	public void setPhoneInfo(final PhoneInfoEntity myPi)
	{
		checkNet();
		top.showProgress();
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				top.closeProgress();
				if (msg.what == SoundPageActivity.GET_MY_PHONES_OK)
				{
					Result result = (Result) msg.obj;
					if (result != null)
					{
						// After a successful save, "0" is written to the phone list file, a
						// confirmation is shown, and the list is redrawn.
						FileUtils.write(getApplicationContext(), AppConfig.FILE_PHONELIST, "0");
						NewDataToast.makeText(getApplicationContext(),"设置成功", true).show();
						adpterSelf.notifyDataSetChanged();
					}
				} else if (msg.what == 0)
				{
					Result result = (Result) msg.obj;
					if (result != null)
					{
						UIHelper.ToastMessage(getApplicationContext(), result.getResult_text());
					}
				} else if (msg.what == GET_MY_PHONES_ERROR)
				{
					// Here msg.obj is the AppException set in the worker, so its toString text is
					// shown.
					UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
				}
			};
		};
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					AppContext ac = (AppContext) getApplication();
					Result result = ac.setPhoneInfo(myPi);
					// A false OK() means the server replied with a refusal; the Result goes out
					// with code 0 so its text can be shown.
					if (result.OK())
					{
						msg.what = SoundPageActivity.GET_MY_PHONES_OK;
						msg.obj = result;
					} else
					{
						msg.what = 0; // 失败
						msg.obj = result;
					}
				} catch (AppException e)
				{
					LogUtil.e(Tag, e.toString());
					msg.what = SoundPageActivity.GET_MY_PHONES_ERROR;
					msg.obj = e;
				}
				handler.sendMessage(msg); // 向Handler发送消息
			}
		}.start();
	}
}
