/*
 * Renders each chat message as one ListView row, showing the own-message bubble on the right or
 * the other party's bubble on the left according to isMySendMsg, and filling it by mediaType:
 * text, image, voice, product, fund, card or news. getView inflates chat_msg_item for a fresh row
 * and caches its views in a ViewHolder. The optional product, fund, card and news sub-views are
 * inflated into that row on demand and stored in the holder, and clearFourView and
 * clearNewsMsgCell remove them when a recycled row is rebound to another type or side. Avatars use
 * the URLs and sex codes that ChatActivity passes to setHeadImageUrl and setHeadImageSex, read
 * again on every bind. Clicks and long clicks become integer click types forwarded to a
 * ChatMsgClickListener, and the constructor writes image size limits into static fields of
 * ChatMsgImageUtil that every user of that class shares.
 */
package com.allemex.P.chat.UI;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allemex.P.Cache.BranchCache;
import com.allemex.P.Cache.CityCache;
import com.allemex.P.Cache.FundCache;
import com.allemex.P.Cache.InterestCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.ProductCache;
import com.allemex.P.FinancialStar2;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.MBranch;
import com.allemex.P.Model.MCity;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MOrg;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MQualification;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.DisplayRuleUtils;
import com.allemex.P.utils.DisplayUtil;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.utils.ImageManager;
import com.allemex.P.utils.ModelHelper;
import com.allemex.P.utils.URLMacro;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天查看界面聊天信息的适配器
 */
public class ChatMsgViewAdapter extends ArrayAdapter<ChatMessage> {
	private LayoutInflater mInflater;// 动态加载布局
	// 窗口宽度
	private int screenWidth = 0;
	// 窗口最大宽度: screenWidth / 9 x 7
	private int itemMaxWidth = 0;
	// 聊天界面传过来的参数，用于设置聊天界面的信息时显示不同的名字和头像啊
	private String chatToHeadImgUrl = "";
	// 聊天界面传过来的参数，用于设置聊天界面的信息时显示不同的名字和头像啊
	private String thisHeadImgUrl = "";
	// 聊天界面传过来的参数，用于设置聊天界面的信息时显示不同的名字和头像啊
	private String thisSex = "";
	// 聊天界面传过来的参数，用于设置聊天界面的信息时显示不同的名字和头像啊
	private String chatToSex = "";
	// 聊天界面Activity
	private ChatActivity mContext;
	private ChatMessage aniMsgEntity;

	// 聊天信息点击的回调
	private ChatMsgClickListener msgViewListener;

	/**
	 * 重载construction，将聊天界面传过来的参数保存到成员变量，用于在设置聊天界面的信息时显示不同的名字和头像
	 * 
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public ChatMsgViewAdapter(ChatActivity context, int textViewResourceId,
			List<ChatMessage> objects) {
		super(context, textViewResourceId, objects);
		// The width budget for bubbles and cards is seven ninths of the display width, for example
		// 1080 px gives 840 px for itemMaxWidth.
		this.mContext = context;
		// 加载动态布局
		mInflater = LayoutInflater.from(context);
		// 获取屏幕宽度
		screenWidth = context.getWindowManager()
				.getDefaultDisplay().getWidth();
		// 最大宽度
		itemMaxWidth = (int) (screenWidth / 9.0F * 7.0F);

		// 初始化图片尺寸
		ChatMsgImageUtil.imagePerfectWidth = DisplayUtil.dip2px(mContext, 120.0F);
		// These are static fields, so building a second adapter overwrites the sizes for all image
		// messages; the preferred size is 120 by 180 dp converted to pixels.
		ChatMsgImageUtil.imagePerfectHeight = DisplayUtil.dip2px(mContext, 180.0F);
		// The maximum box is two thirds of the preferred width and three quarters of the preferred
		// height, for example 360 by 540 px gives 240 by 405 px; these bound the local bitmap
		// decode in the image branch of getView.
		ChatMsgImageUtil.imageMaxWidth = (int) (ChatMsgImageUtil.imagePerfectWidth * 2 / 3.0F);
		ChatMsgImageUtil.imageMaxHeight = (int) (ChatMsgImageUtil.imagePerfectHeight * 3 / 4.0F);
	}

	/**
	 * 从聊天界面获取头像地址，用于显示头像
	 */
	public void setHeadImageUrl(String thisHead, String chatToHead) {
		// The partner's URL feeds left-hand rows and this user's URL feeds right-hand rows; the
		// change shows on rows bound after the call.
		chatToHeadImgUrl = chatToHead;
		thisHeadImgUrl = thisHead;
	}

	/**
	 * 从聊天界面获取用户信息，用于未上传头像者显示默认头像，1为女头像，0为男头像
	 * 
	 * @param thisSex
	 * @param chattoSex
	 */
	public void setHeadImageSex(String thisSex, String chattoSex) {
		// getUserHead calls equals on these values, so they must not be null; "1" selects the
		// female drawable, and "0" or any other value falls back to the male drawables.
		this.thisSex = thisSex;
		this.chatToSex = chattoSex;
	}

	/**
	 * 获取用户头像,系统头像、或者用户自定的头像
	 */
	private void getUserHead(ImageView headImgView, String img, boolean isleft,
			ChatMessage entity) {
		// Messages whose senderId is "0" or "500000000" always show the fixed xiaomeng drawable,
		// whatever URL or sex is set.
		if (entity.senderId.equals("0") || entity.senderId.equals("500000000")) {
			headImgView.setImageResource(R.drawable.xiaomeng);
		} else {
			// A URL counts as usable only when it is non-null, non-empty and contains no "--";
			// otherwise a local drawable is chosen below.
			if (img != null && (!img.isEmpty()) && (!img.equals("--"))
					&& (!img.contains("--"))) {
				int source = 0;
				String chatType = "";
				if (isleft == true) {
					chatType = this.chatToSex;
				} else {
					chatType = this.thisSex;
				}
				// With a usable URL the sex picks the drawable handed to ImageManager along with
				// the URL: "1" gives female on either side, while "0" and every other value give
				// headmale2 on the left and headmale1 on the right.
				if (chatType.equals("1")) {
					source = R.drawable.female;
				} else if (chatType.equals("0")) {
					if (isleft == true) {
						source = R.drawable.headmale2;
					} else {
						source = R.drawable.headmale1;
					}
				} else {
					if (isleft == true) {
						source = R.drawable.headmale2;
					} else {
						source = R.drawable.headmale1;
					}
				}
				ImageManager.from(mContext).displayImage(headImgView, img,
						source);
			} else {

				// Without a usable URL a drawable is set directly; on the left "1" gives female
				// and anything else headmale2, while the right side gets headmale1 for every sex
				// value.
				String chatType = "";
				if (isleft == true) {
					chatType = this.chatToSex;
				} else {
					chatType = this.thisSex;
				}
				if (chatType.equals("1")) {
					if (isleft == true) {
						headImgView.setImageResource(R.drawable.female);
					} else {
						headImgView.setImageResource(R.drawable.headmale1);
					}
				} else if (chatType.equals("0")) {
					if (isleft == true) {
						headImgView.setImageResource(R.drawable.headmale2);
					} else {
						headImgView.setImageResource(R.drawable.headmale1);
					}
				} else {
					if (isleft == true) {
						headImgView.setImageResource(R.drawable.headmale2);
					} else {
						headImgView.setImageResource(R.drawable.headmale1);
					}
				}
			}
		}
	}

	public ChatMsgClickListener getMsgViewListener() {
		return msgViewListener;
	}

	public void setMsgViewListener(ChatMsgClickListener msgViewListener) {
		this.msgViewListener = msgViewListener;
	}

