/*
 * Lets the user pick which of their phone numbers (up to three) is shown and view the voice
 * prompts it can use, with playback of a prompt from a URL and deletion of recorded prompts. Each
 * onResume calls initData, which builds a main-thread Handler and starts a worker that loads the
 * phone list. When the phones arrive, the handler picks the current phone, builds the phone popup,
 * and starts a second worker for the voice list. Workers share results with the handler only
 * through the fields pis and selfVoices and a what code, so a field must be written before its
 * message is sent. Playback downloads to a temp file, renames it, then plays it from local
 * storage.
 */
package com.rentavel.app.ui;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.rentavel.app.util.PreferenceUtils;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.NewDataToast;
import com.rentavel.app.widget.XLayoutHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Message codes shared by all workers and mHandler follow one pattern: negative values are
 * failures, whose obj, if present, is a message to toast, and positive values are successes.
 */
public class SoundManagerActivity extends BaseActivity implements OnClickListener{	
	public static final String Tag = "SoundManagerActivity";
	public static final int GET_MY_PHONES_ERROR = -1;
	public static final int GET_MY_VOICES_ERROR = -2;
	public static final int GET_MY_PHONES_OK = 1;
	public static final int GET_MY_VOICES_OK = 2;
	public static final int PLAY_NET_SOUND_OK = 3;
	public static final int PLAY_NET_SOUND_ERROR = -3;
	
	private XLayoutHeader top = null;
	private MyPopLis myPopLis = null; 
	private PopupWindow window;
	private View header;
	private MVoiceAdapter adpterSelf;
	private ListView voiceListSelf; 
	private ArrayList<VoiceEntity> selfVoices = null;
	/**
	 * Voice record id of the selected phone; showState marks the list entry with this id as
	 * selected.
	 */
	public int CurrentSoundID = 0;
	/**
	 * Index into pis of the selected phone; it is kept across onResume, so a refetch reselects the
	 * same position.
	 */
	public int currentIndex = 0;
	
