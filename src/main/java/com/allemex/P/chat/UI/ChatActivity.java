/*
 * Runs a one-to-one chat screen between the logged-in user and one customer (relateUser), keeping
 * the conversation in mChatMsgArrs and showing it through ChatMsgViewAdapter. Outgoing text,
 * product, fund, card, image and voice messages are built with a fresh UUID and status 0 and shown
 * at once through RefList. They are then sent through BusinessHelper.sendMsg, whose returned
 * message goes back into RefList, where it is matched by MessageId to update its status. Incoming
 * messages arrive through a receiver that initData registers under workId and onDestroy removes.
 * Older history is paged in by RefreshTable. Voice recording is driven by onTouchEvent and
 * RecordActionUp, plus a TimeRunnable thread that shares recordState and recordTimeSec with the UI
 * thread.
 */
package com.allemex.P.chat.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.galdalio.broadcaster.AudioRecordCallback;
import com.galdalio.broadcaster.AudioRecording;
import com.allemex.P.ActivityStack;
import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.ChatCache;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.FundCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.ProductCache;
import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.Cache.ViewManager;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MUser;
import com.allemex.P.NavigateHelper;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.ChatCallbackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;
import com.allemex.P.activity.PersonalCenter.PersonalCardNoAuthActivity;
import com.allemex.P.activity.PersonalCenter.PersonalQrcodeActivity;
import com.allemex.P.chat.UI.ChatMsgViewAdapter.ViewHolder;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.ui.view.RefreshableView;
import com.allemex.P.ui.view.RefreshableView.PullToRefreshListener;
import com.allemex.P.utils.BitmapHelper;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.DialogHelper;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.utils.KeyboardHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.RosterEntry;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity implements OnClickListener, ChatMsgClickListener,OnTouchListener {

	/*二级界面*/
	public final static int REQ_CODE_SYS_CAPTURE = 1;
	/**
	 * Request codes passed to startActivityForResult and matched by requestCode in
	 * onActivityResult.
	 */
	public final static int REQ_CODE_SYS_GALLERY = 2;
	public final static int REQ_CODE_SYS_CROP = 3;
	private final static int REQ_CODE_PHOTO_MENU = 4;
	/**
	 * Result codes that onActivityResult compares only inside the REQ_CODE_PHOTO_MENU case, to
	 * choose between relaunching the camera and the gallery.
	 */
	public final static int RES_CODE_PHOTO_MENU_CAPTURE = 5;
	public final static int RES_CODE_PHOTO_MENU_GALLERY = 6;
	
	//最大拉取消息记录的数量
	public static int maxCount = 0;
	//是否点击了菜单按钮
	private boolean isGvMenuShow = false;
	//是否点击了表情按钮
	private boolean isPagerBqShow = false;

	private ArrayList<ChatMessage> lastSendChatMessages;

	/**
	 * Camera output file: createPicFileName sets it before the capture intent starts, and
	 * onActivityResult reads its path back for REQ_CODE_SYS_CAPTURE, so it must stay set between
	 * those two calls.
	 */
	private File picCapture = null;
	private EditText mEditMessageToSend;
	private ListView mListViewMessages;
	private View btn_send;
	private ChatMsgViewAdapter mChatMsgAdapter;//ListView适配器
	/**
	 * Backing list shared with mChatMsgAdapter, with the oldest message first: RefList appends at
	 * the end and AddChatMsgArrs inserts at the front. Each change is followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private List<ChatMessage> mChatMsgArrs;
	/**
	 * Random key under which initData registers the incoming-message receiver with BusinessHelper;
	 * onDestroy removes the receiver with the same key.
	 */
	private String workId;//消息接收者的标识
	/**
	 * Non-null only while a voice message is loaded; stopMediaPlayer, the completion listener and
	 * the IOException path each release it and set it back to null.
	 */
	private MediaPlayer mediaPlayer = null;
	private RelativeLayout parentView;//整个页面的父视图
	private View bqAndMenuLayout;//表情和菜单容器
	private View menuLayout;//菜单容器
	private TextView tvTitleBar;
	private ImageView ivInputModeSwitch;
	private TextView tvRecordInput;//语音录制的按钮
	private RelativeLayout mRecordStatePopup;//录音时的弹层
	private RelativeLayout chatBqViewParent;
	private TextView tvRecordStateTips;//录音弹层上的提示文字
	private ImageView ivRecordStateCancel;//录音弹层上的取消图标
	private ImageView ivVolumnState;//录音弹层上的音量图标
	private LinearLayout llRecording;//录音时的文字
	private TextView tvStatusCancel;//录音弹层上的取消文字
	private ClipboardManager mClipboard = null;
	/**
	 * Counts milliseconds, not seconds: TimeRunnable adds 200 per tick, RecordActionUp compares it
	 * with 1000, and it is divided by 1000 before being passed on as the duration.
	 */
	private int recordTimeSec = 0;
	private AnimationDrawable voiceMsgRPlayingAnim;//播放语音消息(自己发的)的动画
	private AnimationDrawable voiceMsgLPlayingAnim;// 播放语音消息(别人发的)的动画
	/**
	 * Set together with voiceMsgViewDrawable when playback starts, so the bubble's original icon
	 * can be put back when the shared animation stops.
	 */
	private ImageView voiceMsgView;//正在播放语音的View
	private Drawable voiceMsgViewDrawable;//语音图片的正常状态
	/**
	 * True while the finger is more than 60 pixels above the touch-down point; RecordActionUp
	 * passes it to stopRecord.
	 */
	private boolean isFingerOut = false;

	private RefreshableView refreshableView;//下拉刷新View

	private LinearLayout llpjTopPage;//评价主页
	private ImageView btnpjClose;//关闭评价按钮

	private View iv_more_menu;
	/**
	 * Playing makes TimeRunnable count time and report volume, Pause makes it idle without
	 * counting, and Stop ends its loop.
	 */
	enum RecordState { Playing, Pause, Stop };
	/**
	 * Written by touch handling on the UI thread, and read and written by the TimeRunnable thread,
	 * which also sets it to Stop at the 60 second limit.
	 */
	private RecordState recordState = RecordState.Stop;
	private float startY;
	/**
	 * Customer on the other side of the chat, read from the "chatTo" extra in initData; almost
	 * every method reads its customerId, so it must be set before anything else runs.
	 */
	private MCustomer relateUser;
	/**
	 * Entry type from the "chatToType" extra, defaulting to -1; 2, 3 and 4 build a ChatHelper in
	 * initData and change what onBackPressed does.
	 */
	private int chatToType;

	/**
	 * Recorder bound to this customer and the logged-in uid; its callback delivers the finished
	 * voice message, which initData adds to the list on the UI thread.
	 */
	private AudioRecording mRecordListener;


	/**
	 * For chatToType 2, 3 or 4 this only goes back one page; any other value clears the global
	 * activity stack and opens module 8 through GlobalUIHelper.
	 */
	@Override
	public void onBackPressed(){
		// 从基金、产品、名片入口进入时直接返回上一页
		if (chatToType == 3
				|| chatToType == 2
				|| chatToType == 4) {
			super.onBackPressed();
		}else{
			ActivityStack.instance.removeGlobalAll();
			GlobalUIHelper.gotoModule(this, 8);
		}
		// Runs after either branch, so this customer's red-point state is marked read however the
		// screen is left.
		RedPointCache.getInstance().ReadChatMessageInterest(relateUser.customerId);
	}

	/**
	 * initView must run before initData, because initData writes to tvTitleBar, attaches the
	 * adapter to mListViewMessages and hands parentView to ChatHelper.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// Registering here lets onBackPressed remove this screen through removeGlobalAll, and
		// onDestroy removes it again.
		ActivityStack.instance.addGlobal(this);
		// The keyboard starts hidden; initData may open it later, 500 ms after a ChatHelper view
		// is shown, through mHandler what 0x1.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		lastSendChatMessages = new ArrayList<ChatMessage>();

		initView();
		initData();
		ViewManager.getInstance().chatActivity = this;
	}

	/**
	 * Shows the evaluation banner once ChatCache counts enough messages both ways with this
	 * customer; tapping or closing it clears the counts. Also called from the receive thread.
	 */
	private void IsShowTipPage() {
		// This method only makes the banner visible; hiding it and clearing the counts happen in
		// the two banner click handlers set in initView.
		if (ChatCache.getInstance().getIsShowPingjia(relateUser.customerId)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					llpjTopPage.setVisibility(View.VISIBLE);
				}
			});
		}
	}


	/**
	 * Clears the reference stored in onCreate, so ViewManager no longer points at this activity
	 * once it finishes.
	 */
	@Override
	public void finish() {
		ViewManager.getInstance().chatActivity = null;
		super.finish();
	}
	
	/**
	 * Handles a relaunch whose newIntentAction is "recommend". The words are sent as text first,
	 * then one product message per bank product id, then one fund message per fund id, in that
	 * order. An empty words string sends no text, since sendTextMessage ignores empty input.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		closeMenu();
		super.onNewIntent(intent);
		String action = intent.getStringExtra("newIntentAction");
		if("recommend".equals(action)){
			ArrayList<String> bankProducts = intent.getStringArrayListExtra("bankProductIds");
			ArrayList<String> funds = intent.getStringArrayListExtra("fundIds");
			String words = intent.getStringExtra("words");
			sendTextMessage(words);
			if(bankProducts != null && bankProducts.size()>0){
				for(String code : bankProducts){
					sendProductMessage(code, true);
				}
			}
			if(funds != null && funds.size()>0){
				for(String code : funds){
					sendProductMessage(code, false);
				}
			}
		}
	}
	

	// 发送文本
	public void sendMessage(View v) {
		// Any voice playback stops before the send. Clearing the field afterwards fires the
		// TextWatcher, which swaps the send button back to the more-menu icon.
		stopMediaPlayer();
		String contentString = mEditMessageToSend.getText().toString();
		sendTextMessage(contentString);
		mEditMessageToSend.setText("");
	}
		
	/**
	 * Builds a text message (mediaType 1, status 0), shows it at once through RefList, then sends
	 * a copy. The send callback's result is posted to mHandler what 2 and reaches RefList, which
	 * finds the listed entry by MessageId and updates its status. Empty input sends nothing, and
	 * newlines are removed, so "a\nb" is sent as "ab".
	 */
	private void sendTextMessage(String message){
		if(message.length()>0){
			final ChatMessage msg = new ChatMessage();
			msg.content = message.replace("\n", "");
			msg.MessageId = UUID.randomUUID().toString();
			msg.mediaType = 1;
			msg.receiverId = relateUser.customerId;
			msg.senderId = LoginUserCache.getInstance().userInfo.uid;
			msg.status = 0;
			msg.time = new Date().getTime();
			
			RefList(msg);
			
			// The list keeps msg while sendMsg gets the object from Copy(); the returned message
			// is matched back by MessageId, not by reference.
			ChatMessage chatMsg = msg.Copy();
			BusinessHelper.getInstance().sendMsg(this, "", chatMsg, new ChatCallbackFunction() {
				
				@Override
				public void OnReceiveMessage(Object result) {
					
					if(result != null){
						
						ChatMessage chat = (ChatMessage) result;

						// Posting through mHandler, which belongs to the activity's main looper,
						// makes RefList run on the UI thread whatever thread delivers the
						// callback.
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						msg.obj = chat;
						mHandler.sendMessage(msg);
					}
				}
			});
			
		}
	}
	
	/**
	 * Overwrites the status and content of the listed message that has the same MessageId. Nothing
	 * is added when no id matches, and the adapter is refreshed only on a match. Unlike RefList,
	 * it also replaces content.
	 */
	public void RefreshMessage(ChatMessage result){
		boolean isChat = false;
		for(ChatMessage chat : mChatMsgArrs){
			if(chat.MessageId.equals(result.MessageId)){
				if(chat.status != result.status){
					chat.status = result.status;
				}
				chat.content = result.content;
				isChat = true;
				break;
			}
		}
		if(isChat){
			mChatMsgAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds a product message (mediaType 4) or a fund message (mediaType 6) with '@'-joined
	 * content and records the recommendation in CustomerCache, with type "1" for products and "2"
	 * for funds. It then shows and sends the message like sendTextMessage. A null code sends
	 * nothing.
	 */
	private void sendProductMessage(String code, boolean isProduct){
		
		if(code != null){
			ChatMessage msg = new ChatMessage();
			
			if(isProduct ){
				MProduct product = ProductCache.getInstance().GetProduct(code);
				// Product content is the code, "0" and 15 product fields, 17 parts in all.
				// onChatMsgClick splits it on '@', reads parts 2 to 9, and reads parts 10 to 16
				// only when there are exactly 17 parts. A field holding '@' would shift those
				// indexes, and String.split drops trailing empty parts, so an empty hotStateValue
				// leaves 16.
				msg.content = code+ "@0" + "@" + product.orgCode + "@" + product.orgName
						+ "@" + product.pdtCode + "@" + product.pdtName + "@" + product.expectAmount + "@" + product.managePeriod
						+ "@" + product.managePeriodUnit + "@" + product.delegateAmount
						+ "@" + product.startSaleDate + "@" + product.endSaleDate + "@" + product.endDate + "@" + product.code + "@" + product.managePeriodToDays + "@" + product.hotState + "@" + product.hotStateValue;
			}else{
				// Fund content is just the code and "0"; that suffices because the click handler
				// looks the fund up in FundCache by part 0 once there is more than one part.
				msg.content = code + "@0";
			}
			msg.MessageId = UUID.randomUUID().toString();
			msg.mediaType = isProduct ? 4 : 6;
			msg.receiverId = relateUser.customerId;
			msg.senderId = LoginUserCache.getInstance().userInfo.uid;
			msg.status = 0;
			msg.time = new Date().getTime();

			RefList(msg);
			CustomerCache.getInstance().SaveRecommandCustomer(new String[]{relateUser.customerId} , new String[]{code} , isProduct? "1":"2");
			BusinessHelper.getInstance().sendMsg(this, "", msg, new ChatCallbackFunction() {

				@Override
				public void OnReceiveMessage(Object result) {

					if(result != null){

						ChatMessage chat = (ChatMessage) result;

						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						msg.obj = chat;
						mHandler.sendMessage(msg);
					}
				}
			});
		}
	}

	/**
	 * Sends the user's own card with the uid as content. mediaType is 8 when QualficationStr is
	 * null or empty and 9 otherwise, and onChatMsgClick uses this to choose between the card page
	 * and the QR code page.
	 */
	private void sendCardMessage(){
		
		MUser userinfo = LoginUserCache.getInstance().userInfo;
	
		ChatMessage msg = new ChatMessage();
		msg.isMyCard = true;
		msg.content = userinfo.uid;
		msg.MessageId = UUID.randomUUID().toString();
		if(userinfo.QualficationStr==null || userinfo.QualficationStr.isEmpty()){
			msg.mediaType = 8;
		}else{
			msg.mediaType = 9;
		}
		msg.receiverId = relateUser.customerId;
		msg.senderId = LoginUserCache.getInstance().userInfo.uid;
		msg.status = 0;
		msg.time = new Date().getTime();
		
		RefList(msg);
		
		BusinessHelper.getInstance().sendMsg(this, "", msg, new ChatCallbackFunction() {
			
			@Override
			public void OnReceiveMessage(Object result) {
				
				if(result != null){

					ChatMessage chat = (ChatMessage) result;

					Message msg = mHandler.obtainMessage();
					msg.what = 2;
					msg.obj = chat;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void initView(){
		// Finds the views and wires their listeners; the shared emoji and menu container starts
		// hidden, and setupMenu and initAnim run last.
		parentView = (RelativeLayout) findViewById(R.id.rl_chat_view_parent);
		bqAndMenuLayout = findViewById(R.id.ll_menu_and_bq);		
		bqAndMenuLayout.setVisibility(View.GONE);

		iv_more_menu = findViewById(R.id.iv_more_menu);
		btn_send = findViewById(R.id.btn_send);

			tvStatusCancel = (TextView) findViewById(R.id.tv_record_state_cancel_tips);
			llRecording = (LinearLayout) findViewById(R.id.ll_recording);

			refreshableView=(RefreshableView) findViewById(R.id.refreshable_view);
			mEditMessageToSend = (EditText) findViewById(R.id.et_msg_send);
			// Gaining focus closes the emoji pager and the shared container, so they are not shown
			// together with the keyboard.
			mEditMessageToSend.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
						hideBqPager();
				}
			});
			llpjTopPage = (LinearLayout)findViewById(R.id.ll_pjTopPage);
			btnpjClose = (ImageView)findViewById(R.id.btn_pjClose);
			// Both handlers hide the banner and call clearPingjia for this customer; tapping the
			// banner also opens RewardActivity with the customer id as "Id".
			llpjTopPage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					llpjTopPage.setVisibility(View.GONE);
					Intent intent=new Intent(ChatActivity.this, RewardActivity.class);
					intent.putExtra("Id",relateUser.customerId);
					startActivity(intent);
					ChatCache.getInstance().clearPingjia(relateUser.customerId);

				}
			});
			btnpjClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					llpjTopPage.setVisibility(View.GONE);
					ChatCache.getInstance().clearPingjia(relateUser.customerId);
				}
			});

			mEditMessageToSend.setOnClickListener(this);
			//刷新监听
			refreshableView.setOnRefreshListener(new PullToRefreshListener() {
				@Override
				public void onRefresh() {
					// Waits 3 seconds before RefreshTable(true) posts the next history page to the
					// UI thread; finishRefreshing is called right after that post.
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						FoundationalTools.markException(e);
					}
					RefreshTable(true);
					refreshableView.finishRefreshing();
				}	
			}, 0);
			
			// Swaps the two buttons on every change: empty text shows the more-menu icon, any text
			// shows the send button. Each change also asks mHandler (what 0) to scroll to the last
			// row.
			mEditMessageToSend.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String currText = mEditMessageToSend.getText().toString();
					if(currText.isEmpty()){
						
						iv_more_menu.setVisibility(View.VISIBLE);
						btn_send.setVisibility(View.GONE);
					}else{
						
						iv_more_menu.setVisibility(View.GONE);
						btn_send.setVisibility(View.VISIBLE);
					}
					mHandler.sendEmptyMessage(0); 
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			// The IME send action acts like tapping the send button; any other action returns
			// false, so the default editor handling continues.
			mEditMessageToSend.setOnEditorActionListener(new OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if(actionId == EditorInfo.IME_ACTION_SEND){
						
						sendMessage(btn_send);
						handled = true;
					}
					return handled;
				}
			});

			//滑动事件监听（listview与ScrollView的关联事件）
			mListViewMessages = (ListView) findViewById(R.id.listview_msg);
			// A touch-down on the list closes the keyboard, the menu and the emoji pager;
			// returning false leaves scrolling and item clicks to the ListView.
			mListViewMessages.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						KeyboardHelper.closeKeyboard(mEditMessageToSend);
						closeMenu();
						hideBqPager();
					}
					return false;
				}
			});
			initTitleBar();
			
			tvRecordInput = (TextView) findViewById(R.id.tv_voice_record);
			ivInputModeSwitch = (ImageView) findViewById(R.id.iv_setmode);
			// This activity's onTouch returns false for every event; the hold-to-talk gesture
			// itself is handled in onTouchEvent.
			tvRecordInput.setOnTouchListener(this);
			mRecordStatePopup = (RelativeLayout) findViewById(R.id.ll_record_pop);
			tvRecordStateTips = (TextView) findViewById(R.id.tv_record_state_tips);
			ivRecordStateCancel = (ImageView) findViewById(R.id.iv_record_status_cancel);
			ivVolumnState = (ImageView) findViewById(R.id.iv_volume_status_playing);
			chatBqViewParent = (RelativeLayout) findViewById(R.id.rl_chat_bq);
		setupMenu();
		initAnim();
	}
	
	/**
	 * 动画初始化
	 */
	private void initAnim() {

		// Both drawables loop until stop() is called. The same two instances serve every voice
		// bubble, so at most one bubble shows the playing animation at a time.
		voiceMsgRPlayingAnim = (AnimationDrawable) getResources()
				.getDrawable(R.anim.voice_msg_right_playing_anim);
		voiceMsgRPlayingAnim.setOneShot(false);

		voiceMsgLPlayingAnim = (AnimationDrawable) getResources()
				.getDrawable(R.anim.voice_msg_left_playing_anim);
		voiceMsgLPlayingAnim.setOneShot(false);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		ImageButton labBarLeft = (ImageButton) findViewById(R.id.iv_left);
		labBarLeft.setOnClickListener(this);
		
		tvTitleBar = (TextView) findViewById(R.id.tv_title);
	}
	
	/**
	 * Six menu items each carry a tag, and one shared listener closes the menu and then dispatches
	 * on that tag. The three catalogue entries open MainLeftMenuActivity with a showPageFlag,
	 * isRecommend true and a one-element customerIds list holding this customer.
	 */
	private void setupMenu(){
		menuLayout = findViewById(R.id.rl_menu);
		OnClickListener menuListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();
				closeMenu();
				
				if(tag.equals("照片")){
					//相册
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, REQ_CODE_SYS_GALLERY);
				}else if(tag.equals("拍照")){
					//拍照
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera starts only when createPicFileName found mounted storage and set
					// picCapture; otherwise a toast reports that the SD card is unavailable.
					if (createPicFileName()){
						intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,Uri.fromFile(picCapture));
						startActivityForResult(intent, REQ_CODE_SYS_CAPTURE);
					}else{
						Toast.makeText(ChatActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
					}
				}else if(tag.equals("我的产品库")){
					Intent intent = new Intent(ChatActivity.this,MainLeftMenuActivity.class);
					intent.putExtra("showPageFlag", "collect");
					intent.putExtra("isRecommend", true);
					ArrayList<String> customerList = new ArrayList<String>();
					customerList.add(relateUser.customerId);
					intent.putStringArrayListExtra("customerIds", customerList);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else if(tag.equals("银行理财产品汇")){
					Intent intent = new Intent(ChatActivity.this,MainLeftMenuActivity.class);
					intent.putExtra("showPageFlag", "product");
					intent.putExtra("isRecommend", true);
					ArrayList<String> customerList = new ArrayList<String>();
					customerList.add(relateUser.customerId);
					intent.putStringArrayListExtra("customerIds", customerList);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else if(tag.equals("基金汇")){
					Intent intent = new Intent(ChatActivity.this,MainLeftMenuActivity.class);
					intent.putExtra("showPageFlag", "fund");
					intent.putExtra("isRecommend", true);
					ArrayList<String> customerList = new ArrayList<String>();
					customerList.add(relateUser.customerId);
					intent.putStringArrayListExtra("customerIds", customerList);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else if(tag.equals("我的名片")){
					sendCardMessage();
				}
			}
		};
		
		// Each tag must equal a string the listener compares; a tag with no match only closes the
		// menu.
		View menu1 = findViewById(R.id.rl_menu1);
		menu1.setTag("我的产品库");
		View menu2 = findViewById(R.id.rl_menu2);
		menu2.setTag("银行理财产品汇");
		View menu3 = findViewById(R.id.rl_menu3);
		menu3.setTag("基金汇");
		View menu4 = findViewById(R.id.rl_menu4);
		menu4.setTag("照片");
		View menu5 = findViewById(R.id.rl_menu5);
		menu5.setTag("拍照");
		View menu6 = findViewById(R.id.rl_menu6);
		menu6.setTag("我的名片");
		menu1.setOnClickListener(menuListener);
		menu2.setOnClickListener(menuListener);
		menu3.setOnClickListener(menuListener);
		menu4.setOnClickListener(menuListener);
		menu5.setOnClickListener(menuListener);
		menu6.setOnClickListener(menuListener);
	}
	
	/**
	 * Returns true and points picCapture at "tmp_msg_<customerId>_<date>.jpg" in the public
	 * Pictures directory when external storage is mounted. Otherwise it returns false and leaves
	 * picCapture unchanged. A failed mkdirs is only printed, and true is still returned.
	 */
	private boolean createPicFileName() {
		boolean success = false;
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			File picPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if(!picPath.exists()){
				if(picPath.mkdirs())
					System.out.println("create picture save directory success.");
				else
					System.out.println("create picture save directory failed.");
			}
			
			String tmpFile = "tmp_msg_" + relateUser.customerId + "_" + DateFormatUtils.makeDateString() + ".jpg";
			picCapture = new File(picPath, File.separator + tmpFile);
			success = true;
		}
		return success;
	}

	/**
	 * The back icon routes through onBackPressed, so it follows the same chatToType rules. A tap
	 * on the input closes the emoji pager and menu, then asks for a scroll to the bottom after 400
	 * ms.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			onBackPressed();
			break;
		case R.id.et_msg_send:
			hideBqPager();
			closeMenu();
			mHandler.sendEmptyMessageDelayed(0, 400); 
			break;
		default:
			break;
		}
	}
	
	/**
	 * 隐藏表情布局
	 */
	private void hideBqPager(){
		chatBqViewParent.setVisibility(View.GONE);
		bqAndMenuLayout.setVisibility(View.GONE);
		isPagerBqShow = false;
	}

	/**
	 * Removes the ActivityStack entry added in onCreate and the receiver registered in initData,
	 * using the same workId key.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.instance.removeGlobal(this);
		BusinessHelper.getInstance().removeChatReceiver(workId);
	}

	/**
	 * Reads chatToType and the "chatTo" customer; for types 2, 3 and 4 it builds a ChatHelper from
	 * the product, the fund or the logged-in user. It then sets up the adapter, loads recent
	 * history, registers the incoming-message receiver and creates the recorder.
	 */
	private void initData() {
		Intent intent = getIntent();
		chatToType = intent.getIntExtra("chatToType", -1);

		ChatHelper tmpChatHelper = null;
		// 2: 产品, 3: 基金, 4: 名片
		if(chatToType == 0 || chatToType == 2
				|| chatToType == 3 || chatToType == 4) {
			relateUser = (MCustomer)intent.getSerializableExtra("chatTo");

			if(chatToType == 2){

				String productCode = intent.getStringExtra("code");
				MProduct product = ProductCache.getInstance().GetProduct(productCode);
				tmpChatHelper = new ChatHelper(parentView, product);
			}else if(chatToType == 3){
				String fundCode = intent.getStringExtra("code");
				MFund fund = FundCache.getInstance().getFund(fundCode);
				tmpChatHelper = new ChatHelper(parentView, fund);

			}else if(chatToType == 4){
				tmpChatHelper = new ChatHelper(parentView, LoginUserCache.getInstance().userInfo);
			}
		}else{
			relateUser = (MCustomer)intent.getSerializableExtra("chatTo");
		}

		tvTitleBar.setText(relateUser.nickName);
		mChatMsgArrs = new ArrayList<ChatMessage>();
		
		mChatMsgAdapter = new ChatMsgViewAdapter(this, R.layout.chat_msg_item,
				mChatMsgArrs);
		
		mChatMsgAdapter.setHeadImageUrl(LoginUserCache.getInstance().userInfo.ImageUrl, relateUser.picUrl);
		
		// Head-image sex codes: the user's side defaults to "0" and the customer's side to "1"
		// when unset, and ids 500000000 or 0 take "2" on either side. A null uid is treated as an
		// empty string.
		String thisSex="0";
		String uid = LoginUserCache.getInstance().userInfo.uid;
		if(uid == null ){
			uid = "";
		}
		
		if(!uid.equals("500000000") && !uid.equals("0") ){
			if(LoginUserCache.getInstance().userInfo.Sex == null || LoginUserCache.getInstance().userInfo.Sex.isEmpty()){
				thisSex="0";
			}else{
				thisSex = LoginUserCache.getInstance().userInfo.Sex;
			}
		}else{
			thisSex = "2";
		}
		String chatToSex;
		if(!relateUser.customerId.equals("500000000") && !relateUser.customerId.equals("0")){
			if(relateUser.sex == null || relateUser.sex.isEmpty()){
				chatToSex="1";
			}else{
				chatToSex = relateUser.sex;
			}
		}else{
			chatToSex = "2";
		}
		mChatMsgAdapter.setHeadImageSex(thisSex, chatToSex);
				
		mChatMsgAdapter.setMsgViewListener(this);
		mListViewMessages.setAdapter(mChatMsgAdapter);
		// 最近的记录
		RefreshTable(false);

		// When the helper's isInvalid returns true, its view opens. The product and fund buttons
		// send a fixed intro text, then the product or fund message; the card button sends the
		// card. The keyboard opens 500 ms later through mHandler what 1.
		if(tmpChatHelper != null && tmpChatHelper.isInvalid()) {
			tmpChatHelper.openView(new ChatHelper.ButtonClickListener() {
				@Override
				public void onProductWillSend(MProduct product, String textMsg) {
					sendTextMessage("以下是我行新推出的产品，如果你感兴趣，可以点击下方橘色按钮");
					sendProductMessage(product.code, true);
				}

				@Override
				public void onFundWillSend(MFund fund, String textMsg) {
					sendTextMessage("以下是我行新推出的产品，如果你感兴趣，可以点击下方橘色按钮");
					sendProductMessage(fund.code, false);
				}

				@Override
				public void onCardWillSend(MUser UserInfo, String textMsg) {
					sendCardMessage();
				}
			});
			mHandler.sendEmptyMessageDelayed(1, 500);
		}
		
		workId = UUID.randomUUID().toString();
		// Any non-null message triggers the evaluation banner check. It is added to the list only
		// when addressed to the logged-in uid and sent by this customer, so messages for other
		// conversations reach this receiver without being shown here.
		BusinessHelper.getInstance().addChatReceiver(workId, new ChatCallbackFunction() {
			
			@Override
			public void OnReceiveMessage(Object result) {
				if(result != null){
					IsShowTipPage();

					final ChatMessage chat = (ChatMessage) result;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							if(chat.receiverId.equals(LoginUserCache.getInstance().userInfo.uid) && chat.senderId.equals(relateUser.customerId)){
								RefList(chat);
							}
						}
					});
				}
			}
		});
		
		// The recorder reports a finished voice message through OnWebServiceReturn, and it is
		// shown through RefList on the UI thread. RefList drops voice messages that have no
		// localFileName.
		mRecordListener = new AudioRecording(this, relateUser.customerId, LoginUserCache.getInstance().userInfo.uid, new AudioRecordCallback() {
			@Override
			public void OnWebServiceReturn(final ChatMessage msg) {
				if(msg != null){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							RefList(msg);
						}
					});
				}
			}
		});
	}

	/**
	 * 刷新列表
	 * @param isUp  true上拉; false 初始化或者普通刷新
	 */
	private void RefreshTable(boolean isUp){
		// Pages history in tens: the page index is the current list size divided by 10. A
		// non-empty page stores that index in maxCount, merges the page and runs the evaluation
		// banner check. An empty page changes nothing.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Integer division happens before Math.floor, so 25 listed messages give 25 / 10 =
				// 2.
				int rowIndex = (int) Math.floor(mChatMsgArrs.size() / 10);
				ArrayList<ChatMessage> array = BusinessHelper.getInstance().getHistoryMsg(rowIndex, maxCount, relateUser.customerId);

				if(array.size() > 0){
					
					maxCount = rowIndex;
					
					if(isUp){
						AddChatMsgArrs(0, array);
						mChatMsgAdapter.notifyDataSetChanged();
						
						// The two subtractions reduce to array.size(). With 10 fetched and 20 now
						// listed, arrs = 20 - (20 - 10) = 10, which keeps the view on the first
						// message shown before the prepend, provided no duplicates were dropped.
						int arrs = mChatMsgArrs.size() - array.size();
						arrs = mChatMsgArrs.size() - arrs;
						
						if(arrs < 0){
							arrs = 0;
						}
						if(mListViewMessages.getCount() > 0){
							mListViewMessages.setSelection(arrs);
						}
					}else{
						// On the first load the list then scrolls to the newest message through
						// mHandler what 0.
						AddChatMsgArrs(-1, array);
						mChatMsgAdapter.notifyDataSetChanged();
						mHandler.sendEmptyMessage(0);
					}
					IsShowTipPage();
				}
			}
		});
		
	}
	
	/**
	 * Keeps only the messages of array that ChatMessage.equals finds nowhere in mChatMsgArrs, and
	 * inserts them at the front in their given order. Every new message is compared with every
	 * listed one.
	 */
	public void AddChatMsgArrs(int index, ArrayList<ChatMessage> array) {
		ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
		for (ChatMessage msg : array) {
			boolean isFind = false;
			for (ChatMessage chat : mChatMsgArrs) {
				if (chat.equals(msg)) {
					isFind = true;
					break;
				}
			}
			if(!isFind){
				list.add(msg);
			}
		}
		if (index != -1) {
			mChatMsgArrs.addAll(0, list);
		} else {
			mChatMsgArrs.addAll(0, list);
		}
	}

	/**
	 * Handler on the activity's main looper: what 0 scrolls to the last row, what 1 opens the
	 * keyboard, and what 2 passes a returned ChatMessage to RefList.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				//滚动ListView到底部
				if(mListViewMessages.getCount() > 0){
					mListViewMessages.setSelection(mListViewMessages.getCount() - 1);  
				}
			}else if(msg.what == 1){
				//打开软键盘
				KeyboardHelper.openKeyboard(ChatActivity.this);
			}else if(msg.what == 2){
				ChatMessage result = (ChatMessage) msg.obj;
				RefList(result);
			}
		};
	};

	/**
	 * Adds or updates one message and must run on the UI thread, since it changes the adapter's
	 * list. Images (2) and voice (3) without a local file are dropped. A message whose MessageId
	 * is already listed only updates status, with a refresh when it changed; any other message is
	 * appended and the list scrolls to the bottom.
	 */
	private void RefList(ChatMessage result){

		// 图片和语音消息必须有本地文件
		if(result == null
				|| ((result.mediaType == 2 || result.mediaType == 3)
						&& (result.localFileName == null || result.localFileName.isEmpty()))){
			return;
		}

		// An empty list appends directly and scrolls; the general path below gives the same result
		// for that case.
		if(mChatMsgArrs.size() == 0){
			mChatMsgArrs.add(result);
			mChatMsgAdapter.notifyDataSetChanged();
			mHandler.sendEmptyMessage(0);
			return;
		}

		boolean isChat = false;
		boolean isStatusChanged = false;
		for(ChatMessage chat : mChatMsgArrs){

			// Content of an existing entry is left as it is; only its status can change here,
			// unlike RefreshMessage.
			if(chat.MessageId.equals(result.MessageId)){
				if(chat.status != result.status){
					chat.status = result.status;
					isStatusChanged = true;
				}
				isChat = true;
				break;
			}
		}

		if(isChat){
			if(isStatusChanged){
				mChatMsgAdapter.notifyDataSetChanged();
			}
		}
		else{
			mChatMsgArrs.add(result);
			mChatMsgAdapter.notifyDataSetChanged();
			mHandler.sendEmptyMessage(0);
		}

	}

	public void backgroundClick(View v) {
		KeyboardHelper.closeKeyboard(mEditMessageToSend);
	}

	/**
	 * @Description: 点击头像或消息触发
	 */
	@Override
	public void onChatMsgClick(View view, final ChatMessage entity, final int msgClickType,boolean isCloseKeyboard) {
		if(isCloseKeyboard)
			KeyboardHelper.closeKeyboard(mEditMessageToSend);

		// 点击头像（自己的，对方好友的，和应用系统的）
		if(msgClickType == 0)
		{
			// Opens the info page only when neither the sender nor the receiver id is 500000000 or
			// 0; it always shows relateUser, whichever avatar was tapped.
			if(!entity.senderId.equals("500000000") && !entity.senderId.equals("0") 
					&& !entity.receiverId.equals("500000000") && !entity.receiverId.equals("0")){

				Intent intent = new Intent(this, CustomerInfoActivity.class);
				intent.putExtra("customerId", relateUser.customerId);
				startActivity(intent);
			}
		}
		else if(msgClickType == 6)
		{
			// 重新发送
			Activity activity = this;
			// After confirmation, every listed entry equal to the tapped one is reset to status 0
			// and the list refreshed. A copy is then resent, and its result returns through
			// mHandler what 2, as for a first send.
			DialogHelper.Confirm(this, "提示", "是否重新发送本消息！", "确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					for (ChatMessage chatMessage : mChatMsgArrs) {
						if (chatMessage.equals(entity)){
							chatMessage.status = 0;
						}
					}
					mChatMsgAdapter.notifyDataSetChanged();
					ChatMessage chatMsg = entity.Copy();
					BusinessHelper.getInstance().sendMsg(activity, "", chatMsg, new ChatCallbackFunction() {
						
						@Override
						public void OnReceiveMessage(Object result) {
							if(result != null){
								ChatMessage chat = (ChatMessage) result;

								Message msg = mHandler.obtainMessage();
								msg.what = 2;
								msg.obj = chat;
								mHandler.sendMessage(msg);
							}
						}
					});
				}
			}, "取消", null);
		}
		else if(msgClickType == 5){
			Intent intent = new Intent(this, MainLeftMenuActivity.class);
			intent.putExtra("isGoPCenter", true);
			startActivity(intent);
		}else{
			switch (entity.mediaType) {
				// 图片点击
				case 2:
					// A null url falls back to localFileName; the viewer gets isURL true in both
					// cases.
					String imageUrl = entity.url == null ? entity.localFileName : entity.url;
					Intent intent = new Intent(ChatActivity.this,
							ChatMsgImageActivity.class);
					intent.putExtra("url", imageUrl);
					intent.putExtra("isURL", true);
					startActivity(intent);
					break;
				// 语音点击
				case 3:
					// 停止播放录音
					if (!stopMediaPlayer()) {
						final String fileName = entity.localFileName;

						// Both animation drawables are shared, so they are stopped and the
						// previous bubble's icon is put back before another bubble can use them.
						mChatMsgAdapter.notifyDataSetChanged();
						// 若不是同一个语音消息，则停止上次的播放动画
						if (voiceMsgRPlayingAnim != null) {
							voiceMsgRPlayingAnim.stop();
						}
						if (voiceMsgLPlayingAnim != null) {
							voiceMsgLPlayingAnim.stop();
						}
						if (voiceMsgView != null) {
							voiceMsgView.setImageDrawable(voiceMsgViewDrawable);
							voiceMsgView = null;
							voiceMsgViewDrawable = null;
						}
						// 语音消息的文件可能会有被删除的可能
						if (!FileUtils.isFileExist(fileName)) {
							break;
						}
						// Releases a leftover player that stopMediaPlayer skipped because it was
						// not playing; any exception from stop or release is ignored.
						try {
							if (mediaPlayer != null) {
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null;
							}
						} catch (Exception e) {

						}
						try {
							// The clicked view is cast straight to ImageView, so it must be the
							// voice bubble's icon; its current drawable is saved for restoring
							// later.
							voiceMsgView = (ImageView) view;
							voiceMsgViewDrawable = voiceMsgView.getDrawable();
							// 不同的语音消息启动不同的动画
							if (entity.isMySendMsg()) {
								voiceMsgView
										.setImageDrawable(voiceMsgRPlayingAnim);
								voiceMsgRPlayingAnim.start();
							} else {
								voiceMsgView
										.setImageDrawable(voiceMsgLPlayingAnim);
								voiceMsgLPlayingAnim.start();
							}
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setDataSource(fileName);
							// On completion the animations stop, the icon is restored and the
							// player is released. voiceMsgView stays set until the next tap or
							// stop.
							mediaPlayer
									.setOnCompletionListener(new OnCompletionListener() {
										@Override
										public void onCompletion(
												MediaPlayer mp) {

											if (voiceMsgRPlayingAnim != null) {
												voiceMsgRPlayingAnim.stop();
											}
											if (voiceMsgLPlayingAnim != null) {
												voiceMsgLPlayingAnim.stop();
											}
											if (voiceMsgView != null) {
												voiceMsgView
														.setImageDrawable(voiceMsgViewDrawable);
											}
											mediaPlayer.release();
											mediaPlayer = null;
										}
									});
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (IllegalStateException e) {
							FoundationalTools.markException(e);
						} catch (IOException e) {
							FoundationalTools.markException(e);
							if (mediaPlayer != null) {
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null;
							}
							if (voiceMsgRPlayingAnim != null) {
								voiceMsgRPlayingAnim.stop();
							}
							if (voiceMsgLPlayingAnim != null) {
								voiceMsgLPlayingAnim.stop();
							}
							if (voiceMsgView != null) {
								voiceMsgView.setImageDrawable(voiceMsgViewDrawable);
								voiceMsgView = null;
								voiceMsgViewDrawable = null;
							}
						}
					}
					break;
				// 产品、基金点击
				case 4:
				case 6: {
					// Product and fund cards react only to msgClickType 3; any other click type on
					// them does nothing.
					if (msgClickType != 3){
						break;
					}


					if (entity.mediaType == 4) {
						MProduct product = null;

						// Part 0 of the content is the code used for the cache lookup, which is
						// tried only when the split gives more than one part.
						String content[] = entity.content.split("@");
						if (content.length > 1) {
							// 产品直接取产品信息
							product = ProductCache.getInstance().GetProduct(content[0]);
						}

						// 如果没取到产品信息或者已过期，那么就通过消息来拼装出一个产品信息
						if (product == null || product.saleState.equals("过期")) {
							MProduct pro = new MProduct();
							if (content.length >= 10) {
								pro.orgCode = content[2];
								pro.orgName = content[3];
								pro.pdtCode = content[4];
								pro.pdtName = content[5];
								pro.expectAmount = content[6];
								pro.managePeriod = content[7];
								pro.managePeriodUnit = content[8];
								pro.delegateAmount = content[9]+"万";

								// Only a full 17-part message supplies the sale dates, code,
								// managePeriodToDays and hot-state fields; 10 to 16 parts leave
								// them at their defaults.
								if(content.length == 17){
									// 如果有额外的信息
									pro.startSaleDate = content[10];
									pro.endSaleDate = content[11];
									pro.endDate = content[12];
									pro.code = content[13];
									pro.managePeriodToDays = content[14];
									pro.hotState = content[15];
									pro.hotStateValue = content[16];
								}
								pro.saleState = pro.GetProductState();

								product = pro;
							}
						}

						// 过期的产品是不能做交易的
						if (product != null && !product.saleState.equals("过期")) {
							NavigateHelper.gotoProductDetail(this, product, true);
						} else {
							Toast.makeText(this, "此产品已过期！", Toast.LENGTH_SHORT).show();
						}
					} else {
						MFund fund = null;
						String content[] = entity.content.split("@");
						if (content.length > 1) {
							fund = FundCache.getInstance().getFund(content[0]);
						}
						// An unknown fund code opens nothing and shows no message.
						if (fund != null) {
							NavigateHelper.gotoFundDetail(this, fund, true);
						}
					}
				}
					break;
				// 名片点击
				case 8:
					// msgClickType 4 passes sendWx true to the card page; other click types open
					// it without extras. Type 8 uses PersonalCardNoAuthActivity and type 9 uses
					// PersonalQrcodeActivity.
					if (msgClickType == 4) {
						Intent intent1 = new Intent(this, PersonalCardNoAuthActivity.class);
						intent1.putExtra("sendWx", true);
						startActivity(intent1);
					} else {
						Intent intent1 = new Intent(this, PersonalCardNoAuthActivity.class);
						startActivity(intent1);
					}

					break;
				// 带资质的名片点击
				case 9:

					if (msgClickType == 4) {
						Intent intent1 = new Intent(this, PersonalQrcodeActivity.class);
						intent1.putExtra("sendWx", true);
						startActivity(intent1);
					} else {
						Intent intent1 = new Intent(this, PersonalQrcodeActivity.class);
						startActivity(intent1);
					}

					break;
				default:
					break;
			}
		}
	}

	/**
	 * 方法描述：停止播放录音
	 * @return boolean
	 */
	private boolean stopMediaPlayer() {
		
		// Returns true only when a player existed and was playing; then the animations stop, the
		// saved icon returns and the player is released. A player that exists but is not playing
		// is left alone, false is returned, and voiceMsgView is not cleared here.
		boolean stopped = false;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			if (voiceMsgRPlayingAnim != null) {
				voiceMsgRPlayingAnim.stop();
			}
			if (voiceMsgLPlayingAnim != null) {
				voiceMsgLPlayingAnim.stop();
			}
			if (voiceMsgView != null) {
				voiceMsgView.setImageDrawable(voiceMsgViewDrawable);
			}
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			stopped = true;
		}
		return stopped;
	}
	/**
	 * 长按编辑删除等功能
	 */
	@Override
	public boolean onChatMsgLongClick(View view, final ChatMessage entity, int msgClickType) {
		// Text (1) offers copy and delete, types 2, 3, 4, 6, 8 and 9 offer delete only, and any
		// other type shows no dialog. The method returns false in every case.
		final String title = entity.titleName;
		final String content = entity.content;
		int msgType = entity.mediaType;
		final String[] items;
		switch (msgType) {
			case 1:
				items = new String[] { "复制消息", "删除" };
				break;
			case 6:
			case 4:
			case 2:
			case 3:
			case 8:
			case 9:
				items = new String[] { "删除" };
				break;
			default:
				items = null;
				break;
		}
		if (items != null) {
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
					.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The choice is matched by item label, so these strings must stay
							// identical to the ones in the arrays above.
							if (items[which].equals("复制消息")) {
								if (mClipboard == null) {
									mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								}
								mClipboard.setText(content);
								Toast.makeText(getApplicationContext(), "已复制", Toast.LENGTH_SHORT).show();
							} else if (items[which].equals("删除")) {
								// 删除信息
								deleteRowChatMsgAni(view, entity);
							}
						}
					}).create().show();
		}

		return false;
	}
	
	/**
	 * Collapses the row over 200 ms, then asks BusinessHelper to delete the message. Only when
	 * that call reports back is the message removed from mChatMsgArrs and the row's ViewHolder
	 * flagged needInflate, since the collapsed view was left with a changed height and GONE
	 * visibility.
	 */
	private void deleteRowChatMsgAni(final View v, final ChatMessage chatMsg){

		final Activity activity = this;
		Animation.AnimationListener al = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				BusinessHelper.getInstance().deleteChatMessage(activity, UUID.randomUUID().toString(), chatMsg, new CallBackFunction() {

					@Override
					public void OnBusinessReturn(Object result) {

						mChatMsgArrs.remove(chatMsg);

						ViewHolder vh = (ViewHolder) (v.getTag());

						vh.needInflate = true;
						mChatMsgAdapter.notifyDataSetChanged();

					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		};

		// The height is read before hiding, and each frame sets it to initialHeight × (1 − t): 120
		// px at t = 0.5 gives 60 px. At t = 1 the view is set to GONE instead.
		final int initialHeight = v.getMeasuredHeight();
		v.setVisibility(View.INVISIBLE);
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(200);

		v.startAnimation(anim);

	}
	
	/**
	 * 方法描述：输入模式切换（语音和文本）
	 * @param v void
	 */
	public void inputModeSwitch(View v){
		// Closes the emoji pager and menu, then toggles: a visible voice button switches to text
		// mode with a keyboard request, otherwise the screen switches to voice mode.
		hideBqPager();
		closeMenu();
		if(tvRecordInput.getVisibility() == View.VISIBLE){
			changeModeTextInput(true);
		}else{
			changeModeVoiceInput();
		}
	}
	
	/**
	 * With openKeyboard true, the keyboard opens only when the field already holds text, and an
	 * empty field just shows the more-menu icon. With false, the more-menu icon is shown whatever
	 * the text.
	 */
	private void changeModeTextInput(boolean openKeyboard){
		tvRecordInput.setVisibility(View.GONE);
		mEditMessageToSend.setVisibility(View.VISIBLE);
		ivInputModeSwitch.setImageResource(R.drawable.chat_setmode_voice_btn);
		if(openKeyboard){
			if(mEditMessageToSend.getText().toString().isEmpty()){
				btn_send.setVisibility(View.GONE);
				iv_more_menu.setVisibility(View.VISIBLE);
			}else{				
				iv_more_menu.setVisibility(View.GONE);
				btn_send.setVisibility(View.VISIBLE);
				KeyboardHelper.openKeyboard(this);
			}
		}else{
			btn_send.setVisibility(View.GONE);
			iv_more_menu.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Voice mode hides the text field and keyboard and always shows the more-menu icon, since
	 * there is no text to send.
	 */
	private void changeModeVoiceInput(){
		KeyboardHelper.closeKeyboard(mEditMessageToSend);
		iv_more_menu.setVisibility(View.VISIBLE);
		btn_send.setVisibility(View.GONE);
		tvRecordInput.setVisibility(View.VISIBLE);
		mEditMessageToSend.setVisibility(View.GONE);
		ivInputModeSwitch.setImageResource(R.drawable.chat_setmode_keyboard_btn);
	}

	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	/**
	 * Recording runs only in voice mode and with the RECORD_AUDIO permission, and false is
	 * returned for every event. Down starts a recording and a new TimeRunnable thread, move pauses
	 * or resumes by the 60 px slide, and up finishes through RecordActionUp.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isVoice = tvRecordInput.getVisibility()==View.VISIBLE ? true: false;
		boolean permission = FoundationalTools.Check_RECORD_AUDIO(this);
		if(!permission || !isVoice){
			return false;
		}

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// IsKeyCode_Back stays false from touch-down until release, so a key press during the
			// gesture lets onKeyDown finish the recording.
			IsKeyCode_Back = false;
			stopMediaPlayer();
			isFingerOut = false;

			if(mRecordListener != null)
			{
				mRecordListener.startRecord(this, true);
				recordState = RecordState.Playing;
				Thread thread = new Thread(new TimeRunnable()); 
				thread.start();
			}
			
			// startY is the reference point for the slide-to-cancel check on ACTION_MOVE.
			startY = event.getY();
			mRecordStatePopup.setVisibility(View.VISIBLE);
			showRecordingView();
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			IsKeyCode_Back = false;
			
			if(recordState != RecordState.Stop){
				float y = event.getY();
				// 手指上滑超过60像素则暂停录音，进入取消状态
				if(y<startY && startY-y>60){
					isFingerOut = true;
					if(mRecordListener != null)
					{
						mRecordListener.pauseRecord();
						recordState = RecordState.Pause;
					}
					showRecordCancelView();
				}else{
					isFingerOut = false;
					if(mRecordListener != null)
					{
						mRecordListener.startRecord(this, false);
						recordState = RecordState.Playing;
					}
					showRecordingView();
				}
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			IsKeyCode_Back = true;
			RecordActionUp();
		}
		
		return false;
	}
	
	/**
	 * Setting Stop ends the TimeRunnable loop. Under 1000 ms the recorder is stopped with true and
	 * a too-short tip shows for 300 ms. Otherwise the whole seconds are set as the duration (2600
	 * ms gives 2) and stopRecord gets isFingerOut, so a release after sliding up passes true.
	 */
	private void RecordActionUp(){
		recordState = RecordState.Stop;
		
		if(recordTimeSec < 1000){
			if(mRecordListener != null)
			{
				mRecordListener.stopRecord(true);
			}
			tvRecordStateTips.setText("录音时间太短了");
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mRecordStatePopup.setVisibility(View.GONE);
					showRecordCancelView();
					
				}
			}, 300);
		}else{

			if(mRecordListener != null)
			{

				mRecordListener.setRecordDuration(recordTimeSec/1000);
				mRecordListener.stopRecord((isFingerOut));
			}

			mRecordStatePopup.setVisibility(View.GONE);
			showRecordCancelView();
		}
	}
	

	/**
	 * False between a recording touch-down and its release; onKeyDown resets it and finishes the
	 * recording through RecordActionUp.
	 */
	private boolean IsKeyCode_Back = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(!IsKeyCode_Back){
			IsKeyCode_Back = true;
			RecordActionUp();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 方法描述：设置语音音量动画
	 * @param volSize void
	 */
	private void setRecordVolumnAni(int volSize){
		// Maps the level to seven images by thresholds 500, 800, 1500, 2500, 3500 and 4500: 1200
		// shows amp3 and anything above 4500 shows amp7.
		if(volSize <= 500.0)
			ivVolumnState.setImageResource(R.drawable.amp1);
		else if(volSize > 500.0 && volSize <= 800)
			ivVolumnState.setImageResource(R.drawable.amp2);
		else if(volSize > 800.0 && volSize <= 1500)
			ivVolumnState.setImageResource(R.drawable.amp3);
		else if(volSize > 1500.0 && volSize <= 2500)
			ivVolumnState.setImageResource(R.drawable.amp4);
		else if(volSize > 2500.0 && volSize <= 3500)
			ivVolumnState.setImageResource(R.drawable.amp5);
		else if(volSize > 3500.0 && volSize <= 4500)
			ivVolumnState.setImageResource(R.drawable.amp6);
		else
			ivVolumnState.setImageResource(R.drawable.amp7);
	}
	
	private void showRecordingView(){
		llRecording.setVisibility(View.VISIBLE);
		tvRecordStateTips.setVisibility(View.VISIBLE);
		ivRecordStateCancel.setVisibility(View.GONE);
		tvStatusCancel.setVisibility(View.GONE);
		tvRecordInput.setText("松开  结束");
		tvRecordStateTips.setText("松开 结束");
	}
	
	private void showRecordCancelView(){
		llRecording.setVisibility(View.GONE);
		tvRecordStateTips.setVisibility(View.GONE);
		ivRecordStateCancel.setVisibility(View.VISIBLE);
		tvStatusCancel.setVisibility(View.VISIBLE);
		tvRecordInput.setText("按住  说话");
	}
	

	
	/**
	 * Runs on its own thread for each recording. Every 200 ms in Playing it adds 200 ms and posts
	 * the recorder's volume to mRecordHanlder; in Pause it skips counting. At 60000 ms it stops
	 * the recorder itself with false and a 60 second duration, then hides the popup on the UI
	 * thread.
	 */
	class TimeRunnable implements Runnable {
		@Override
		public void run() {
			// Reset at the start of each thread, so RecordActionUp reads the time of the current
			// gesture only.
			recordTimeSec = 0;
			while (recordState != RecordState.Stop) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					FoundationalTools.markException(e);
				}
				
				if(recordState!=RecordState.Playing)continue; 

				recordTimeSec += 200;
				if (recordTimeSec < 60000) {

					int currVol = (int)mRecordListener.getRecordVolumnSize();
					
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = currVol;
					mRecordHanlder.sendMessage(msg);
					
				} else {
					// 录音达到60秒自动结束
					recordState = RecordState.Stop;

					if(mRecordListener != null)
					{
						mRecordListener.setRecordDuration(recordTimeSec/1000);
						mRecordListener.stopRecord(false);
					}
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mRecordStatePopup.setVisibility(View.GONE);
							showRecordCancelView();
						}
					});
					break;
				}
			}
		}
	}
	/**
	 * Created on the main looper: what 1 updates the volume image from arg1, and what 2 hands a
	 * ChatMessage to RefList like mHandler.
	 */
	private Handler mRecordHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					int volSize = msg.arg1;
					setRecordVolumnAni(volSize);
					break;
				case 2:
					ChatMessage result = (ChatMessage) msg.obj;
					RefList(result);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Closes the keyboard and any emoji pager, then toggles the menu. Opening switches to text
	 * mode without the keyboard, shows the menu after 50 ms and scrolls to the bottom after 400
	 * ms. isGvMenuShow turns true only when the delayed show runs.
	 */
	public void openOrCloseMenu(View v){
		KeyboardHelper.closeKeyboard(mEditMessageToSend);
		if(isPagerBqShow){
			isPagerBqShow = false;
			chatBqViewParent.setVisibility(View.GONE);
		}
		if (isGvMenuShow) {
			menuLayout.setVisibility(View.GONE);
			bqAndMenuLayout.setVisibility(View.GONE);
			isGvMenuShow = false;
		} else {
			changeModeTextInput(false);
			
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					menuLayout.setVisibility(View.VISIBLE);
					bqAndMenuLayout.setVisibility(View.VISIBLE);
					isGvMenuShow = true;
				}
			}, 50);
			mHandler.sendEmptyMessageDelayed(0, 400);  
		}
	}
	
	/**
	 * Hides the menu and the shared container but leaves isPagerBqShow and the emoji pager view as
	 * they are.
	 */
	private void closeMenu(){
		menuLayout.setVisibility(View.GONE);
		bqAndMenuLayout.setVisibility(View.GONE);
		isGvMenuShow = false;
	}

	class OnMenuClickListener implements OnClickListener{

		private String menuText;

		public OnMenuClickListener(String inMenuText){
			menuText = inMenuText;
		}

		@Override
		public void onClick(View v) {
			if(menuText.equals("相册")){
				//相册
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, REQ_CODE_SYS_GALLERY);
			}else if(menuText.equals("拍照")){
				//拍照
				Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				if (createPicFileName()){
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,Uri.fromFile(picCapture));
					startActivityForResult(intent, REQ_CODE_SYS_CAPTURE);
				}else{
					Toast.makeText(ChatActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	
	/**
	 * Any non-zero resultCode is handled, because Activity.RESULT_CANCELED is 0. A capture sends
	 * picCapture's path and a gallery pick sends the returned Uri. The photo-menu case relaunches
	 * the camera or gallery, whose results come back here under those two request codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(resultCode!=0)
			switch (requestCode) {
				case REQ_CODE_SYS_CAPTURE:
					if(picCapture!=null)
						SendImageMessage(null, picCapture.getAbsolutePath());
					break;
				case REQ_CODE_SYS_GALLERY:
					Uri uri = data.getData();
					SendImageMessage(uri, null);
					break;
				case REQ_CODE_PHOTO_MENU:
					if(resultCode == RES_CODE_PHOTO_MENU_CAPTURE){
						Intent intent = new Intent ();
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						if (createPicFileName()){
							intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,Uri.fromFile(picCapture));
							startActivityForResult(intent, REQ_CODE_SYS_CAPTURE);
						}else{
							Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
						}
					}else if(resultCode == RES_CODE_PHOTO_MENU_GALLERY){
						//进入系统图库选择已有图片
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
			            startActivityForResult(intent, REQ_CODE_SYS_GALLERY);
					}
					break;
				default:
					break;
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	private String fromUriToPath(Uri fileUrl)
	{
		String fileName = null;
		Uri filePathUri = fileUrl;
		if (fileUrl != null) 
		{
			if (fileUrl.getScheme().toString().compareTo("content") == 0) 
			{       
				Cursor cursor = this.getContentResolver().query(fileUrl, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {   
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					fileName = cursor.getString(columnIndex);  
					
					if(!fileName.startsWith("/storage") && !fileName.startsWith("/mnt")){//处理文件路径错误的问题
						fileName = "/mnt" + fileName;
					}
					
					cursor.close(); 
				}
			} 
			
			else if (fileUrl.getScheme().compareTo("file") == 0) 
			{
				fileUrl.toString();
				fileName = filePathUri.toString().replace("file://", "");
				
				//这里主要是以/sdcard开始的截取
				int nPosStartSlash = fileName.indexOf("/sdcard"); 
				if(nPosStartSlash!=-1)
				{
					fileName = fileName.substring(nPosStartSlash);
				}
				
				//如果不是以/mnt开头就在末尾追加/mnt
				if (!fileName.startsWith("/mnt"))
				{
					fileName += ("/mnt");
				}
				
			}
		}
		
		return fileName;
	}

	@Override
	public void onRosterMsgClick(RosterEntry entry) {

	}
	
	/**
	 * 方法描述：发送图片消息
	 * @param uri void
	 */
	private void SendImageMessage(final Uri uri, final String path){
		// Works on a background thread. A file path is scaled by getCompressionImage2 and a Uri by
		// getCompressionImage, both given 720 and 960, then rotated by the stored orientation and
		// saved at quality 80 under a timestamp name ending ".png". Only when a file was written
		// is an image message shown on the UI thread and then sent.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Bitmap bitmap = null;
				String filePath = null;
		
				if(path != null){
					int degree = BitmapHelper.readPictureDegree(path);
					Bitmap bitmap_temp = BitmapHelper.getCompressionImage2(path, 720f, 960f);
					if(bitmap_temp != null){
						bitmap = BitmapHelper.rotaingImageView(degree, bitmap_temp);
						String fileName = DateFormatUtils.ConverToString(new Date(), "yyyyMMddHHmmssSSSS") + ".png";
						filePath = FileUtils.getSDPath() + fileName;
						BitmapHelper.compressBmpToFile(bitmap, new File(filePath), 80);
					}
					if(bitmap_temp != null && !bitmap_temp.isRecycled()){
						bitmap_temp.recycle();
					}
				}else if(uri != null){
					int degree = BitmapHelper.getOrientation(ChatActivity.this, uri);
					Bitmap bitmap_temp = BitmapHelper.getCompressionImage(ChatActivity.this, uri, 720f, 960f);
					if(bitmap_temp != null){
						bitmap = BitmapHelper.rotaingImageView(degree, bitmap_temp);
						if(bitmap != null){
							String fileName = DateFormatUtils.ConverToString(new Date(), "yyyyMMddHHmmssSSSS") + ".png";
							filePath = FileUtils.getSDPath() + fileName;
							BitmapHelper.compressBmpToFile(bitmap, new File(filePath), 80);
						}
					}
					if(bitmap_temp != null && !bitmap_temp.isRecycled()){
						bitmap_temp.recycle();
					}
				}
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
				
				if(filePath != null){

					// Image messages carry empty content and the saved local path, which RefList
					// requires before it shows mediaType 2.
					final ChatMessage msg = new ChatMessage();
					msg.content = "";
					msg.senderId = LoginUserCache.getInstance().userInfo.uid;
					msg.receiverId = relateUser.customerId;
					msg.mediaType = 2;
					msg.MessageId = UUID.randomUUID().toString();
					msg.localFileName = filePath;
					msg.status = 0;
					msg.time = new Date().getTime();
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							RefList(msg);
						}
					});
					
					// sendMsg is called from the worker thread; the result goes back to RefList
					// through runOnUiThread rather than through mHandler.
					BusinessHelper.getInstance().sendMsg(ChatActivity.this, "", msg, new ChatCallbackFunction() {
						
						@Override
						public void OnReceiveMessage(Object result) {
							if(result != null){
								
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										RefList((ChatMessage)result);
									}
								});
							}
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		// Voice playback stops whenever the screen leaves the foreground, before the base class
		// handles the pause.
		stopMediaPlayer();	
		super.onPause();
	}

	@Override
	protected void onActivityCreate() {

	}
}
