/*
 * Lets the user apply one prompt voice to the current phone's busy, no-reply and unreachable
 * states, or to all three at once. onCreate reads the voice and group indexes from the intent and
 * binds the views. initData then takes the current phone entry from MainPageActivity and starts a
 * thread that fetches the voice list. Each background thread reports back through mHandler, which
 * runs on the main thread: the list result fills in the icon, title and click handlers, and
 * download results start playback. State clicks mark one tick icon and push the change to the
 * server through setPhoneInfo.
 */
package com.rentavel.app.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavel.app.AppConfig;
import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.VoiceEntity;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.NewDataToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 选择播音适用的手机状态
 */
public class SelectStateActivity extends BaseActivity {
    /**
     * Index of the voice inside the flat list, or inside the group's sub-list when mGroupIndex is
     * not -1; both come from the launching intent and default to -1.
     */
    private int mVoiceIndex = -1; //播音下标
    /**
     * When -1, mVoiceIndex indexes the flat voices list, whose slot 0 is the header entry added in
     * getVoice; otherwise this picks the group whose sub-list mVoiceIndex indexes.
     */
    private int mGroupIndex = -1; //组下标
	
	private ImageView select_state_icon = null;
	private TextView select_state_title = null;
	private LinearLayout select_state_play_btn;
	
	/**
	 * Tick icons. After a click, hideSelectStateIcon leaves at most one showing, but the initial
	 * match in GET_VOICE_OK can show several.
	 */
	private ImageView state_all_chosen;
	private ImageView state_un_chosen;
	private ImageView state_busy_chosen;
	private ImageView state_noreply_chosen;
	
	/**
	 * Tap targets for the four state choices; their listeners are only set once the voice list has
	 * loaded.
	 */
	private FrameLayout state_all;
	private FrameLayout state_un;
	private FrameLayout state_busy;
	private FrameLayout state_noreply;
	private RelativeLayout select_state_mask;
	private LinearLayout select_state_bg;
	
	/**
	 * Phone entry being edited, taken from MainPageActivity's list in initData and changed in
	 * place by the state clicks.
	 */
	public PhoneInfoEntity pi = null;
	private Handler mHandler = null;
	/**
	 * Set true when a download starts and cleared when PLAY_NET_SOUND_OK is handled; loadSound
	 * keeps reading only while it stays true.
	 */
	boolean interceptFlag = false;

    //获取播音列表结果
    public static final int GET_VOICE_OK = 2;
    public static final int GET_VOICE_ERROR = -2;
    
    /**
     * Codes for the sound download: OK carries the local file path in obj when a file is ready,
     * and ERROR carries message text.
     */
    public static final int PLAY_NET_SOUND_OK = 3;
    public static final int PLAY_NET_SOUND_ERROR = -3;
    
    /**播音类型:添加自己的播音*/
    public static final int VOICE_TYPE_ADD = -1;
    
    /**播音类型:用户自己的播音*/
    public static final int VOICE_TYPE_USER = -2;
    
    /**播音类型:系统组播音*/
    public static final int VOICE_TYPE_SYSTEM_GROUP = -3;
    /**
     * Of these types, only SYSTEM and MAN change the icon in GET_VOICE_OK; ADD marks the header
     * entry and BLANK the padding entries built in getVoice.
     */
    public static final int VOICE_TYPE_SYSTEM = -4;
    /**播音类型:空白项*/
    public static final int VOICE_TYPE_BLANK = -5;
    public static final int VOICE_TYPE_MAN = -6;
    
    /**
     * Flat voice list made of the header entry, the fetched voices, then blanks; built on the
     * fetch thread and read on the main thread after GET_VOICE_OK.
     */
    private ArrayList<VoiceEntity> voices = null;
    