	private TextView phone1;
	private TextView phone2;
	private TextView phone3;
	private TextView phone1_state;
	private TextView phone2_state;
	private TextView phone3_state;
	private LinearLayout pop_gray;
	private Handler mHandler;
	private FrameLayout item_1;
	private FrameLayout item_2;
	private FrameLayout item_3;
	private FrameLayout item_add;
	private FrameLayout item_vip;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);
        initView();
	}
    /**
     * Runs once per creation; the list header is added before any adapter is set, so the list's
     * position 0 is always this header.
     */
    private void initView() {
		top = (XLayoutHeader)findViewById(R.id.top);
		top.setArrowIcon(R.drawable.arrow_down);
		voiceListSelf = (ListView)findViewById(R.id.voiceListSelf);
		header = getLayoutInflater().inflate(R.layout.voice_header,voiceListSelf, false);
		voiceListSelf.addHeaderView(header);
		voiceListSelf.setHeaderDividersEnabled(false);	
        self_add = (RelativeLayout)findViewById(R.id.self_add);
        self_add.setOnClickListener(this);
	}

	/**
	 * Runs on every onResume and refresh, so phones and voices are fetched again each time and a
	 * new Handler replaces the old one; the popup is not rebuilt because initPopWindow checks
	 * window first.
	 */
	private void initData() {
		myPopLis = new MyPopLis();
		top.setTopTitle("语音应答", new MyTopLis());		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Every message closes the progress indicator first, whichever worker sent it.
				top.closeProgress();
				if (msg.what == GET_MY_PHONES_ERROR) {
					UIHelper.ToastMessage(getApplicationContext(), "无法获取号码管理");
				} else if (msg.what == GET_MY_PHONES_OK) {
					// GET_MY_PHONES_OK is sent only when pis holds at least one entry, so
					// get(currentIndex) works for index 0.
					pi = pis.get(currentIndex);
					if (pis != null){
						// The second title only appears with two or more phones; one phone leaves
						// it hidden.
						if (pis.size() <= 1) {
							top.setTitle2Show(false);
						} else {
							top.setTitle2Show(true);
							top.setTopTitle2(""
									+ pi.getPhone());
						}
					}
					CurrentSoundID = pi.getVoiceRecordID();
					// pi must be set before getVoices starts, because GET_MY_VOICES_OK calls
					// showState, which reads pi.
					initPopWindow();
					getVoices(mHandler);
					// Each notice is shown at most three times in total: the stored counter is
					// read, checked below 3, then saved plus one. For example, with a count of 2
					// the notice shows and the count becomes 3, so it never shows again.
					boolean isOpen = checkIsOpen(pis);
					if (isOpen) {
						if (!CheckIsVip()){
							int VipNoticeNum = PreferenceUtils.getVipNoticeNum(getApplicationContext());
							if (VipNoticeNum < 3) {
								showVipNotice();
								PreferenceUtils.setVipNoticeNum(getApplicationContext(), VipNoticeNum + 1);
							}
						}
					} else {
						int OpenNoticeNum = PreferenceUtils.getOpenNoticeNum(getApplicationContext());
						if (OpenNoticeNum < 3) {
							ShowOpenNotice(pis);
							PreferenceUtils.setOpenNoticeNum(getApplicationContext(), OpenNoticeNum + 1);
						}
					}
				} else if (msg.what == GET_MY_VOICES_OK) {
					adpterSelf = new MVoiceAdapter(selfVoices, SoundManagerActivity.this);
					voiceListSelf.setAdapter(adpterSelf);
					showState();
				} else if (msg.what == GET_MY_VOICES_ERROR) {
					UIHelper.ToastMessage(getApplicationContext(), "无法获取提示音列表");
				} else if (msg.what == PLAY_NET_SOUND_OK) {
					if (msg.obj != null) {
						// Clearing the flag here stops any loop in loadSound that is still reading
						// when this message is handled.
						interceptFlag = false;
						String soundFilePath = msg.obj.toString();
						File soundFile = new File(soundFilePath);
						if (soundFile.exists()) {
							MediaPlayer mp = new MediaPlayer();
							mp.reset();
						    try {
						    	mp.setDataSource(soundFilePath);
						    	mp.prepare();
								mp.start();
								// On completion the player is released and PLAY_NET_SOUND_OK is sent
								// without obj. That only closes the progress indicator: nothing plays
								// again, and a download still running goes on.
								mp.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer arg0) {
										arg0.release();
										mHandler.sendEmptyMessage(PLAY_NET_SOUND_OK);
									}
								});
							} catch (Exception e) {
								// A failed setDataSource or prepare releases the player here,
								// since the completion listener will never run.
								mp.release();
								mHandler.sendMessage(mHandler.obtainMessage(PLAY_NET_SOUND_ERROR, "加载音频失败"));
							}
						}
					}

				} else if (msg.what == PLAY_NET_SOUND_ERROR) {
					// Only messages that carry text produce a toast; an error without obj only
					// closes the progress indicator.
					if (msg.obj != null) {
						UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
					}
				}
			}
		};
		getMyPhones(mHandler);
	}
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	/**
	 * Written by the getMyPhones worker and read on the main thread after GET_MY_PHONES_OK.
	 */
	ArrayList<PhoneInfoEntity> pis = null;
	public PhoneInfoEntity pi = null;
	/**
	 * Runs the network call off the main thread and reports back through the given handler with
	 * exactly one message.
	 */
	private void getMyPhones(final Handler handler) {
		top.showProgress();
		new Thread() {
			public void run() {
				Message msg = new Message();
				AppContext ac = (AppContext) getApplication();
				try {
					pis = ac.getMyPhones();
					// An empty list counts as an error, and so does an AppException.
					if (pis != null && pis.size() > 0) {
						msg.what = GET_MY_PHONES_OK;
					} else {
						msg.what = GET_MY_PHONES_ERROR;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = GET_MY_PHONES_ERROR;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Builds selfVoices as a flat list with a section entry whenever the type changes. For
	 * example, types 1, 1, 2 give: system header (type -1), voice, voice, user header (type -2),
	 * voice. lastType starts at 0, so the first voice always gets a header. Types other than 1 or
	 * 2 still get an entry, but with no type or name set.
	 */
	private void getVoices(final Handler handler) {
		top.showProgress();
		new Thread() {
			public void run() {
				Message msg = new Message();
				AppContext ac = (AppContext) getApplication();
				try {
					ArrayList<VoiceEntity> _voices = new ArrayList<VoiceEntity>();
					_voices = ac.getMyVoices();
					if (_voices != null && _voices.size() > 0) {
						// selfVoices is replaced only when the server returns voices; on an empty
						// list or an exception the previous list stays.
						selfVoices = new ArrayList<VoiceEntity>();
						int lastType = 0;
						for (int i = 0; i < _voices.size(); i++) {
							int type = _voices.get(i).getType();
							if (type != lastType) {
								VoiceEntity ve = new VoiceEntity();
								if (type == 2) {
									ve.setType(-2);
									ve.setName("用户自定义");
								} else if (type == 1) {
									ve.setType(-1);
									ve.setName("系统提示音");
								}
								selfVoices.add(ve);
								lastType = type;
							}
							selfVoices.add(_voices.get(i));
						}
						msg.what = GET_MY_VOICES_OK;
					} else {
						msg.what = GET_MY_VOICES_ERROR;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = GET_MY_VOICES_ERROR;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Read by the download loop on a worker thread and written on the main thread; true means a
	 * download may keep reading.
	 */
	boolean interceptFlag = false;
	/**
	 * Runs on a worker thread started by playURLSound. A file already saved under the name from
	 * the URL is played at once with no download, so each URL is downloaded at most once.
	 * Otherwise the data goes to a .tmp file and is renamed only after the end of the stream, so a
	 * partial download never takes the final name.
	 */
	public void loadSound(String mUrl) {
		try {
			String soundFilePath = "";// 保存路径
			String tmpFilePath = "";// 临时下载文件的路径
			String soundFileName = FileUtils.getFileName(mUrl);//获取文件名
			String tmpFileName = FileUtils
					.getFileNameNoFormat(mUrl)+".tmp";
			LogUtil.e(Tag, mUrl+","+soundFileName+","+tmpFileName);
			String storageState = Environment.getExternalStorageState();		
			// Without mounted external storage, soundFilePath stays empty and the error branch below
			// reports it instead of downloading.
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH);				
				if (!file.exists()) {file.mkdirs();}
				soundFilePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH+ soundFileName;
				tmpFilePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH+ tmpFileName;
			}
			if(soundFilePath==null || soundFilePath==""){
				Message msg = new Message();
				msg.what = PLAY_NET_SOUND_ERROR;
				msg.obj = "没有挂载SD卡";
				mHandler.sendMessage(msg);
				return;
			}
			File soundFile = new File(soundFilePath);
			// The download writes to tmpFile first; soundFile only exists after a full read, so
			// its presence marks a complete cached copy.
			if (!soundFile.exists()){
				File tmpFile = new File(tmpFilePath);
				FileOutputStream fos = new FileOutputStream(tmpFile);
				URL url = new URL(mUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				byte buf[] = new byte[1024];
				// The loop keeps reading only while interceptFlag is true. playURLSound sets it to
				// true before starting, and a finished download's PLAY_NET_SOUND_OK clears it.
				do {
					int numread = is.read(buf);
					if (numread <= 0) {
						// If the rename fails, no message is sent and nothing plays.
						if (tmpFile.renameTo(soundFile)){
							Message msg = new Message();
							msg.what = PLAY_NET_SOUND_OK;
							msg.obj = soundFilePath;
							mHandler.sendMessage(msg);
						}
						break;
					}
					fos.write(buf, 0, numread);
				} while (interceptFlag);
				fos.close();
				is.close();				
			}else{				
				Message msg = new Message();
				msg.what = PLAY_NET_SOUND_OK;
				msg.obj = soundFilePath;
				mHandler.sendMessage(msg);
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(PLAY_NET_SOUND_ERROR, "加载音频失败"));
		}
	}
	/**
	 * Sets interceptFlag before the worker starts, so the download loop in loadSound runs past its
	 * first read.
	 */
	public void playURLSound(final String fURL) {
		top.showProgress();
		interceptFlag = true;
		UIHelper.ToastMessage(getApplicationContext(), "正在加载音频");
		new Thread(new Runnable() {
			public void run() {
				loadSound(fURL);
			}
		}).start();
	}
	RelativeLayout self_add;
	@Override
	public void onClick(View v) {
		// Adding a voice needs VIP; for other users the tap does nothing.
		if (v == self_add){
			if (CheckIsVip()) {
				openActivity(AddVoiceActivity.class);
			}
		}
	}

	@Override
	public void onBackPressed() {
		isExitAlert();
	}

	/**
	 * Needs adpterSelf, so it is valid only after GET_MY_VOICES_OK has set an adapter. Section
	 * header entries are compared too and are marked 0 unless their id matches.
	 */
	private void showState() {
		CurrentSoundID = pi.getVoiceRecordID();
		for (int i = 0; i < adpterSelf.mList.size(); i++) {
			if (CurrentSoundID == adpterSelf.mList.get(i).getId()) {
				adpterSelf.mList.get(i).setSelectedState(1);
			} else {
				adpterSelf.mList.get(i).setSelectedState(0);
			}
		}
		adpterSelf.notifyDataSetChanged();
	}
	/**
	 * The popup is built only the first time; later calls skip the block and only close it if it
	 * is showing. Its rows therefore show pis as it was at that first build.
	 */
	private void initPopWindow() {
		if(window==null){
			LinearLayout lv = (LinearLayout) View.inflate(this,
					R.layout.pop_phones, null);
			item_1 = (FrameLayout)lv.findViewById(R.id.item_1);
			item_1.setOnClickListener(myPopLis);
			item_1.setVisibility(View.GONE);
			item_2 = (FrameLayout)lv.findViewById(R.id.item_2);
			item_2.setOnClickListener(myPopLis);
			item_2.setVisibility(View.GONE);
			item_3 = (FrameLayout)lv.findViewById(R.id.item_3);
			item_3.setOnClickListener(myPopLis);
			item_3.setVisibility(View.GONE);
			item_add = (FrameLayout)lv.findViewById(R.id.item_add);
			item_add.setOnClickListener(myPopLis);
			item_add.setVisibility(View.GONE);
			item_vip = (FrameLayout)lv.findViewById(R.id.item_vip);
			item_vip.setOnClickListener(myPopLis);
			item_vip.setVisibility(View.GONE);
			phone1 = (TextView)lv.findViewById(R.id.phone1);
			phone2 = (TextView)lv.findViewById(R.id.phone2);
			phone3 = (TextView)lv.findViewById(R.id.phone3);
			phone1_state = (TextView)lv.findViewById(R.id.phone1_state);
			phone2_state = (TextView)lv.findViewById(R.id.phone2_state);
			phone3_state = (TextView)lv.findViewById(R.id.phone3_state);
			pop_gray = (LinearLayout)lv.findViewById(R.id.pop_gray);
			pop_gray.setOnClickListener(myPopLis);
			int size = pis.size();
			// Each row shows the phone number and a state: getIsOpen() == 1 shows the in-use text
			// in blue, and any other value shows the closed text in the title2 color.
			if (size == 1){
				phone1.setText("手机号:"+pis.get(0).getPhone());
				if (pis.get(0).getIsOpen() == 1){
					phone1_state.setText("使用");
					phone1_state.setTextColor(getResources().getColor(R.color.sys_blue));
				}else{
					phone1_state.setText("关闭");
					phone1_state.setTextColor(getResources().getColor(R.color.my_title2));
				}
			}else if (size == 2){
				phone1.setText("手机号:"+pis.get(0).getPhone());
				if (pis.get(0).getIsOpen() == 1){
					phone1_state.setText("使用");
					phone1_state.setTextColor(getResources().getColor(R.color.sys_blue));
				}else{
					phone1_state.setText("关闭");
					phone1_state.setTextColor(getResources().getColor(R.color.my_title2));
				}
				phone2.setText("手机号:"+pis.get(1).getPhone());
				if (pis.get(1).getIsOpen() == 1){
					phone2_state.setText("使用");
					phone2_state.setTextColor(getResources().getColor(R.color.sys_blue));
				}else{
					phone2_state.setText("关闭");
					phone2_state.setTextColor(getResources().getColor(R.color.my_title2));
				}
			}else if (size == 3){
				phone1.setText("手机号:"+pis.get(0).getPhone());
				if (pis.get(0).getIsOpen() == 1){
					phone1_state.setText("使用");
					phone1_state.setTextColor(getResources().getColor(R.color.sys_blue));
				}else{
					phone1_state.setText("关闭");
					phone1_state.setTextColor(getResources().getColor(R.color.my_title2));
				}
				phone2.setText("手机号:"+pis.get(1).getPhone());
				if (pis.get(1).getIsOpen() == 1){
					phone2_state.setText("使用");
					phone2_state.setTextColor(getResources().getColor(R.color.sys_blue));
				}else{
					phone2_state.setText("关闭");
					phone2_state.setTextColor(getResources().getColor(R.color.my_title2));
				}
				phone3.setText("手机号:"+pis.get(2).getPhone());
				if (pis.get(2).getIsOpen() == 1){
					phone3_state.setText("使用");
					phone3_state.setTextColor(getResources().getColor(R.color.sys_blue));
				}else{
					phone3_state.setText("关闭");
					phone3_state.setTextColor(getResources().getColor(R.color.my_title2));
				}
			}
			AppContext ac = (AppContext)getApplication();
			int vip = ac.getVipState();
            // With VIP 1 only the first phone and the VIP row appear. Otherwise the first phone
            // and the add row appear. Size 2 also shows item_2. Size 3 shows item_3 and hides the
            // add row.
            if (vip == 1){
                item_1.setVisibility(View.VISIBLE);
                item_2.setVisibility(View.GONE);
                item_3.setVisibility(View.GONE);
                item_add.setVisibility(View.GONE);
                item_vip.setVisibility(View.VISIBLE);
            }else{
            	item_1.setVisibility(View.VISIBLE);
            	item_add.setVisibility(View.VISIBLE);
            	if (size == 2) {
            	    item_2.setVisibility(View.VISIBLE);
            	}
            	if (size == 3) {
            	    item_3.setVisibility(View.VISIBLE);
            	    item_add.setVisibility(View.GONE);
            	}
            }
			// A full-screen popup; pop_gray covers the rest of it, and a tap there reaches
			// MyPopLis, which dismisses the popup.
			window = new PopupWindow(lv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			window.setFocusable(true);// 设置pop可获取焦点
			window.setOutsideTouchable(false);
			window.setBackgroundDrawable(getResources().getDrawable(R.drawable.tm));
			// Every way of closing the popup resets the header arrow to point down.
			window.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					top.setArrowIcon(R.drawable.arrow_down);
				}
			});
			window.update();
		}
		if (window.isShowing()){
			window.dismiss();
			top.setArrowIcon(R.drawable.arrow_down);
		}
	}
	@Override
	public void setPhoneInfo(final PhoneInfoEntity myPi) {
		checkNet();
		top.showProgress();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				top.closeProgress();
				if (msg.what == 1) {
					Result result = (Result) msg.obj;
					if (result != null) {
						FileUtils.write(getApplicationContext(), AppConfig.FILE_PHONELIST, "0");
						NewDataToast.makeText(getApplicationContext(), "设置成功", true).show();
						adpterSelf.notifyDataSetChanged();
					}
				} else if (msg.what == 0) {
					Result result = (Result) msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(getApplicationContext(), result.getResult_text());								
					}
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
				}
			}

		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.setPhoneInfo(myPi);
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result;
					} else {
						msg.what = 0;
						msg.obj = result;
					}
				} catch (AppException e) {
					LogUtil.e(Tag, e.toString());
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();		
	}
	/**
	 * After the server confirms, the entry's local file is deleted, "0" is written into
	 * myVoiceList, and the same object is removed from the adapter's list. For example, a voice
	 * named greeting maps to the path /SJMS/greeting.wav.
	 */
	public void deleteVoiceByID(final VoiceEntity ve) {
		checkNet();
		top.showProgress();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				top.closeProgress();
				if (msg.what == 1) {
					Result result = (Result) msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(getApplicationContext(),"录音已删除");	
						FileUtils.write(getApplicationContext(), "myVoiceList",	"0");
						FileUtils.deleteFile(File.separator + "SJMS"+ File.separator + ve.getName()+ ".wav");
						// Removal is by object, so ve must be the very entry held in
						// adpterSelf.mList.
						adpterSelf.mList.remove(ve);
						adpterSelf.notifyDataSetChanged();
					}
				} else if (msg.what == 0) {
					Result result = (Result) msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(getApplicationContext(), result.getResult_text());								
					}
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.deleteVoiceByID(ve.getId());
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result;
					} else {
						msg.what = 0;
						msg.obj = result;
					}
				} catch (AppException e) {
					LogUtil.e(Tag, e.toString());
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();	
	}
	/**
	 * Reloads everything exactly as onResume does.
	 */
	public void refresh() {
		initData();
	}
	public void resetListView() {
		// Position 0 is the header view added in initView.
		voiceListSelf.setSelection(0);
	}
	/**
	 * Handles every tap inside the popup. A phone row updates currentIndex, pi and the second
	 * title, then redraws the selection marks. The add row opens OpenPhoneActivity, and the VIP
	 * row does nothing. Each tap, including on pop_gray, ends by closing the popup.
	 */
	class MyPopLis implements OnClickListener {
		@Override
		public void onClick(View v) {			
			if (v == item_1){
				currentIndex = 0;
				pi = pis.get(currentIndex);
				top.setTopTitle2(pi.getPhone());
				showState();
			}else if (v == item_2){
				currentIndex = 1;
				pi = pis.get(1);
				top.setTopTitle2(pi.getPhone());
				showState();
			}else if (v == item_3){
				currentIndex = 2;
				pi = pis.get(2);
				top.setTopTitle2(pi.getPhone());
				showState();
			}else if (v == item_add){
				openActivity(OpenPhoneActivity.class);
			}else if (v == item_vip){
				
			}
			if (window != null){ window.dismiss();}
		}
	}
	/**
	 * Header title taps open the popup below the header with the arrow pointing up, or close it if
	 * it is open. Before the first GET_MY_PHONES_OK, window is null and taps do nothing.
	 */
	class MyTopLis implements OnClickListener{
		@Override
		public void onClick(View v) {			
			if (window != null){
				if (window.isShowing()){
					window.dismiss();
				}else{
					window.showAsDropDown(top, 0, 0);
					top.setArrowIcon(R.drawable.arrow_up);
				}
			}
		}
	}	
}