	/**
	 * 设置聊天界面信息时，获取动态布局文件，根据用户动态设定聊天内容
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMessage entity = getItem(position);
		ViewHolder viewHolder = null;
		// A holder with needInflate set is discarded like a missing view, so a fresh row is
		// inflated instead of reusing its sub-views.
		if ((convertView == null) || ((ViewHolder) convertView.getTag()).needInflate) {
			convertView = mInflater.inflate(R.layout.chat_msg_item, null);
			viewHolder = new ViewHolder();
			viewHolder.needInflate = false;
			viewHolder.rootView = (LinearLayout) convertView
					.findViewById(R.id.chat_msg_item_view);
			viewHolder.tvSendTime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);

			// left
			viewHolder.rlLeft = (RelativeLayout) convertView
					.findViewById(R.id.rl_left);
			viewHolder.msgContentLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_msg_content);
			viewHolder.tvSenderName = (TextView) convertView
					.findViewById(R.id.tv_sendername_left);
			viewHolder.tvTextMsg = (TextView) convertView
					.findViewById(R.id.tv_msgcontent_left);
			viewHolder.ivSenderHead = (ImageView) convertView
					.findViewById(R.id.iv_senderhead_left);
			viewHolder.ivVoiceMsg = (ImageView) convertView
					.findViewById(R.id.iv_msg_voice_left);
			viewHolder.tvVoiceMsgDuration = (TextView) convertView
					.findViewById(R.id.tv_msg_voice_left_duration);
			viewHolder.ivVoiceMsgUnread = (ImageView) convertView
					.findViewById(R.id.iv_msg_voice_left_unread);
			viewHolder.ivImageMsg = (ImageView) convertView
					.findViewById(R.id.iv_msg_image_left);
			viewHolder.flImageMsg = (FrameLayout) convertView
					.findViewById(R.id.fl_msg_image_left);
			viewHolder.ivImageMsgMask = (ImageView) convertView
					.findViewById(R.id.iv_msg_image_bg_left);

			// right
			viewHolder.rlRight = (RelativeLayout) convertView
					.findViewById(R.id.rl_right);
			viewHolder.msgContentLayout2 = (LinearLayout) convertView
					.findViewById(R.id.ll_msg_content_right);
			viewHolder.tvSenderName2 = (TextView) convertView
					.findViewById(R.id.tv_sendername_right);
			viewHolder.tvTextMsg2 = (TextView) convertView
					.findViewById(R.id.tv_msgcontent_right);
			viewHolder.ivSenderHead2 = (ImageView) convertView
					.findViewById(R.id.iv_senderhead_right);
			viewHolder.ivVoiceMsg2 = (ImageView) convertView
					.findViewById(R.id.iv_msg_voice_right);
			viewHolder.tvVoiceMsgDuration2 = (TextView) convertView
					.findViewById(R.id.tv_msg_voice_right_duration);
			viewHolder.ivVoiceMsgUnread2 = (ImageView) convertView
					.findViewById(R.id.iv_msg_voice_right_unread);
			viewHolder.ivImageMsg2 = (ImageView) convertView
					.findViewById(R.id.iv_msg_image_right);
			viewHolder.flImageMsg2 = (FrameLayout) convertView
					.findViewById(R.id.fl_msg_image_right);
			viewHolder.ivImageMsgMask2 = (ImageView) convertView
					.findViewById(R.id.iv_msg_image_bg_right);
			viewHolder.ivMsgSendStatus = (ImageView) convertView
					.findViewById(R.id.iv_msg_send_status_right);
			viewHolder.pbMsgSending = (ProgressBar) convertView
					.findViewById(R.id.pb_right);

			// Storing the holder as the tag lets recycled rows skip every findViewById above.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// true为自己，即右边，false为对方，即左边
		final boolean rightMsg = entity.isMySendMsg();
		// 正文
		TextView tvTextMsg = null;
		// 图片
		ImageView ivImageMsg = null;
		// 语音
		ImageView ivVoiceMsg = null;
		// 语音时间
		TextView tvVoiceMsgDuration = null;
		// 语音未读
		ImageView ivVoiceMsgUnread = null;
		// 图片遮罩
		FrameLayout flImageMsg = null;
		ImageView ivImageMsgMask = null;
		// The locals alias the views of whichever side is shown, so the type branches below fill
		// one bubble without caring about the side; the other side's RelativeLayout is hidden.
		if (rightMsg) {
			// 右边信息
			viewHolder.rlRight.setVisibility(View.VISIBLE);
			viewHolder.rlLeft.setVisibility(View.GONE);
			tvTextMsg = viewHolder.tvTextMsg2;
			ivVoiceMsg = viewHolder.ivVoiceMsg2;
			tvVoiceMsgDuration = viewHolder.tvVoiceMsgDuration2;
			ivImageMsg = viewHolder.ivImageMsg2;
			ivVoiceMsgUnread = viewHolder.ivVoiceMsgUnread2;
			flImageMsg = viewHolder.flImageMsg2;
			ivImageMsgMask = viewHolder.ivImageMsgMask2;

			// Own messages take this user's URL and sex with isleft false; the else branch uses
			// the partner's values.
			getUserHead(viewHolder.ivSenderHead2, thisHeadImgUrl, false, entity);
		} else {
			// 左边信息
			viewHolder.rlRight.setVisibility(View.GONE);
			viewHolder.rlLeft.setVisibility(View.VISIBLE);
			tvTextMsg = viewHolder.tvTextMsg;
			ivVoiceMsg = viewHolder.ivVoiceMsg;
			tvVoiceMsgDuration = viewHolder.tvVoiceMsgDuration;
			ivImageMsg = viewHolder.ivImageMsg;
			ivVoiceMsgUnread = viewHolder.ivVoiceMsgUnread;
			flImageMsg = viewHolder.flImageMsg;
			ivImageMsgMask = viewHolder.ivImageMsgMask;

			getUserHead(viewHolder.ivSenderHead, chatToHeadImgUrl, true, entity);
		}
		// 发送时间
		viewHolder.tvSendTime.setVisibility(View.GONE);
		// The first row always shows its time because timeShow stays true; later rows ask
		// DisplayRuleUtils whether the gap from the previous message's time is large enough.
		boolean timeShow = true;
		if (position >= 1) {
			ChatMessage preMsg = getItem(position - 1);
			timeShow = DisplayRuleUtils.isMsgTimeShow(preMsg.time, entity.time);
		} else {
			if (entity.time < 1) {
				timeShow = true;
			}
		}
		// entity.time is read as epoch milliseconds for the Date.
		if (timeShow) {
			viewHolder.tvSendTime.setVisibility(View.VISIBLE);
			viewHolder.tvSendTime.setText(DisplayRuleUtils
					.getMsgTimeFormat(new Date(entity.time)));
		}

		// Stale sub-views must be removed before the type branches run, because those branches
		// reuse any sub-view still held and inflate one only when the holder slot is null.
		clearFourView(viewHolder, entity.mediaType, rightMsg);
		clearNewsMsgCell(viewHolder, entity.mediaType);

		// isLeft is updated only after clearFourView, which needs the side of the previous binding
		// to find the layout that still holds the old sub-views; swapping these two steps would
		// remove from the wrong layout.
		viewHolder.isLeft = !rightMsg;
		// 文本信息
		if (entity.mediaType == 1) {
			tvTextMsg.setText(entity.content);
			tvTextMsg.setVisibility(View.VISIBLE);

			ivVoiceMsg.setVisibility(View.GONE);
			tvVoiceMsgDuration.setVisibility(View.GONE);
			ivVoiceMsgUnread.setVisibility(View.GONE);
			flImageMsg.setVisibility(View.GONE);

			tvTextMsg.setMaxWidth(itemMaxWidth);
		}
		// 语音信息
		else if (entity.mediaType == 3) {
			// The unread marker is not changed in this branch, so it keeps whatever visibility the
			// recycled row had.
			ivVoiceMsg.setVisibility(View.VISIBLE);

			// 计算录音长度
			int duration = 0;
			if ((entity.recordDuration != null)
					&& (!entity.recordDuration.isEmpty())) {
				// recordDuration holds seconds as a decimal string, so "2.5" becomes 2500 ms; a
				// null or empty value gives 0, and a non-numeric one throws NumberFormatException
				// out of getView.
				duration = (int) (Double.parseDouble(entity.recordDuration) * 1000);
			}
			// The voice icon width grows with duration by the rule in DisplayRuleUtils; the params
			// object is edited and set back so the new width is laid out.
			int width = DisplayRuleUtils.getVoiceMsgViewWidthByDuration(
					mContext, duration);
			ViewGroup.LayoutParams lp = ivVoiceMsg.getLayoutParams();
			lp.width = width;
			ivVoiceMsg.setLayoutParams(lp);
			tvVoiceMsgDuration.setVisibility(View.VISIBLE);
			tvVoiceMsgDuration.setText(DisplayRuleUtils
					.getVoiceMsgDurationText(duration));

			tvTextMsg.setVisibility(View.GONE);
			flImageMsg.setVisibility(View.GONE);
		}
		// 图片信息
		else if (entity.mediaType == 2) {
			flImageMsg.setVisibility(View.VISIBLE);

			tvTextMsg.setVisibility(View.GONE);
			ivVoiceMsg.setVisibility(View.GONE);
			tvVoiceMsgDuration.setVisibility(View.GONE);
			ivVoiceMsgUnread.setVisibility(View.GONE);

			// The tag records which message the image view shows now, which the download callback
			// checks before resizing.
			ivImageMsg.setTag(entity);
			if ((entity.localFileName != null) && (!entity.localFileName.isEmpty())) {

			} else {
				// The target views are captured as finals so the download callback can size them
				// once the bitmap arrives. A null result, or one for a row since rebound, is ignored.
				final ImageView view1 = ivImageMsg;
				final ImageView view2 = ivImageMsgMask;
				BusinessHelper
						.getInstance()
						.downloadImageOrFile(
								mContext,
								UUID.randomUUID().toString(),
								entity.url,
								new CallBackFunction() {

									@Override
									public void OnBusinessReturn(Object result) {

										if ((result != null) && (view1.getTag() == entity)) {
											Bitmap source = (Bitmap) result;
											ChatMsgImageUtil.autoImageSize(source,
													view1, view2);
										}
									}
								});
			}

			// This runs in both branches, so a message with a local file is sized at once from the
			// file decoded within imageMaxWidth by imageMaxHeight, and a downloaded bitmap later
			// resizes the same views.
			Bitmap source = FileUtils.GetBitmapCache2(
					entity.localFileName, ChatMsgImageUtil.imageMaxWidth,
					ChatMsgImageUtil.imageMaxHeight);
			ChatMsgImageUtil.autoImageSize(source, ivImageMsg, ivImageMsgMask);
		}
		// 产品推荐信息
		else if (entity.mediaType == 4) {
			flImageMsg.setVisibility(View.GONE);
			tvTextMsg.setVisibility(View.GONE);
			ivVoiceMsg.setVisibility(View.GONE);
			tvVoiceMsgDuration.setVisibility(View.GONE);
			ivVoiceMsgUnread.setVisibility(View.GONE);

			MProduct product = null;
			// 0 productId 1 productSource 2 orgCode 3 orgName 4 pdtCode 5
			// pdtName 6 12月预期年化收益率 7 投资期限 8 投资期限单位 9 起点金额 10 起售日期 11止售日期 12到期日 13证券代码
			// 14投资期限（天） 15 热卖状态1 16热卖状态2
			String[] content = entity.content.split("@");
			// The cached product is looked up by the id in field 0 only when the message has at
			// least two "@" fields.
			if (content.length > 1) {
				product = ProductCache.getInstance().GetProduct(content[0]);
			}

			// A cache miss or a product whose saleState is "过期" is rebuilt from the message
			// fields; with fewer than 10 fields nothing is built, so a cached expired product is
			// still shown and a miss shows no card.
			if ((product == null) || (product.saleState.equals("过期"))) {
				MProduct pro = new MProduct();
				if (content.length < 10) {

				} else {
					pro.orgCode = content[2];
					pro.orgName = content[3];
					pro.pdtCode = content[4];
					pro.pdtName = content[5];
					pro.expectAmount = content[6];
					pro.managePeriod = content[7];
					pro.managePeriodUnit = content[8];
					// Fields 10 to 16 are copied only when exactly 17 fields arrive; 10 to 16
					// fields leave them unset. The "万" suffix added here is not doubled later
					// because getProductMsgCell appends it only when missing.
					pro.delegateAmount = content[9] + "万";
					if (content.length == 17) {
						pro.startSaleDate = content[10];
						pro.endSaleDate = content[11];
						pro.endDate = content[12];
						pro.code = content[13];
						pro.managePeriodToDays = content[14];
						pro.hotState = content[15];
						pro.hotStateValue = content[16];
					}
					product = pro;
				}
			}
			if (product == null) {
			} else {
				// Field 1 is the interest state that decides the label and visibility of the
				// card's button.
				getProductMsgCell(viewHolder, product, !rightMsg, content[1]);
			}
			// State "1" records the sender as interested in this product id with kind "1"; the
			// fund branch uses kind "2". This runs on every bind of the row.
			if ((content.length > 1) && content[1].equals("1")) {
				InterestCache.getInstance().SaveInterestCustomers(
						entity.senderId, content[0], "1");
			}
		}
		// 基金推荐信息
		else if (entity.mediaType == 6) {
			flImageMsg.setVisibility(View.GONE);
			tvTextMsg.setVisibility(View.GONE);
			ivVoiceMsg.setVisibility(View.GONE);
			tvVoiceMsgDuration.setVisibility(View.GONE);
			ivVoiceMsgUnread.setVisibility(View.GONE);
			// Funds have no fallback from message fields: the card is drawn only when FundCache
			// knows the id in field 0.
			MFund fund = null;
			String[] content = entity.content.split("@");
			if (content.length > 1) {
				fund = FundCache.getInstance().getFund(content[0]);
			}
			if (fund != null) {
				getFundMsgCell(viewHolder, fund, !rightMsg, content[1]);
			}
			if ((content.length > 1) && content[1].equals("1")) {
				InterestCache.getInstance().SaveInterestCustomers(
						entity.senderId, content[0], "2");
			}

		} else if (entity.mediaType == 8
				|| entity.mediaType == 9) {
			// Both card types show the logged-in user's own details from LoginUserCache, not data
			// from the message.
			flImageMsg.setVisibility(View.GONE);
			tvTextMsg.setVisibility(View.GONE);
			ivVoiceMsg.setVisibility(View.GONE);
			tvVoiceMsgDuration.setVisibility(View.GONE);
			ivVoiceMsgUnread.setVisibility(View.GONE);
			getCardMsgCell(viewHolder, entity, !rightMsg);
		} else if (entity.mediaType == 10) {

			// News rows hide both bubbles; the news view is inflated into the row's root layout
			// instead of a content layout.
			viewHolder.rlRight.setVisibility(View.GONE);
			viewHolder.rlLeft.setVisibility(View.GONE);
			getNewsMsgCell(viewHolder, entity.content);
		}

		// 发送状态
		viewHolder.ivMsgSendStatus.setVisibility(View.GONE);
		viewHolder.pbMsgSending.setVisibility(View.GONE);
		// Status 0 shows the sending spinner and 2 the failure icon; any other status shows
		// neither, since both were just hidden to undo the recycled row's state.
		if (entity.status == 0) {
			// 0发送中，2发送失败
			// 发送中
			viewHolder.pbMsgSending.setVisibility(View.VISIBLE);
		} else if (entity.status == 2) {
			// 发送失败
			viewHolder.ivMsgSendStatus.setVisibility(View.VISIBLE);
		}

		// Listeners are set again on every bind so that their closures capture this row's message
		// and holder.
		setEvent(convertView, viewHolder, entity);

		return convertView;
	}

	/**
	 * 移除已经不是当前内容
	 * 
	 * @param viewHolder
	 */
	private void clearFourView(ViewHolder viewHolder, int currMsgType,
			boolean rightMsg) {
		// Each sub-view was inflated into the content layout of the side recorded in isLeft. It is
		// kept only when both the old and the new binding are left-hand and the type is unchanged:
		// a left product row rebound as a left product keeps its view, while a right product
		// rebound as a right product is removed and inflated again.
		LinearLayout msgContentLayout = null;
		if (rightMsg) {
			msgContentLayout = viewHolder.msgContentLayout2;
		} else {
			msgContentLayout = viewHolder.msgContentLayout;
		}

		if (viewHolder.productView != null) {
			// In this branch the old side is left, so msgContentLayout already points at the left
			// layout that holds the view.
			if ((viewHolder.isLeft == true) && (rightMsg == false)) {
				if (currMsgType != 4) {
					msgContentLayout.removeView(viewHolder.productView.view);
					viewHolder.productView = null;
				}
			} else {
				// Otherwise the layout is chosen from the previous side, not the new one, because
				// that is where the view was attached.
				if (viewHolder.isLeft) {
					msgContentLayout = viewHolder.msgContentLayout;
				} else {
					msgContentLayout = viewHolder.msgContentLayout2;
				}
				msgContentLayout.removeView(viewHolder.productView.view);
				viewHolder.productView = null;
			}
		}

		if (viewHolder.fundView != null) {
			if ((viewHolder.isLeft == true) && (rightMsg == false)) {
				if (currMsgType != 6) {
					msgContentLayout.removeView(viewHolder.fundView.view);
					viewHolder.fundView = null;
				}
			} else {
				if (viewHolder.isLeft) {
					msgContentLayout = viewHolder.msgContentLayout;
				} else {
					msgContentLayout = viewHolder.msgContentLayout2;
				}
				msgContentLayout.removeView(viewHolder.fundView.view);
				viewHolder.fundView = null;
			}
		}

		if (viewHolder.authCardView != null) {
			if ((viewHolder.isLeft == true) && (rightMsg == false)) {
				if (currMsgType != 9) {
					msgContentLayout.removeView(viewHolder.authCardView.view);
					viewHolder.authCardView = null;
				}
			} else {
				if (viewHolder.isLeft) {
					msgContentLayout = viewHolder.msgContentLayout;
				} else {
					msgContentLayout = viewHolder.msgContentLayout2;
				}
				msgContentLayout.removeView(viewHolder.authCardView.view);
				viewHolder.authCardView = null;
			}
		}

		if (viewHolder.noAuthCardView != null) {
			if ((viewHolder.isLeft == true) && (rightMsg == false)) {
				if (currMsgType != 8) {
					msgContentLayout
							.removeView(viewHolder.noAuthCardView.view);
					viewHolder.noAuthCardView = null;
				}
			} else {
				if (viewHolder.isLeft) {
					msgContentLayout = viewHolder.msgContentLayout;
				} else {
					msgContentLayout = viewHolder.msgContentLayout2;
				}
				msgContentLayout.removeView(viewHolder.noAuthCardView.view);
				viewHolder.noAuthCardView = null;
			}
		}
	}