    /**
     * Copied from pi when the list loads and compared with the voice id to decide which ticks
     * start visible.
     */
    public int BusySoundID = 0;
    public int NoReplySoundID = 0;
    public int NoReachableSoundID = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_state);
		this.mVoiceIndex = this.getIntent().getIntExtra("voiceIndex", -1);
		this.mGroupIndex = this.getIntent().getIntExtra("groupIndex", -1);
		// Views must be bound before initData, because its handler sets icons and listeners on
		// them.
		this.initView();
		this.initData();
	}
	
	private void initView(){
		this.select_state_icon = (ImageView)findViewById(R.id.select_state_icon);
		this.select_state_title = (TextView)findViewById(R.id.select_state_title);
		this.select_state_play_btn = (LinearLayout)findViewById(R.id.select_state_play_btn);
		
		this.state_all_chosen = (ImageView)findViewById(R.id.state_all_chosen);
		this.state_un_chosen = (ImageView)findViewById(R.id.state_un_chosen);
		this.state_busy_chosen = (ImageView)findViewById(R.id.state_busy_chosen);
		this.state_noreply_chosen = (ImageView)findViewById(R.id.state_noreply_chosen);
		
		this.state_all = (FrameLayout)findViewById(R.id.state_all);
		this.state_un = (FrameLayout)findViewById(R.id.state_un);
		this.state_busy = (FrameLayout)findViewById(R.id.state_busy);
		this.state_noreply = (FrameLayout)findViewById(R.id.state_noreply);
		
		this.select_state_mask = (RelativeLayout)findViewById(R.id.select_state_mask);
		this.select_state_mask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectStateActivity.this.finish();
				// Applied right after finish so the screen closes with a fade instead of the
				// default transition.
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		this.select_state_bg = (LinearLayout)findViewById(R.id.select_state_bg);
		// An empty listener makes the panel clickable, so it consumes its own taps and they do
		// nothing.
		this.select_state_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	public void initData(){
        // Created on the main thread during onCreate, so handleMessage runs there and can touch
        // views while the worker threads only post messages to it.
        mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Only messages that carry text show a toast.
				case PLAY_NET_SOUND_ERROR:
					if(msg.obj != null){
						UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
					}
					break;
				case GET_VOICE_ERROR:
					UIHelper.ToastMessage(SelectStateActivity.this.getApplicationContext(), "无法获取提示音列表");
					break;
				case GET_VOICE_OK:
					final VoiceEntity ve;
					// A group index of -1 reads the voice straight from the flat list; otherwise
					// it comes from the chosen group's own list. An index outside either list
					// throws here.
					if(SelectStateActivity.this.mGroupIndex == -1){
						ve = SelectStateActivity.this.voices.get(SelectStateActivity.this.mVoiceIndex);
					} else {
						ve = SelectStateActivity.this.voices.get(SelectStateActivity.this.mGroupIndex).getVoiceList().get(SelectStateActivity.this.mVoiceIndex);
					}
					// Only folder-type system voices and MAN voices change the icon; for MAN, each
					// listed id selects its drawable and any other id keeps the layout's icon.
					switch (ve.getType()) {
					case VOICE_TYPE_SYSTEM:
						SelectStateActivity.this.select_state_icon.setImageResource(R.drawable.voice_icon_folder);
						break;
					case VOICE_TYPE_MAN:
						switch (ve.getId()) {
						case 3901:
							SelectStateActivity.this.select_state_icon.setImageResource(R.drawable.voice_icon_inconvinient);
							break;
						case 3902:
							SelectStateActivity.this.select_state_icon.setImageResource(R.drawable.voice_icon_poweroff);
							break;
						case 3903:
							SelectStateActivity.this.select_state_icon.setImageResource(R.drawable.voice_icon_driving);
							break;
						case 3904:
							SelectStateActivity.this.select_state_icon.setImageResource(R.drawable.voice_icon_meeting);
							break;
						case 3905:
							SelectStateActivity.this.select_state_icon.setImageResource(R.drawable.voice_icon_airplane);
							break;
						case 3906:
							SelectStateActivity.this.select_state_icon.setImageResource(R.drawable.voice_icon_overseas);
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					SelectStateActivity.this.select_state_title.setText(ve.getName());
					SelectStateActivity.this.select_state_play_btn.setOnClickListener(new View.OnClickListener() {
			        	@Override
			        	public void onClick(View v) {
			        		// A fixed prefix and every tilde are stripped from the stored path,
			        		// which is then joined with the service base URL and the file name to
			        		// form the download address.
			        		String path = ve.getFilePath().replace("D:\\web\\API\\", "").replace("~", "");
							String fURL = "http://api.voice-service.example:80/" + path  + ve.getFileName();
			        		playURLSound(fURL);
			        	}
			        });
					
					// Applies the voice to every state: the full update is sent first, then the
					// three sound ids on pi are set so later reads see the new choice.
					SelectStateActivity.this.state_all.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideSelectStateIcon();
							state_all_chosen.setVisibility(View.VISIBLE);
							pi.setVoiceRecordID(ve.getId());
							setPhoneInfo(pi, true);
							pi.setBusy_soundID(ve.getId());
							pi.setNoreply_soundID(ve.getId());
							pi.setUnable_soundID(ve.getId());
						}
					});
					// Each single-state choice sets the record id and that state's type on pi,
					// sends the single update, then stores the id in that state's sound field.
					SelectStateActivity.this.state_un.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideSelectStateIcon();
							state_un_chosen.setVisibility(View.VISIBLE);
							pi.setVoiceRecordID(ve.getId());
							pi.setType(PhoneInfoEntity.NoReachable);
							setPhoneInfo(pi, false);
							pi.setUnable_soundID(ve.getId());
						}
					});
					SelectStateActivity.this.state_busy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideSelectStateIcon();
							state_busy_chosen.setVisibility(View.VISIBLE);
							pi.setVoiceRecordID(ve.getId());
							pi.setType(PhoneInfoEntity.OnBusy);
							setPhoneInfo(pi, false);
							pi.setBusy_soundID(ve.getId());
						}
					});
					SelectStateActivity.this.state_noreply.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideSelectStateIcon();
							state_noreply_chosen.setVisibility(View.VISIBLE);
							pi.setVoiceRecordID(ve.getId());
							pi.setType(PhoneInfoEntity.NoReply);
							setPhoneInfo(pi, false);
							pi.setNoreply_soundID(ve.getId());
						}
					});
					// Marks which states already use this voice. For example, if the busy and
					// no-reply ids equal the voice id but the unreachable id does not, count is 2,
					// both ticks show and the selected state ends as 3 because the later match
					// overwrites it.
					BusySoundID = pi.getBusy_soundID();
					NoReplySoundID = pi.getNoreply_soundID();
					NoReachableSoundID = pi.getUnable_soundID();
					int count = 0;
					int id = ve.getId();
					ve.setSelectedState(0);
					if(BusySoundID == id){
						count++;
						ve.setSelectedState(2);
						state_busy_chosen.setVisibility(View.VISIBLE);
					}
					if(NoReplySoundID == id){
						count++;
						ve.setSelectedState(3);
						state_noreply_chosen.setVisibility(View.VISIBLE);
					}
					if(NoReachableSoundID == id){
						count++;
						ve.setSelectedState(4);
						state_un_chosen.setVisibility(View.VISIBLE);
					}
					// All three matching gives state 100: the single ticks are cleared and only
					// the all-states tick shows.
					if(count == 3){
						ve.setSelectedState(100);
						hideSelectStateIcon();
						state_all_chosen.setVisibility(View.VISIBLE);
					}
					break;
				case PLAY_NET_SOUND_OK:
                    // Reached both when a download is ready and when playback completes; both
                    // reset the flag, and only a message with a path goes on to play.
                    interceptFlag = false;
                    if(msg.obj!=null){
                        String filePath = msg.obj.toString();
                        File soundFile = new File(filePath);
                        if(soundFile.exists()){
                        	// A new player is created for each play and released when it completes
                        	// or fails. The completion callback posts PLAY_NET_SOUND_OK with no obj,
                        	// so it only clears the flag.
                        	MediaPlayer mp = new MediaPlayer();
                            mp.reset();
                            try {
                    			// Any failure while setting the source, preparing or starting
                    			// lands in the catch, which releases the player and reports a load
                    			// error.
                    			mp.setDataSource(filePath);
                    			mp.prepare();
                    			mp.start();
                    			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
									@Override
									public void onCompletion(MediaPlayer arg0) {
										arg0.release();
										mHandler.sendEmptyMessage(PLAY_NET_SOUND_OK);
									}
                    			});
                    		}catch(Exception e) {
                    			mp.release();
                    			mHandler.sendMessage(mHandler.obtainMessage(PLAY_NET_SOUND_ERROR, "加载音频失败"));
                    		}
                        }
                    }
					break;
				default:
					break;
				}
			}
        };
        
        //获取单条手机数据
        int piIndex = MainPageActivity.getInstance().getCurNum();
		ArrayList<PhoneInfoEntity> pis = MainPageActivity.getInstance().getPis();
		pi = pis.get(piIndex);
		getVoice(mHandler);
	}
	
	
	/**
	 * Runs on a new thread and reports GET_VOICE_OK or GET_VOICE_ERROR to the given handler; the
	 * list itself is left in the voices field.
	 */
	private void getVoice(final Handler handler){
		new Thread(){
			public void run() {
                // If ac.getVoice throws, the handler shows the list error.
                Message msg = new Message();
                AppContext ac = (AppContext)getApplication();
				try {
					// The header entry goes in first, so a voice at position n of the server list
					// ends up at index n+1 here.
					voices = new ArrayList<VoiceEntity>();
					VoiceEntity veUserTitle = new VoiceEntity();
					veUserTitle.setType(VOICE_TYPE_ADD);
					voices.add(veUserTitle);
					ArrayList<VoiceEntity> _voices = ac.getVoice();
					// A null or empty server list counts as an error, even though the header entry
					// is already present.
					if(_voices != null && _voices.size() > 0){
						for(int i=0; i<_voices.size(); i++){
							voices.add(_voices.get(i));
						}
						// Pads the list to a multiple of three. With the header plus four voices
						// the size is 5, 5 % 3 = 2, so one blank is added for a size of 6. A size
						// of 6 gives 3, which is turned into 0.
						int blankCount = 3 - (voices.size() % 3);
						blankCount = (blankCount == 3 ? 0 : blankCount);
						for(int i=1; i<=blankCount; i++){
							VoiceEntity veBlank = new VoiceEntity();
							veBlank.setType(VOICE_TYPE_BLANK);
							voices.add(veBlank);
						}
						msg.what = GET_VOICE_OK;
					} else {
						msg.what = GET_VOICE_ERROR;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = GET_VOICE_ERROR;
				}
                handler.sendMessage(msg);
			};
        }.start();
	}
	
	/**
	 * Sets interceptFlag before the download thread starts so that loadSound's read loop runs, and
	 * shows a loading toast on the calling thread.
	 */
	private void playURLSound(final String fURL){
		interceptFlag = true;
		UIHelper.ToastMessage(getApplicationContext(), "正在加载音频");
		new Thread(new Runnable() {
            @Override
            public void run() {                
            	loadSound(fURL);
            }
        }).start();
	}
	
	/**
	 * Runs on a worker thread and builds a local file under AppConfig.DEFAULT_SAVE_IMAGE_PATH
	 * named after the URL's file. An existing file is reused; otherwise the sound is downloaded to
	 * a .tmp sibling and renamed, then PLAY_NET_SOUND_OK is posted with the path.
	 */
	private void loadSound(String mUrl){
		try {
            String soundFilePath = "";
            String tmpFilePath = "";
            String soundName = FileUtils.getFileName(mUrl);
            String tmpSound = FileUtils.getFileNameNoFormat(mUrl) + ".tmp";
            
            String storageState = Environment.getExternalStorageState();
            if(storageState.equals(Environment.MEDIA_MOUNTED)){
                final File file = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH);
                if(!file.exists())
                    file.mkdirs();
                soundFilePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH + soundName;
                tmpFilePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH + tmpSound;
            }
            
            // soundFilePath stays empty when external storage is not mounted. The message carries
            // text, so the handler shows it.
            if(soundFilePath == null || soundFilePath == ""){
            	Message msg = new Message();
            	msg.what = PLAY_NET_SOUND_ERROR;
            	msg.obj = "没有挂载SD卡";
                mHandler.sendMessage(msg);
                return;
            }
            File soundFile = new File(soundFilePath);
            
            // An earlier download is reused without contacting the server.
            if(soundFile.exists()){
                Message msg = new Message();
                msg.what = PLAY_NET_SOUND_OK;
                msg.obj = soundFilePath;
                mHandler.sendMessage(msg);
                return;
            }
            
            // Writing under the .tmp name and renaming only at the end of the stream means a
            // partial download never looks like a cached file to the exists check above.
            File tmpFile = new File(tmpFilePath);
            FileOutputStream fos = new FileOutputStream(tmpFile);
            URL url = new URL(mUrl);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.connect();
            InputStream is = c.getInputStream();
            byte[] buf = new byte[1024];  
            // Reads 1024-byte chunks until read returns -1 or 0. If interceptFlag becomes false
            // first, the loop stops without renaming and only the .tmp file remains.
            do {
                int numread = is.read(buf);
                if(numread <= 0){
                    //下载完成
                    if(tmpFile.renameTo(soundFile)){
                        Message msg2 = new Message();
                        msg2.what = PLAY_NET_SOUND_OK;
                        msg2.obj = soundFilePath;
                        mHandler.sendMessage(msg2);
                    }
                    break;
                }
                fos.write(buf, 0, numread);
            } while(interceptFlag);
            fos.close();
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from the file, the connection or a read shows the load-failure toast
            // through the handler.
            mHandler.sendMessage(mHandler.obtainMessage(PLAY_NET_SOUND_ERROR, "加载音频失败"));
        }
	}
	
	/**
	 * Clears every tick so that a click handler can show just its own.
	 */
	private void hideSelectStateIcon(){
		state_all_chosen.setVisibility(View.INVISIBLE);
		state_un_chosen.setVisibility(View.INVISIBLE);
		state_busy_chosen.setVisibility(View.INVISIBLE);
		state_noreply_chosen.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 设置手机信息
	 */
	public void setPhoneInfo(final PhoneInfoEntity myPi, final boolean isSetAll){
		// Sends myPi on a worker thread, using setPhoneInfoAll when isSetAll is true and
		// setPhoneInfoSingle otherwise. The result comes back through a main-thread handler: what
		// 1 on an OK result, 0 with the result text otherwise, and -1 with the AppException.
		checkNet();
		final Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                if(msg.what == 1){
                	Result result = (Result)msg.obj;
                	if(result != null){
                		// On success, "0" is written to the file named by AppConfig.FILE_PHONELIST
                		// before the success toast is shown.
                		FileUtils.write(SelectStateActivity.this.getApplicationContext(), AppConfig.FILE_PHONELIST, "0");
                		NewDataToast.makeText(SelectStateActivity.this.getApplicationContext(), "设置成功", true).show();
                	}
                }
                else if(msg.what == 0){
                	Result result = (Result)msg.obj;
                	if(result != null){
                		UIHelper.ToastMessage(SelectStateActivity.this.getApplicationContext(), result.getResult_text());
                	}
                }
                else if(msg.what==-1){
                	//有异常--弹出错误消息 
                	UIHelper.ToastMessage(SelectStateActivity.this.getApplicationContext(), msg.obj.toString());
                }
            }
        };
        new Thread(){
            public void run() {
                Message msg = new Message();
                try {
                	AppContext ac = (AppContext)getApplication();
                	Result result;
                    if(isSetAll){
                    	result = ac.setPhoneInfoAll(myPi);
                    } else {
                    	result = ac.setPhoneInfoSingle(myPi);
                    }
                    if(result.OK()){
                        msg.what = 1;
                        msg.obj = result;
                    }else{
                        msg.what = 0;
                        msg.obj = result;
                    }
                } catch (AppException e) {
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
	}
}