	/**
	 * 构建产品信息的视图
	 */
	private View getProductMsgCell(ViewHolder viewHolder, MProduct product,
			boolean leftMsg, String type) {
		// Fills the product card in the content layout of the given side and returns a view; type
		// is the interest state from field 1 of the message.
		View view = null;
		LinearLayout msgContentLayout = null;
		if (leftMsg) {
			msgContentLayout = viewHolder.msgContentLayout;
		} else {
			msgContentLayout = viewHolder.msgContentLayout2;
		}

		// The card is inflated once per holder and reused while clearFourView keeps it. With
		// attachToRoot true inflate returns msgContentLayout itself, so the lookups below search
		// that whole layout.
		if (viewHolder.productView == null) {
			viewHolder.productView = new ProductView();

			view = mInflater.inflate(R.layout.chat_msg_product,
					msgContentLayout, true);
			viewHolder.productView.view = view
					.findViewById(R.id.ll_product_view);
			viewHolder.productView.bankTextView = (TextView) view
					.findViewById(R.id.tv_bank_name);
			viewHolder.productView.bankLogo = (ImageView) view
					.findViewById(R.id.iv_bank_logo);
			viewHolder.productView.nameTextView = (TextView) view
					.findViewById(R.id.tv_product_name);

			viewHolder.productView.profitTextView = (TextView) view
					.findViewById(R.id.tv_profit);
			viewHolder.productView.deadlineTextView = (TextView) view
					.findViewById(R.id.tv_deadline);
			viewHolder.productView.amountTextView = (TextView) view
					.findViewById(R.id.tv_amount);

			viewHolder.productView.interestBtn = (Button) view
					.findViewById(R.id.btn_interest);
		} else {
			view = viewHolder.productView.view;
		}

		// Left cards use the incoming bubble background and right cards the mask drawable; both
		// are set again on every bind because the card may change side.
		int bgRes = (leftMsg ? R.drawable.chat_msg_item_bg1
				: R.drawable.chat_img_to_bg_mask);

		viewHolder.productView.view.setBackgroundResource(bgRes);
		// 设置产品信息视图大小
		ViewGroup.LayoutParams params = viewHolder.productView.view.getLayoutParams();
		// The card is capped at itemMaxWidth, the same limit used for text bubbles.
		params.width = itemMaxWidth;

		String productName = "";
		// A code that is null, blank or the literal "null" is left out; otherwise it is prefixed,
		// so code "ABC" with name "X" shows "(ABC)X".
		if ((product.pdtCode != null) && (!product.pdtCode.equals("null"))
				&& (!product.pdtCode.isEmpty())
				&& (product.pdtCode.trim().length() >= 1)) {
			productName = "(" + product.pdtCode + ")" + product.pdtName;
		} else {
			productName = product.pdtName;
		}

		// The bank logo comes from LoginUserCache by orgCode, with a default drawable when no icon
		// is returned.
		Bitmap image = LoginUserCache.getInstance().GetBankIcon(mContext,
				product.orgCode);

		if (image == null) {
			viewHolder.productView.bankLogo
					.setImageResource(R.drawable.defaultbanklogo);
		} else {
			viewHolder.productView.bankLogo.setImageBitmap(image);
		}
		viewHolder.productView.bankTextView.setText(product.orgName);
		viewHolder.productView.nameTextView.setText(productName);

		viewHolder.productView.profitTextView
				.setText(ModelHelper.GetModelPercentData(product.expectAmount));
		viewHolder.productView.deadlineTextView.setText(ModelHelper
				.GetModelDeadlineData(product.managePeriod,
						product.managePeriodUnit));
		// Amounts already ending in "万" are shown as they are, so "5万" stays and "5" becomes "5万".
		if (product.delegateAmount.contains("万")) {
			viewHolder.productView.amountTextView
					.setText(product.delegateAmount);
		} else {
			viewHolder.productView.amountTextView.setText(product.delegateAmount
					+ "万");
		}
		// Visibility is reset first because a recycled card may have hidden the button: state "1"
		// shows a grey button with the longer label, "2" hides it, and any other value shows "感兴趣"
		// on the selector background.
		viewHolder.productView.interestBtn.setVisibility(View.VISIBLE);
		if (type.equals("1")) {
			viewHolder.productView.interestBtn.setText("我对这款产品感兴趣");
			viewHolder.productView.interestBtn
					.setBackgroundColor(Color.parseColor("#B1B2B1"));
		} else {
			if (type.equals("2")) {
				viewHolder.productView.interestBtn.setVisibility(View.GONE);
				viewHolder.productView.interestBtn
						.setBackgroundResource(R.drawable.selector_btn9);
			} else {
				viewHolder.productView.interestBtn.setText("感兴趣");
				viewHolder.productView.interestBtn
						.setBackgroundResource(R.drawable.selector_btn9);
			}

		}
		return view;
	}

	/**
	 * 产品信息控件
	 */
	static class ProductView {
		/**
		 * The inner ll_product_view node, which clearFourView removes from the content layout.
		 */
		public View view;
		public TextView bankTextView;
		public ImageView bankLogo;
		public TextView nameTextView;

		public TextView profitTextView;// 年化收益
		public TextView deadlineTextView;// 期限
		public TextView amountTextView;// 金额

		public Button interestBtn;
	}

	/**
	 * 构建基金信息的视图
	 */
	private View getFundMsgCell(ViewHolder viewHolder, MFund fund,
			boolean leftMsg, String type) {
		// Fills the fund card the same way as the product card: inflated once into the chosen
		// side's content layout, then restyled and refilled on every bind.
		View view = null;
		LinearLayout msgContentLayout = null;
		if (leftMsg) {
			msgContentLayout = viewHolder.msgContentLayout;
		} else {
			msgContentLayout = viewHolder.msgContentLayout2;
		}

		if (viewHolder.fundView == null) {
			viewHolder.fundView = new FundView();

			view = mInflater.inflate(R.layout.chat_msg_fund, msgContentLayout,
					true);
			viewHolder.fundView.view = view.findViewById(R.id.ll_fund_view);
			viewHolder.fundView.nameTextView = (TextView) view
					.findViewById(R.id.tv_product_name);
			viewHolder.fundView.colTextView1 = (TextView) view
					.findViewById(R.id.tv_col1_value);
			viewHolder.fundView.colTextView2 = (TextView) view
					.findViewById(R.id.tv_col2_value);
			viewHolder.fundView.colTextView3 = (TextView) view
					.findViewById(R.id.tv_col3_value);
			viewHolder.fundView.colTextView4 = (TextView) view
					.findViewById(R.id.tv_col4_value);

			viewHolder.fundView.colNameTextView1 = (TextView) view
					.findViewById(R.id.tv_col1_name);
			viewHolder.fundView.colNameTextView2 = (TextView) view
					.findViewById(R.id.tv_col2_name);
			viewHolder.fundView.colNameTextView3 = (TextView) view
					.findViewById(R.id.tv_col3_name);
			viewHolder.fundView.colNameTextView4 = (TextView) view
					.findViewById(R.id.tv_col4_name);

			viewHolder.fundView.interestBtn = (Button) view
					.findViewById(R.id.btn_interest);
		} else {
			view = viewHolder.fundView.view;
		}

		int bgRes = (leftMsg ? R.drawable.chat_msg_item_bg1
				: R.drawable.chat_img_to_bg_mask);

		viewHolder.fundView.view.setBackgroundResource(bgRes);
		// 设置基金信息视图大小
		ViewGroup.LayoutParams params = viewHolder.fundView.view.getLayoutParams();
		params.width = itemMaxWidth;

		// With a usable code, fundType "7" shows the name through ModelHelper.GetModelData and
		// other types show "(code)name"; without a code only the name is shown.
		if ((fund.code != null) && (!fund.code.equals("null"))
				&& (!fund.code.isEmpty()) && (fund.code.trim().length() >= 1)) {
			if (fund.fundType.equals("7")) {
				viewHolder.fundView.nameTextView.setText(ModelHelper
						.GetModelData(fund.fundName));
			} else {
				viewHolder.fundView.nameTextView.setText("(" + fund.code + ")"
						+ fund.fundName);
			}

		} else {
			viewHolder.fundView.nameTextView.setText(ModelHelper
					.GetModelData(fund.fundName));
		}

		// Net worth is printed with four decimals, so "1.23" shows "1.2300", and "--" when it is
		// null or empty; a non-numeric netWorth or fundType throws from the parse calls.
		if ((fund.netWorth == null) || (fund.netWorth.equals(""))) {
			viewHolder.fundView.colTextView1.setText("--");
		} else {
			float networth = Float.parseFloat(fund.netWorth);
			// For fundType 3 the value is forced to 1 and would print "1.0000", but the next block
			// overwrites this column for that type.
			if (Integer.parseInt(fund.fundType) == 3) {
				networth = 1;
			}

			DecimalFormat decFormat = new DecimalFormat("#0.0000");
			viewHolder.fundView.colTextView1.setText(decFormat.format(networth));
		}

		// Types "3" and "7" replace the first column with accumulatedNetValue as a percentage
		// under the seven-day label; all other types keep the net worth written above.
		if (fund.fundType.equals("3") || fund.fundType.equals("7")) {
			viewHolder.fundView.colTextView1
					.setText(ModelHelper
							.GetModelPercentData(fund.accumulatedNetValue));
			viewHolder.fundView.colTextView2.setText(ModelHelper
					.GetModelPercentData(fund.oneMonthYield));
			viewHolder.fundView.colTextView3.setText(ModelHelper
					.GetModelPercentData(fund.threeMonthYield));
			viewHolder.fundView.colTextView4.setText(ModelHelper
					.GetModelPercentData(fund.sixMonthYield));
			viewHolder.fundView.colNameTextView1.setText("七日年化");
			viewHolder.fundView.colNameTextView2.setText("近1月");
			viewHolder.fundView.colNameTextView3.setText("近3月");
			viewHolder.fundView.colNameTextView4.setText("近6月");
		} else {
			viewHolder.fundView.colTextView2.setText(ModelHelper
					.GetModelPercentData(fund.oneMonthYield));
			viewHolder.fundView.colTextView3.setText(ModelHelper
					.GetModelPercentData(fund.threeMonthYield));
			viewHolder.fundView.colTextView4.setText(ModelHelper
					.GetModelPercentData(fund.sixMonthYield));
			viewHolder.fundView.colNameTextView1.setText("单位净值");
			viewHolder.fundView.colNameTextView2.setText("近1月");
			viewHolder.fundView.colNameTextView3.setText("近3月");
			viewHolder.fundView.colNameTextView4.setText("近6月");
		}

		viewHolder.fundView.interestBtn.setVisibility(View.VISIBLE);
		if (type.equals("1")) {
			viewHolder.fundView.interestBtn.setText("我对这款产品感兴趣");
			viewHolder.fundView.interestBtn
					.setBackgroundColor(Color.parseColor("#B1B2B1"));
		} else {
			if (type.equals("2")) {
				viewHolder.fundView.interestBtn.setVisibility(View.GONE);
				viewHolder.fundView.interestBtn
						.setBackgroundResource(R.drawable.selector_btn9);
			} else {
				viewHolder.fundView.interestBtn.setText("感兴趣");
				viewHolder.fundView.interestBtn
						.setBackgroundResource(R.drawable.selector_btn9);
			}

		}

		return view;

	}

	/**
	 * 基金信息控件
	 */
	static class FundView {
		/**
		 * The inner ll_fund_view node, which clearFourView removes from the content layout.
		 */
		public View view;
		public TextView nameTextView;

		public TextView colTextView1;// 第一列数值
		public TextView colTextView2;// 第二列数值
		public TextView colTextView3;// 第三列数值
		public TextView colTextView4;// 第四列数值

		public TextView colNameTextView1;// 第一列名称
		public TextView colNameTextView2;// 第二列名称
		public TextView colNameTextView3;// 第三列名称
		public TextView colNameTextView4;// 第四列名称

		public Button interestBtn;

	}

	/**
	 * 构建卡片信息的视图
	 */
	private View getCardMsgCell(ViewHolder viewHolder, ChatMessage entity,
			boolean leftMsg) {
		// Fills an identity card: mediaType 8 uses the no-auth layout and any other value (getView
		// passes only 9) the auth layout, each inflated once per holder into the chosen side's
		// content layout.
		View view = null;
		LinearLayout msgContentLayout = null;
		if (leftMsg) {
			msgContentLayout = viewHolder.msgContentLayout;
		} else {
			msgContentLayout = viewHolder.msgContentLayout2;
		}

		if (entity.mediaType == 8) {
			if (viewHolder.noAuthCardView == null) {
				viewHolder.noAuthCardView = new NoAuthCardView();

				view = mInflater.inflate(R.layout.chat_msg_noauth_card,
						msgContentLayout, true);
				viewHolder.noAuthCardView.view = view
						.findViewById(R.id.rl_noauth_card);
				viewHolder.noAuthCardView.nameTextView = (TextView) view
						.findViewById(R.id.tv_name);
				viewHolder.noAuthCardView.bankTextView = (TextView) view
						.findViewById(R.id.tv_bank_name);
				viewHolder.noAuthCardView.telTextView = (TextView) view
						.findViewById(R.id.tv_tel_no);
				viewHolder.noAuthCardView.authLevelLayout = (LinearLayout) view
						.findViewById(R.id.ll_auth_level);

				viewHolder.noAuthCardView.headImg = (ImageView) view
						.findViewById(R.id.iv_user_head);
				viewHolder.noAuthCardView.qrcodeImg = (ImageView) view
						.findViewById(R.id.iv_qrcode);

				viewHolder.noAuthCardView.sendtoWechatBtn = (Button) view
						.findViewById(R.id.btn_sendto_wechat);

				viewHolder.noAuthCardView.financialStar2 = (FinancialStar2) view
						.findViewById(R.id.fsEvaluation);

			} else {
				view = viewHolder.noAuthCardView.view;
			}

			int bgRes = (leftMsg ? R.drawable.chat_msg_item_bg1
					: R.drawable.chat_img_to_bg_mask);

			viewHolder.noAuthCardView.view.setBackgroundResource(bgRes);
			// 设置卡片信息视图大小
			ViewGroup.LayoutParams params = viewHolder.noAuthCardView.view
					.getLayoutParams();
			params.width = itemMaxWidth;

			// When no user is logged in, the card keeps the text a recycled row left in it.
			MUser userinfo = LoginUserCache.getInstance().userInfo;
			if (userinfo != null) {
				viewHolder.noAuthCardView.nameTextView
						.setText(userinfo.UserName);
				// The org line is the city name and a space when the city is found, then the org
				// text chosen by hangye below.
				String bankString = "";
				if ((userinfo.CityCode != null) && (!userinfo.CityCode.isEmpty())) {
					MCity city = CityCache.getInstance().GetById(
							userinfo.CityCode);
					if (city != null) {
						bankString += city.CityName + " ";
					}
				}
				// hangye 99 shows only its alias; another hangye other than 1 with an empty
				// BankCode shows a generic "其他…机构" phrase; every other case shows the org name,
				// and hangye 1 adds the branch name or "其他(不在网点工作)".
				if (userinfo.hangye == 99) {
					bankString += userinfo.getHangyeAlias();
				} else {
					if ((userinfo.hangye != 99) && (userinfo.hangye != 1)
							&& ("".equals(userinfo.BankCode))) {
						bankString += "其他" + userinfo.getHangyeAlias() + "机构";
					} else {
						MOrg bank = userinfo.getOrg();
						if (bank != null) {
							bankString += bank.orgName;
						}

						if (userinfo.hangye == 1) {
							MBranch branch = null;
							if ((userinfo.BranchCode != null)
									&& (!userinfo.BranchCode.isEmpty())) {
								branch = BranchCache.getInstance().GetById(
										userinfo.BranchCode);
							}
							if (branch != null) {
								bankString += branch.BankName;
							} else {
								bankString += "其他(不在网点工作)";
							}
						}
					}
				}
				viewHolder.noAuthCardView.bankTextView.setText(bankString);

				if ((userinfo.Account != null) && (!userinfo.Account.isEmpty())) {
					viewHolder.noAuthCardView.telTextView.setText("手机号："
							+ userinfo.Account);
				} else {
					viewHolder.noAuthCardView.telTextView.setText("手机号：无");
				}
				// A negative star level leaves the rating widget with its previous value.
				if (userinfo.StarLevel >= 0) {
					viewHolder.noAuthCardView.financialStar2
							.setStarLeval((double) userinfo.StarLevel);
				}
				ImageManager.from(mContext).displayImage(
						viewHolder.noAuthCardView.headImg, userinfo.ImageUrl,
						0);
				ImageManager.from(mContext).displayImage(
						viewHolder.noAuthCardView.qrcodeImg,
						userinfo.QrCodeServiceUrl, 0);

			}

		} else {
			if (viewHolder.authCardView == null) {
				viewHolder.authCardView = new AuthCardView();

				view = mInflater.inflate(R.layout.chat_msg_auth_card,
						msgContentLayout, true);
				viewHolder.authCardView.view = view
						.findViewById(R.id.rl_auth_card);
				viewHolder.authCardView.nameTextView = (TextView) view
						.findViewById(R.id.tv_planner_name);
				viewHolder.authCardView.telTextView = (TextView) view
						.findViewById(R.id.tv_planner_tel);

				viewHolder.authCardView.cfpImg = (ImageView) view
						.findViewById(R.id.iv_cfp_card);
				viewHolder.authCardView.afpImg = (ImageView) view
						.findViewById(R.id.iv_afp_card);
				viewHolder.authCardView.efpImg = (ImageView) view
						.findViewById(R.id.iv_efp_card);
				viewHolder.authCardView.cpbImg = (ImageView) view
						.findViewById(R.id.iv_cpb_card);

				viewHolder.authCardView.sendtoWechatBtn = (Button) view
						.findViewById(R.id.btn_sendto_wechat);
			} else {
				view = viewHolder.authCardView.view;
			}

			int bgRes = (leftMsg ? R.drawable.chat_msg_item_bg1
					: R.drawable.chat_img_to_bg_mask);

			viewHolder.authCardView.view.setBackgroundResource(bgRes);
			// 设置卡片信息视图大小
			ViewGroup.LayoutParams params = viewHolder.authCardView.view.getLayoutParams();
			params.width = itemMaxWidth;

			MUser userinfo = LoginUserCache.getInstance().userInfo;
			if (userinfo != null) {
				viewHolder.authCardView.nameTextView.setText(userinfo.UserName);
				viewHolder.authCardView.telTextView.setText(userinfo.Account);

				// All four badges are hidden first so a recycled card shows only the current
				// user's qualifications; each one found is shown only when IsEffective is true.
				ArrayList<MQualification> listQ = userinfo
						.GetQulfication(userinfo.QualficationStr);

				viewHolder.authCardView.afpImg.setVisibility(View.GONE);
				viewHolder.authCardView.cfpImg.setVisibility(View.GONE);
				viewHolder.authCardView.efpImg.setVisibility(View.GONE);
				viewHolder.authCardView.cpbImg.setVisibility(View.GONE);

				if (listQ != null) {
					boolean isCFPShow = false;
					for (MQualification tmp : listQ) {
						if (tmp.TypeName.equals("AFP")) {
							viewHolder.authCardView.afpImg
									.setVisibility(tmp.IsEffective ? View.VISIBLE
											: View.GONE);
						} else if (tmp.TypeName.equals("CFP")) {
							viewHolder.authCardView.cfpImg
									.setVisibility(tmp.IsEffective ? View.VISIBLE
											: View.GONE);
							isCFPShow = tmp.IsEffective;
						} else if (tmp.TypeName.equals("EFP")) {
							viewHolder.authCardView.efpImg
									.setVisibility(tmp.IsEffective ? View.VISIBLE
											: View.GONE);
						} else if (tmp.TypeName.equals("CPB")) {
							viewHolder.authCardView.cpbImg
									.setVisibility(tmp.IsEffective ? View.VISIBLE
											: View.GONE);
						}
					}
					// An effective CFP hides AFP whatever the list order: for CFP then AFP, both
					// effective, AFP is shown inside the loop and hidden here.
					if (isCFPShow) {
						viewHolder.authCardView.afpImg.setVisibility(View.GONE);
					}

				}
			}
		}
		return view;

	}

	/**
	 * 卡片信息控件，已认证的理财师
	 */
	static class AuthCardView {
		/**
		 * The inner rl_auth_card node, which clearFourView removes.
		 */
		public View view;
		public TextView nameTextView;
		public TextView telTextView;

		public ImageView cfpImg;
		public ImageView afpImg;
		public ImageView efpImg;
		public ImageView cpbImg;

		public Button sendtoWechatBtn;

	}

	/**
	 * 卡片信息控件，未认证的理财师
	 */
	static class NoAuthCardView {
		/**
		 * The inner rl_noauth_card node, which clearFourView removes.
		 */
		public View view;
		public TextView nameTextView;
		public TextView bankTextView;
		public TextView jobNoTextView;

		public TextView telTextView;

		public LinearLayout authLevelLayout;

		public ImageView headImg;
		public ImageView qrcodeImg;

		public FinancialStar2 financialStar2;

		public Button sendtoWechatBtn;

	}

	/**
	 * 构建新闻信息的视图
	 */
	private void getNewsMsgCell(ViewHolder viewHolder, String msgContent) {
		// The news layout is added under the row's root layout once per holder and kept while the
		// row stays type 10.
		if (viewHolder.newsView == null) {
			viewHolder.newsView = new NewsView();
			// With a non-null root this inflate attaches the layout and returns rootView, so the
			// lookups below search the whole row.
			View convertView = mInflater.inflate(R.layout.chat_msg_news,
					viewHolder.rootView);
			viewHolder.newsView.rlTopNews = (RelativeLayout) convertView
					.findViewById(R.id.rl_top_news);
			viewHolder.newsView.view = convertView
					.findViewById(R.id.ll_news_view);
			viewHolder.newsView.topNewsImg = (ImageView) convertView
					.findViewById(R.id.iv_news_pic);
			viewHolder.newsView.topNewsTitle = (TextView) convertView
					.findViewById(R.id.tv_news_title);
			viewHolder.newsView.newslist = (LinearLayout) convertView
					.findViewById(R.id.news_list);
		}

		// 设置新闻信息视图大小
		ViewGroup.LayoutParams params = viewHolder.newsView.view.getLayoutParams();
		params.width = itemMaxWidth;

		// The message content is a JSON array of news objects; a parse error is reported through
		// markException, and the items read before it are still shown.
		ArrayList<MNews> newsArray = new ArrayList<MNews>();
		try {
			JSONArray jsonArray = new JSONArray(msgContent);
			JSONObject jsonObject = null;
			MNews news = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				news = new MNews();
				// Missing or JSON-null keys become empty strings, so later code never sees null
				// fields here.
				news.url = jsonObject.isNull("newsUrl") ? "" : jsonObject.getString("newsUrl");
				news.title = jsonObject.isNull("newsTitle") ? "" : jsonObject.getString("newsTitle");
				news.picUrl = jsonObject.isNull("newsImage") ? "" : jsonObject.getString("newsImage");
				newsArray.add(news);
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}

		bindingNewsMsgData(viewHolder.newsView, newsArray);
	}

	/**
	 * 绑定新闻数据到界面
	 */
	private void bindingNewsMsgData(NewsView newsView, ArrayList<MNews> newsArray) {
		// The list is emptied first because cells are inflated again on every bind; with no items,
		// the top slot keeps whatever it showed before.
		newsView.newslist.removeAllViews();
		if ((newsArray != null) && (newsArray.size() > 0)) {
			bindingNewsData(newsView.rlTopNews, newsView.topNewsTitle,
					newsView.topNewsImg, newsArray.get(0));
			View rootView = null;
			TextView newsTitleView = null;
			ImageView newsImageView = null;
			// The first item fills the top slot and each later one gets a new cell, so three items
			// give the top story and two cells.
			for (int i = 1; i < newsArray.size(); i++) {
				rootView = mInflater.inflate(R.layout.chat_msg_news_cell, null);
				newsTitleView = (TextView) rootView
						.findViewById(R.id.tv_news_title);
				newsImageView = (ImageView) rootView
						.findViewById(R.id.iv_news_pic);
				bindingNewsData(rootView, newsTitleView, newsImageView,
						newsArray.get(i));
				newsView.newslist.addView(rootView);
			}
		}
	}

	private void bindingNewsData(final View rootView,
			final TextView newsTitleView, final ImageView newsImageView,
			final MNews news) {
		// The URL is copied into a final local so the click listener opens this item even after
		// the row is rebound.
		final String newsUrl = news.url;

		newsTitleView.setText(news.title);
		// Every branch ends in the same displayImage call, the last one clearing a tag that holds
		// another URL first; an empty picUrl loads nothing and leaves the previous image.
		if ((news.picUrl != null) && (!news.picUrl.isEmpty())) {

			if ((newsImageView.getTag() != null)
					&& newsImageView.getTag().equals(news.picUrl)) {
				ImageManager.from(mContext).displayImage(newsImageView,
						news.picUrl, 0);
			} else if (newsImageView.getTag() == null) {
				ImageManager.from(mContext).displayImage(newsImageView,
						news.picUrl, 0);
			} else {
				newsImageView.setTag(null);
				ImageManager.from(mContext).displayImage(newsImageView,
						news.picUrl, 0);
			}
		}

		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = newsUrl;
				// 相对地址补全服务器前缀
				if (!(newsUrl.startsWith("http://") || newsUrl
						.startsWith("https://"))) {
					url = URLMacro.KJPCServerURL + url;
				}
				GlobalUIHelper.gotoWebModule(mContext, url, 8);
			}
		});
	}

	/**
	 * Drops the held news view when the row is rebound to any type other than 10, so a news row
	 * rebound as news reuses its view.
	 */
	private void clearNewsMsgCell(ViewHolder viewHolder, int chatMsgType) {
		if ((viewHolder.newsView != null)
				&& (chatMsgType != 10)) {
			// 新闻资讯视图
			viewHolder.rootView.removeView(viewHolder.newsView.view);
			viewHolder.newsView = null;
		}
	}

	static class NewsView {
		/**
		 * The ll_news_view node, which clearNewsMsgCell removes from the root layout.
		 */
		public View view;

		public RelativeLayout rlTopNews;
		public ImageView topNewsImg;
		public TextView topNewsTitle;

		public LinearLayout newslist;
	}

	static class MNews {
		/**
		 * Read from the JSON keys newsTitle, newsUrl and newsImage.
		 */
		public String title;
		public String url;
		public String picUrl;
	}

	/**
	 * 设置item中文本的高度，至少和父控件高度一样，图片和语音播放需要
	 * 
	 * @param tv
	 * @param entity
	 */
	private void setTextMsgHeight(TextView tv, ChatMessage entity) {
		tv.setBackground(null);
		// 宽度，占满，高度自适应
		int width = View.MeasureSpec.makeMeasureSpec(-1,
				View.MeasureSpec.EXACTLY);
		int height = View.MeasureSpec.makeMeasureSpec(-2,
				View.MeasureSpec.EXACTLY);
		tv.measure(width, height);
		height = tv.getMeasuredHeight();
		int minHeight = DisplayUtil.dip2px(mContext, 38);
		if (height < minHeight) {
			height = minHeight;
		}
		ViewGroup.LayoutParams lp = tv.getLayoutParams();
		lp.height = height;
		tv.setLayoutParams(lp);
		if (entity.isMySendMsg()) {
			tv.setBackgroundResource(R.drawable.chat_msg_item_bg2);
		} else {
			tv.setBackgroundResource(R.drawable.chat_msg_item_bg1);
		}
	}

	/**
	 * 设置item中的点击事件
	 * 
	 * @param pview
	 * @param vh
	 * @param entity
	 */
	private void setEvent(final View pview, final ViewHolder vh,
			final ChatMessage entity) {
		// 设置点击事件
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = null;
				boolean isClosekeyboard = true;// 是否是点击文字区域隐藏键盘
				int msgClickType = -1;
				// The clicked id selects the type: 4 for the card's send button, 3 for the
				// interest button, 2 for message content, 0 and 5 for the left and right heads, 6
				// for the failure icon, 1 for the time; any other id leaves -1.
				switch (v.getId()) {
				case R.id.btn_sendto_wechat:
					msgClickType = 4;
					break;
				case R.id.btn_interest:
					msgClickType = 3;
					break;
				case R.id.iv_msg_voice_left:
				case R.id.iv_msg_image_left:
				case R.id.ll_msg_content:
				case R.id.tv_msgcontent_left:
				case R.id.iv_msg_voice_right:
				case R.id.iv_msg_image_right:
				case R.id.ll_msg_content_right:
				case R.id.tv_msgcontent_right:
					msgClickType = 2;
					break;
				case R.id.iv_senderhead_left:
					msgClickType = 0;
					break;
				case R.id.iv_senderhead_right:
					msgClickType = 5;
					break;
				case R.id.iv_msg_send_status_right:
					msgClickType = 6;
					break;
				case R.id.tv_sendtime:
					msgClickType = 1;
					break;
				}
				// Only voice messages pass a view, the voice icon of the message's side; all other
				// types pass null.
				if (entity.mediaType == 3) {
					if (entity.isMySendMsg()) {
						view = vh.ivVoiceMsg2;
					} else {
						view = vh.ivVoiceMsg;
					}
				}
				if (msgViewListener != null) {
					msgViewListener.onChatMsgClick(view, entity, msgClickType,
							isClosekeyboard);
				}
			}
		};

		// Long clicks use the same id mapping without the button and status types, and pass the
		// whole row view instead of the voice icon.
		View.OnLongClickListener longListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int msgClickType = -1;
				switch (v.getId()) {
				case R.id.iv_msg_voice_left:
				case R.id.iv_msg_image_left:
				case R.id.ll_msg_content:
				case R.id.tv_msgcontent_left:
				case R.id.iv_msg_voice_right:
				case R.id.iv_msg_image_right:
				case R.id.ll_msg_content_right:
				case R.id.tv_msgcontent_right:
					msgClickType = 2;
					break;
				case R.id.iv_senderhead_right:
					msgClickType = 5;
					break;
				case R.id.iv_senderhead_left:
					msgClickType = 0;
					break;
				case R.id.tv_sendtime:
					msgClickType = 1;
					break;
				}
				// Without a listener, false is returned so the long click is not consumed.
				if (msgViewListener != null) {
					return msgViewListener.onChatMsgLongClick(pview, entity,
							msgClickType);
				} else {
					return false;
				}
			}
		};

		// Both sides are wired on every bind, so listeners stay in place whichever side is shown.
		vh.ivSenderHead.setOnClickListener(listener);
		vh.tvTextMsg.setOnClickListener(listener);
		vh.ivImageMsg.setOnClickListener(listener);
		vh.ivVoiceMsg.setOnClickListener(listener);
		vh.ivSenderHead2.setOnClickListener(listener);
		vh.tvTextMsg2.setOnClickListener(listener);
		vh.ivImageMsg2.setOnClickListener(listener);
		vh.ivVoiceMsg2.setOnClickListener(listener);
		vh.ivMsgSendStatus.setOnClickListener(listener);
		vh.msgContentLayout.setOnClickListener(listener);
		vh.msgContentLayout2.setOnClickListener(listener);
		// Only the first non-null sub-view in the order product, fund, no-auth card, auth card
		// gets its button wired.
		if (vh.productView != null) {
			vh.productView.interestBtn.setOnClickListener(listener);
		} else if (vh.fundView != null) {
			vh.fundView.interestBtn.setOnClickListener(listener);
		} else if (vh.noAuthCardView != null) {
			vh.noAuthCardView.sendtoWechatBtn.setOnClickListener(listener);
		} else if (vh.authCardView != null) {
			vh.authCardView.sendtoWechatBtn.setOnClickListener(listener);
		}

		// 长按事件
		vh.tvTextMsg.setOnLongClickListener(longListener);
		// The head images are not given long-click listeners, so those cases in the long-click
		// switch are not reached through this wiring.
		vh.tvTextMsg2.setOnLongClickListener(longListener);
		vh.ivVoiceMsg.setOnLongClickListener(longListener);
		vh.ivVoiceMsg2.setOnLongClickListener(longListener);
		vh.ivImageMsg.setOnLongClickListener(longListener);
		vh.ivImageMsg2.setOnLongClickListener(longListener);
		vh.msgContentLayout.setOnLongClickListener(longListener);
		vh.msgContentLayout2.setOnLongClickListener(longListener);
	}

	/**
	 * 聊天信息展示控件
	 */
	static class ViewHolder {
		/**
		 * The row's root layout, parent of the news view.
		 */
		public LinearLayout rootView;
		public TextView tvSendTime;

		// 左边
		public RelativeLayout rlLeft;
		/**
		 * Left content layout; product, fund and card views are added into it for left-hand
		 * messages.
		 */
		public LinearLayout msgContentLayout;
		public TextView tvSenderName;
		public TextView tvTextMsg;
		public ImageView ivSenderHead;
		public ImageView ivVoiceMsg;
		public TextView tvVoiceMsgDuration;
		public ImageView ivVoiceMsgUnread;
		public ImageView ivImageMsg;
		public FrameLayout flImageMsg;
		public ImageView ivImageMsgMask;
		// 控件
		// 产品信息
		public ProductView productView;
		// 基金信息
		public FundView fundView;
		// 已认证卡片信息
		public AuthCardView authCardView;
		// 未认证卡片信息
		public NoAuthCardView noAuthCardView;
		// 新闻资讯
		public NewsView newsView;

		// 右边
		public RelativeLayout rlRight;
		/**
		 * Right content layout for own messages.
		 */
		public LinearLayout msgContentLayout2;
		public TextView tvSenderName2;
		public TextView tvTextMsg2;
		public ImageView ivSenderHead2;
		public ImageView ivVoiceMsg2;
		public TextView tvVoiceMsgDuration2;
		public ImageView ivVoiceMsgUnread2;
		public ImageView ivImageMsg2;
		public FrameLayout flImageMsg2;
		public ImageView ivImageMsgMask2;
		public ImageView ivMsgSendStatus;
		public ProgressBar pbMsgSending;
		/**
		 * Side of the last binding, written after clearFourView so that method can find where the
		 * old sub-views live.
		 */
		public boolean isLeft;
		/**
		 * When true, getView discards this holder's row and inflates a new one.
		 */
		public boolean needInflate = false;
	}
}
